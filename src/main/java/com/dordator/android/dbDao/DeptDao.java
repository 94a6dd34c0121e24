/*
 * Reads and writes department rows through an ORMLite Dao. The constructor takes the shared
 * DatabaseHelper, falls back to the context-aware instance when the no-argument one is null, and
 * then calls the overridable initDao, which a subclass can use to bind dao to another database.
 * Bulk insert, upsert and delete all go through batch, which runs one DeptTask per row inside
 * callBatchTasks and can report progress to a Handler through sendPercent. SQL errors are printed
 * and swallowed, so lookups give null or an empty list when they fail.
 */
package com.dordator.android.dbDao;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dordator.android.DBmodel.Dept;
import com.dordator.android.db.DatabaseHelper;
import com.dordator.android.utility.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 部门表操作
 */
public class DeptDao {

    public final String TAG = "DeptDao";
    /**
     * Starts from the no-argument instance; the constructor swaps in the context-aware one only
     * when this is null.
     */
    private DatabaseHelper helper = DatabaseHelper.getInstance();
    protected Dao<Dept, Integer> dao;
    protected Context mContext;

    public DeptDao(Context context) {
        // mContext is set before initDao runs, because UpdateDeptDao's override reads it from
        // inside this constructor.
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
        dao = helper.findDao(Dept.class);
    }

    /**
     * 同一 deptID 有多行时删掉其中 _id 最小的一行
     */
    public void deleteSamedate() {
        try {
            // For each deptID that has more than one row, the subquery picks the smallest _id, so
            // one call removes one row per duplicated deptID; a deptID with three rows still has
            // two afterwards.
            dao.executeRaw("delete from Department where _id in (select min (_id) as id from Department group by deptID having count(deptID)>1)");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 批量插入部门
     */
    public void addDept(final List<Dept> list) {
        // With size 0, sum 0 and a null handler, sendPercent never sends a message.
        addDept2(list, 0, 0, null);
    }

    /**
     * 批量插入部门，每升一个百分点给 mHandler 发 103（arg1 为百分比）；sum 为0或没有 mHandler 时不报进度
     *
     * @param size 之前已处理的条数
     * @param sum  总条数
     */
    public void addDept2(final List<Dept> list, final int size, final int sum, final Handler mHandler) {
        batch(list, size, sum, mHandler, new DeptTask() {
            public void run(Dept dept, int n) throws Exception {
                if (dept != null) {
                    dao.create(dept);
                }
            }
        });
    }

    /**
     * 按 deptID 更新部门，没有则新增
     */
    public void upDept(final List<Dept> list, final int size, final int sum, final Handler mHandler) {
        batch(list, size, sum, mHandler, new DeptTask() {
            public void run(Dept dept, int n) throws Exception {
                if (dept != null) {
                    // The existing row is found by its deptID column, which is matched against
                    // dept.id.
                    Dept old = dao.queryBuilder().where().eq("deptID", dept.id).queryForFirst();
                    if (old == null) {
                        dao.create(dept);
                    } else {
                        // Copying the stored _id makes update overwrite the existing row rather
                        // than whatever row dept's own _id points to.
                        dept._id = old._id;
                        dao.update(dept);
                    }
                    Log.log(TAG, n + "更新部门=" + dept.id);
                }
            }
        });
    }

    /**
     * 按 deptID 删除部门（重复行一起删）
     */
    public void dlDept(final List<Dept> list, final int size, final int sum, final Handler mHandler) {
        batch(list, size, sum, mHandler, new DeptTask() {
            public void run(Dept dept, int n) throws Exception {
                DeleteBuilder<Dept, Integer> db = dao.deleteBuilder();
                db.where().eq("deptID", dept.id);
                db.delete();
                Log.log(TAG, n + "删除部门=" + dept.id);
            }
        });
    }

    /** 对一个部门的操作，n 为本批中的第几条 */
    private interface DeptTask {
        /**
         * n is the 1-based position of dept within the current list, not within the whole sum.
         */
        void run(Dept dept, int n) throws Exception;
    }

    /**
     * 在一个批任务里对每个部门执行 task 并报进度（见 addDept2）
     */
    private void batch(final List<Dept> list, final int size, final int sum, final Handler mHandler, final DeptTask task) {
        try {
            // All rows run as one batch. An exception from any task stops the remaining rows; it
            // is caught below and only printed, so the caller is not told.
            dao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    // i starts from the rows handled by earlier calls, so the percentage covers
                    // the whole sum. Example: size 200, sum 1000 and 300 rows give a first message
                    // of 20 (201*100/1000) and a last one of 50.
                    int i = size;
                    // percent restarts at 0 on each call, so a follow-up batch sends its first
                    // value as soon as that value is above 0.
                    int percent = 0;
                    for (Dept dept : list) {
                        i += 1;
                        task.run(dept, i - size);
                        percent = sendPercent(mHandler, percent, i, sum);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int sendPercent(Handler mHandler, int percent, int i, int sum) {
        // A message goes out only when the integer percentage rises, so 1000 rows send at most 100
        // messages. The sum > 0 check also keeps the division from dividing by zero.
        if (mHandler != null && sum > 0 && percent < i * 100 / sum) {
            percent = i * 100 / sum;
            Message m = mHandler.obtainMessage();
            // 103 is the what value that receivers match on, and arg1 carries the new percentage.
            m.what = 103;
            m.arg1 = percent;
            mHandler.sendMessage(m);
        }
        return percent;
    }

    /**
     * 按部门ID取部门，没有时为 null
     */
    public Dept getUserDept(int deptID) {
        try {
            // When deptID has duplicate rows, this returns whichever matching row the query yields
            // first.
            return dao.queryBuilder().where().eq("deptID", deptID).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 部门的直属下级部门，按 orderly 排序
     */
    public ArrayList<Dept> getUserDeptAllChildDept(int parentID) {
        ArrayList<Dept> goal = new ArrayList<Dept>();
        try {
            // Children are sorted by orderly in ascending order. A failed query leaves the list
            // empty instead of returning null.
            goal.addAll(dao.queryBuilder().orderBy("orderly", true)
                    .where().eq("parentID", parentID).query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return goal;
    }
}
