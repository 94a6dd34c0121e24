/*
 * Binds the shared SearchHistoryDao to the MessageSearchHistory table and exposes its lookups
 * under message-specific names.
 */
package com.dordator.android.dbDao;

import android.content.Context;

import com.dordator.android.DBmodel.MessageSearchHistory;

import java.util.List;

/**
 * 消息搜索历史表操作
 */
public class MessageSearchHistoryDao extends SearchHistoryDao<MessageSearchHistory> {

    public final String TAG = "MessageSearchHistoryDao";

    public MessageSearchHistoryDao(Context context) {
        super(context, MessageSearchHistory.class);
    }

    public MessageSearchHistory querySearchKeyWordExist(int userID, String keyword) {
        // Returns null when the keyword was never searched or when the query fails.
        return first(userID, keyword);
    }

    public List<MessageSearchHistory> querySearchHistory(int userID) {
        return history(userID);
    }

    public void saveMessageSearchHistory(MessageSearchHistory history) {
        save(history);
    }
}
