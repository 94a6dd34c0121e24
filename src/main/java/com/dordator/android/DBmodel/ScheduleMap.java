/*
 * Pairs a server schedule ID (text) with a device calendar event ID (long). Rows have only a
 * generated key, so these annotations do not enforce one event per schedule.
 */
package com.dordator.android.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 日程对照表 ScheduleMap（数据库版本12新增）：服务器日程与本机日历事件的对应。
 */
@DatabaseTable(tableName = "ScheduleMap")
public class ScheduleMap {

    @DatabaseField(generatedId = true)
    public int _id;

    /** 服务器日程ID */
    @DatabaseField(columnName = "scheduleID")
    public String scheduleID;

    /** 本机日历事件ID */
    @DatabaseField(columnName = "eventID")
    public long eventID;
}
