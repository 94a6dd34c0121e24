/*
 * Stores workbench app entries per user and answers questions about the current user's apps. Every
 * query method filters on the userID from LoginInfo.getCurrentUserID, read again on each call,
 * while insert takes an explicit userID and delete clears all users. insert replaces a user's rows
 * in one batch. The name, home-page, peacock and attendance checks are all built on queryDeskList
 * or queryByParameter. Failed queries give an empty list or null.
 */
package com.dordator.android.dbDao;

import android.content.Context;

import com.dordator.android.DBmodel.Desktop;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.db.DatabaseHelper;
import com.dordator.android.utility.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 工作平台应用表操作，查询都限于当前登录用户
 */
public class DesktopDao {

    public final String TAG = "DesktopDao";

    /** parameter：考勤应用 */
    public static final String PARAMETER_ATTENDANCE = "attendance";
    /** parameter：孔雀应用（待办在其中处理） */
    public static final String PARAMETER_PEACOCK = "peacock";

    private DatabaseHelper helper = DatabaseHelper.getInstance();
    private Dao<Desktop, Integer> dao;
    private Context mContext;

    public DesktopDao(Context context) {
        mContext = context;
        try {
            if (helper == null) {
                helper = DatabaseHelper.getInstance(context);
            }
            dao = helper.findDao(Desktop.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Read on every call rather than cached, so results follow whichever user is current at that
     * moment.
     */
    private int currentUser() {
        return LoginInfo.getCurrentUserID(mContext);
    }

    /**
     * 用服务器返回的应用替换该用户已存的应用
     */
    public void insert(final List<Desktop> list, final int userID) throws Exception {
        // Deleting and re-creating inside one callBatchTasks replaces the user's entries as a
        // whole. Any exception reaches the caller, because this method throws instead of catching.
        dao.callBatchTasks(new Callable<Void>() {
            public Void call() throws Exception {
                DeleteBuilder<Desktop, Integer> db = dao.deleteBuilder();
                db.where().eq("userID", userID);
                db.delete();
                for (Desktop desktop : list) {
                    // Every entry has _id zeroed and userID overwritten, so the rows belong to the
                    // userID argument whatever values the incoming objects carried.
                    desktop._id = 0;
                    desktop.userID = userID;
                    dao.create(desktop);
                }
                return null;
            }
        });
        // The log line is not reached when the batch throws.
        Log.log(TAG, "保存工作平台应用" + list.size() + "个");
    }

    /**
     * 清空应用表
     */
    public void delete() {
        try {
            // This removes every user's entries, not only the current user's.
            dao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 当前用户的应用，按 orderIndex 排序
     */
    public List<Desktop> queryDeskList() {
        try {
            // Entries with the same orderIndex fall back to _id order, which is the order in which
            // they were inserted.
            return dao.queryBuilder().orderBy("orderIndex", true).orderBy("_id", true)
                    .where().eq("userID", currentUser()).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<Desktop>();
    }

    /**
     * 工作平台名称：第一个应用所在平台的名称（英文环境用英文名），没有时用默认名称
     */
    public String queryDeskName() {
        for (Desktop desktop : queryDeskList()) {
            // With language 1, an entry's non-empty English name wins; otherwise group_name is
            // used. If both are empty, the loop moves on to the next entry.
            String name = GlobalPamas.language == 1 && desktop.group_name_en != null
                    && desktop.group_name_en.length() > 0 ? desktop.group_name_en : desktop.group_name;
            if (name != null && name.length() > 0) {
                return name;
            }
        }
        // This resource name is used when there are no entries or no entry has a name.
        return mContext.getString(R.string.data_desk_name);
    }

    /**
     * 是否以工作平台为首页：当前用户有应用时为 true
     */
    public boolean queryDeskFirst() {
        // Runs the full sorted list query only to test whether it is empty.
        return !queryDeskList().isEmpty();
    }

    /**
     * 当前用户是否有孔雀应用
     */
    public boolean queryDeskPeacock() {
        return !queryByParameter(PARAMETER_PEACOCK).isEmpty();
    }

    /**
     * 当前用户的考勤应用
     */
    public List<Desktop> getAttendanceDesk() {
        return queryByParameter(PARAMETER_ATTENDANCE);
    }

    private List<Desktop> queryByParameter(String parameter) {
        try {
            // parameter must match exactly; only the current user's rows are considered.
            return dao.queryBuilder().where().eq("userID", currentUser())
                    .and().eq("parameter", parameter).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<Desktop>();
    }

    /**
     * 业务模块的 parameter，没有该模块时为 null
     */
    public String queryDeskTopParameter(String bizModuleID) {
        try {
            // A null or non-numeric bizModuleID makes parseInt throw NumberFormatException. The
            // broad catch below turns that into a null result.
            Desktop desktop = dao.queryBuilder().where().eq("userID", currentUser())
                    .and().eq("bizModuleID", Integer.parseInt(bizModuleID)).queryForFirst();
            return desktop == null ? null : desktop.parameter;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
