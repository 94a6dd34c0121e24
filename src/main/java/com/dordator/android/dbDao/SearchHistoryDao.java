/*
 * Shared base for per-user search keyword tables. A subclass passes its entity class, and the
 * constructor resolves the helper and the Dao once. The protected methods filter by userID and
 * bind the keyword through SelectArg; errors are printed and lookups give an empty list or null.
 */
package com.dordator.android.dbDao;

import android.content.Context;

import com.dordator.android.DBmodel.SearchHistory;
import com.dordator.android.db.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史表（联系人、消息）的共用操作
 */
abstract class SearchHistoryDao<T extends SearchHistory> {

    /**
     * Falls back to the context-aware helper in the constructor only when the no-argument instance
     * is null.
     */
    private DatabaseHelper helper = DatabaseHelper.getInstance();
    protected Dao<T, Integer> dao;

    SearchHistoryDao(Context context, Class<T> table) {
        try {
            if (helper == null) {
                helper = DatabaseHelper.getInstance(context);
            }
            dao = helper.findDao(table);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户搜过的这个关键字（查询失败时为空列表）
     */
    protected List<T> find(int userID, String keyword) {
        try {
            // Unlike first, this returns every duplicate row for the user and keyword.
            return dao.queryBuilder().where().eq("userID", userID).and().eq("keyword", new SelectArg(keyword)).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<T>();
    }

    /**
     * 用户搜过的这个关键字，没有时为 null
     */
    protected T first(int userID, String keyword) {
        try {
            return dao.queryBuilder().where().eq("userID", userID).and().eq("keyword", new SelectArg(keyword)).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 用户的搜索历史，最近搜索的在前
     */
    protected List<T> history(int userID) {
        try {
            // The whole history is returned, newest first, with no limit on the row count.
            return dao.queryBuilder().orderBy("time", false).where().eq("userID", userID).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<T>();
    }

    /**
     * 新增或按 _id 覆盖
     */
    protected void save(T history) {
        try {
            // An entity obtained from first or find carries its id, so saving it updates that row
            // in place; an object with no stored id is inserted as a new row.
            dao.createOrUpdate(history);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
