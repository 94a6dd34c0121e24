/*
 * Holds attendance screen state: the loaded config, the selected location id, the last sign-in
 * time and whether the selected-location animation is running. The fields are package-private, so
 * classes in this package can read them directly as well as through the accessors. Until set they
 * keep Java defaults: null, 0, 0 and false.
 */
package com.dordator.android.attendance;

import com.dordator.android.model.response.AttendanceConfigResult;

public class AttendanceRuntimeData {

    // 考勤配置
    AttendanceConfigResult configResult;

    // 现在所选中的定位点Id
    int selectedLocationId;

    // 上次签到时间
    long lastSignInTime;

    // 选中的 地理位置 动画
    boolean selectedLocAnimating;

    public AttendanceConfigResult getConfigResult() {
        return configResult;
    }

    public void setConfigResult(AttendanceConfigResult configResult) {
        this.configResult = configResult;
    }

    public int getSelectedLocationId() {
        return selectedLocationId;
    }

    /**
     * Stored as given, with no check against any location list.
     */
    public void setSelectedLocationId(int selectedLocationId) {
        this.selectedLocationId = selectedLocationId;
    }

    public long getLastSignInTime() {
        return lastSignInTime;
    }

    /**
     * Stored as given; the unit is whatever the caller uses.
     */
    public void setLastSignInTime(long lastSignInTime) {
        this.lastSignInTime = lastSignInTime;
    }

    public boolean isSelectedLocAnimating() {
        return selectedLocAnimating;
    }

    /**
     * A plain flag with no synchronization; callers decide when to set and clear it.
     */
    public void setSelectedLocAnimating(boolean selectedLocAnimating) {
        this.selectedLocAnimating = selectedLocAnimating;
    }
}
