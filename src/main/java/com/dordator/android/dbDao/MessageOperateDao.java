package com.dordator.android.dbDao;

import android.content.Context;

import com.dordator.android.DBmodel.Message;
import com.dordator.android.db.DatabaseHelper;
import com.dordator.android.utility.todoType;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息表操作。todo_type 不为0的是待办待阅，为0的是各业务模块的普通消息。
 */
public class MessageOperateDao {

    public final String TAG = "MessageOperateDao";
    private DatabaseHelper helper = DatabaseHelper.getInstance();
    private Dao<Message, Integer> dao;

    public MessageOperateDao(Context context) {
        try {
            if (helper == null) {
                helper = DatabaseHelper.getInstance(context);
            }
            dao = helper.findDao(Message.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户的某条消息，没有时为 null
     */
    public Message queryMessage(int msgID, int userID) {
        try {
            // msgID is matched against the notificationID column, and the row must also belong to
            // userID.
            return dao.queryBuilder().where().eq("notificationID", msgID)
                    .and().eq("toUserID", userID).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 新增或按 _id 覆盖
     */
    public void save(Message msg) throws SQLException {
        dao.createOrUpdate(msg);
    }

    public void update(Message msg) {
        try {
            dao.update(msg);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户某业务模块的消息全部置为已读
     */
    public void updateAll(int bizModuleID, int userID) throws SQLException {
        UpdateBuilder<Message, Integer> ub = dao.updateBuilder();
        ub.updateColumnValue("isRead", 1);
        ub.where().eq("bizModuleID", bizModuleID).and().eq("toUserID", userID);
        ub.update();
    }

    /**
     * 用户最新的一条待办待阅，没有时为 null
     */
    public Message getToDoMessage(int userID) {
        try {
            return dao.queryBuilder().orderBy("sendTime", false)
                    .where().eq("toUserID", userID).and().ne("todoType", todoType.None).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 用户的全部待办待阅，最新的在前
     */
    public List<Message> getToDoMessages(int userID) {
        try {
            return dao.queryBuilder().orderBy("sendTime", false)
                    .where().eq("toUserID", userID).and().ne("todoType", todoType.None).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<Message>();
    }

    /**
     * 标题或内容含关键字的用户消息，最新的在前
     */
    public List<Message> searchMessages(int userID, String keyword) {
        try {
            QueryBuilder<Message, Integer> qb = dao.queryBuilder().orderBy("sendTime", false);
            Where<Message, Integer> w = qb.where();
            // The condition built is toUserID = ? AND (title LIKE ? OR content LIKE ?). The
            // keyword is wrapped in %, so "meeting" becomes "%meeting%", and any % or _ inside the
            // keyword also act as wildcards.
            w.and(w.eq("toUserID", userID), w.or(w.like("title", new SelectArg("%" + keyword + "%")),
                    w.like("content", new SelectArg("%" + keyword + "%"))));
            return qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<Message>();
    }

    /**
     * 用户未读的待办待阅条数
     */
    public int getUnreadToDoCount(int userID) {
        try {
            return (int) dao.queryBuilder().where().eq("toUserID", userID)
                    .and().ne("todoType", todoType.None).and().eq("isRead", 0).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 用户某业务模块未读的普通消息条数
     */
    public int countUnread(int bizModuleID, int userID) throws SQLException {
        // The counterpart of getUnreadToDoCount: it counts only unread plain messages of one
        // module.
        return (int) dao.queryBuilder().where().eq("toUserID", userID).and().eq("bizModuleID", bizModuleID)
                .and().eq("todoType", todoType.None).and().eq("isRead", 0).countOf();
    }

    /**
     * 用户某业务模块的普通消息，按发送时间倒序分页
     *
     * @param page 从1开始
     */
    public List<Message> queryModuleMessages(int typeID, int bizModuleID, int userID, int page, int pageSize) {
        try {
            // The offset is (page-1)*pageSize, computed as a long; page 3 with pageSize 20 skips
            // 40 rows and returns rows 41 to 60. The _id tie-break keeps page boundaries stable
            // when sendTime values are equal.
            return dao.queryBuilder().orderBy("sendTime", false).orderBy("_id", false)
                    .offset((long) (page - 1) * pageSize).limit((long) pageSize)
                    .where().eq("toUserID", userID).and().eq("bizModuleID", bizModuleID)
                    .and().eq("typeID", typeID).and().eq("todoType", todoType.None).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<Message>();
    }

    /**
     * 删除用户某业务模块的普通消息（待办待阅留着）
     */
    public void deleteMessage(int bizModuleID, int toUserID) throws SQLException {
        DeleteBuilder<Message, Integer> db = dao.deleteBuilder();
        db.where().eq("bizModuleID", bizModuleID).and().eq("toUserID", toUserID).and().eq("todoType", todoType.None);
        db.delete();
    }

    /**
     * 清空消息表
     */
    public void deleteNotidication() {
        try {
            // Clears every user's messages, not only one user's.
            dao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
