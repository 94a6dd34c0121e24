/*
 * Response with a disable flag and a list of department ids.
 */
package com.dordator.android.model.response;

import java.util.List;

@SuppressWarnings("serial")
public class DeptScopeResult extends RequestBaseResult {
    public int disable;

    public List<Integer> deptids;
}
