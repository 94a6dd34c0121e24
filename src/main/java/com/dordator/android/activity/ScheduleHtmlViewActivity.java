package com.dordator.android.activity;

/**
 * 日程模块（桌面参数 3011）的网页：网页中的日程链接
 * hxoaschedule://add?title=..&start=yyyy-MM-dd HH:mm:ss&end=..&location=..&description=..&allday=0|1&remind=分钟
 * 由 WebViewController 加到手机的“移动办公”日历（所有应用内网页同一处理）
 */
public class ScheduleHtmlViewActivity extends HtmlViewActivity {
}
