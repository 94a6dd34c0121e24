package com.dordator.android.model;

import com.dordator.android.model.response.RequestBaseResult;

import java.util.List;

/**
 * 广告列表接口返回（msg 为 "ok" 时 adlist 有效），原文缓存在 SP 的 "admag" 下
 */
@SuppressWarnings("serial")
public class ADImageListEntity extends RequestBaseResult {

    public List<ADImageEntity> adlist;
}
