/*
 * Looks up one department's scope by id with a single tagged GET to DEPT_SCOPE.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

public class DeptScopeRequest extends HuaxiaBaseRequest{
    public static final String TAG = "DeptScopeRequest";
    
    /** 按部门id获取部门范围 */
    public void getDeptScope (final NewcgListener listener, String id) {
        // For id 3 the URL becomes DEPT_SCOPE?deptid=3. The id is passed as text and appended as
        // given.
        String url = GlobalPamas.DEPT_SCOPE+"?deptid="+id;
        NewcgStringRequest request = new NewcgStringRequest(Method.GET, url, null, 
        		listener.SuccessListener(), listener.ErrorListener());
        request.setTag(TAG);
        queue.add(request);
        
    }
    
}
