/*
 * Data for one message-list row: the module and type it belongs to, its unread count, its display
 * texts and icon, the URL to open, and its times.
 */
package com.dordator.android.model;

/**
 * 消息列表中的一行（待办、各模块未读、周年庆）
 */
public class MessageReminder {

    public int bizModuleID;

    public int typeID;

    public int todoType;

    public int toUserID;

    public int count;

    public int orderInTop;

    public String moduleName;

    public String moduleIcon;

    public String title;

    public String content;

    public String gotoURL;

    public String updateTime;

    public String sendTime;
}
