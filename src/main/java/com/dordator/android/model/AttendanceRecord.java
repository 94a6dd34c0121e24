/*
 * Serializable model of one punch record whose fields are read through getters only. isSignedIn
 * and getFormatRecordTime derive their answers from datetimes.
 */
package com.dordator.android.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 一条打卡记录：datetimes 为打卡时间（yyyy-MM-dd HH:mm:ss），没有时表示未打卡（只有备注）
 */
@SuppressWarnings("serial")
public class AttendanceRecord implements Serializable {

    private int id;

    private String datetimes;

    private String location;

    /** 打卡地点id（AttendanceLocation.id），查看打卡位置时用 */
    @SerializedName("location_id")
    private int locationId;

    @SerializedName("location_bus")
    private String locationBus;

    private String mark;

    public int getId() {
        return id;
    }

    /**
     * A null or empty time means the record holds only a remark.
     */
    public boolean isSignedIn() {
        return !TextUtils.isEmpty(datetimes);
    }

    /**
     * 打卡时间的 HH:mm
     */
    public String getFormatRecordTime() {
        // Values shorter than 16 characters are returned unchanged, with null becoming "", so the
        // substring below can never go out of range.
        if (datetimes == null || datetimes.length() < 16) {
            return datetimes == null ? "" : datetimes;
        }
        // In a yyyy-MM-dd HH:mm:ss value, indices 11 to 16 cover exactly HH:mm.
        return datetimes.substring(11, 16);
    }

    public String getLocation() {
        return location;
    }

    public int getLocationId() {
        return locationId;
    }

    public String getLocationBus() {
        return locationBus;
    }

    public String getMark() {
        return mark;
    }
}
