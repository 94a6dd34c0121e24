package com.dordator.android.dbDao;

import android.content.Context;

import com.dordator.android.DBmodel.MessageSearchHistory;
import com.dordator.android.db.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息搜索历史表操作
 */
public class MessageSearchHistoryDao {

    public final String TAG = "MessageSearchHistoryDao";
    private DatabaseHelper helper = DatabaseHelper.getInstance();
    private Dao<MessageSearchHistory, Integer> dao;

    public MessageSearchHistoryDao(Context context) {
        try {
            if (helper == null) {
                helper = DatabaseHelper.getInstance(context);
            }
            dao = helper.findDao(MessageSearchHistory.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户搜过的这个关键字，没有时为 null
     */
    public MessageSearchHistory querySearchKeyWordExist(int userID, String keyword) {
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
    public List<MessageSearchHistory> querySearchHistory(int userID) {
        try {
            return dao.queryBuilder().orderBy("time", false).where().eq("userID", userID).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<MessageSearchHistory>();
    }

    /**
     * 新增或按 _id 覆盖
     */
    public void saveMessageSearchHistory(MessageSearchHistory history) {
        try {
            dao.createOrUpdate(history);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
