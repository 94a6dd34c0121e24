/*
 * Reuses every DeptDao operation, but overrides initDao so the Dao works against
 * ContactSQLiteOpenHelper's database.
 */
package com.dordator.android.dbDao;

import android.content.Context;

import com.dordator.android.DBmodel.Dept;
import com.dordator.android.db.ContactSQLiteOpenHelper;

import java.sql.SQLException;

/**
 * 同 DeptDao，但操作通讯录更新用的新库 Contact.db（ContactSQLiteOpenHelper）
 */
public class UpdateDeptDao extends DeptDao {

    public UpdateDeptDao(Context context) {
        super(context);
    }

    @Override
    protected void initDao() throws SQLException {
        // This runs inside DeptDao's constructor, after mContext has been assigned, so the context
        // is already usable here.
        dao = ContactSQLiteOpenHelper.getInstance(mContext).findDao(Dept.class);
    }
}
