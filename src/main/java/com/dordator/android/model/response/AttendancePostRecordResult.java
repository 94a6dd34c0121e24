/*
 * Response carrying a list of AttendanceRecord entries behind a getter and setter. The list starts
 * null until deserialization or setRecordlist fills it.
 */
package com.dordator.android.model.response;

import com.dordator.android.model.AttendanceRecord;

import java.util.List;

@SuppressWarnings("serial")
public class AttendancePostRecordResult extends RequestBaseResult {

	private List<AttendanceRecord> recordlist = null;

	public List<AttendanceRecord> getRecordlist() {
		return recordlist;
	}

	public void setRecordlist(List<AttendanceRecord> recordlist) {
		this.recordlist = recordlist;
	}

}
