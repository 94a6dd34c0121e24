/*
 * Maps one Department row. Rows form a tree because each parent_id refers to another row's id (the
 * deptID column), not to the generated _id.
 */
package com.dordator.android.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 部门表 Department。字段名与服务器 JSON 一致。
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "Department")
public class Dept implements Serializable {

    /**
     * This is the generated local key. It is distinct from id, which carries the department number
     * used by parent_id.
     */
    @DatabaseField(generatedId = true)
    public int _id;

    /** 部门ID */
    @DatabaseField(columnName = "deptID")
    public int id;

    /** 部门名称 */
    @DatabaseField(columnName = "deptName")
    public String descript;

    /** 上级部门ID，根部门为0 */
    @DatabaseField(columnName = "parentID")
    public int parent_id;

    @DatabaseField(columnName = "isDelete")
    public int is_delete;

    /** 同级排序 */
    @DatabaseField(columnName = "orderly")
    public int orderly;
}
