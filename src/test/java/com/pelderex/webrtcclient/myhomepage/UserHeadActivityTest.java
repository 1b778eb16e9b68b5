/*
 * Robolectric tests of the head picture screen. The first test builds the screen with and without
 * Constants.EXTRA_CAN_CHANGE_HEAD and checks that only the flag shows the change head text. The
 * second drives the camera path: takePhoto taps change head and then the popup's take photo row
 * and returns the intent started for the camera. shoot then plays the camera by serving picture
 * bytes at that intent's EXTRA_OUTPUT uri and delivering RESULT_OK. One activity goes through
 * three cases in order: no external storage, bytes that are no picture, and a real 2000 x 1000
 * photo.
 */
package com.pelderex.webrtcclient.myhomepage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.TestServer;
import com.pelderex.webrtcclient.common.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserHeadActivityTest {

    private int changeHeadVisibility(Intent intent) {
        // Each call builds a new activity from the intent, so the two checks share no state.
        return Robolectric.buildActivity(UserHeadActivity.class, intent).setup().get()
                .findViewById(R.id.change_head_text).getVisibility();
    }

    @Test
    public void changeHeadIsShownOnlyWhenAsked() {
        Intent asked = new Intent(RuntimeEnvironment.getApplication(), UserHeadActivity.class)
                .putExtra(Constants.EXTRA_CAN_CHANGE_HEAD, true);
        assertEquals(View.VISIBLE, changeHeadVisibility(asked));

        Intent plain = new Intent(RuntimeEnvironment.getApplication(), UserHeadActivity.class);
        // Without the extra the text must be GONE, not merely INVISIBLE.
        assertEquals(View.GONE, changeHeadVisibility(plain));
    }

    /** Taps change head, then take photo: the camera's intent, or null when none was started. */
    private static Intent takePhoto(Activity head) {
        head.findViewById(R.id.change_head_text).performClick();
        // The photo choices sit in a popup window, which Robolectric tracks on the application,
        // not on the activity.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.takephoto_relative).performClick();
        // getNextStartedActivity also removes the intent from the queue, so each call sees only
        // the intent its own tap started.
        return shadowOf(head).getNextStartedActivity();
    }

    /** The camera stores a picture of that size (0: bytes that are no picture) and returns. */
    private static void shoot(Activity head, Intent camera, int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A width of 0 selects bytes that no image decoder accepts, which gives the read-failed
        // case.
        if (width == 0) {
            out.write("no picture".getBytes());
        } else {
            // A blank JPEG of the given size is enough, since only the shown bitmap's size is
            // checked.
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // The screen chose where the camera must write; the test serves the bytes at that same uri
        // so the screen can read them back.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(head.getContentResolver()).registerInputStreamSupplier(output,
                () -> new ByteArrayInputStream(out.toByteArray()));
        // The result data is null, so the picture can only be read from the EXTRA_OUTPUT uri.
        shadowOf(head).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTakenPhotoIsShownScaledDownAndOneThatCannotBeTakenOrReadIsRefused() throws Exception {
        TestServer.signInAsAlice();
        // Both permissions are granted up front so the camera path is not held up by a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity head = Robolectric.buildActivity(UserHeadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserHeadActivity.class)
                        .putExtra(Constants.EXTRA_CAN_CHANGE_HEAD, true)).setup().get();

        // no storage to hold the photo: the camera is not started
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(takePhoto(head));
        // Storage must be mounted again, or the later shots would start no camera either.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        shoot(head, takePhoto(head), 0, 0);
        // A picture that cannot be read must give the app's read-failed toast.
        assertEquals(head.getString(R.string.str_read_failed), ShadowToast.getTextOfLatestToast());

        // a 2000 x 1000 photo is decoded at a quarter of its size, then cut square
        shoot(head, takePhoto(head), 2000, 1000);
        ImageView image = head.findViewById(R.id.head_image);
        // 2000 x 1000 at a quarter is 500 x 250; the square keeps the shorter side, so the width
        // is 250.
        assertEquals(250, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }
}
