// Stand-in for PhotoSelector's PhotoModel (com.photoselector.model): one picked image by its file path.
package com.photoselector.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String originalPath;

    public PhotoModel(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
