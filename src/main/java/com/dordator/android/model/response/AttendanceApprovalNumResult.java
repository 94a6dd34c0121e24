/*
 * Response carrying a single num value as text, beyond the base fields.
 */
package com.dordator.android.model.response;

@SuppressWarnings("serial")
public class AttendanceApprovalNumResult extends RequestBaseResult {

    public String num;
}
