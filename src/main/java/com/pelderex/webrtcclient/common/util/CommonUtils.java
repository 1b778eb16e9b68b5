package com.pelderex.webrtcclient.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderex.webrtcclient.R;
import com.squareup.picasso.Picasso;

/**
 * Small helpers shared by the screens.
 */
public class CommonUtils {

    /**
     * Window setup every screen runs in onCreate: portrait, status bar in the title bar's colour.
     */
    public static void initWindow(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text) || "null".equals(text);
    }

    /**
     * Loads an image into the view under a Picasso tag; with no address the view keeps its default
     * head and the name view, if given, stays visible.
     */
    public static void loadAvatar(String url, String tag, ImageView imageView, TextView nameView) {
        if (isEmpty(url)) {
            imageView.setImageResource(R.drawable.default_head);
            return;
        }
        if (nameView != null) {
            nameView.setText("");
        }
        Picasso.with(imageView.getContext()).load(url).tag(tag).placeholder(R.drawable.default_head).into(imageView);
    }

    /**
     * Saves the bitmap to the gallery and says where.
     */
    public static void saveBitmap(Bitmap bitmap, Context context) {
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                "head_" + System.currentTimeMillis(), null);
        showToast(context, context.getString(url == null ? R.string.str_save_failed : R.string.str_save_success));
    }
}
