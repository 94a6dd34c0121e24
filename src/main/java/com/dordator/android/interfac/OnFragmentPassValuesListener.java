package com.dordator.android.interfac;

import com.dordator.android.DBmodel.Dept;

/**
 * Fragment 向所在 Activity 传递选中的部门
 */
public interface OnFragmentPassValuesListener {
    void onPassValues(Dept dept);
}
