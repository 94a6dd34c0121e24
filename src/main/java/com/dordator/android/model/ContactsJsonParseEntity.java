/*
 * Holds a parsed full contact list; UpdatedAll reuses this same shape for its changed and deleted
 * people and departments.
 */
package com.dordator.android.model;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;

import java.util.List;

/**
 * 全量通讯录（zip 中的 json）：人员、部门及数据时间
 */
public class ContactsJsonParseEntity {

    public List<Contact> persons;

    public List<Dept> depts;

    public String time;
}
