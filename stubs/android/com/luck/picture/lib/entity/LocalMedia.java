/*
 * Stand-in for the luck PictureSelector library (com.luck.picture.lib, not served by the
 * registries the build uses): one picked picture or video, by its file path.
 */
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
