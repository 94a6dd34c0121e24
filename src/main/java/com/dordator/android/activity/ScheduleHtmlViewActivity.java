package com.dordator.android.activity;

import android.net.Uri;
import android.widget.Toast;

import com.dordator.android.R;
import com.dordator.android.calendar.CalendarManager;
import com.dordator.android.calendar.MyCalendarEvent;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.HttpUtils;
import com.dordator.android.utility.Utils;
import com.dordator.android.webview.WebViewController;

/**
 * 日程模块（桌面参数 3011）的网页：网页中的日程链接
 * hxoaschedule://add?title=..&start=yyyy-MM-dd HH:mm:ss&end=..&location=..&description=..&allday=0|1&remind=分钟
 * 把日程加到手机的“移动办公”日历
 */
public class ScheduleHtmlViewActivity extends HtmlViewActivity {

    @Override
    protected WebViewController createController() {
        return new WebViewController(this) {
            @Override
            protected boolean overrideUrl(String url) {
                if (HttpUtils.isAgreement(url, Constants.AGREEMENT_SCHEDULE)) {
                    addToCalendar(Uri.parse(url));
                    return true;
                }
                return super.overrideUrl(url);
            }
        };
    }

    private void addToCalendar(Uri uri) {
        MyCalendarEvent event = new MyCalendarEvent();
        event.title = uri.getQueryParameter("title");
        event.description = uri.getQueryParameter("description");
        event.location = uri.getQueryParameter("location");
        event.startTime = Utils.getTimeLong(uri.getQueryParameter("start"));
        event.endTime = Utils.getTimeLong(uri.getQueryParameter("end"));
        event.allDay = "1".equals(uri.getQueryParameter("allday")) ? 1 : 0;
        String remind = uri.getQueryParameter("remind");
        if (remind != null && remind.matches("\\d+")) {
            event.hasAlarm = 1;
            event.previousMinutes = Integer.parseInt(remind);
        }
        long eventID = new CalendarManager().insertMobileOaEvent(this, event);
        Toast.makeText(this, eventID >= 0 ? R.string.msg_schedule_added : R.string.msg_schedule_failed,
                Toast.LENGTH_SHORT).show();
    }
}
