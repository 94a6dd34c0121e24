// Stand-in for the Baidu map SDK's Overlay (com.baidu.mapapi.map): one thing added to a BaiduMap, removable once.
package com.baidu.mapapi.map;

public class Overlay {

    private BaiduMap map;
    final OverlayOptions options;

    Overlay(BaiduMap map, OverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
