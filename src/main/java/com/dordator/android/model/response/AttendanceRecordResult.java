/*
 * Response for one attendance query. It holds leave and travel flags, the leave type and
 * department name bound to snake_case JSON keys through SerializedName, plus the record list and a
 * service time. Every getter returns its field as stored, except getDeptOrg, which replaces null.
 */
package com.dordator.android.model.response;

import com.dordator.android.model.AttendanceRecord;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AttendanceRecordResult extends RequestBaseResult {

    @SerializedName("is_leave")
    private int isLeave; // 是否已经请假

    @SerializedName("leave_type")
    private String leavType; // 请假类型

    @SerializedName("is_travel")
    private int isTravel; // 是否是出差

    @SerializedName("dept_org")
    private String deptOrg; // 部门名称

    private List<AttendanceRecord> recordlist;
    /**
     * Stored and returned exactly as received. No conversion is applied here.
     */
    private long servicetime;

    public int getIsLeave() {
        return isLeave;
    }

    public void setIsLeave(int isLeave) {
        this.isLeave = isLeave;
    }

    public String getLeavType() {
        return leavType;
    }

    public void setLeavType(String leavType) {
        this.leavType = leavType;
    }

    public List<AttendanceRecord> getRecordlist() {
        return recordlist;
    }

    public void setRecordlist(List<AttendanceRecord> recordlist) {
        this.recordlist = recordlist;
    }

    public long getServicetime() {
        return servicetime;
    }

    public void setServicetime(long servicetime) {
        this.servicetime = servicetime;
    }

    /**
     * Substitutes an empty string when dept_org was absent or null, so callers can display or
     * concatenate it without a null check.
     */
    public String getDeptOrg() {
        return deptOrg == null ? "" : deptOrg;
    }

    public void setDeptOrg(String deptOrg) {
        this.deptOrg = deptOrg;
    }

    public int getIsTravel() {
        return isTravel;
    }

    public void setIsTravel(int isTravel) {
        this.isTravel = isTravel;
    }
}
