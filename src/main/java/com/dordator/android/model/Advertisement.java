package com.dordator.android.model;

import java.io.Serializable;

/**
 * 工作平台广告（/user/ad 的 list 项），也是广告页传入的广告；jump_url 为点击后打开的地址（不带协议时按 https:// 打开）
 */
@SuppressWarnings("serial")
public class Advertisement implements Serializable {

    public String title;

    public String jump_url;
}
