/*
 * Maps one row of the Contact table: a person's identity, name forms, department, contact numbers,
 * status flags and text timestamps. ContactsCommonLogic looks a row up by the person's userID and
 * copies it into a Common row when syncing frequent contacts, so any person missing here cannot
 * become a local frequent contact.
 */
package com.dordator.android.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 联系人表 Contact。字段名与服务器 JSON 一致，列名与已有数据库一致。
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "Contact")
public class Contact implements Serializable {

    /** 自增行号 */
    @DatabaseField(generatedId = true)
    public int _id;

    /** 人员ID */
    @DatabaseField(columnName = "userID")
    public int id;

    /**
     * first_name, last_name and all_name are independent columns. Changing one does not update the
     * others, so whoever changes a name part must rebuild all_name too.
     */
    @DatabaseField(columnName = "firstName")
    public String first_name;

    @DatabaseField(columnName = "lastName")
    public String last_name;

    /** 姓名（姓+名），入库前拼好 */
    @DatabaseField(columnName = "fullName")
    public String all_name;

    /** 登录名（全拼） */
    @DatabaseField(columnName = "fullPinYinName")
    public String person_id_mdm;

    /**
     * This is the only field whose column name equals its Java name among the person identifiers.
     * The other one, person_id_mdm, is stored in fullPinYinName.
     */
    @DatabaseField(columnName = "person_code_mdm")
    public String person_code_mdm;

    @DatabaseField(columnName = "deptID")
    public int dept_id;

    @DatabaseField(columnName = "deptName")
    public String dept_name;

    /** 0 男，1 女 */
    @DatabaseField(columnName = "gender")
    public int gender;

    @DatabaseField(columnName = "userIcon")
    public String avatar;

    @DatabaseField(columnName = "userIconBig")
    public String avatar_big;

    @DatabaseField(columnName = "jobLevel")
    public int job_level;

    @DatabaseField(columnName = "birthday")
    public String birthday;

    @DatabaseField(columnName = "title")
    public String title;

    @DatabaseField(columnName = "sign")
    public String sign;

    /**
     * The field addr is stored in the column address.
     */
    @DatabaseField(columnName = "address")
    public String addr;

    /** 手机 */
    @DatabaseField(columnName = "phone")
    public String mobile;

    @DatabaseField(columnName = "email")
    public String email;

    /** 办公电话 */
    @DatabaseField(columnName = "workPhone")
    public String tel;

    @DatabaseField(columnName = "status")
    public int status;

    /**
     * is_delete, delete_time and unavailable are plain columns. This class does not filter or
     * remove rows by them.
     */
    @DatabaseField(columnName = "isDelete")
    public int is_delete;

    /**
     * delete_time, update_time and birthday are kept as text exactly as received. Nothing in this
     * class parses or compares them.
     */
    @DatabaseField(columnName = "deleteTime")
    public String delete_time;

    @DatabaseField(columnName = "unavailable")
    public int unavailable;

    @DatabaseField(columnName = "updateTime")
    public String update_time;

    /** 即时通讯ID */
    @DatabaseField(columnName = "zx_id")
    public int zx_id;

    /**
     * This is the integer sort key column. The class itself applies no ordering.
     */
    @DatabaseField(columnName = "orderby")
    public int orderby;
}
