package com.dordator.android.DBmodel;

import com.j256.ormlite.table.DatabaseTable;

/**
 * 消息搜索历史表 NotificationSearchHistory，按用户和关键字各一行。
 */
@DatabaseTable(tableName = "NotificationSearchHistory")
public class MessageSearchHistory extends SearchHistory {
}
