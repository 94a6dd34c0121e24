/*
 * Response model that adds the two anniversary URLs to the fields inherited from
 * RequestBaseResult.
 */
package com.dordator.android.model;

import com.dordator.android.model.response.RequestBaseResult;

/**
 * 周年庆模块配置：anniversaryurl1 是图标图片地址，anniversaryurl2 是点击后打开的页面
 */
@SuppressWarnings("serial")
public class AnniversaryEntity extends RequestBaseResult {

    public String anniversaryurl1;

    public String anniversaryurl2;
}
