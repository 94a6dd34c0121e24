/*
 * Relative layout that inflates its in-scope pop layout into itself from both the code and XML
 * constructors, then calls setupView.
 */
package com.dordator.android.attendance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dordator.android.R;

public class AttendanceInScopePopView extends RelativeLayout {


    public AttendanceInScopePopView(Context context) {
        super(context);
        // Passing this as root attaches the inflated children directly to this view.
        LayoutInflater.from(context).inflate(R.layout.view_attendance_in_scope_pop, this);
        setupView();
    }


    public AttendanceInScopePopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_attendance_in_scope_pop, this);
        setupView();
    }

    private void setupView() {

    }
}
