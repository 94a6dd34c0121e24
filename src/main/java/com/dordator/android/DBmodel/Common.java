/*
 * Maps one row of the FrequentContact table through ORMLite. Each row is a frequent contact saved
 * by a logged-in user, with the person's name, department, phones, icon and level copied in next
 * to the owner ID and the contact ID.
 */
package com.dordator.android.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 常用联系人表 FrequentContact：登录用户（toUserID）收藏的联系人及其资料快照。
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "FrequentContact")
public class Common implements Serializable {

    /**
     * This is the local row key, generated on insert. It is separate from both id (the person) and
     * detail_common_id (the server record).
     */
    @DatabaseField(generatedId = true)
    public int _id;

    /** 收藏者（登录用户）ID */
    @DatabaseField(columnName = "toUserID")
    public int toUserID;

    /** 被收藏联系人的人员ID */
    @DatabaseField(columnName = "userID")
    public int id;

    /** 服务器上的收藏ID，0 表示尚未提交到服务器 */
    @DatabaseField(columnName = "detail_common_id")
    public int detail_common_id;

    @DatabaseField(columnName = "firstName")
    public String first_name;

    @DatabaseField(columnName = "lastName")
    public String last_name;

    @DatabaseField(columnName = "fullName")
    public String all_name;

    /**
     * The Java name differs from the column: this field holds the value stored in fullPinYinName,
     * the same pairing Contact uses.
     */
    @DatabaseField(columnName = "fullPinYinName")
    public String person_id_mdm;

    @DatabaseField(columnName = "deptID")
    public int dept_id;

    @DatabaseField(columnName = "deptName")
    public String dept_name;

    @DatabaseField(columnName = "title")
    public String title;

    @DatabaseField(columnName = "gender")
    public int gender;

    @DatabaseField(columnName = "userIcon")
    public String avatar;

    /**
     * mobile and tel map to the columns phone and workPhone, as in Contact, so values copied
     * between the two classes land in matching columns.
     */
    @DatabaseField(columnName = "phone")
    public String mobile;

    @DatabaseField(columnName = "workPhone")
    public String tel;

    @DatabaseField(columnName = "email")
    public String email;

    @DatabaseField(columnName = "jobLevel")
    public int job_level;

    @DatabaseField(columnName = "zx_id")
    public int zx_id;
}
