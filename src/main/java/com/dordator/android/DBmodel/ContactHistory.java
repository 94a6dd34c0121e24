package com.dordator.android.DBmodel;

import com.j256.ormlite.table.DatabaseTable;

/**
 * 联系人搜索历史表 ContactSearchHistory，按用户和关键字各一行。
 */
@DatabaseTable(tableName = "ContactSearchHistory")
public class ContactHistory extends SearchHistory {
}
