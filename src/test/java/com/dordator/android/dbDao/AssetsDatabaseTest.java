package com.dordator.android.dbDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dordator.android.testsupport.AppTestRunner;
import com.dordator.android.utility.AssetsDatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The prebuilt database that SplashActivity.copyDataBase puts in place on first run. */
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
}
