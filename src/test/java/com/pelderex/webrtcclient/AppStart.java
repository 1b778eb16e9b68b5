/*
 * Launches the app's launcher activity under Robolectric with native graphics against a freshly
 * started test server, then reports what the screen shows. It prints the visible texts to standard
 * output and writes a PNG rendering of the window, with the latest dialog that is still showing
 * painted centred on top. start resolves the launcher through the package manager, builds and sets
 * up that activity, and drains the main looper before reading any view. printTexts walks the view
 * tree depth-first and skips whole hidden subtrees.
 */
package com.pelderex.webrtcclient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher would (the manifest's MAIN/LAUNCHER activity) against the stub server,
 * saves a screenshot to target/screenshot.png and prints the texts on screen. Not part of the test run:
 * mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Runs first so the server setting in the preferences already points at the fresh server
        // when the activity reads it.
        TestServer.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only the first match is used; an empty list makes get(0) throw
        // IndexOutOfBoundsException, and asSubclass throws ClassCastException if the class is not
        // an Activity.
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        // Making the intent explicit hands the activity the same MAIN/LAUNCHER intent a launcher
        // would deliver.
        main.setClassName(RuntimeEnvironment.getApplication(), launcher.getName());
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        // Runs tasks posted during setup, so the layout and any queued work are done before the
        // texts are read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + launcher.getName());
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        // The latest dialog may already have been dismissed, which is why both uses below also
        // check isShowing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        // The bitmap takes the decor view's size; a width or height of zero makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            Canvas canvas = new Canvas(bitmap);
            // Centres the dialog on the screen: with a 720x1280 px screen (360 dp at xhdpi) and a
            // 600x400 px dialog, the offset is (60, 440).
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // The path is relative to the working directory, so the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/screenshot.png");
    }

    private static void printTexts(View view) {
        // A hidden or gone view returns before its children are visited, so nothing under it is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped to keep the output to lines that show something.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
