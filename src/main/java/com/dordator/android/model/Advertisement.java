package com.dordator.android.model;

import java.io.Serializable;

/**
 * 广告页传入的广告，jump_url 为点击后打开的地址
 */
@SuppressWarnings("serial")
public class Advertisement implements Serializable {

    public String jump_url;
}
