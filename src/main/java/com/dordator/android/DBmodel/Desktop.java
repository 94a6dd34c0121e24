/*
 * One workbench application entry in the Dashboard table, saved per user. Its id is the business
 * module ID that links it to notifications, and it carries module and group names in two variants
 * plus a launch address.
 */
package com.dordator.android.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 工作平台应用表 Dashboard。服务器返回的桌面应用数组按这些字段名解析，入库时记下所属用户。
 */
@DatabaseTable(tableName = "Dashboard")
public class Desktop {

    @DatabaseField(generatedId = true)
    public int _id;

    /** 所属登录用户，入库时填写 */
    @DatabaseField(columnName = "userID")
    public int userID;

    /** 业务模块ID，与消息的 biz_module_id 对应 */
    @DatabaseField(columnName = "bizModuleID")
    public int id;

    /**
     * name is stored in the column moduleName, the same column name Message and UnreadMessage use.
     */
    @DatabaseField(columnName = "moduleName")
    public String name;

    @DatabaseField(columnName = "name_en")
    public String name_en;

    /** 工作平台名称，显示在平台页签上 */
    @DatabaseField(columnName = "group_name")
    public String group_name;

    @DatabaseField(columnName = "group_name_en")
    public String group_name_en;

    @DatabaseField(columnName = "dashboardIcon")
    public String icon;

    /**
     * url is stored in the column gotoURL, which also holds the target address in Message and
     * UnreadMessage.
     */
    @DatabaseField(columnName = "gotoURL")
    public String url;

    /** 应用类别："3011" 日程，"attendance" 考勤，"peacock" 孔雀 */
    @DatabaseField(columnName = "parameter")
    public String parameter;

    /**
     * order_index maps to the column orderIndex. No sorting happens in this class.
     */
    @DatabaseField(columnName = "orderIndex")
    public int order_index;

    /** 可用的最低客户端版本，"*" 表示不限 */
    @DatabaseField(columnName = "lowest_version")
    public String lowest_version;
}
