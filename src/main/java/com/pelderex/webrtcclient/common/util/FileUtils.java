/*
 * Resolves a Uri returned by a picker to a filesystem path by looking at its scheme. File Uris
 * give their path directly. Media documents are mapped to a MediaStore row, and any other content
 * Uri is queried as it is. queryPath does the lookup that both content cases share.
 */
package com.pelderex.webrtcclient.common.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Files behind the addresses that pickers hand back.
 */
public class FileUtils {

    /**
     * The file path of a picked picture: a file address as it is; a media or gallery document
     * through the media store. Null when the address names no file on the device.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // A media document id is a type and a row id joined by a colon, so "image:42" splits
            // into "image" and "42".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // Any type other than video, audio included, is looked up in the images table.
            Uri table = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // A second part that is not a number makes parseLong throw NumberFormatException.
            return queryPath(context, ContentUris.withAppendedId(table, Long.parseLong(split[1])));
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryPath(context, uri);
        }
        return null;
    }

    private static String queryPath(Context context, Uri uri) {
        // Reads only the DATA column, which holds the file path. A query that finds no row gives
        // null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // Closed in finally so the cursor is released even when reading throws.
            cursor.close();
        }
    }
}
