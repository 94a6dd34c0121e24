/*
 * Represents a user who has logged in on this device, with token, cookie and their expiry strings,
 * keyed by userID. The two static helpers ask LoginDao for the row marked current and return its
 * ID or token. When no user is current they return 0 or "" instead of null.
 */
package com.dordator.android.DBmodel;

import android.content.Context;

import com.dordator.android.dbDao.LoginDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 登录用户表 LoginUser，每个在本机登录过的用户一行，以 userID 为主键。
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "LoginUser")
public class LoginInfo implements Serializable {

    /**
     * The primary key comes from the data, not from a generator, so rows with the same userID
     * address one database row.
     */
    @DatabaseField(columnName = "userID", id = true)
    public int userID;

    @DatabaseField(columnName = "userName")
    public String userName;

    /** 只用于本次登录请求，不入库 */
    public transient String userPWD;

    @DatabaseField(columnName = "token")
    public String token;

    /** yyyy-MM-dd HH:mm */
    @DatabaseField(columnName = "tokenExpire")
    public String tokenExpire;

    @DatabaseField(columnName = "cookie")
    public String cookie;

    @DatabaseField(columnName = "cookieExpire")
    public String cookieExpire;

    /** 1 自动登录 */
    @DatabaseField(columnName = "isAutoLogin")
    public int isAutoLogin;

    /** 1 当前用户 */
    @DatabaseField(columnName = "isCurrentUser")
    public int isCurrentUser;

    @DatabaseField(columnName = "userIcon")
    public String userIcon;

    /**
     * 当前用户ID，没有当前用户时为0
     */
    public static int getCurrentUserID(Context context) {
        // Each call builds a fresh LoginDao and runs a query, so calling it repeatedly repeats the
        // database read.
        LoginInfo info = new LoginDao(context).getCurrentUser();
        return info == null ? 0 : info.userID;
    }

    /**
     * 当前用户的token，没有当前用户时为""
     */
    public static String getCurrentUserToken(Context context) {
        LoginInfo info = new LoginDao(context).getCurrentUser();
        // A current user whose token is null also yields "". This value alone cannot distinguish
        // "no current user" from "user without a token".
        return (info == null || info.token == null) ? "" : info.token;
    }
}
