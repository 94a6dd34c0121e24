/*
 * Serializable holder for one attachment, with a file name, an image path and a preview path
 * exposed through plain getters and setters.
 */
package com.dordator.android.model;

import java.io.Serializable;

/**
 * 拍照/选图得到的附件：文件名、图片路径、缩略图路径
 */
@SuppressWarnings("serial")
public class AttachmentEntity implements Serializable {

    private String name;

    private String url;

    /**
     * Separate from url so that a list can show a small preview without loading the full image.
     */
    private String urlPre;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlPre() {
        return urlPre;
    }

    public void setUrlPre(String urlPre) {
        this.urlPre = urlPre;
    }
}
