/*
 * Restricts which departments and people the contact book shows, separately for each logged-in
 * user. The constructor loads the last scope saved for the current user. requestDeptScope asks the
 * server, and its success callback passes the result to setScope, which also computes the ancestor
 * departments and persists both lists. canShowDeptPerson and filterDeptList read the shared cache
 * and allow everything while it is null or disabled.
 */
package com.dordator.android.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordator.android.DBmodel.Dept;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.Logic.DeptScopeLogic;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.DeptDao;
import com.dordator.android.model.DeptScopeCache;
import com.dordator.android.model.response.DeptScopeResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录可见范围：服务器按登录者所在部门给出可见部门列表（disable 为1表示不限制）。
 * 可见部门的人员可以查看；部门列表只保留可见部门及其上级部门（用于逐级进入）。
 * 范围按用户缓存在 SharedPreferences 中，请求失败时沿用缓存；从未取到范围时不限制。
 */
public class DeptPermissionManager {

    private static final String TAG = "DeptPermissionManager";
    /**
     * Prefix of the per-user preference key; the user ID is appended so each account keeps its own
     * scope.
     */
    private static final String SP_KEY = "dept_scope_cache_";

    private final Context mContext;
    private final int userID;
    private DeptScopeCache cache;

    public DeptPermissionManager(Context context) {
        mContext = context.getApplicationContext();
        userID = LoginInfo.getCurrentUserID(mContext);
        // A missing entry reads as "" and leaves cache null, which means no restriction.
        String json = getSP().getString(SP_KEY + userID, "");
        if (json.length() > 0) {
            cache = new Gson().fromJson(json, DeptScopeCache.class);
        }
    }

    private SharedPreferences getSP() {
        return mContext.getSharedPreferences(BaseConstants.SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 按登录者所在部门向服务器取可见范围
     */
    public void requestDeptScope() {
        int myDeptId = new ContactDao(mContext).getUserDept(String.valueOf(userID));
        DeptScopeLogic logic = new DeptScopeLogic() {
            @Override
            public void updateUIBySucess(String result) {
                try {
                    setScope(new Gson().fromJson(result, DeptScopeResult.class));
                } catch (Exception e) {
                    Log.e(TAG, "部门范围解析失败" + e);
                }
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                Log.log(TAG, "获取部门范围失败，沿用缓存" + result);
            }
        };
        logic.getDeptScope(String.valueOf(myDeptId));
    }

    /**
     * 记下服务器给出的范围并缓存
     */
    void setScope(DeptScopeResult result) {
        DeptScopeCache scope = new DeptScopeCache();
        scope.disable = result.disable;
        // A null list from the server becomes empty, so later lookups never see null; with disable
        // not equal to 1, that means no department is visible.
        scope.dept_id = result.deptids == null ? new ArrayList<Integer>() : result.deptids;
        scope.dept_id_parent = new ArrayList<Integer>();
        DeptDao deptDao = new DeptDao(mContext);
        // Each visible department's parent_id chain is walked up until the root (parent 0), a
        // department missing locally, or a parent already recorded. Example: visible 12 with chain
        // 12→5→1→0 adds 5 and 1; visible 13 under 5 then stops at once because 5 is already
        // present.
        for (Integer id : scope.dept_id) {
            Dept dept = deptDao.getUserDept(id);
            while (dept != null && dept.parent_id != 0 && !scope.dept_id_parent.contains(dept.parent_id)) {
                scope.dept_id_parent.add(dept.parent_id);
                dept = deptDao.getUserDept(dept.parent_id);
            }
        }
        cache = scope;
        // commit writes synchronously, so the scope is on disk before this method returns.
        getSP().edit().putString(SP_KEY + userID, new Gson().toJson(scope)).commit();
    }

    private boolean unlimited() {
        return cache == null || cache.disable == 1;
    }

    /**
     * 能否查看该部门的人员
     */
    public boolean canShowDeptPerson(int deptID) {
        // Only the visible list counts here: ancestor departments can be browsed, but their own
        // people stay hidden.
        return unlimited() || cache.dept_id.contains(deptID);
    }

    /**
     * 去掉不可见的部门：只留可见部门及可见部门的上级
     */
    public ArrayList<Dept> filterDeptList(List<Dept> depts) {
        ArrayList<Dept> goal = new ArrayList<Dept>();
        for (Dept dept : depts) {
            // A department passes if it is visible itself or is an ancestor of a visible one.
            if (unlimited() || cache.dept_id.contains(dept.id) || cache.dept_id_parent.contains(dept.id)) {
                goal.add(dept);
            }
        }
        return goal;
    }
}
