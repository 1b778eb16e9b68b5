/*
 * Picks one of six round backgrounds for an avatar that shows initials. The choice comes from the
 * id, so each person always gets the same colour.
 */
package com.pelderex.webrtcclient.common.util;

import com.pelderex.webrtcclient.R;

/**
 * Backgrounds for the initials shown in place of a missing head picture.
 */
public class AvatarUtils {
    private static final int[] BACKGROUNDS = {R.drawable.avatar_bg_1, R.drawable.avatar_bg_2, R.drawable.avatar_bg_3,
            R.drawable.avatar_bg_4, R.drawable.avatar_bg_5, R.drawable.avatar_bg_6};

    /** One of the coloured circles, always the same one for the same id; null or empty gives the first. */
    public static int getBackgroundRes(String id) {
        if (id == null || id.isEmpty()) {
            return BACKGROUNDS[0];
        }
        // Masking the sign bit keeps the index at zero or above, even for a negative hash or
        // Integer.MIN_VALUE, where Math.abs would fail. A hash of -7 becomes 2147483641, which
        // leaves 1, so the second background.
        return BACKGROUNDS[(id.hashCode() & Integer.MAX_VALUE) % BACKGROUNDS.length];
    }
}
