package com.dordator.android.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 联系人搜索历史表 ContactSearchHistory，按用户和关键字各一行。
 */
@DatabaseTable(tableName = "ContactSearchHistory")
public class ContactHistory {

    @DatabaseField(generatedId = true)
    public int _id;

    @DatabaseField(columnName = "userID")
    public int userID;

    @DatabaseField(columnName = "keyword")
    public String keyword;

    /** 搜索次数 */
    @DatabaseField(columnName = "count")
    public int count;

    /** 最近一次搜索时间 yyyy-MM-dd HH:mm:ss */
    @DatabaseField(columnName = "time")
    public String time;
}
