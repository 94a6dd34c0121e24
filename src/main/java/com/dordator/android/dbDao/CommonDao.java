/*
 * Reads and writes favourite-contact rows through an ORMLite DAO, limiting every query to the
 * logged-in user through the toUserID column. The current user ID is looked up on each call, so
 * one instance follows a change of login. data() builds a row from a Contact without saving it.
 * updateDate() then stores it, reusing any existing row for the same user and contact so that
 * repeated saves do not create duplicates.
 */
package com.dordator.android.dbDao;

import android.content.Context;

import com.dordator.android.DBmodel.Common;
import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.db.DatabaseHelper;
import com.dordator.android.utility.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * 常用联系人表操作，都限于当前登录用户的收藏
 */
public class CommonDao {

    public final String TAG = "CommonDao";
    /**
     * The shared instance may not exist yet; in that case the constructor creates it from the
     * context.
     */
    private DatabaseHelper helper = DatabaseHelper.getInstance();
    private Dao<Common, Integer> dao;
    private Context mContext;

    public CommonDao(Context context) {
        mContext = context;
        try {
            if (helper == null) {
                helper = DatabaseHelper.getInstance(context);
            }
            // If findDao throws, the error is only printed and dao stays null.
            dao = helper.findDao(Common.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private int currentUser() {
        return LoginInfo.getCurrentUserID(mContext);
    }

    /**
     * 当前用户的全部常用联系人，查询失败时为 null
     */
    public List<Common> queryCommon() {
        try {
            // Rows come back in ascending _id order.
            return dao.queryBuilder().orderBy("_id", true).where().eq("toUserID", currentUser()).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 当前用户是否有常用联系人
     */
    public boolean queryLoginBool() {
        try {
            // countOf tests for rows without loading any of them.
            long n = dao.queryBuilder().where().eq("toUserID", currentUser()).countOf();
            Log.log(TAG, "当前用户常用联系人数=" + n);
            return n > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 还没提交到服务器（detail_common_id 为0）的常用联系人，查询失败时为 null
     */
    public List<Common> oldCommon() {
        try {
            return dao.queryBuilder().where().eq("toUserID", currentUser())
                    .and().eq("detail_common_id", 0).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 联系人 userID 是否在当前用户的常用联系人中
     */
    public Boolean queryBool(int userID) {
        // Delegates to getCommon, so a failed query also reads as false.
        return getCommon(userID) != null;
    }

    /**
     * 当前用户收藏的联系人 userID，没有时为 null
     */
    public Common getCommon(int userID) {
        try {
            return dao.queryBuilder().where().eq("toUserID", currentUser())
                    .and().eq("userID", userID).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 用联系人资料生成当前用户的一条常用联系人（不入库）
     *
     * @param common_id 服务器收藏ID，未提交时为0
     */
    public Common data(Contact contact, int common_id) {
        Common common = new Common();
        common.toUserID = currentUser();
        common.id = contact.id;
        // A value of 0 marks a row not yet sent to the server, which is what oldCommon() selects.
        common.detail_common_id = common_id;
        common.first_name = contact.first_name;
        common.last_name = contact.last_name;
        common.all_name = contact.all_name;
        common.person_id_mdm = contact.person_id_mdm;
        common.dept_id = contact.dept_id;
        common.dept_name = contact.dept_name;
        common.title = contact.title;
        common.gender = contact.gender;
        common.avatar = contact.avatar;
        common.mobile = contact.mobile;
        common.tel = contact.tel;
        common.email = contact.email;
        common.job_level = contact.job_level;
        common.zx_id = contact.zx_id;
        return common;
    }

    /**
     * 保存常用联系人：有 _id 时覆盖该行；没有时覆盖同一用户同一联系人的已有行，再没有就新增
     */
    public void updateDate(Common common) {
        try {
            // Only a new object (_id 0) is looked up, and the match uses common.toUserID, not the
            // current user. Example: saving contact 42 when row _id 7 already holds contact 42 for
            // that user copies 7 into the object, so createOrUpdate overwrites row 7 instead of
            // inserting a new one.
            if (common._id == 0) {
                Common old = dao.queryBuilder().where().eq("toUserID", common.toUserID)
                        .and().eq("userID", common.id).queryForFirst();
                if (old != null) {
                    common._id = old._id;
                }
            }
            dao.createOrUpdate(common);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按服务器收藏ID删除当前用户的常用联系人
     */
    public void delete(int detail_common_id) {
        try {
            DeleteBuilder<Common, Integer> db = dao.deleteBuilder();
            // Example: delete(0) removes every unsubmitted favourite of the current user, since
            // all of them share detail_common_id 0.
            db.where().eq("toUserID", currentUser()).and().eq("detail_common_id", detail_common_id);
            db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
