package com.dordator.android.model.response;

/**
 * 版本检查返回：version 最新版本，lowest_version 仍可使用的最低版本（低于它必须升级），
 * url 下载地址，md5 安装包校验值，desc 更新说明
 */
@SuppressWarnings("serial")
public class CheckVersionResult extends RequestBaseResult {

    public String version;

    public String lowest_version;

    public String url;

    public String md5;

    public String desc;
}
