package com.dordator.android.dbDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dordator.android.db.DatabaseHelper;
import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.utility.AssetsDatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;

/** The prebuilt database that SplashActivity.copyDataBase puts in place on first run, and DatabaseHelper opening an older one. */
@RunWith(AppTestRunner.class)
public class AssetsDatabaseTest {

    private static long count(SQLiteDatabase db, String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void firstRunCopiesTheContactDatabase() {
        Context ctx = DbTestSupport.ctx();
        ctx.deleteDatabase("HuaXiaMobileOA.db");
        AssetsDatabaseManager.initManager(ctx);

        SQLiteDatabase db = AssetsDatabaseManager.getManager().getDatabase("HuaXiaMobileOA.db");

        assertTrue(ctx.getDatabasePath("HuaXiaMobileOA.db").isFile());
        assertEquals(2, count(db, "select count(*) from sqlite_master where type='table' and name in ('Contact','Department')"));
        // version 0, so DatabaseHelper.onCreate adds the other tables when it opens the copy
        assertEquals(0, db.getVersion());
        db.execSQL("insert into Contact (userID, fullName) values (1001, '张三')");
        // an existing copy is opened again, not replaced
        SQLiteDatabase again = AssetsDatabaseManager.getManager().getDatabase("HuaXiaMobileOA.db");
        assertEquals(1, count(again, "select count(*) from Contact where userID = 1001"));
    }

    /** an update from version 9 whose Contact already has zx_id (as in the copy) still adds orderby and ScheduleMap */
    @Test
    public void upgradeRunsTheStepsAfterAFailingOne() throws Exception {
        Context ctx = DbTestSupport.ctx();
        SQLiteDatabase old = ctx.openOrCreateDatabase("HuaXiaMobileOA.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE Contact (_id INTEGER PRIMARY KEY AUTOINCREMENT, userID INTEGER, zx_id INTEGER)");
        old.setVersion(9);
        old.close();
        Field shared = DatabaseHelper.class.getDeclaredField("databaseHelper");
        shared.setAccessible(true);
        Object before = shared.get(null);
        shared.set(null, null);
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(ctx).getWritableDatabase();
            assertEquals(1, count(db, "select count(*) from pragma_table_info('Contact') where name = 'orderby'"));
            assertEquals(1, count(db, "select count(*) from sqlite_master where name = 'ScheduleMap'"));
        } finally {
            DatabaseHelper.getInstance().close();
            shared.set(null, before);
        }
    }
}
