/*
 * A notification row as delivered by the server, stored once per receiver. Besides its columns it
 * offers getters that choose the module name from the global language setting and slice the send
 * time into a date part for grouping and a clock part for display.
 */
package com.dordator.android.DBmodel;

import com.dordator.android.app.GlobalPamas;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 消息表 Notification。字段名与服务器 JSON 一致；一条消息按 (id, receiver_person_id) 只存一行。
 */
@DatabaseTable(tableName = "Notification")
public class Message {

    /**
     * This is the generated local key, not the server's message ID, which is held in id.
     */
    @DatabaseField(generatedId = true)
    public int _id;

    /** 服务器消息ID */
    @DatabaseField(columnName = "notificationID")
    public int id;

    /** 接收人ID */
    @DatabaseField(columnName = "toUserID")
    public int receiver_person_id;

    @DatabaseField(columnName = "title")
    public String title;

    @DatabaseField(columnName = "content")
    public String content;

    /** 发送时间 yyyy-MM-dd HH:mm:ss */
    @DatabaseField(columnName = "sendTime")
    public String msg_time;

    @DatabaseField(columnName = "updateTime")
    public String update_time;

    /** 0 未读，1 已读 */
    @DatabaseField(columnName = "isRead")
    public int is_read;

    /** 0 普通消息，1 待办，2 待阅，3 已办 */
    @DatabaseField(columnName = "todoType")
    public int todo_type;

    /** 菜单类型：1 网页，101 通知，其他为列表 */
    @DatabaseField(columnName = "typeID")
    public int typeID;

    /** 打开方式：99 仅电脑端，98 地址带 mobile=1 时可在手机打开 */
    @DatabaseField(columnName = "gotoMode")
    public int goto_mode;

    /** 业务模块ID */
    @DatabaseField(columnName = "bizModuleID")
    public int biz_module_id;

    @DatabaseField(columnName = "gotoURL")
    public String goto_url;

    @DatabaseField(columnName = "moduleName")
    public String moduleName;

    @DatabaseField(columnName = "moduleName_en")
    public String moduleName_en;

    @DatabaseField(columnName = "moduleIcon")
    public String moduleIcon;

    /** 发送人姓名 */
    @DatabaseField(columnName = "allName")
    public String allName;

    /** 发送人部门 */
    @DatabaseField(columnName = "deptName")
    public String deptName;

    /**
     * 按当前语言取模块名，英文名为空时用中文名
     */
    public String getModuleName() {
        // English is returned only when GlobalPamas.language is 1 and moduleName_en is non-empty.
        // Otherwise moduleName is returned, and it may itself be null.
        if (GlobalPamas.language == 1 && moduleName_en != null && moduleName_en.length() > 0) {
            return moduleName_en;
        }
        return moduleName;
    }

    /**
     * 发送日期 yyyy-MM-dd，用于按天分组
     */
    public String getMsg_Date() {
        // For a value shaped yyyy-MM-dd HH:mm:ss, characters 0 to 9 are the date. A null value or
        // one shorter than 10 characters gives "", so such messages all group under an empty key.
        return (msg_time != null && msg_time.length() >= 10) ? msg_time.substring(0, 10) : "";
    }

    /**
     * 发送时刻 HH:mm
     */
    public String getMsg_Time() {
        // In yyyy-MM-dd HH:mm:ss, index 10 is the space and characters 11 to 15 are HH:mm. Values
        // shorter than 16 characters give "" even when a date part exists.
        return (msg_time != null && msg_time.length() >= 16) ? msg_time.substring(11, 16) : "";
    }
}
