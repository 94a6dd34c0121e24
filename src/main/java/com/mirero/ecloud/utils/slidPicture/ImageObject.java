package com.mirero.ecloud.utils.slidPicture;

/**
 * Plain holder returned by ImageSource; unset fields stay null or 0.
 */
public class ImageObject {
    public String url; // 图片地址
    public int width; // 图片宽
    public int height; // 图片高
}
