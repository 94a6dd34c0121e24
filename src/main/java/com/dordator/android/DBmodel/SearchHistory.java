/*
 * Declares the search-history columns once. Each subclass's @DatabaseTable makes ORMLite create a
 * separate table with this same layout, one for contacts and one for messages.
 */
package com.dordator.android.DBmodel;

import com.j256.ormlite.field.DatabaseField;

/**
 * 搜索历史表的列（联系人、消息各一张表），按用户和关键字各一行。
 */
public abstract class SearchHistory {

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
