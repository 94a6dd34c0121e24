/*
 * Holds one unread total per user. toUserID is the primary key, so there is at most one row for
 * each user.
 */
package com.dordator.android.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 未读总数表 UnreadMessageStat：每个用户一行。
 */
@DatabaseTable(tableName = "UnreadMessageStat")
public class UnreadMessageStat {

    @DatabaseField(columnName = "toUserID", id = true)
    public int toUserID;

    @DatabaseField(columnName = "count")
    public int count;
}
