/*
 * Reuses every ContactDao operation, but overrides initDao so the Dao works against
 * ContactSQLiteOpenHelper's database.
 */
package com.dordator.android.dbDao;

import android.content.Context;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.db.ContactSQLiteOpenHelper;

import java.sql.SQLException;

/**
 * 同 ContactDao，但操作通讯录更新用的新库 Contact.db（ContactSQLiteOpenHelper）
 */
public class UpdateContactDao extends ContactDao {

    public UpdateContactDao(Context context) {
        super(context);
    }

    @Override
    protected void initDao() throws SQLException {
        // Replaces the inherited helper's Dao with one from ContactSQLiteOpenHelper.
        dao = ContactSQLiteOpenHelper.getInstance(mContext).findDao(Contact.class);
    }
}
