package com.dordator.android.dbDao;

import android.content.Context;

import com.dordator.android.DBmodel.UnreadMessage;
import com.dordator.android.db.DatabaseHelper;
import com.dordator.android.utility.todoType;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 未读消息统计表操作：每个用户每个业务模块（及待办类型）一行
 */
public class UnreadMessageOperateDao {

    public final String TAG = "UnreadMessageOperateDao";
    private DatabaseHelper helper = DatabaseHelper.getInstance();
    private Dao<UnreadMessage, Integer> dao;

    public UnreadMessageOperateDao(Context context) {
        try {
            if (helper == null) {
                helper = DatabaseHelper.getInstance(context);
            }
            dao = helper.findDao(UnreadMessage.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户某模块的统计行，没有时为 null
     */
    public UnreadMessage queryUnreadMessage(int bizModuleID, int toUserID, int todoType) throws SQLException {
        return dao.queryBuilder().where().eq("bizModuleID", bizModuleID)
                .and().eq("toUserID", toUserID).and().eq("todoType", todoType).queryForFirst();
    }

    /**
     * 用户某模块普通消息的统计行，没有就建一行（typeID 为新行的）。主线程的邮件信息和后台线程的消息保存
     * 都走这一步，查和建一起加锁，不会各建一行
     */
    public UnreadMessage queryOrCreate(int bizModuleID, int toUserID, int typeID) throws SQLException {
        // Locking on the class object serializes this method across all instances and threads.
        // Writes made through updateUnreadMessage are not covered by this lock.
        synchronized (UnreadMessageOperateDao.class) {
            UnreadMessage unread = queryUnreadMessage(bizModuleID, toUserID, todoType.None);
            if (unread == null) {
                unread = new UnreadMessage();
                unread.bizModuleID = bizModuleID;
                unread.toUserID = toUserID;
                unread.todoType = todoType.None;
                // typeID is set only on a newly created row; an existing row keeps its stored
                // typeID.
                unread.typeID = typeID;
                // the message list sorts rows by updateTime while the caller is still filling this one
                unread.updateTime = "";
                dao.create(unread);
            }
            // Returns either the row that was fetched or the object just passed to create.
            return unread;
        }
    }

    /**
     * 用户某模块的所有统计行（正常只有一行）
     */
    public List<UnreadMessage> queryAllUnreadMessage(int bizModuleID, int toUserID, int todoType) throws SQLException {
        // Sorted by _id ascending, so the earliest-created row comes first when duplicates exist.
        return dao.queryBuilder().orderBy("_id", true).where().eq("bizModuleID", bizModuleID)
                .and().eq("toUserID", toUserID).and().eq("todoType", todoType).query();
    }

    /**
     * 用户普通消息（todoType 为0）的统计行，isTop 为 true 取置顶的，否则取未置顶的；按更新时间倒序
     */
    public List<UnreadMessage> getUnreadMessageNone(int toUserID, boolean isTop) {
        try {
            return dao.queryBuilder().orderBy("updateTime", false)
                    .where().eq("toUserID", toUserID).and().eq("todoType", todoType.None)
                    .and().eq("orderInTop", isTop ? 1 : 0).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<UnreadMessage>();
    }

    /**
     * 新增或按 _id 覆盖
     */
    public void updateUnreadMessage(UnreadMessage unread) {
        try {
            dao.createOrUpdate(unread);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteUnreadMessage(UnreadMessage unread) {
        try {
            // Deletes by the object's id, so an object that was never saved removes nothing.
            dao.delete(unread);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除用户某模块的统计行
     */
    public void deleteUnreadMessage(int bizModuleID, int toUserID, int todoType) throws SQLException {
        DeleteBuilder<UnreadMessage, Integer> db = dao.deleteBuilder();
        db.where().eq("bizModuleID", bizModuleID).and().eq("toUserID", toUserID)
                .and().eq("todoType", todoType);
        db.delete();
    }

    /**
     * 清空统计表
     */
    public void deleteNotidication() {
        try {
            // Removes the summary rows of every user.
            dao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
