/*
 * Response listing attendance locations together with a time string. getAvailableAddressList
 * filters that list down to locations that are active and not deleted.
 */
package com.dordator.android.model.response;

import com.dordator.android.model.AttendanceLocation;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class AttendanceLocationResult extends RequestBaseResult {

    @Expose
    public List<AttendanceLocation> addresslist;
    @Expose
    public String time;

    /**
     * 获取可用的地址
     */
    public List<AttendanceLocation> getAvailableAddressList() {
        // Builds a new list, leaving addresslist unchanged. addresslist must be non-null, since a
        // null list makes the size call throw.
        List<AttendanceLocation> availableList = new ArrayList<>();
        for (int i = 0; i < addresslist.size(); i++) {
            AttendanceLocation item = addresslist.get(i);
            // Keeps an item only when both flags are zero. An item with status 1, or with
            // is_delete 1, is dropped.
            if (item.status == 0 && item.is_delete == 0) {
                availableList.add(item);
            }
        }
        return availableList;
    }
}
