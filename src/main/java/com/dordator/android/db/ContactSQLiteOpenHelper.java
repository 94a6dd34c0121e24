/*
 * Keeps one process-wide ORMLite helper for the separate Contact.db database, whose creation
 * builds only the Contact and Dept tables. Callers must call getInstance(context) first; the
 * no-argument getInstance returns null until then. myClose drops the static reference so the next
 * getInstance(context) builds a fresh helper. findDao hands out one cached DAO per entity class.
 */
package com.dordator.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.utility.Log;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 新表数据库
 */
public class ContactSQLiteOpenHelper extends OrmLiteSqliteOpenHelper {

    public final String TAG = "ContactSQLiteOpenHelper";
    /**
     * 数据库名字
     */
    public static final String DATABASE_NAME = "Contact.db";
    /**
     * 数据库版本
     */
    public static final int DATABASE_VERSION = 1;

    private static ContactSQLiteOpenHelper databaseHelper;

    private final List<Dao<?, ?>> daos = new ArrayList<Dao<?, ?>>();

    private Context mContext;

    private ContactSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * The context is used only on the first call; later calls return the existing helper whatever
     * context they pass.
     */
    public static ContactSQLiteOpenHelper getInstance(Context context) {
        if (databaseHelper == null) {
            databaseHelper = new ContactSQLiteOpenHelper(context);
        }
        return databaseHelper;
    }

    public static ContactSQLiteOpenHelper getInstance() {
        return databaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        Log.log(TAG, "createDB\u521b\u5efa\u6570\u636e\u5e93\u6210\u529f");
        try {
            // Both tables share one try block, so if the Contact table fails the Dept table is not
            // attempted and the error is only printed.
            TableUtils.createTableIfNotExists(connectionSource, Contact.class);
            TableUtils.createTableIfNotExists(connectionSource, Dept.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty, so raising DATABASE_VERSION would change no schema in this database.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * The cache is searched under the helper's lock so two threads asking for the same class get
     * one DAO instance; the cast trusts the caller's D to match clazz.
     */
    @SuppressWarnings("unchecked")
    public <D extends Dao<T, ?>, T> D findDao(Class<T> clazz) throws SQLException {
        Dao<?, ?> result = null;
        synchronized (this) {
            for (Dao<?, ?> dao : daos) {
                if (clazz.equals(dao.getDataClass())) {
                    result = dao;
                    break;
                }
            }
            if (result == null) {
                result = getDao(clazz);
                daos.add(result);
            }
        }
        return (D) result;
    }

    /**
     * Only clears the static reference; it does not call close() on the helper, so the old
     * instance keeps its connection.
     */
    public void myClose() {
        databaseHelper = null;
    }
}
