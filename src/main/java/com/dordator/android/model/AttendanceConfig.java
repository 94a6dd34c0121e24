/*
 * Gson-mapped attendance settings whose JSON keys bind to fields through SerializedName. Every
 * value arrives as a string. The int getters parse it and substitute a fixed default when the text
 * is missing or not an integer, so a caller never sees a parse exception from them.
 */
package com.dordator.android.model;

import com.google.gson.annotations.SerializedName;

public class AttendanceConfig {
    @SerializedName("time_interval")
    private String timeInterval; // 签到间隔
    @SerializedName("device_max_limit")
    private String deviceMaxLimit;
    @SerializedName("display_area")
    private String displayArea; //展示半径
    @SerializedName("is_show_device_icon")
    private String isShowDeviceIcon; // 显示
    private String num; // 记录获取数量
    private String scopes; // 位置范围
    @SerializedName("cross_day_time")
    private String crossDayTime; // 跨天标准时间

    public String getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(String timeInterval) {
        this.timeInterval = timeInterval;
    }

    /**
     * Parses num. A null or non-numeric value such as "ten" leaves the default 10, while "25"
     * gives 25.
     */
    public int getNumInt() {
        int ret = 10;
        try {
            ret = Integer.parseInt(num);
        } catch (Exception ignore) {
        }
        return ret;
    }

    /**
     * Uses the same parse-with-default rule as getNumInt, falling back to 100.
     */
    public int getDisplayAreaInt() {
        int ret = 100;
        try {
            ret = Integer.parseInt(displayArea);
        } catch (Exception ignore) {
        }
        return ret;
    }

    /**
     * Falls back to 500. AttendanceLocation.getScopeInteger uses this value when a location's own
     * scope is zero or unparsable.
     */
    public int getScopesInt() {
        int ret = 500;
        try {
            ret = Integer.parseInt(scopes);
        } catch (Exception ignore) {
        }
        return ret;
    }

    /**
     * Unlike its siblings, this getter has no Int suffix but still returns the parsed number,
     * defaulting to 3. There is no String getter for deviceMaxLimit.
     */
    public int getDeviceMaxLimit() {
        int ret = 3;
        try {
            ret = Integer.parseInt(deviceMaxLimit);
        } catch (Exception ignore) {
        }
        return ret;
    }

    public String getScopes() {
        return scopes;
    }

    public void setScopes(String scopes) {
        this.scopes = scopes;
    }

    public String getCrossDayTime() {
        return crossDayTime;
    }

    public void setCrossDayTime(String crossDayTime) {
        this.crossDayTime = crossDayTime;
    }

    public String getDisplayArea() {
        return displayArea;
    }

    public void setDisplayArea(String displayArea) {
        this.displayArea = displayArea;
    }

    public String getIsShowDeviceIcon() {
        return isShowDeviceIcon;
    }

    public void setIsShowDeviceIcon(String isShowDeviceIcon) {
        this.isShowDeviceIcon = isShowDeviceIcon;
    }
}
