/*
 * Drives the attendance check-in screen. After the views are built, checkCanUse asks the server,
 * and only an "ok" answer leads to start(). start() fetches the config, today's records and the
 * approval count, refreshes the location cache, and begins device location. Location fixes, list
 * taps and signIn all pass through updatePlaces, which ranks the cached places by distance and
 * stores the selection in the shared runtimeData. signIn checks the configured interval, picks a
 * record slot with nextPosition, and posts or updates that record with server-adjusted time.
 * PageLogic drops results that arrive after the fragment is detached.
 */
package com.dordator.android.attendance;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.dordator.android.Logic.AttendanceLogic;
import com.dordator.android.R;
import com.dordator.android.activity.BaseFragment;
import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.model.AttendanceLocation;
import com.dordator.android.model.AttendanceRecord;
import com.dordator.android.model.response.AttendanceApprovalNumResult;
import com.dordator.android.model.response.AttendanceConfigResult;
import com.dordator.android.model.response.AttendanceIsCanUseResult;
import com.dordator.android.model.response.AttendanceLocationResult;
import com.dordator.android.model.response.AttendancePostRecordResult;
import com.dordator.android.model.response.AttendanceRecordResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 考勤打卡：可用判断、配置、今日打卡记录、打卡地点（地图与列表，范围内且最近的在前）、打卡与备注
 */
public class SignInFragment extends BaseFragment {

    private static final String TAG = "SignInFragment";

    /** 备注网页（AttendanceListItem、禁止打卡对话框）与 AttendanceMarkActivity 的请求码 */
    static final int REQUEST_MARK_PAGE = 102;
    private static final int REQUEST_MARK = 103;
    private static final int REQUEST_LOCATION = 104;

    private View view;
    private BaiduMap baiduMap;
    private AttendanceInScopePopView pop_in_scope;
    private TextView tv_approval_num;
    private LinearLayout layout_records;
    private LocationSignInListAdapter adapter;
    private AttendanceMyLocationView myLocationView;
    private Overlay myLocOverlay;

    /**
     * Final because the adapter holds this same list; updatePlaces clears and refills it in place.
     */
    private final List<AttendanceLocation> places = new ArrayList<>();
    /**
     * The places whose overlays are currently on the map, kept separately so they can be removed
     * after places has been refilled.
     */
    private List<AttendanceLocation> placesOnMap = new ArrayList<>();
    /**
     * The selection, count and cache-time fingerprint of the last redraw; a real key always
     * contains "|", so the first comparison always differs.
     */
    private String mapKey = "";
    /**
     * Never null, because setRecords replaces a null list with an empty one.
     */
    private List<AttendanceRecord> records = new ArrayList<>();
    private AttendanceLocationData locationData;
    private AttendanceRuntimeData runtimeData;
    private LocationManager locationManager;
    private Location myLocation;
    /** 服务器时间与本机时间之差，打卡时间按服务器时间 */
    private long serverOffset;
    private Gson gson = new Gson();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        runtimeData = HuaXiaMOAApplication.applicationContext.getAttendanceRuntimeData();
        locationData = new AttendanceLocationData(getActivity());
        myLocationView = new AttendanceMyLocationView(getActivity());

        MapView mapView = (MapView) view.findViewById(R.id.mapview);
        baiduMap = mapView.getMap();
        // Sets an initial zoom before any location is known; the first fix later centers the map
        // at the same level.
        baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16));
        pop_in_scope = (AttendanceInScopePopView) view.findViewById(R.id.pop_in_scope);
        tv_approval_num = (TextView) view.findViewById(R.id.tv_approval_num);
        layout_records = (LinearLayout) view.findViewById(R.id.layout_records);

        ListView lv_location = (ListView) view.findViewById(R.id.lv_location);
        adapter = new LocationSignInListAdapter(getActivity(), places);
        lv_location.setAdapter(adapter);
        // 只能选范围内的地点
        lv_location.setOnItemClickListener((parent, v, position, id) -> {
            // Only in-scope places can be chosen; the stored id then survives in updatePlaces for
            // as long as that place stays in scope.
            if (places.get(position).inScope) {
                runtimeData.setSelectedLocationId(places.get(position).id);
                updatePlaces();
            }
        });

        view.findViewById(R.id.btn_sign_in).setOnClickListener(v -> signIn());
        showGuide();
        checkCanUse();
        return view;
    }

    /**
     * 第一次进入时的说明蒙层（每个用户一次）
     */
    private void showGuide() {
        // The key includes the user name, so each account on the device sees the guide once.
        final String key = AttendanceConstant.SP_KEY_MENGCENG_HAS_SHOW + Constants.loginInfo.userName;
        if (getSaveBooleanData(key, false)) {
            return;
        }
        final View tv_guide = view.findViewById(R.id.tv_guide);
        tv_guide.setVisibility(View.VISIBLE);
        tv_guide.setOnClickListener(v -> {
            tv_guide.setVisibility(View.GONE);
            // Recorded only when the guide is tapped; leaving without tapping shows it again next
            // time.
            saveData(key, true);
        });
    }

    /**
     * 本页的请求：页面已关闭时不再处理结果，出错时提示
     */
    private abstract class PageLogic extends AttendanceLogic {
        /**
         * Called only while the fragment is attached.
         */
        abstract void onResult(String result);

        @Override
        public void updateUIBySucess(String result) {
            if (isAdded()) {
                onResult(result);
            }
        }

        @Override
        public void updateUIByError(RequestBaseResult result) {
            // Logged even after detach; the dialog and message are shown only while attached.
            Log.log(TAG, result.toString());
            if (isAdded()) {
                // Closes any wait dialog first, including the one signIn opens before its request.
                dismissDialog();
                dealErrorMsg("", result, false);
            }
        }
    }

    private void checkCanUse() {
        new PageLogic() {
            @Override
            void onResult(String result) {
                AttendanceIsCanUseResult canUse = gson.fromJson(result, AttendanceIsCanUseResult.class);
                // Any other msg, including null, leads to the can't-use dialog.
                if ("ok".equals(canUse.msg)) {
                    start();
                    return;
                }
                // The one-element array lets the click lambda refer to the dialog being built in
                // the same statement.
                final AttendanceAlertDialog[] dialog = new AttendanceAlertDialog[1];
                dialog[0] = new AttendanceAlertDialog.Builder(getActivity()).createCanNotUseDialog(v -> {
                    dialog[0].dismiss();
                    // Dismissing this dialog closes the whole hosting activity.
                    getActivity().finish();
                });
                dialog[0].show();
            }
        }.getIsCanUse();
    }

    /**
     * The three requests run concurrently; showRecords runs again when the config arrives, because
     * the row count depends on it.
     */
    private void start() {
        new PageLogic() {
            @Override
            void onResult(String result) {
                runtimeData.setConfigResult(gson.fromJson(result, AttendanceConfigResult.class));
                showRecords();
            }
        }.getConfig();
        loadRecords();
        new PageLogic() {
            @Override
            void onResult(String result) {
                showApprovalNum(gson.fromJson(result, AttendanceApprovalNumResult.class).num);
            }
        }.getApprovalNum();
        // 有缓存时只取变化的地点
        AttendanceLocationResult cache = placeCache();
        // A missing cache or address list triggers the full request.
        if (cache == null || cache.addresslist == null) {
            locationData.requestAttendanceLocation();
        } else {
            // With a usable cache, only places that changed since cache.time are requested.
            locationData.requestAttendanceLocationFromTime(cache.time);
        }
        startLocation();
    }

    /**
     * Any exception while reading the cache is treated as having no cache.
     */
    private AttendanceLocationResult placeCache() {
        try {
            return locationData.getLocationDataFromCache();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void showApprovalNum(String num) {
        int n = 0;
        try {
            // A null or non-numeric count stays 0, which hides the badge while its text is still
            // set.
            n = Integer.parseInt(num);
        } catch (Exception ignore) {
        }
        tv_approval_num.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
        tv_approval_num.setText(getString(R.string.attendance_approval_num, "" + n));
        tv_approval_num.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), HtmlViewActivity.class);
            intent.putExtra("gotoURL", HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().ATTENDANCE_MAKRLIST);
            intent.putExtra("isgetsetting", false);
            // Started through the activity, so request code 102 is not remapped the way a
            // fragment-started request would be.
            getActivity().startActivityForResult(intent, REQUEST_MARK_PAGE);
        });
    }

    // ===================================================== 定位

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Fixes that arrive after detach are ignored.
            if (isAdded()) {
                myLocation = location;
                showMyLocation();
                updatePlaces();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private void startLocation() {
        // 没有定位权限先申请，同意后再定位
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Requested on the fragment, so the answer reaches onRequestPermissionsResult below,
            // which calls this method again.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        try {
            // Registers every enabled provider with a 3000 ms minimum interval and a zero minimum
            // distance, keeping the newest last-known fix across providers as a starting point.
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, 3000, 0, locationListener);
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (myLocation == null || last.getTime() > myLocation.getTime())) {
                    myLocation = last;
                }
            }
        } catch (SecurityException e) {
            // Caught in case the permission is withdrawn between the check above and these calls.
            Log.log(TAG, "没有定位权限：" + e);
        }
        if (myLocation != null) {
            // Fed through the listener so a cached fix gets the same marker and list update as a
            // live one.
            locationListener.onLocationChanged(myLocation);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (locationManager != null) {
            // locationManager is set only after permission is granted, hence the null check.
            locationManager.removeUpdates(locationListener);
        }
    }

    private LatLng myLatLng() {
        // Needs a non-null myLocation; it is called only after a fix has been stored.
        return new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
    }

    private void showMyLocation() {
        // The first fix centers the map at zoom 16; later fixes only replace the marker and leave
        // the camera where it is.
        if (myLocOverlay == null) {
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(myLatLng(), 16));
        } else {
            myLocOverlay.remove();
        }
        myLocOverlay = baiduMap.addOverlay(new MarkerOptions().position(myLatLng())
                .icon(BitmapDescriptorFactory.fromView(myLocationView)));
    }

    /**
     * 按缓存的地点和当前位置算距离、是否在范围内，排序（范围内最近的在前），选中地点，刷新列表与地图
     */
    private void updatePlaces() {
        AttendanceLocationResult cache = placeCache();
        places.clear();
        // 还没有定位时不列地点
        if (cache != null && cache.addresslist != null && myLocation != null) {
            // Filled only when a fix exists, so the loop below never reads a null myLocation.
            places.addAll(cache.getAvailableAddressList());
        }
        AttendanceLocation selected = null;
        for (AttendanceLocation place : places) {
            float[] distance = new float[1];
            Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(),
                    place.getLatitudeDouble(), place.getLongitudeDouble(), distance);
            // Rounded to whole meters, for example 123.6 m becomes 124. A distance equal to the
            // scope still counts as in scope.
            place.distance = Math.round(distance[0]);
            place.inScope = place.distance <= place.getScopeInteger();
            // The previously chosen place stays selected only while it is still in scope.
            if (place.inScope && place.id == runtimeData.getSelectedLocationId()) {
                selected = place;
            }
        }
        Collections.sort(places);
        // The fallback is the first place after sorting, and only if it is in scope; otherwise
        // nothing is selected.
        if (selected == null && !places.isEmpty() && places.get(0).inScope) {
            selected = places.get(0);
        }
        // 0 means no selection; writing it also clears a stale id from runtimeData.
        runtimeData.setSelectedLocationId(selected == null ? 0 : selected.id);
        for (AttendanceLocation place : places) {
            // Compared by identity, so at most one place is flagged.
            place.selected = place == selected;
        }
        adapter.notifyDataSetChanged();
        pop_in_scope.setVisibility(selected != null ? View.VISIBLE : View.GONE);

        // 选中地点或地点数据变了才重画；选中地点的动画进行中不动地图
        String key = runtimeData.getSelectedLocationId() + "|" + places.size() + "|" + (cache == null ? "" : cache.time);
        // Moving without changing selection, count or cache time keeps the overlays. A redraw
        // skipped during the animation leaves mapKey unchanged, so a later update still redraws.
        if (!key.equals(mapKey) && !runtimeData.isSelectedLocAnimating()) {
            mapKey = key;
            for (AttendanceLocation place : placesOnMap) {
                place.removeOverlayFromMap();
            }
            // A copy, so clearing places later does not lose track of the drawn overlays.
            placesOnMap = new ArrayList<>(places);
            for (AttendanceLocation place : placesOnMap) {
                place.addOverlayToMap(baiduMap);
            }
        }
    }

    // ===================================================== 打卡记录

    private void loadRecords() {
        new PageLogic() {
            @Override
            void onResult(String result) {
                AttendanceRecordResult recordResult = gson.fromJson(result, AttendanceRecordResult.class);
                // A servicetime of 0 or less keeps the previous offset. For example, server
                // 1000500 ms against local 1000000 ms gives an offset of 500.
                if (recordResult.getServicetime() > 0) {
                    serverOffset = recordResult.getServicetime() - System.currentTimeMillis();
                }
                setRecords(recordResult.getRecordlist());
            }
        }.getRecord();
    }

    private void setRecords(List<AttendanceRecord> list) {
        // A null list from the server becomes an empty list.
        records = list == null ? new ArrayList<AttendanceRecord>() : list;
        showRecords();
    }

    private int recordNum() {
        AttendanceConfigResult config = runtimeData.getConfigResult();
        if (config == null || config.configlist == null || config.configlist.isEmpty()) {
            // Without config the limit defaults to 10; otherwise it is the first config entry's
            // num.
            return 10;
        }
        return config.configlist.get(0).getNumInt();
    }

    /**
     * 今日的时间线：已有的记录，未满次数时再加一行待打卡
     */
    private void showRecords() {
        layout_records.removeAllViews();
        // With a limit of 3, two records give 3 rows, the last one pending; three records give 3
        // rows with no pending row.
        int rows = records.size() < recordNum() ? records.size() + 1 : records.size();
        for (int i = 0; i < rows; i++) {
            final int position = i;
            // null marks the pending row that has no record yet.
            final AttendanceRecord record = i < records.size() ? records.get(i) : null;
            AttendanceListItem item = (AttendanceListItem) LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_attendance_record, layout_records, false);
            item.fragment = this;
            // The first row hides the upper segment of the timeline.
            item.view_timeline_top.setVisibility(i == 0 ? View.INVISIBLE : View.VISIBLE);
            item.updateUI(record, i);
            item.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), AttendanceMarkActivity.class);
                // For the pending row the record extra is null, and only the position identifies
                // the slot.
                intent.putExtra(AttendanceMarkActivity.KEY_RECORD, record);
                intent.putExtra(AttendanceMarkActivity.KEY_POSITION, position);
                getActivity().startActivityForResult(intent, REQUEST_MARK);
            });
            item.layout_address.setOnClickListener(v -> showLocation(record));
            layout_records.addView(item);
        }
    }

    /**
     * 在地图上查看这次打卡的地点
     */
    private void showLocation(AttendanceRecord record) {
        Intent intent = new Intent(getActivity(), ShowLocationActivity.class);
        intent.putExtra(ShowLocationActivity.KEY_USERNAME, Constants.loginInfo.userName);
        intent.putExtra(ShowLocationActivity.KEY_ADDRESS, record.getLocation());
        AttendanceLocationResult cache = placeCache();
        if (cache != null && cache.addresslist != null) {
            // With no matching id, no coordinates are added; if several entries match, the last
            // one wins.
            for (AttendanceLocation place : cache.addresslist) {
                if (place.id == record.getLocationId()) {
                    intent.putExtra(ShowLocationActivity.KEY_LATITUDE, place.getLatitudeDouble());
                    intent.putExtra(ShowLocationActivity.KEY_LONGITUDE, place.getLongitudeDouble());
                }
            }
        }
        startActivity(intent);
    }

    /**
     * 下一次打卡的位置：第一条还没打卡的记录（只有备注），否则新的一条；次数用完时重打最后一条
     */
    private int nextPosition() {
        // A record that exists but is not signed in is reused; for records [signed, unsigned] this
        // returns 1.
        for (int i = 0; i < records.size(); i++) {
            if (!records.get(i).isSignedIn()) {
                return i;
            }
        }
        // With a limit of 3, two signed records give 2, a new slot; three give min(3, 2) = 2, so
        // the last slot is redone.
        return Math.min(records.size(), recordNum() - 1);
    }

    // ===================================================== 打卡

    private void signIn() {
        long interval = 0;
        AttendanceConfigResult config = runtimeData.getConfigResult();
        try {
            // The configured interval is in seconds. Missing config or a bad number leaves 0,
            // which means no waiting.
            interval = Long.parseLong(config.configlist.get(0).getTimeInterval()) * 1000;
        } catch (Exception ignore) {
        }
        // With a 60 s interval and the last sign-in 20 s ago, wait is 40000 ms.
        long wait = runtimeData.getLastSignInTime() + interval - System.currentTimeMillis();
        if (wait > 0) {
            // (wait + 999) / 1000 rounds up to whole seconds, so 40001 ms shows 41.
            showConfirmDialog(getString(R.string.attendance_sign_in_too_often, "" + (wait + 999) / 1000));
            return;
        }
        // Recomputes the selection against the current fix and cache before place.selected is read
        // below.
        updatePlaces();
        final int position = nextPosition();
        AttendanceLocation selected = null;
        for (AttendanceLocation place : places) {
            if (place.selected) {
                selected = place;
            }
        }
        if (selected == null) {
            // Reached when no place is in scope or there is no fix yet.
            new AttendanceAlertDialog.Builder(getActivity()).createSignInForbiddenDialog(position).show();
            return;
        }
        final String address = selected.address_name;
        // The time sent is the local clock plus serverOffset, formatted with a fixed locale.
        String signClock = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(new Date(System.currentTimeMillis() + serverOffset));
        showWaitDialog();
        PageLogic logic = new PageLogic() {
            @Override
            void onResult(String result) {
                dismissDialog();
                // Stamped with the local clock, the same clock the interval check compares
                // against.
                runtimeData.setLastSignInTime(System.currentTimeMillis());
                setRecords(gson.fromJson(result, AttendancePostRecordResult.class).getRecordlist());
                // Read from the record list the server just returned; if that list is shorter than
                // position, no time is shown.
                String time = position < records.size() ? records.get(position).getFormatRecordTime() : "";
                // The remaining count is limit - position - 1; with a limit of 3 and position 0 it
                // shows "1" done and "2" left.
                new AttendanceAlertDialog.Builder(getActivity()).createSignInSuccessDialog(time, address,
                        "" + (position + 1), "" + (recordNum() - position - 1)).show();
            }
        };
        // An existing slot is updated and a new one is posted; position == 0 marks the day's first
        // check-in in both calls.
        if (position < records.size()) {
            logic.updateRecord(getActivity(), records.get(position).getId(), selected.id, position == 0, signClock);
        } else {
            logic.postRecord(getActivity(), selected.id, position == 0, signClock);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Restarts location only if the permission was granted and the fragment is still attached.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && isAdded()) {
            startLocation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 备注网页关闭或备注已保存：刷新今日记录
        if (requestCode == REQUEST_MARK_PAGE || (requestCode == REQUEST_MARK && resultCode == Activity.RESULT_OK)) {
            loadRecords();
        }
    }
}
