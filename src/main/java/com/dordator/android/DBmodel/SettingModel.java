/*
 * One row holds one user's receive switch for one business module. bizModuleID uses the same
 * column name as in Desktop and Message.
 */
package com.dordator.android.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 消息设置表 NotificationSetting：用户对各业务模块消息的开关。
 */
@DatabaseTable(tableName = "NotificationSetting")
public class SettingModel {

    @DatabaseField(generatedId = true)
    public int _id;

    @DatabaseField(columnName = "userID")
    public int userID;

    @DatabaseField(columnName = "bizModuleID")
    public int bizModuleID;

    /** 1 接收 */
    @DatabaseField(columnName = "isOpen")
    public int isOpen;
}
