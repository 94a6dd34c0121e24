/*
 * Owns the main application database HuaXiaMobileOA.db through a single lazily created ORMLite
 * helper. A fresh install runs onCreate, which builds fourteen entity tables. An existing install
 * below DATABASE_VERSION runs onUpgrade, which hands the old version to oldVerEqual for cumulative
 * schema steps. Each raw ALTER goes through alter so that one failure does not stop the rest. DAOs
 * for all tables come from findDao, which keeps one instance per entity class in the daos list.
 */
package com.dordator.android.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.dordator.android.DBmodel.Common;
import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.ContactHistory;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.DBmodel.Desktop;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.DBmodel.Message;
import com.dordator.android.DBmodel.MessageSearchHistory;
import com.dordator.android.DBmodel.MyCollectEntity;
import com.dordator.android.DBmodel.NotificationType;
import com.dordator.android.DBmodel.ScheduleMap;
import com.dordator.android.DBmodel.SettingModel;
import com.dordator.android.DBmodel.UnreadMessage;
import com.dordator.android.DBmodel.UnreadMessageStat;
import com.dordator.android.utility.Log;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    public final String TAG = "DatabaseHelper";
    /**
     * 数据库名字
     */
    private static final String DATABASE_NAME = "HuaXiaMobileOA.db";
    /**
     * 数据库版本
     */
    public static final int DATABASE_VERSION = 12;

    /**
     * Static singleton; null until getInstance(Context) first runs.
     */
    private static DatabaseHelper databaseHelper;

    private final List<Dao<?, ?>> daos = new ArrayList<Dao<?, ?>>();

    /**
     * Kept for the SharedPreferences write done during upgrade.
     */
    private Context mContext;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * The context is honoured only on the first call; later calls return the existing helper.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(context);
        }
        return databaseHelper;
    }

    public static DatabaseHelper getInstance() {
        return databaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // All tables share one try block: if one creation throws, the tables after it in this list
        // are not created and the failure is only logged.
        try {
            TableUtils.createTableIfNotExists(connectionSource, LoginInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, Desktop.class);
            TableUtils.createTableIfNotExists(connectionSource, Contact.class);
            TableUtils.createTableIfNotExists(connectionSource, Dept.class);
            TableUtils.createTableIfNotExists(connectionSource, Common.class);
            TableUtils.createTableIfNotExists(connectionSource, ContactHistory.class);
            TableUtils.createTableIfNotExists(connectionSource, SettingModel.class);
            TableUtils.createTableIfNotExists(connectionSource, MyCollectEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, MessageSearchHistory.class);
            TableUtils.createTableIfNotExists(connectionSource, Message.class);
            TableUtils.createTableIfNotExists(connectionSource, UnreadMessage.class);
            TableUtils.createTableIfNotExists(connectionSource, UnreadMessageStat.class);
            TableUtils.createTableIfNotExists(connectionSource, NotificationType.class);
            TableUtils.createTableIfNotExists(connectionSource, ScheduleMap.class);
            Log.log(TAG, "createDB\u521b\u5efa\u6570\u636e\u5e93\u6210\u529f");
        } catch (SQLException e) {
            e.printStackTrace();
            Log.log(TAG, "craeteDB\u521b\u5efa\u6570\u636e\u5e93\u6210\u5931\u8d25");
            Log.e(DatabaseHelper.class.getName(), "Unable to create datbases" + e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Upgrade work is keyed only by oldVersion; newVersion is ignored, so every step up to
        // DATABASE_VERSION is chosen from the old number alone.
        oldVerEqual(oldVersion, sqLiteDatabase);
    }

    /**
     * 新增表及字段判断是否执行
     *
     * @param oldVersion
     * @param db
     */
    private void oldVerEqual(int oldVersion, SQLiteDatabase db) {
        // Steps are cumulative and ordered by version: a device on version 1 runs every block
        // below. A failing ALTER (e.g. a column that is already there) is logged by alter() and the
        // later steps still run; the open finishes at DATABASE_VERSION.
        SharedPreferences sp = mContext.getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE);
        try {
            // Versions below 2 lose all Desktop rows: the table is dropped, ignoring errors if it
            // is absent, and rebuilt from the current entity definition.
            if (oldVersion < 2) {
                //桌面表字段修改
                TableUtils.dropTable(getConnectionSource(), Desktop.class, true);
                TableUtils.createTableIfNotExists(getConnectionSource(), Desktop.class);
            }

            if (oldVersion < 9) {
                // The Dashboard columns are added only when the old version is 3 to 8; from
                // version 1 or 2 this block adds only the UnreadNotificationStat column.
                if (oldVersion > 2) {
                    alter(db, "ALTER TABLE Dashboard ADD COLUMN group_name_en varchar");
                    alter(db, "ALTER TABLE Dashboard ADD COLUMN name_en varchar");
                }
                alter(db, "ALTER TABLE UnreadNotificationStat ADD COLUMN moduleName_en varchar");
            }

            if (oldVersion < 10) {
                alter(db, "ALTER TABLE Contact ADD COLUMN zx_id INTEGER");
            }
            // From oldVersion 10, execution starts here: the orderby column is added, the
            // preference marker is written, then the ScheduleMap table is created.
            if (oldVersion < 11) {
                alter(db, "ALTER TABLE Contact ADD COLUMN orderby INTEGER");
                // Records 12 under key SQLiteDatabase in the private huaxiaSP preferences; commit
                // writes synchronously before the next step.
                sp.edit().putInt("SQLiteDatabase", 12).commit();
            }
            if (oldVersion < 12) {
                // New installs get ScheduleMap from onCreate; this step covers devices upgrading
                // from version 11 or earlier.
                TableUtils.createTableIfNotExists(getConnectionSource(), ScheduleMap.class);
            }

        } catch (Exception e) {
            // Repeats the preference write so that a TableUtils step that throws still leaves the
            // marker set for upgrades from below 11. ALTER failures never reach here because
            // alter() catches them.
            if (oldVersion < 11) {
                sp.edit().putInt("SQLiteDatabase", 12).commit();
            }
            e.printStackTrace();
        }
    }

    /**
     * 执行一条升级语句；失败只记日志，不挡住后面的步骤
     */
    private void alter(SQLiteDatabase db, String sql) {
        // Catches android.database.SQLException, which execSQL throws, not java.sql.SQLException;
        // other runtime exceptions propagate to oldVerEqual's catch.
        try {
            db.execSQL(sql);
        } catch (android.database.SQLException e) {
            Log.e(TAG, "upgrade step failed: " + e);
        }
    }

    /**
     * Linear scan of the cache under the helper's lock; getDao is called and its result stored
     * only on the first request for a class, so later callers share that DAO.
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
}
