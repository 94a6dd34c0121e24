/*
 * A flat result with no lists; count is an int, while time is kept as the server's string.
 */
package com.dordator.android.model.response;

/**
 * 邮件信息：module_id/module_name 为邮件模块，count 未读数，title/time 最新一封的主题和时间，url 邮箱页面
 */
@SuppressWarnings("serial")
public class MailInfoResult extends RequestBaseResult {

    public int module_id;

    public String module_name;

    public int count;

    public String title;

    public String time;

    public String url;
}
