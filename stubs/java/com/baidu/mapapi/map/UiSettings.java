// Stand-in for the Baidu map SDK's UiSettings (com.baidu.mapapi.map).
package com.baidu.mapapi.map;

public class UiSettings {

    /**
     * Never read; the SDK disables these gestures.
     */
    private boolean overlookingGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;

    UiSettings() {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }
}
