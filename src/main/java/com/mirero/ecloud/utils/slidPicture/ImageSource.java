package com.mirero.ecloud.utils.slidPicture;

import java.io.Serializable;

/**
 * 图片信息注入接口
 */
public interface ImageSource extends Serializable {

    /**
     * 获取原始图
     */
    ImageObject getOrigin();

    /**
     * 获取缩略图
     * @param width 宽(缩略图)
     * @param height 高(缩略图)
     */
    ImageObject getThumb(int width, int height);
}
