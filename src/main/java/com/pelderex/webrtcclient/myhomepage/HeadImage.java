/*
 * Holds the three parts of an upload. HeadUploader.upload reads them directly through these
 * package-private fields.
 */
package com.pelderex.webrtcclient.myhomepage;

import android.graphics.Bitmap;

/**
 * A head image to upload: its MIME type, its extension or file name, and the picture.
 */
public class HeadImage {
    final String mimeType;
    final String name;
    final Bitmap bitmap;

    public HeadImage(String mimeType, String name, Bitmap bitmap) {
        this.mimeType = mimeType;
        this.name = name;
        this.bitmap = bitmap;
    }
}
