/*
 * Reads and writes the contact search history table through the generic SearchHistoryDao. Most
 * methods forward their arguments unchanged to its find, first, history and save methods; only the
 * time update is written here.
 */
package com.dordator.android.dbDao;

import android.content.Context;

import com.dordator.android.DBmodel.ContactHistory;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * 联系人搜索历史表操作
 */
public class ContactHistoryDao extends SearchHistoryDao<ContactHistory> {

    public final String TAG = "ContactHistoryDao";

    public ContactHistoryDao(Context context) {
        super(context, ContactHistory.class);
    }

    public List<ContactHistory> querySearchKeyWordExist_contact(int userID, String keyword) {
        return find(userID, keyword);
    }

    public ContactHistory querySearchkey(int userID, String keyword) {
        return first(userID, keyword);
    }

    public List<ContactHistory> queryContactHistory(int userID) {
        return history(userID);
    }

    /**
     * 改写关键字的最近搜索时间
     */
    public void updateContactHistoryTime(String time, int userID, String keyword) {
        try {
            UpdateBuilder<ContactHistory, Integer> ub = dao.updateBuilder();
            // SelectArg binds time and keyword as query parameters instead of placing them in the
            // SQL text. Every row matching both the user and the keyword gets the new time.
            ub.updateColumnValue("time", new SelectArg(time));
            ub.where().eq("userID", userID).and().eq("keyword", new SelectArg(keyword));
            ub.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveContactSearchHistory(ContactHistory history) {
        save(history);
    }
}
