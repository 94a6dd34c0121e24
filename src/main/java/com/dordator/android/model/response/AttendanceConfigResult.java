/*
 * Response holding a time string and configlist. AttendanceLocation reads configlist's first entry
 * for its fallback scope.
 */
package com.dordator.android.model.response;

import com.dordator.android.model.AttendanceConfig;

import java.util.List;

@SuppressWarnings("serial")
public class AttendanceConfigResult extends RequestBaseResult {
    public String time;
    public List<AttendanceConfig> configlist;
}
