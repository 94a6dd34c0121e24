/*
 * Lookup from a numeric typeID, which is the primary key taken from the data rather than
 * generated, to its display name, so each type has at most one row.
 */
package com.dordator.android.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 消息类型表 NotificationType。
 */
@DatabaseTable(tableName = "NotificationType")
public class NotificationType {

    @DatabaseField(columnName = "typeID", id = true)
    public int typeID;

    @DatabaseField(columnName = "typeName")
    public String typeName;
}
