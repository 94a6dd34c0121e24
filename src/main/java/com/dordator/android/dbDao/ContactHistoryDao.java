package com.dordator.android.dbDao;

import android.content.Context;

import com.dordator.android.DBmodel.ContactHistory;
import com.dordator.android.db.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人搜索历史表操作
 */
public class ContactHistoryDao {

    public final String TAG = "ContactHistoryDao";
    private DatabaseHelper helper = DatabaseHelper.getInstance();
    private Dao<ContactHistory, Integer> dao;

    public ContactHistoryDao(Context context) {
        try {
            if (helper == null) {
                helper = DatabaseHelper.getInstance(context);
            }
            dao = helper.findDao(ContactHistory.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户搜过的这个关键字（查询失败时为空列表）
     */
    public List<ContactHistory> querySearchKeyWordExist_contact(int userID, String keyword) {
        try {
            return dao.queryBuilder().where().eq("userID", userID).and().eq("keyword", new SelectArg(keyword)).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<ContactHistory>();
    }

    /**
     * 用户搜过的这个关键字，没有时为 null
     */
    public ContactHistory querySearchkey(int userID, String keyword) {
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
    public List<ContactHistory> queryContactHistory(int userID) {
        try {
            return dao.queryBuilder().orderBy("time", false).where().eq("userID", userID).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<ContactHistory>();
    }

    /**
     * 改写关键字的最近搜索时间
     */
    public void updateContactHistoryTime(String time, int userID, String keyword) {
        try {
            UpdateBuilder<ContactHistory, Integer> ub = dao.updateBuilder();
            ub.updateColumnValue("time", new SelectArg(time));
            ub.where().eq("userID", userID).and().eq("keyword", new SelectArg(keyword));
            ub.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 新增或按 _id 覆盖
     */
    public void saveContactSearchHistory(ContactHistory history) {
        try {
            dao.createOrUpdate(history);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
