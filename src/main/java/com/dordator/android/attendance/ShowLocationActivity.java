/*
 * Shows one person's noted position on a Baidu map from intent extras: username, coordinates and
 * address. onCreate builds the avatar marker view, sets up the map and then reads the extras. The
 * contact's gender picks a default avatar, a cached or downloaded picture replaces it, and the
 * marker is drawn from the avatar view. The coordinates are kept in fields so the marker can be
 * redrawn when a download finishes, and myLocOverlay tracks the avatar marker so each redraw
 * replaces it.
 */
package com.dordator.android.attendance;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.dordator.android.DBmodel.Contact;
import com.dordator.android.Logic.ImageDownloadLogic;
import com.dordator.android.R;
import com.dordator.android.activity.BaseFragmentActivity;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.utility.BitmapCache;
import com.dordator.android.utility.ImageUtils;

import java.io.File;

public class ShowLocationActivity extends BaseFragmentActivity {

	/**
	 * Intent extra keys: longitude and latitude are read as doubles, username and address as
	 * strings.
	 */
	public static final String KEY_USERNAME = "ShowLocationActivity.KEY_USERNAME";	 
	public static final String KEY_LONGITUDE = "ShowLocationActivity.KEY_LONGITUDE";
	public static final String KEY_LATITUDE = "ShowLocationActivity.KEY_LATITUDE";
	public static final String KEY_ADDRESS = "ShowLocationActivity.KEY_ADDRESS";

	private Button btn_back_bottom;
	private TextView tv_address;

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	private AttendanceMyLocationView myLocationView;
	private Overlay myLocOverlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView and the map lookup, which find their views in it.
		setContentView(R.layout.activity_show_location);

		// 初始化自定义地图的自定义头像标注管理类
		myLocationView = new AttendanceMyLocationView(this);

		// myLocationView must exist before initIntentData runs, because initUserInfo sets its
		// avatar.
		initView();
		setHeadTitle("备注位置");
		setHeadBackBtn();
		mMapView = (MapView) findViewById(R.id.mapview);
		mBaiduMap = mMapView.getMap();
		// 设置地图显示缩放级别
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(16);
		// 改变地图状态
		mBaiduMap.animateMapStatus(mapStatusUpdate);
		// 设置地图Logo的位置为右上角
		mMapView.setLogoPosition(LogoPosition.logoPostionRightTop);
		// 设置地图缩放按钮是否显示
		mMapView.showScaleControl(false);
		// 设置地图的具体操作
		UiSettings mUiSettings = mBaiduMap.getUiSettings();
		// 设置地图是否允许俯视操作
		mUiSettings.setOverlookingGesturesEnabled(false);
		// 设置地图是否允许旋转操作
		mUiSettings.setRotateGesturesEnabled(false);

		// Runs last because moveMap and setMyLocation use mBaiduMap, obtained above.
		initIntentData();
	}

	private void initView() {
		btn_back_bottom = (Button) findViewById(R.id.btn_back_bottom);
		tv_address = (TextView) findViewById(R.id.tv_address);

		btn_back_bottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initIntentData() {
		String username = getIntent().getStringExtra(KEY_USERNAME);
		initUserInfo(username);

		longitude = getIntent().getDoubleExtra(KEY_LONGITUDE, 0);
		latitude = getIntent().getDoubleExtra(KEY_LATITUDE, 0);
		// Zero is the default for a missing extra, so a coordinate of exactly 0 on either axis is
		// treated as absent and no marker is placed.
		if (longitude != 0 && latitude != 0) {
			moveMap(longitude, latitude);
			setMyLocation(longitude, latitude);
		} else {
			// 默认移动到北京
			moveMap(116.404269, 39.915820);
		}

		String address = getIntent().getStringExtra(KEY_ADDRESS);
		if (TextUtils.isEmpty(address)) {
			tv_address.setVisibility(View.INVISIBLE);
		} else {
			tv_address.setVisibility(View.VISIBLE);
			tv_address.setText(address);
		}
	}

	private void initUserInfo(String username) {
		ContactDao dao = new ContactDao(this);
		Contact entity = dao.queryUserNameData(username);

		// Gender 0 picks the boy default, 1 the girl default, and any other value the no-gender
		// default; it stays if no picture is found or downloaded.
		if (entity.gender == 0) {
			myLocationView.setAvatarResource(R.drawable.default_yuan_boy);
		} else if (entity.gender == 1) {
			myLocationView.setAvatarResource(R.drawable.default_yuan_girl);
		} else {
			myLocationView.setAvatarResource(R.drawable.default_yuan_no_sex);
		}

		// A blank or missing avatar name keeps the default; otherwise the name serves both as a
		// file name under the cache directory and as the download url.
		if (entity.avatar != null && !entity.avatar.trim().equals("")) {
			File file = new File("/sdcard/huaxiaOaCache/" + entity.avatar);
			if (file.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile("/sdcard/huaxiaOaCache/" + entity.avatar);
				Bitmap output = ImageUtils.toRoundCorner(this, bitmap, 100);
				myLocationView.setAvatarBitmap(output);
			} else {
				File dirFile = new File("/sdcard/huaxiaOaCache/");
				// The cache directory is created when absent so that the downloaded picture can be
				// saved into it.
				if (!(dirFile.exists()) || !(dirFile.isDirectory())) {
					dirFile.mkdir();
				}
				loadUrlIconRoundness(file.getPath(), entity.avatar);
			}
		}
	}

	/**
	 * On success the picture is saved to path for later runs, rounded and used to redraw the
	 * marker; the error callback is empty, so a failed download leaves the default avatar.
	 */
	private void loadUrlIconRoundness(final String path, String url) {
		BitmapCache cache = BitmapCache.getInstance();
		ImageDownloadLogic idLogic = new ImageDownloadLogic(cache) {

			@Override
			public void UpdateUIByError(VolleyError error) {
			}

			@Override
			public void UpdateUIBySucess(Bitmap bitmap) {
				// 保存下载图片给以后使用
				if (bitmap != null) {
					try {
						// A failed save is only logged; the rounded picture is still shown.
						ImageUtils.copyImage(bitmap, path);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Bitmap output = ImageUtils.toRoundCorner(ShowLocationActivity.this, bitmap, 100);
					myLocationView.setAvatarBitmap(output);
					// Rebuilds the marker from the fields set in initIntentData, because the
					// existing marker holds the old image. Absent coordinates get no marker.
					if (longitude != 0 && latitude != 0) {
						setMyLocation(longitude, latitude);
					}
				}
			}
		};
		idLogic.downloadImage(url);
	}

	/**
	 * Set once in initIntentData and read again when the avatar download finishes.
	 */
	private double longitude, latitude;

	/**
	 * 将地图移动到指定坐标
	 * 
	 * @param longitude
	 * @param latitude
	 */
	private void moveMap(double longitude, double latitude) {
		// LatLng takes latitude first, while these methods take longitude first; zoom 16 matches
		// the level set in onCreate.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16);
		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * Adds a marker with a fixed icon; its overlay is not kept, so setMyLocation never removes it.
	 */
	private void addOverlay(double longitude, double latitude) {
		// 定义Maker坐标点
		LatLng point = new LatLng(latitude, longitude);
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
		// 在地图上添加Marker，并显示
		mBaiduMap.addOverlay(option);
	}

	/**
	 * 设置我的定位标记
	 */
	private void setMyLocation(double longitude, double latitude) {
		// 定义Maker坐标点
		LatLng point = new LatLng(latitude, longitude);
		// 构建Marker图标
		BitmapDescriptor bitmap = null;

		// fromView captures the avatar view as it looks at this moment, so avatar changes appear
		// only when this method runs again.
		bitmap = BitmapDescriptorFactory.fromView(myLocationView);

		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);

		// Removing the previous marker keeps a single avatar marker on the map across redraws.
		if (myLocOverlay != null) {
			myLocOverlay.remove();
		}
		// 在地图上添加Marker，并显示
		myLocOverlay = mBaiduMap.addOverlay(option);
	}
}
