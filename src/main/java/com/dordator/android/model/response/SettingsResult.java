package com.dordator.android.model.response;

/**
 * 设置接口返回，rn 为 "1" 时正常
 */
@SuppressWarnings("serial")
public class SettingsResult extends RequestBaseResult {

    public String rn;
}
