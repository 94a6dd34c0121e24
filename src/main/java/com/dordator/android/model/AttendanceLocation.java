/*
 * Holds one attendance check-in location as parsed from JSON, plus the map state used while it is
 * drawn on a BaiduMap. addOverlayToMap draws a marker and a radius circle. For the selected
 * location it first shows an animated marker, flags the shared runtime data as animating, and
 * schedules stopMarkerAnim to swap in a static marker after two seconds on the main thread.
 * removeOverlayFromMap takes both overlays off the map. compareTo orders locations by how far the
 * current position lies outside each circle, using distance, which callers must set beforehand.
 */
package com.dordator.android.model;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.dordator.android.R;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AttendanceLocation implements Comparable<AttendanceLocation> {
    @Expose
    public String lat;
    @Expose
    public String lng;
    @Expose
    public String scope;
    @Expose
    public String address_name;
    @Expose
    public int id;
    @Expose
    public int status; // 0-生效，非0 失效
    @Expose
    public int is_delete; // 0 存在， 1-删除

    // 展示地图时需要用到
    public boolean selected; // 是否是当前地址
    public boolean hasAddToMap; // 是否已经增加到地图上
    public int distance; // 到当前定位的距离
    public boolean inScope;
    /**
     * Pending timer that ends the selected marker's animation. It is replaced on each selected
     * draw.
     */
    private Timer cancelAnimTimer;
    /**
     * Handles returned by addOverlay, kept so removeOverlayFromMap can delete them later.
     */
    public Overlay markerOverlay;
    public Overlay circleOverlay;

    /**
     * 经度
     */
    public double getLongitudeDouble() {
        // Parses lng on each call. A null or non-numeric value throws, and the exception
        // propagates out of addOverlayToMap.
        return Double.parseDouble(lng);
    }

    /**
     * 纬度
     */
    public double getLatitudeDouble() {
        return Double.parseDouble(lat);
    }

    /**
     * 获取有效范围
     */
    public int getScopeInteger() {
        // Resolution order: the location's own scope if it parses to a nonzero integer; otherwise
        // the first config entry's scopes, which itself defaults to 500; otherwise 500 if that
        // lookup throws, for example when configlist is empty. So scope "0" or "abc" with config
        // scopes "300" yields 300.
        Integer ret = 0;
        try {
            ret = Integer.parseInt(scope);
        } catch (Exception ignore) {
        }
        try {
            if (ret == 0) {
                ret = HuaXiaMOAApplication.applicationContext.getAttendanceRuntimeData().getConfigResult().configlist.get(0).getScopesInt();
            }
        } catch (Exception ignore) {
            ret = 500;
        }
        return ret;
    }

    /**
     * 增加到地图上
     */
    public void addOverlayToMap(BaiduMap baiduMap) {
        LatLng point = new LatLng(getLatitudeDouble(), getLongitudeDouble());

        // The selected location gets a fifteen-frame animated marker and a differently filled
        // circle. Any other location gets a static marker titled with address_name and a circle of
        // the same radius.
        if (selected) {
            ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
            giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location1));
            giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location2));
            giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location3));
            giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location4));
            giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location5));
            giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location6));
            giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location7));
            giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location8));
            giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location9));
            giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location10));
            giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location11));
            giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location12));
            giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location13));
            giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location14));
            giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location15));
            // 展示动画的位置
            OverlayOptions animatedMarkerOptions = new MarkerOptions().position(point).icons(giflist).zIndex(0).period(5);
            markerOverlay = baiduMap.addOverlay(animatedMarkerOptions);

            LatLng llCircle = new LatLng(getLatitudeDouble(), getLongitudeDouble());
            // The radius comes from getScopeInteger, so the drawn circle matches the scope used by
            // compareTo.
            OverlayOptions ooCircle = new CircleOptions().fillColor(0x5934ABFC)
                    .center(llCircle).stroke(new Stroke(2, 0xE634ABFC))
                    .radius(getScopeInteger());
            circleOverlay = baiduMap.addOverlay(ooCircle);
            // 一段时间后取消动画, 展示普通样式
            HuaXiaMOAApplication.applicationContext.getAttendanceRuntimeData().setSelectedLocAnimating(true);
            // Cancels a timer left from an earlier selected draw so that only the newest swap is
            // pending. Otherwise the older task could remove the new animated marker early.
            if (cancelAnimTimer != null) {
                cancelAnimTimer.cancel();
            }
            stopMarkerAnim(point, baiduMap);
        } else {
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.attendance_map_ic_location);
            OverlayOptions option = new MarkerOptions()
                    .position(point)
                    .title(address_name)
                    .icon(bitmap);
            markerOverlay = baiduMap.addOverlay(option);
            // circle
            LatLng llCircle = new LatLng(getLatitudeDouble(), getLongitudeDouble());
            OverlayOptions ooCircle = new CircleOptions().fillColor(0x1934ABFC)
                    .center(llCircle).stroke(new Stroke(2, 0xE634ABFC))
                    .radius(getScopeInteger());
            circleOverlay = baiduMap.addOverlay(ooCircle);
        }

        // Set only after both overlays are added. removeOverlayFromMap clears it.
        hasAddToMap = true;
    }

    /**
     * 结束动画
     */
    private void stopMarkerAnim(LatLng point, BaiduMap baiduMap) {
        // Each call starts its own Timer thread. The local copy lets the task cancel exactly the
        // timer that scheduled it, even if cancelAnimTimer is later replaced.
        cancelAnimTimer = new Timer();
        final Timer timer = cancelAnimTimer;
        cancelAnimTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // 只执行一次，结束计时线程
                timer.cancel();
                // TimerTask runs on the timer's background thread, so the overlay changes are
                // posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        removeOverlayFromMap();
                        // removeOverlayFromMap just cleared the flag, so it is set back because
                        // new overlays are added right after.
                        AttendanceLocation.this.hasAddToMap = true;
                        HuaXiaMOAApplication.applicationContext.getAttendanceRuntimeData().setSelectedLocAnimating(false);
                        BitmapDescriptor bitmap = BitmapDescriptorFactory
                                .fromResource(R.drawable.attendance_map_ic_location);
                        OverlayOptions option = new MarkerOptions()
                                .position(point)
                                .title(address_name)
                                .icon(bitmap);
                        markerOverlay = baiduMap.addOverlay(option);
                        // circle
                        int circleColor = selected ? 0x5934ABFC : 0x1934ABFC;
                        LatLng llCircle = new LatLng(getLatitudeDouble(), getLongitudeDouble());
                        OverlayOptions ooCircle = new CircleOptions().fillColor(circleColor)
                                .center(llCircle).stroke(new Stroke(2, 0xE634ABFC))
                                .radius(getScopeInteger());
                        circleOverlay = baiduMap.addOverlay(ooCircle);
                    }
                });
            }
        }, 2000);
    }

    /**
     * 从地图上移除
     */
    public void removeOverlayFromMap() {
        hasAddToMap = false;
        if (markerOverlay != null) {
            markerOverlay.remove();
        }
        if (circleOverlay != null) {
            circleOverlay.remove();
        }
    }

    @Override
    public int compareTo(@NonNull AttendanceLocation another) {
        // A negative value means the position is inside the circle. Example: A at distance 700
        // with scope 500 gives 200, and B at 400 with scope 100 gives 300, so ret is -100 and A
        // sorts first. If A has distance 300 and scope 500, giving -200, and B has distance 100
        // and scope 200, giving -100, both are inside, so raw distance decides: 300-100 = 200, and
        // B sorts first.
        int thisDistanceToScope = distance - getScopeInteger();
        int anotherDistanceToScope = another.distance - another.getScopeInteger();
        int ret = thisDistanceToScope - anotherDistanceToScope;
        if (thisDistanceToScope  <= 0 && anotherDistanceToScope <= 0) {
            ret = distance - another.distance;
        }
        return ret;
    }
}
