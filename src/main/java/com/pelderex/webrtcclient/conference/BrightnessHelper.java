/*
 * Keeps one screen-brightness fraction in static fields and applies it to an activity window.
 * readSystemBrightness seeds the base fraction from the system setting. adjustBrightness shifts
 * that base by a horizontal drag distance, and getCurrentBrightness makes the last adjusted value
 * the base for the next drag.
 */
package com.pelderex.webrtcclient.conference;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

public class BrightnessHelper {
	private static float brightnessFraction;
	private static float currentBrightness;

	public static float getCurrentBrightness() {
		// Copies the last adjusted value into the base, so the next adjustBrightness call starts
		// from where the previous drag ended.
		brightnessFraction = currentBrightness;
		return currentBrightness;
	}

	/**
	 * 读取系统亮度，如果获取不到，就设置为0
	 */
	public static float readSystemBrightness(Activity activity) {
		int systemBrightness = 0;
		try {
			systemBrightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		// Scales the 0–255 setting to 0–1, so 128 gives about 0.502. When the setting is missing
		// the base becomes 0. The raw setting is returned, not the fraction.
		brightnessFraction = systemBrightness / 255.0f;
		Log.i("start", brightnessFraction + "," + systemBrightness);
		return systemBrightness;
	}

	public static float adjustBrightness(Activity activity, float width, float delta, WindowManager.LayoutParams lp) {
		// A drag across half the width changes brightness by a full 1.0. With width 1000, delta
		// 250 and base 0.4 the result is 0.9, and the two checks below then clamp it to 0..1.
		currentBrightness = brightnessFraction + delta / (width / 2);
		if (currentBrightness < 0) {
			currentBrightness = 0;
		}
		if (currentBrightness > 1.0) {
			currentBrightness = 1.0f;
		}
		Log.i("light", currentBrightness + "");
		lp.screenBrightness = currentBrightness;
		activity.getWindow().setAttributes(lp);
		return currentBrightness;
	}

	public static void setWindowBrightness(Activity activity, float brightness, WindowManager.LayoutParams lp) {
		lp.screenBrightness = brightness;
		activity.getWindow().setAttributes(lp);
	}
}
