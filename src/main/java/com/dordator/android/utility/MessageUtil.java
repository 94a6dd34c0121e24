/*
 * Stores synced messages and reads module message pages from the local database. saveMessage runs
 * on a new thread, passes each message to saveOne, and reports back through the caller's Handler.
 * saveOne writes the message row and, for normal messages, refreshes the per-module unread summary
 * row. getOtherMessageDatas only forwards to the DAO with the fixed page size.
 */
package com.dordator.android.utility;

import android.content.Context;
import android.os.Handler;

import com.dordator.android.DBmodel.Message;
import com.dordator.android.DBmodel.UnreadMessage;
import com.dordator.android.dbDao.MessageOperateDao;
import com.dordator.android.dbDao.UnreadMessageOperateDao;
import com.dordator.android.model.response.MessagesResult;

import java.util.List;

/**
 * 消息入库与读取
 */
public class MessageUtil {

    private static final String TAG = "MessageUtil";

    /** 模块消息列表每页条数 */
    public static final int PAGE_SIZE = 10;

    /**
     * 在后台线程把同步到的消息存库：同一用户同一消息ID只存一行（再次收到时覆盖）。
     * 普通消息（todo_type 为0）同时更新所在业务模块的未读统计：未读数为库中该模块未读的普通消息条数
     * （邮件数量先存过时也不重复计数），最新一条的标题、内容和时间记到统计行上。
     * 完成后给 handler 发 successWhat（obj 为服务器时间 mr.time），出错发 errorWhat。
     */
    public static void saveMessage(final Context context, final MessagesResult mr, final Handler handler,
                                   final int successWhat, final int errorWhat) {
        new Thread() {
            @Override
            public void run() {
                try {
                    MessageOperateDao msgDao = new MessageOperateDao(context);
                    UnreadMessageOperateDao unreadDao = new UnreadMessageOperateDao(context);
                    List<Message> list = mr.messages;
                    int count = 0;
                    // A null message list still counts as success, with 0 messages saved.
                    if (list != null) {
                        for (Message msg : list) {
                            saveOne(msgDao, unreadDao, msg);
                            count++;
                        }
                    }
                    Log.log(TAG, "保存消息" + count + "条，time=" + mr.time);
                    android.os.Message m = handler.obtainMessage(successWhat, mr.time);
                    handler.sendMessage(m);
                } catch (Exception e) {
                    Log.e(TAG, "保存消息失败" + e);
                    // An exception stops the loop; messages saved before it stay in the database,
                    // and errorWhat carries no detail.
                    handler.sendEmptyMessage(errorWhat);
                }
            }
        }.start();
    }

    private static void saveOne(MessageOperateDao msgDao, UnreadMessageOperateDao unreadDao, Message msg)
            throws Exception {
        // The lookup is by message ID and receiver; copying the old local _id makes save overwrite
        // that row instead of adding a second one.
        Message old = msgDao.queryMessage(msg.id, msg.receiver_person_id);
        if (old != null) {
            msg._id = old._id;
        }
        msgDao.save(msg);
        if (msg.todo_type != todoType.None) {
            return;
        }
        UnreadMessage unread = unreadDao.queryOrCreate(msg.biz_module_id, msg.receiver_person_id, 0);
        // The count is recomputed from the database rather than incremented, so a message received
        // twice does not raise it.
        unread.count = msgDao.countUnread(msg.biz_module_id, msg.receiver_person_id);
        // The summary takes a message only the first time it arrives, and only if it is at least
        // as new as the shown one. Repeats of known IDs and older messages leave the title and
        // time unchanged.
        if (old == null && (unread.sendTime == null || compare(msg.msg_time, unread.sendTime) >= 0)) {
            unread.typeID = msg.typeID;
            unread.title = msg.title;
            unread.content = msg.content;
            unread.sendTime = msg.msg_time;
            unread.updateTime = msg.msg_time;
            unread.gotoURL = msg.goto_url;
            unread.gotoMode = msg.goto_mode;
            unread.moduleName = msg.moduleName;
            unread.moduleName_en = msg.moduleName_en;
            unread.moduleIcon = msg.moduleIcon;
        }
        unreadDao.updateUnreadMessage(unread);
    }

    private static int compare(String a, String b) {
        // A plain string comparison orders times correctly only when both strings use the same
        // fixed-width format; String.valueOf turns null into "null", so the call never throws.
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    /**
     * 用户某业务模块的普通消息，按发送时间倒序，每页 PAGE_SIZE 条
     *
     * @param page 从1开始
     */
    public static List<Message> getOtherMessageDatas(Context context, int typeID, int bizModuleID, int userID, int page) {
        return new MessageOperateDao(context).queryModuleMessages(typeID, bizModuleID, userID, page, PAGE_SIZE);
    }
}
