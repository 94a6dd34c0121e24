/*
 * Base response plus a single errorinfo string.
 */
package com.dordator.android.model.response;

public class AttendanceIsCanUseResult extends RequestBaseResult {
    public String errorinfo;
}
