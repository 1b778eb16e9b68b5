/*
 * Drives one frame animation held in static fields. setAnimatedView must be called first with a
 * view whose background is an AnimationDrawable, otherwise the cast throws. After that,
 * startAnimation shows the view and starts the frames, and stopAnimation stops them and hides the
 * view. Calling start or stop before setAnimatedView throws NullPointerException.
 */
package com.pelderex.webrtcclient.conference;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

public class LoadingAnimator {
    private static AnimationDrawable frameAnimation;
    private static View animatedView;

    public static void startAnimation() {
        if (animatedView.getVisibility() == View.GONE)
            animatedView.setVisibility(View.VISIBLE);
        if (!frameAnimation.isRunning()) {
            frameAnimation.start();
        }
    }

    public static void setAnimatedView(View view) {
        animatedView = view;
        // Each call replaces the shared view and animation; the previous view's animation is not
        // stopped here.
        frameAnimation = (AnimationDrawable) animatedView.getBackground();
    }

    public static void stopAnimation() {
        if (frameAnimation.isRunning()) {
            frameAnimation.stop();
        }
        if (animatedView.getVisibility() == View.VISIBLE)
            animatedView.setVisibility(View.GONE);
    }
}
