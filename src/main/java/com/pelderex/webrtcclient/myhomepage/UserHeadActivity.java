/*
 * Shows a user's avatar full screen and, when the caller allows it, lets the user replace it with
 * a camera photo or an album picture. The avatar loads from the URL extra; a single tap closes the
 * screen and a long tap offers to save the shown bitmap. Changing the avatar goes through a popup,
 * a permission request, then the camera or the picker, both started with one request code.
 * onActivityResult decodes the result at reduced size, rotates it by its EXIF angle, crops it
 * square, shows it and uploads it. The imageUri field links these steps, because decoding and EXIF
 * reading always read from it.
 */
package com.pelderex.webrtcclient.myhomepage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.logging.core.Logger;
import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.PermissionActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.network.ApiCallbacks;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.common.ui.MatrixImageView;
import com.pelderex.webrtcclient.contact.model.ContactRecord;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserHeadActivity extends CCIBaseActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Type selectors for createMediaFile: IMAGE_TYPE names a .jpg file and VIDEO_TYPE an .mp4
     * file, and any other value gives a null name.
     */
    private static int IMAGE_TYPE = 1;
    private static int VIDEO_TYPE = 2;
    private MatrixImageView headImage;

    private ViewGroup headViewGroup;

    private ContactRecord currentUser;

    /**
     * Address of the avatar to show; it is reloaded after a failed upload. onCreate overwrites it
     * with the intent extra, which may be null.
     */
    private String imageUrl = "";
    /**
     * Set from EXTRA_CAN_CHANGE_HEAD; when false the change-head text is hidden, so the popup and
     * upload path cannot be reached from this screen.
     */
    private boolean showChangeHead = false;

    private Animation showAnimation, hideAnimation;
    private PopupWindow popupWindow;
    /**
     * The picture being processed: the camera output location set by takePhoto, or the picked item
     * set in onActivityResult. decodeSampledBitmap and readExifRotation read it, so it must be set
     * before they run.
     */
    private Uri imageUri = null;
    /**
     * The latest processed avatar; each step of onActivityResult replaces it, and onDestroy
     * recycles it.
     */
    private Bitmap currentBitmap;

    private LocalBroadcastManager broadcastManager = null;

    private Bitmap savedBitmap = null;

    /**
     * Cuts the largest centred square along the longer side. For 800x600, w > h gives a 600x600
     * square at x 100, y 0; for 600x800 the square starts at x 0, y 100. Returns null for null
     * input or when createBitmap throws.
     */
    private Bitmap cropToSquare(Bitmap source) {
        // 裁剪到正方形
        if (source == null) return null;

        int w = source.getWidth();//获取位图的宽
        int h = source.getHeight();//获取位图的高
        int retX, retY, retW, retH;
        if (w > h) {
            retW = h;
            retH = h;
            retX = (w - h) / 2;
            retY = (h - h) / 2;
        } else {
            retW = w;
            retH = w;
            retX = (w - w) / 2;
            retY = (h - w) / 2;
        }

        try {
            return Bitmap.createBitmap(source, retX, retY, retW, retH);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when getOutputFile gives no file, so callers must check the result. The
     * authority string must match a FileProvider declared for this app, or getUriForFile throws.
     */
    private Uri getImageUri(int type){
        File outputFile = getOutputFile(type);
        if (outputFile == null) { // 存储不可用或目录创建失败
            return null;
        }
        /*获取图片的uri,针对Android 7.0*/
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){ // 如果在Android7.0以上,使用FileProvider获取Uri
            return FileProvider.getUriForFile(this, "com.pelderex.webrtcclient.provider", outputFile);
        } else { // 否则使用Uri.fromFile(file)方法获取Uri
            return Uri.fromFile(outputFile);
        }
    }

    /**
     * The path is the directory, a separator, a prefix, a yyyyMMdd_HHmmss time stamp and the
     * extension, so two calls within the same second give the same name.
     */
    private String createMediaFile(File file, int type){
        /*创建文件名*/
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String path = file.getPath() + File.separator;
        if (type == IMAGE_TYPE) {
            return path + "IMG_" + timeStamp + ".jpg";
        } else if (type == VIDEO_TYPE) {
            return path + "VIDEO_" + timeStamp + ".mp4";
        }

        return null;
    }

    /**
     * When the dialog's text is tapped, takes the bitmap headView is drawing and passes it to
     * CommonUtils.saveBitmap. headView must be an ImageView showing a BitmapDrawable, or the casts
     * throw at that point.
     */
    private void showSaveDialog(final View headView) {
        LayoutInflater dialogInflater = getLayoutInflater();
        View dialogView = dialogInflater.inflate(R.layout.dialog_save, (ViewGroup) findViewById(R.id.dialog));
        TextView saveText = dialogView.findViewById(R.id.save_text);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);

        final AlertDialog dialog = dialogBuilder.show();
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savedBitmap = ((BitmapDrawable) ((ImageView) headView).getDrawable()).getBitmap();
                CommonUtils.saveBitmap(savedBitmap,UserHeadActivity.this);
                dialog.dismiss();
            }
        });
    }

    private void dismissPopup(PopupWindow popup){
        if(popup != null && popup.isShowing()){
            popup.dismiss();
        }
    }

    /**
     * The new bitmap is already on screen before the reply arrives. A failure therefore reloads
     * imageUrl, while a success shows the reply text and sends ACTION_USER_INFO_CHANGED.
     */
    private void uploadHead(HeadImage img) {
        HeadUploader.upload(img, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                CommonUtils.showToast(getApplicationContext(),response.toString());
                // 通知刷新头像显示
                sendHeadChangedBroadcast();
            }

            @Override
            public void onFailure(String response) {
                Log.i("apiUploadHead", "apiUploadHead  Fail");
                CommonUtils.showToast(getApplicationContext(), response);
                // 服务器保留的仍是原头像
                CommonUtils.loadAvatar(imageUrl, Constants.HEAD_IMAGE_TYPE, headImage, null);
            }
        });
    }

    /**
     * 创建调用相机和相册的文件路径
     * @return File
     */
    private File getOutputFile(int type){

        // Only a removed card stops here; other states still go on to the directory check.
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_REMOVED.equals(state)){//判断SD卡在不在的函数
            Toast.makeText(getApplicationContext(),"oh,no, SD卡不存在",
                    Toast.LENGTH_SHORT).show();
            return null;
        }
        // Pictures go to DCIM/camera under the external storage root; the directory is created on
        // first use, and a failed mkdirs gives null.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "/DCIM/camera/");
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.i("MyPictures", "创建图片存储路径目录失败");
                Log.i("MyPictures","mediaStorageDir : " + mediaStorageDir.getPath());
                return null;
            }
        }
        return new File(createMediaFile(mediaStorageDir, type));
    }

    /**
     * 初始化弹窗中的视图、点击事件和动画
     * @param popupView pop中的view
     */
    private void initPopupViews(View popupView) {
        // Kept in a field because showAnimated and hideAnimated animate this group, so they must
        // not run before this method.
        headViewGroup  = popupView.findViewById(R.id.head_viewgroup);
        // 找到三个选项
        ViewGroup takephotoRelative=popupView.findViewById(R.id.takephoto_relative);
        ViewGroup chooseFromAlbumRelative=popupView.findViewById(R.id.choose_from_album_relative);
        ViewGroup cancelRelative=popupView.findViewById(R.id.cancel_relative);
        // 设置点击事件
        takephotoRelative.setOnClickListener(this);
        chooseFromAlbumRelative.setOnClickListener(this);
        cancelRelative.setOnClickListener(this);
        // 设置进入和退出的动画
        showAnimation=AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom_to_top);
        hideAnimation=AnimationUtils.loadAnimation(this, R.anim.slide_in_top_to_bottom);
    }
    /**
     * 初始化显示头像的主界面
     *
     */

    private void initHeadImage() {
        headImage = findViewById(R.id.head_image);

        CommonUtils.loadAvatar(imageUrl, Constants.HEAD_IMAGE_TYPE, headImage, null);

        headImage.setOnSingleTapListener(new MatrixImageView.OnSingleTapListener() {
            @Override
            public void onSingleTap() {
                finish();
            }
        });
        headImage.setOnLongTapListener(new MatrixImageView.OnLongTapListener() {
            @Override
            public void onLongTap() {
                showSaveDialog(headImage);
            }
        });

        TextView changeHead = findViewById(R.id.change_head_text);
        changeHead.setOnClickListener(this);
        // The listener is still set, but a GONE view gets no taps, so changing the avatar is off
        // unless the caller asked for it.
        if (!showChangeHead) {
            changeHead.setVisibility(View.GONE);
        }
    }

    private void takePhoto() {
        //启动相机程序
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

        //启动相机程序
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            //系统版本为 Android4.4 则直接返回 data，省去设置 Uri 存储照片步骤
            intent.putExtra("return-data", true);
        } else {
            // If no output Uri can be made, the method returns before starting the camera and the
            // popup stays open. On Android 4.4, imageUri keeps its earlier value.
            imageUri = getImageUri(IMAGE_TYPE);
            if (imageUri == null) {
                return;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }

        // The album picker uses the same request code; onActivityResult tells the two apart only
        // by whether the result intent is null.
        startActivityForResult(intent, Constants.REQUEST_CODE_HEAD_IMAGE);
        dismissPopup(popupWindow);
    }

    /**
     * 展示头像选择popup
     *
     */
    private void showHeadPopup() {
        /*找到相应的view进行展示*/
        LayoutInflater inflater = getLayoutInflater();
        //得到加载view
        @SuppressLint("InflateParams") View popupView = inflater.inflate(R.layout.popup_getheadimg, null, false);
        // A full-screen, focusable popup, so its root view covers the activity and gets the
        // touches that fall outside the option rows.
        popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        initPopupViews(popupView);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(popupView, Gravity.TOP, 0, 0);
        showAnimated();

        // 点击不可选区域消失
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only touches that the option rows do not take reach this root listener;
                // returning false leaves the event unconsumed.
                hideAnimated();
                dismissPopup(popupWindow);
                return false;
            }
        });
    }


    /**
     * 按角度旋转图片
     */
    public Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        // Returns a new bitmap; for 90 or 270 degrees, width and height swap, so 480x270 becomes
        // 270x480.
        Matrix matrix=new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    /**
     * 对图片按屏幕大小进行压缩
     * @param pathName 图片路径
     * @param options BitmapFactory.Options
     * @return 压缩后的图片
     */
    public Bitmap decodeSampledBitmap(String pathName, BitmapFactory.Options options) {
        // The caps are 480 by 800 pixels. The sample size is the longer side divided by its cap,
        // truncated: 1920x1080 gives 1920/480 = 4, and 1080x1920 gives 1920/800 = 2.4, so 2.
        // Square images and images within the caps decode at full size.
        final int MAXWIDTH = 480, MAXHEIGHT = 800;
        Bitmap b = null;
        int sampleSize = 1;

        try {
            // 先只解码尺寸
            options.inJustDecodeBounds = true;
            // Reads from imageUri, so callers must point that field at the picture before calling.
            InputStream input = getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(input, null, options);
            input.close();
            options.inJustDecodeBounds = false;

            int outW = options.outWidth;
            int outH = options.outHeight;
            // 尺寸未知时不解码
            if ((outW == -1) || (outH == -1)){
                return null;
            }
            if (outW > outH && outW > MAXWIDTH ){
                sampleSize = (int)((float)outW / MAXWIDTH);
            } else if (outW < outH && outH > MAXHEIGHT){
                sampleSize = (int)((float)outH / MAXHEIGHT);
            } else {
                sampleSize = 1;
            }

            if (sampleSize <= 0){
                sampleSize = 1;
            }
            options.inSampleSize = sampleSize;
            options.inDither = true;
            // RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            input = getContentResolver().openInputStream(imageUri);
            b = BitmapFactory.decodeStream(input, null, options);
            input.close();
        } catch (Exception e) {
            // 出错时返回已解码的结果
        }
        // Any failure, including a failed second decode, leaves b null, which callers treat as an
        // unreadable picture.
        return b;
    }

    @Override
    public boolean onLongClick(View v) {
        showSaveDialog(v);

        return true;
    }

    /**
     * 发送用户头像更新广播
     */
    public void sendHeadChangedBroadcast() {
        // Uses the same action as the notification screen's user-info broadcast; broadcastManager
        // is only set in onCreate.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Constants.ACTION_USER_INFO_CHANGED);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * 用于动画隐藏功能
     */
    public void hideAnimated(){
        headViewGroup.startAnimation(hideAnimation);
    }

    /**
     * 用于动画显示功能
     */
    public void showAnimated(){
        headViewGroup.startAnimation(showAnimation);
    }

    /**
     * Maps the EXIF orientation of imageUri to a clockwise angle for rotateBitmap; any other
     * orientation value and any read failure give 0.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public int readExifRotation() {
        int degree = 0;
        try (InputStream input = getContentResolver().openInputStream(imageUri)) {
            // 按流读取的构造方法自 Android 7.0 起才有，之前按文件路径读取
            ExifInterface exifInterface = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? new ExifInterface(input) : new ExifInterface(imageUri.getPath());

            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String imagePath = "";

        // A null result intent is taken as the camera case, where takePhoto had the photo written
        // to imageUri; the picker returns an intent with the chosen Uri.
        if (resultCode == RESULT_OK && data == null){//相机，不用返回数据

            String type = "";
            BitmapFactory.Options opt = new BitmapFactory.Options();
            currentBitmap = decodeSampledBitmap(imageUri.getPath(), opt);
            if (currentBitmap == null) {
                CommonUtils.showToast(this, getString(R.string.str_read_failed));
                return;
            }
            currentBitmap = rotateBitmap(readExifRotation(), currentBitmap);
            type = opt.outMimeType; // get MIME type
            // Keeps the MIME subtype: "image/jpeg" gives "jpeg". outMimeType is filled in by the
            // bounds pass.
            String extension = type.substring(type.indexOf("/") + 1, type.length());

            currentBitmap = cropToSquare(currentBitmap);
            uploadHead(new HeadImage(type, extension, currentBitmap));
        } else if (resultCode == RESULT_OK && data != null){
            //返回数据
            Uri uri = data.getData();
            // In the 4.4 camera result the small bitmap comes under "data"; this branch passes a
            // generated file name to HeadImage where the others pass only the extension.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && data.getParcelableExtra("data") != null) {
                //Android4.4 直接返回图片数据
                Bitmap bitmap = data.getParcelableExtra("data");
                SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String timeStamp = timeStampFormat.format(new Date());
                String fileName = "IMG_" + timeStamp + ".jpg";
                String type = "image/jpeg";

                currentBitmap = bitmap;

                currentBitmap = cropToSquare(currentBitmap);
                uploadHead(new HeadImage(type, fileName, currentBitmap));

            } else {
                //其他不用特殊处理
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // Reads the file path column from the first row for the picked item.
                Cursor cursor = managedQuery(uri, filePathColumn, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                imagePath = cursor.getString(columnIndex);
                String type = "";
                {
                    /*
                     * Here we just get type info to an outparameter opt.
                     */
                    imageUri = uri;

                    // imageUri was set to the picked item just above; this has to come before
                    // decoding, since decodeSampledBitmap and readExifRotation both read imageUri.
                    BitmapFactory.Options opt = new BitmapFactory.Options();

                    // Down-sized image may take a lot of memory,
                    // better to use a small size one here
                    currentBitmap = decodeSampledBitmap(imagePath, opt);
                    if (currentBitmap == null) {
                        CommonUtils.showToast(this, getString(R.string.str_read_failed));
                        return;
                    }
                    currentBitmap = rotateBitmap(readExifRotation(), currentBitmap);
                    type = opt.outMimeType; // get MIME type
                    String extension = type.substring(type.indexOf("/") + 1, type.length());
                    Log.d("type", extension);

                    currentBitmap = cropToSquare(currentBitmap);
                    uploadHead(new HeadImage(type, extension, currentBitmap));
                    // Shows the new avatar right away, before the upload reply. This branch
                    // returns here, while the camera and 4.4 branches reach the shared
                    // setImageBitmap at the end.
                    headImage.setImageBitmap(currentBitmap);
                    Logger.tag("sHeadPathsUri2").log(uri);
                    return;
                }
            }
        } else {
            return;
        }

        headImage.setImageBitmap(currentBitmap);
    }

    @Override
    public void onClick(View v) {
        // The popup rows share this listener, so the screen ids and the popup ids go through one
        // switch.
        switch (v.getId()) {
            case R.id.change_head_text:
                showHeadPopup();
                break;
            case R.id.head_image:
                finish();
                break;
            case R.id.takephoto_relative:
                // Asks for camera and storage together; takePhoto runs only from the granted
                // callback.
                PermissionActivity.requestPermissions(this, getResources().getString(R.string.str_permission_camera_storage),
                        new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new PermissionActivity.PermissionCallback(){
                            @Override
                            public void onGranted(String... permissions) {
                                takePhoto();
                            }
                        }
                );
                break;
            case R.id.choose_from_album_relative:
                // 从相册中选择图片
                PermissionActivity.requestPermission(this, getResources().getString(R.string.str_permission_storage),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        new PermissionActivity.PermissionCallback(){
                            @Override
                            public void onGranted(String... permissions) {
                                Intent intent = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, Constants.REQUEST_CODE_HEAD_IMAGE);
                            }
                        }
                );
            // The album case has no break, so it falls through to here and the popup is dismissed
            // as soon as the permission request is made.
            case R.id.cancel_relative:
                dismissPopup(popupWindow);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_head);

        currentUser = new ContactRecord();
        Intent intent=getIntent();
        if (intent != null) {
            // A missing extra gives null for the URL and false for the change flag.
            imageUrl = intent.getStringExtra(Constants.EXTRA_HEAD_URL);
            showChangeHead = intent.getBooleanExtra(Constants.EXTRA_CAN_CHANGE_HEAD, false);
        }
        initHeadImage();

        // Must be set before any upload reply arrives, since sendHeadChangedBroadcast uses it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        // 使用默认的空 VmPolicy，不检测 file:// Uri 暴露
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Replaces the process-wide VM policy, so the setting lasts beyond this screen.
        StrictMode.setVmPolicy(builder.build());
    }

    @Override
    protected void onDestroy() {
        // Recycling frees the pixel memory right away, and the bitmaps must not be drawn after
        // this.
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
        }

        if (savedBitmap != null && !savedBitmap.isRecycled()) {
            savedBitmap.recycle();
            savedBitmap = null;
        }

        HeadUploader.release();

        super.onDestroy();
    }

}
