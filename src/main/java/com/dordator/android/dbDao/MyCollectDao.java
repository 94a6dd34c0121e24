/*
 * Saves, lists and deletes a user's bookmarked detail pages. toUserID is a String in this table
 * and is bound with SelectArg, as detailUrl is. Errors are printed; lookups give null or an empty
 * list.
 */
package com.dordator.android.dbDao;

import android.content.Context;

import com.dordator.android.DBmodel.MyCollectEntity;
import com.dordator.android.db.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏表操作
 */
public class MyCollectDao {

    public final String TAG = "MyCollectDao";
    private DatabaseHelper helper = DatabaseHelper.getInstance();
    private Dao<MyCollectEntity, Integer> dao;

    public MyCollectDao(Context context) {
        try {
            if (helper == null) {
                helper = DatabaseHelper.getInstance(context);
            }
            dao = helper.findDao(MyCollectEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户收藏过的这个地址，没有时为 null
     */
    public MyCollectEntity queryCollect(String toUserID, String detailUrl) {
        try {
            // When the same user and URL pair is stored more than once, this returns the first
            // matching row.
            return dao.queryBuilder().where().eq("toUserID", new SelectArg(toUserID))
                    .and().eq("detailUrl", new SelectArg(detailUrl)).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 用户的收藏，最近收藏的在前
     */
    public List<MyCollectEntity> queryCollects(String toUserID) {
        try {
            // The _id descending tie-break puts the later-inserted row first when two
            // collectionTime values are equal.
            return dao.queryBuilder().orderBy("collectionTime", false).orderBy("_id", false)
                    .where().eq("toUserID", new SelectArg(toUserID)).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<MyCollectEntity>();
    }

    public void deleteCollect(int _id) {
        try {
            // An _id that matches no row deletes nothing.
            dao.deleteById(_id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 新增或按 _id 覆盖
     */
    public void saveCollect(MyCollectEntity collect) {
        try {
            // createOrUpdate decides by the entity's id whether to insert a new row or overwrite
            // an existing one.
            dao.createOrUpdate(collect);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
