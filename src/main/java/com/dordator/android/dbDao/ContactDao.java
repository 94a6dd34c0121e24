/*
 * Reads and writes rows of the Contact entity in the main database through one ORMLite DAO taken
 * from DatabaseHelper's cache. Bulk loads go one of two ways. addJsonContact splits a list into
 * groups of at most 100 and feeds each group to add as a single raw INSERT ... SELECT ... UNION
 * ALL statement. The addContact, upContact and dlContact family instead work row by row inside
 * callBatchTasks and can report progress to a Handler. Every insert and full-row update fills
 * all_name from last and first name first. Most lookups match one column, return the first row,
 * and yield null, 0 or an empty list when nothing matches or the query fails.
 */
package com.dordator.android.dbDao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.db.DatabaseHelper;
import com.dordator.android.model.MyProfileEntity;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.Utils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ContactDao {

    public final String TAG = "ContactDao";
    /**
     * Taken at construction and null if the helper has not been created yet; in that case the
     * constructor creates it from the given context.
     */
    private DatabaseHelper helper = DatabaseHelper.getInstance();
    /**
     * Stays null if findDao throws in the constructor, since that failure is only printed.
     */
    protected Dao<Contact, Integer> dao;
    /**
     * Used by updateProfile(String, String) to build a LoginDao.
     */
    protected Context mContext;

    public ContactDao(Context context) {
        mContext = context;

        try {
            if (helper == null) {
                helper = DatabaseHelper.getInstance(context);
            }
            initDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    protected void initDao() throws SQLException {
        dao = helper.findDao(Contact.class);
    }

    /**
     * 删除表newcontact
     */
    public void deleteJoinTable() {
        try {
            // Raw DDL through the Contact DAO; if the newcontact table is absent the statement
            // throws, and the error is printed and ignored.
            dao.executeRaw("drop table newcontact");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除重复userId
     */
    public void deleteSamedate() {
        try {
            // For each userid that occurs more than once, deletes the row with the smallest _id.
            // One call removes one row per duplicated userid: three rows for userid 7 become two,
            // so removing every duplicate needs repeated calls.
            dao.executeRaw("delete from contact where _id in (select min (_id) as id from contact group by userid having count(userid)>1)");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * SQL字符串字面量，单引号转义
     */
    private static String quote(Object value) {
        // Wraps the value as an SQL string literal and doubles embedded quotes, so O'Neil becomes
        // 'O''Neil'. A null argument becomes the text 'null', and numbers become quoted text.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * 批量插入联系人
     *
     * @param list
     */
    public void add(List<Contact> list) {
        StringBuffer sb = new StringBuffer();

        // The 26 column names are matched by position to the 26 placeholders below. Adding a
        // column means adding it in both places, in the same order.
        sb.append("insert into Contact (updateTime,address,fullName,userIcon,userIconBig,birthday,deleteTime,deptName,email,firstName,title,workPhone,sign,fullPinYinName,lastName,phone,person_code_mdm,jobLevel,isDelete,status,userID,gender,deptID,unavailable,zx_id,orderby) ");

        for (Contact nc : list) {

            // Computed before formatting so the fullName column receives the joined name.
            nc.all_name = Utils.jointName(nc.last_name, nc.first_name);

            // Every argument is already a string from quote(), so MessageFormat inserts them
            // verbatim and applies no number grouping. Each contact becomes one 'select ... union
            // all' row of literals.
            String sql = MessageFormat.format("select {0},{1},{2},{3},{4},{5},{6},{7},{8},{9},{10},{11},{12},{13},{14},{15},{16},{17},{18},{19},{20},{21},{22},{23},{24},{25} union all ",
                    quote(nc.update_time),
                    quote(nc.addr),
                    quote(nc.all_name),
                    quote(nc.avatar),
                    quote(nc.avatar_big),
                    quote(nc.birthday),
                    quote(nc.delete_time),
                    quote(nc.dept_name),
                    quote(nc.email),
                    quote(nc.first_name),
                    quote(nc.title),
                    quote(nc.tel),
                    quote(nc.sign),
                    quote(nc.person_id_mdm),
                    quote(nc.last_name),
                    quote(nc.mobile),
                    quote(nc.person_code_mdm),
                    quote(nc.job_level),
                    quote(nc.is_delete),
                    quote(nc.status),
                    quote(nc.id),
                    quote(nc.gender),
                    quote(nc.dept_id),
                    quote(nc.unavailable),
                    quote(nc.zx_id),
                    quote(nc.orderby)
            );

            sb.append(sql);
        }

        String subSql = sb.toString();

        // Strips the trailing ' union all ' left by the last contact, giving INSERT INTO Contact
        // (...) SELECT ... UNION ALL SELECT ...;. Needs a non-empty list; addJsonContact never
        // passes an empty one.
        subSql = subSql.substring(0, subSql.length() - " union all ".length()) + ";";

        Log.log(TAG, "contact_sql\uff1d\uff1d" + subSql);

        try {
            // All rows of the group go in one statement, so if it fails none of the group is
            // inserted and the error is only logged.
            dao.executeRaw(subSql);
            Log.log(TAG, "\u63d2\u5165\u8054\u7cfb\u4eba\u5230new\u8868\u6210\u529f" + subSql);

        } catch (SQLException e) {
            Log.log(TAG, "\u63d2\u5165\u8054\u7cfb\u4eba\u5230new\u8868\u5931\u8d25");
            e.printStackTrace();
        }
    }

    /**
     * json集合分录取List
     *
     * @param list
     */
    public void addJsonContact(List<Contact> list) {

        // Groups of at most 100 keep each generated statement bounded. Example: 250 contacts give
        // add() calls for [0,100), [100,200) and then the remainder [200,250). Exactly 100 gives
        // one call and no remainder, and an empty list does nothing.
        if (list.size() < 100 && list.size() > 0) {

            // A subList view over the whole list; add() only reads it, apart from setting all_name
            // on each contact.
            List<Contact> sublist = list.subList(0, list.size());
            add(sublist);
        } else if (list.size() >= 100) {


            for (int i = 0; i < list.size() / 100; i++) {
                List<Contact> sublist = list.subList(i * 100, (i + 1) * 100);
                add(sublist);
            }
            if (list.size() % 100 != 0) {
                List<Contact> sublist = list.subList(list.size() / 100 * 100, list.size());
                add(sublist);
            }
        }

    }

    /**
     * 新表 插入联系人
     *
     * @param list
     */
    public void addContact(final List<Contact> list) {
        try {
            // The whole loop runs as one ORMLite batch task on this DAO.
            dao.callBatchTasks(new Callable<Void>() {

                public Void call() throws Exception {
                    int i = 0;
                    try {
                        for (Contact nc : list) {
                            if (nc != null) {
                                nc.all_name = Utils.jointName(nc.last_name, nc.first_name);
                                Log.log(TAG, "\u65b0\u63d2\u5165\u8054\u7cfb\u4eba=" + i++);
                                // createIfNotExists looks the contact up by its id field and
                                // inserts only when no such row exists; null entries are skipped.
                                // The first SQLException ends the loop, so the remaining contacts
                                // are not inserted, yet call still returns normally.
                                dao.createIfNotExists(nc);
                            }
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 新表 插入联系人2
     *
     * @param list
     * @param size
     * @param sum
     * @param mHandler
     */
    public void addContact2(final List<Contact> list, final int size, final int sum,
                            final Handler mHandler) {
        try {
            dao.callBatchTasks(new Callable<Void>() {

                public Void call() throws Exception {
                    // size is the count already handled in earlier calls and sum is the grand
                    // total, so i is the running position across calls. Example: size 200, sum
                    // 1000, 100 contacts. The first item gives 201*100/1000 = 20 and sends 20, and
                    // the last reaches 30.
                    int i = size;
                    int percent = 0;
                    try {
                        for (Contact nc : list) {
                            i += 1;
                            if (nc != null) {
                                nc.all_name = Utils.jointName(nc.last_name, nc.first_name);
                                Log.log(TAG, "\u65b0\u63d2\u5165\u8054\u7cfb\u4eba=" + (i - size));
                                dao.createIfNotExists(nc);
                            }
                            // Sends what 103 with arg1 = percent only when the integer percentage
                            // rises, so at most one message per percent step. percent starts at 0
                            // on each call, so the first message carries whatever the running
                            // position already reaches. A sum of 0 makes this division throw an
                            // ArithmeticException, which the inner catch does not handle and the
                            // outer catch prints.
                            if (percent < i * 100 / sum) {
                                percent = i * 100 / sum;
                                Message m = mHandler.obtainMessage();
                                m.what = 103;
                                m.arg1 = percent;
                                mHandler.sendMessage(m);
                            }
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 新表 更新联系人
     *
     * @param list
     * @param size
     * @param sum
     * @param mHandler
     */
    public void upContact(final List<Contact> list, final int size, final int sum,
                          final Handler mHandler) {
        try {
            dao.callBatchTasks(new Callable<Void>() {

                public Void call() throws Exception {
                    int i = size;
                    int percent = 0;
                    try {
                        for (Contact nc : list) {
                            i += 1;
                            if (nc != null) {
                                nc.all_name = Utils.jointName(nc.last_name, nc.first_name);
                                Log.log(TAG, (i - size) + "\u66f4\u65b0\u8054\u7cfb\u4eba=" + nc.id);
                                // The stored row is found by its userID column matching nc.id;
                                // when there is none, the contact is inserted instead.
                                Contact contact = dao.queryBuilder().where().eq("userID", nc.id).queryForFirst();
                                if (contact == null) {
                                    dao.createIfNotExists(nc);
                                } else {
                                    // Copies the stored row's _id so the update writes over that
                                    // row rather than one chosen by nc's own _id.
                                    nc._id = contact._id;
                                    dao.update(nc);
                                }
                            }
                            if (percent < i * 100 / sum) {
                                percent = i * 100 / sum;
                                Message m = mHandler.obtainMessage();
                                m.what = 103;
                                m.arg1 = percent;
                                mHandler.sendMessage(m);
                            }
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 新表 删除联系人
     *
     * @param list
     * @param size
     * @param sum
     * @param mHandler
     */
    public void dlContact(final List<Contact> list, final int size, final int sum,
                          final Handler mHandler) {
        try {
            dao.callBatchTasks(new Callable<Void>() {

                public Void call() throws Exception {
                    int i = size;
                    int percent = 0;
                    try {
                        for (Contact nc : list) {
                            i += 1;
                            // Deletes every row whose userid equals nc.id, so all duplicates of a
                            // user go in one statement. Progress is counted per list entry, not
                            // per deleted row.
                            dao.executeRaw("delete from contact where userid = " + nc.id);
                            Log.log(TAG, (i - size) + "\u5220\u9664\u8054\u7cfb\u4eba=" + nc.id);
                            if (percent < i * 100 / sum) {
                                percent = i * 100 / sum;
                                Message m = mHandler.obtainMessage();
                                m.what = 103;
                                m.arg1 = percent;
                                mHandler.sendMessage(m);
                            }
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据唯一userID 返回人员对象的部门ID
     *
     * @param userID 唯一id
     * @return
     */
    public int getUserDept(String userID) {
        Contact contact = null;
        try {
            contact = dao.queryBuilder()
                    .where().eq("userID", userID)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // 0 stands for not found, including when the query throws.
        return (contact != null) ? contact.dept_id : 0;
    }

    /**
     * 表Contact中查询出同一个部门的人
     *
     * @param userDeptID 部门ID
     * @return ArrayList<Contact>
     */
    @SuppressLint("UseValueOf")
    public ArrayList<Contact> getUserDeptAllPerson(int userDeptID) {

        ArrayList<Contact> goal = new ArrayList<Contact>();

        try {
            // Sorted by orderby ascending, then jobLevel descending, then person_code_mdm
            // ascending; on error the empty list created above is returned.
            goal = (ArrayList<Contact>) dao.queryBuilder()
                    .orderBy("orderby", true)
                    .orderBy("jobLevel", false)
                    .orderBy("person_code_mdm", true)
                    .where().eq("deptID", userDeptID).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return goal;
    }

    /**
     * 插入登陆人个人信息
     *
     * @param profile 数据模型
     * @return long 行ID
     */
    public long insertProfile(MyProfileEntity profile) {

        long status = 0;
        try {
            // Builds a new Contact from the profile. The value returned is dao.create's result,
            // the number of rows inserted (1 on success), or 0 when create throws.
            status = dao.create(getProfileVales(null, profile));
        } catch (SQLException e) {
            e.printStackTrace();
        }


        return status;
    }

    /**
     * Person对应的网络数据模型
     *
     * @param existing 已有的联系人行，为 null 时新建
     * @param profile 数据模型
     * @return Contact 联系人数据模型
     */
    public Contact getProfileVales(Contact existing, MyProfileEntity profile) {

        // Given an existing row, fields are overwritten in place, so its _id survives for the
        // update in updateProfile. Fields not assigned below keep their old values. delete_time is
        // always reset to "".
        Contact person = (existing == null) ? new Contact() : existing;
        // id is written to the userID column (see the column order in add), which queryUserIdData
        // and upContact match on.
        person.id = profile.id;
        person.first_name = profile.first_name;
        person.last_name = profile.last_name;
        person.avatar = profile.avatar;
        person.dept_id = profile.dept_id;
        person.dept_name = profile.dept_name;
        person.title = profile.title;
        person.gender = profile.gender;
        person.mobile = profile.mobile;
        person.tel = profile.tel;
        person.sign = profile.sign;
        person.addr = profile.addr;
        person.email = profile.email;
        person.birthday = profile.birthday;
        person.delete_time = "";
        person.all_name = Utils.jointName(profile.last_name, profile.first_name);
        person.is_delete = profile.is_delete;
        person.job_level = profile.job_level;
        person.status = profile.status;
        person.update_time = profile.update_time;
        person.person_id_mdm = profile.person_id_mdm;
        person.person_code_mdm = profile.person_code_mdm;
        person.unavailable = profile.unavailable;
        person.zx_id = profile.zx_id;
        person.orderby = profile.orderby;

        return person;
    }

    /**
     * 更新联系人信息
     *
     * @param existing 已有的联系人行，为 null 时新建
     * @param profile 数据模型
     */
    public void updateProfile(Contact existing, MyProfileEntity profile) {
        try {
            // When existing is a stored row, its _id selects the row to overwrite; failures are
            // only printed.
            dao.update(getProfileVales(existing, profile));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新联系人信息
     *
     * @param sign 签名
     * @param addr 地址
     */
    public void updateProfile(String sign, String addr) {
        try {
            // The logged-in user's userID comes from LoginDao. Only sign and addr change, and
            // nothing is written when that user has no Contact row.
            LoginDao ldao = new LoginDao(mContext);
            int userID = ldao.queryLoginData().userID;
            Contact existing = this.queryUserIdData(userID);
            if (existing != null) {
                existing.sign = sign;
                existing.addr = addr;
                dao.update(existing);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * 通过id查询单个联系人
     *
     * @param userID
     * @return
     */
    public Contact queryUserIdData(int userID) {
        Contact goal = null;
        try {
            // Returns the first row whose userID column equals the argument, or null when none
            // matches or the query fails.
            goal = dao.queryBuilder().where().eq("userID", userID).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return goal;
    }

    /**
     * 通过全拼查询单个联系人
     *
     * @param userName
     * @return
     */
    public Contact queryUserNameData(String userName) {
        Contact goal = null;
        try {
            // Matches the fullPinYinName column exactly; null when absent or on failure.
            goal = dao.queryBuilder().where().eq("fullPinYinName", userName).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return goal;
    }

    /**
     * 根据查询关键字查询符合条件的用户
     *
     * @param str 查询关键字
     * @return List<Contact> 返回结果集合
     */
    public List<Contact> getContactSearchResultPerson(
            String str) {

        // Turns the keyword into a LIKE pattern with % after each character. Example: zs becomes
        // z%s%, matching values that start with z and contain s somewhere later. There is no
        // leading %, so the first character must begin the value; an empty keyword gives an empty
        // pattern.
        char[] c = str.toCharArray();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < c.length; i++) {
            sb.append(c[i] + "%");
        }

        String like = sb.toString();
        Log.log(TAG, "like=" + like);

        List<Contact> goal = new ArrayList<Contact>();
        try {
            // The same pattern is tried against pinyin name, phone, department name and full name,
            // and a match on any one returns the row. SQLite LIKE ignores ASCII case. Results are
            // ordered by jobLevel descending, then person_code_mdm ascending.
            goal = dao.queryBuilder()
                    .orderBy("jobLevel", false)
                    .orderBy("person_code_mdm", true)
                    .where().like("fullPinYinName", like)
                    .or().like("phone", like)
                    .or().like("deptName", like)
                    .or().like("fullName", like)
                    .query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return goal;
    }

    /**
     * 根据联系人userid按属性取联系人
     *
     * @param userID
     * @return
     */
    public Contact getContactAttr(int userID) throws SQLException {
        Contact contact;
        // userID 0 is treated as no user and returns null without querying. Unlike most lookups
        // here, a query failure is thrown to the caller.
        if (userID == 0) {
            contact = null;
        } else {
            QueryBuilder<Contact, Integer> queryBuilder = dao.queryBuilder();
            Where<Contact, Integer> where = queryBuilder.where();
            where.eq("userID", userID);
            PreparedQuery<Contact> pq = queryBuilder.prepare();
            contact = dao.queryForFirst(pq);
        }
        return contact;
    }

    /**
     * 根据zx_id取联系人
     *
     * @param zx_id
     * @return
     */
    public Contact getZXContact(int zx_id) {
        Contact contact = null;
        QueryBuilder<Contact, Integer> queryBuilder = dao.queryBuilder();
        Where<Contact, Integer> where = queryBuilder.where();
        try {
            where.eq("zx_id", zx_id);
            PreparedQuery<Contact> pq = queryBuilder.prepare();
            contact = dao.queryForFirst(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return contact;
    }

    /**
     * key is a column name used as given, and value is compared as a string. Returns the first
     * match or null; errors are thrown to the caller.
     */
    public Contact getContactAttrFromString(String key, String value) throws SQLException {
        QueryBuilder<Contact, ?> queryBuilder = dao.queryBuilder();
        Where<Contact, ?> where = queryBuilder.where();
        where.eq(key, value);
        PreparedQuery<Contact> pq = queryBuilder.prepare();
        return dao.queryForFirst(pq);
    }

}
