package com.dordator.android.calendar;

//自定义的日历事件类
public class MyCalendarEvent {
    public String title;//标题
    public String description;//描述
    public String location;//位置
    /**
     * Epoch milliseconds, written to DTSTART and DTEND.
     */
    public long startTime;//开始时间
    public long endTime;//结束时间

    public int allDay;//是否全天，allDay是0表示不是全天,1表示全天

    public int hasAlarm;//是否有闹钟，0表示没有，1表示有
    public int previousMinutes;//提前分钟数

}
