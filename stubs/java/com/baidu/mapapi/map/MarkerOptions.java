// Stand-in for the Baidu map SDK's MarkerOptions (com.baidu.mapapi.map).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public final class MarkerOptions extends OverlayOptions {

    LatLng position;
    String title;
    ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();
    int zIndex;
    int period = 20;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        icons = new ArrayList<BitmapDescriptor>();
        icons.add(icon);
        return this;
    }

    /** 多帧图标，按 period 轮播 */
    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
        this.icons = new ArrayList<BitmapDescriptor>(icons);
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions period(int period) {
        this.period = period;
        return this;
    }
}
