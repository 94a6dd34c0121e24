/*
 * Stores the users who have logged in on the device and finds the current one through the
 * isCurrentUser flag. queryLoginData throws SQLException to its caller, while the other methods
 * print errors and return null or do nothing. getCookie builds on getCurrentUser, so it inherits
 * the same null handling.
 */
package com.dordator.android.dbDao;

import android.content.Context;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.db.DatabaseHelper;
import com.dordator.android.utility.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

/**
 * 登录用户表操作
 */
public class LoginDao {

    public final String TAG = "LoginDao";
    private DatabaseHelper helper = DatabaseHelper.getInstance();
    private Dao<LoginInfo, Integer> dao;

    public LoginDao(Context context) {
        try {
            if (helper == null) {
                helper = DatabaseHelper.getInstance(context);
            }
            dao = helper.findDao(LoginInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 当前登录用户（isCurrentUser = 1）
     */
    public LoginInfo queryLoginData() throws SQLException {
        // If more than one row has the flag set to 1, this returns the first one the query yields.
        // Keeping only one current user is up to whoever writes the flag.
        return dao.queryBuilder().where().eq("isCurrentUser", 1).queryForFirst();
    }

    /**
     * 当前登录用户，没有或查询失败时为 null
     */
    public LoginInfo getCurrentUser() {
        try {
            return queryLoginData();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 按用户名取登录过的用户
     */
    public LoginInfo getLoginUser(String userName) {
        try {
            // SelectArg binds userName as a query parameter instead of putting it into the SQL
            // text.
            return dao.queryBuilder().where().eq("userName", new SelectArg(userName)).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 除 userID 之外所有登录过的用户
     */
    public List<LoginInfo> getOtherLoginUser(int userID) {
        try {
            // Returns null, not an empty list, when the query fails, so callers must check for
            // null.
            return dao.queryBuilder().where().ne("userID", userID).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 按 userID 新增或覆盖
     */
    public void createOrupdate(LoginInfo info) {
        try {
            dao.createOrUpdate(info);
            Log.log(TAG, "保存登录用户" + info.userID);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(LoginInfo info) {
        try {
            // update writes by the row's id, so an info object that was never saved matches no
            // row.
            dao.update(info);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 当前用户保存的 cookie，没有时为""
     */
    public String getCookie() {
        LoginInfo info = getCurrentUser();
        // Gives an empty string when there is no current user, when the stored cookie is null, or
        // when the lookup failed.
        return (info == null || info.cookie == null) ? "" : info.cookie;
    }
}
