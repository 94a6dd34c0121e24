/*
 * Plain holder for a disable flag and two lists of department ids.
 */
package com.dordator.android.model;

import java.util.List;

public class DeptScopeCache {

    public int disable;

    public List<Integer> dept_id;

    public List<Integer> dept_id_parent;
}
