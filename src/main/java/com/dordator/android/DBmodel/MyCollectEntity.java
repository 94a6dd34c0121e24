/*
 * A saved web page in MyCollectionListLM, owned through toUserID, which here is a String column
 * unlike the int user IDs in the other tables.
 */
package com.dordator.android.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 我的收藏表 MyCollectionListLM：收藏的网页及其来源。
 */
@DatabaseTable(tableName = "MyCollectionListLM")
public class MyCollectEntity {

    /**
     * No unique constraint is declared, so these annotations do not reject a second row with the
     * same detailUrl for one user.
     */
    @DatabaseField(generatedId = true)
    public int _id;

    /** 收藏者ID */
    @DatabaseField(columnName = "toUserID")
    public String toUserID;

    @DatabaseField(columnName = "title")
    public String title;

    @DatabaseField(columnName = "source")
    public String source;

    @DatabaseField(columnName = "type")
    public String type;

    @DatabaseField(columnName = "detailUrl")
    public String detailUrl;

    /** 收藏时间 yyyy-MM-dd HH:mm:ss */
    @DatabaseField(columnName = "collectionTime")
    public String collectionTime;
}
