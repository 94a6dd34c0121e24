/*
 * Both halves reuse the full-contact shape, so each also carries its own time field.
 */
package com.dordator.android.model;

/**
 * 增量通讯录：updates 为新增/修改的人员和部门，deletes 为删除的，time 为本次更新时间
 */
public class UpdatedAll {

    public ContactsJsonParseEntity updates;

    public ContactsJsonParseEntity deletes;

    public String time;
}
