/*
 * Shows the current user's work-platform apps from DesktopDao in a grid, with a badge count on
 * each icon, plus a bar of ad banners. The app list is read locally, while badges, the meeting
 * count and ads come from three DesktopLogic requests whose success callbacks parse JSON with Gson
 * and redraw. The badges map and meetingCount are shared by getView, badgeOf and openApp; tapping
 * an app clears its badge and opens either the attendance screen or an in-app web page. Badges
 * refresh when the fragment resumes while visible or is unhidden, and unhiding also reloads the
 * app list.
 */
package com.dordator.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.android.DBmodel.Desktop;
import com.dordator.android.Logic.DesktopLogic;
import com.dordator.android.R;
import com.dordator.android.activity.AdvertisementActivity;
import com.dordator.android.activity.BaseFragment;
import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.attendance.AttendanceMainActivity;
import com.dordator.android.dbDao.DesktopDao;
import com.dordator.android.model.Advertisement;
import com.dordator.android.utility.ImageUtils;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作平台：当前用户的办公应用（登录时由 DesktopLogic.workPlatform 存入），带角标和会议提醒，点击在应用内网页打开
 */
public class FragmentSecond extends BaseFragment {

	private final String TAG = "FragmentSecond";
	/** 日程（我的会议）应用的 parameter，会议提醒数显示在它的角标上 */
	private static final String PARAMETER_MEETING = "3011";

	/**
	 * Non-null only after onCreateView, so onHiddenChanged uses it to avoid calling loadApps
	 * before tv_empty and adapter exist.
	 */
	private View view;
	private TextView tv_title;
	private GridView gv_desktop;
	private TextView tv_empty;
	private LinearLayout ll_ads;
	/**
	 * Kept so that a name set before the view exists can still be shown when onCreateView runs.
	 */
	private String deskName;
	private List<Desktop> apps = new ArrayList<Desktop>();
	/** 应用id -> 角标数 */
	private Map<Integer, Integer> badges = new HashMap<Integer, Integer>();
	/**
	 * Count shown on the app whose parameter is PARAMETER_MEETING; badgeOf returns it instead of
	 * looking that app up in badges.
	 */
	private int meetingCount = 0;
	private DesktopAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_second, null);
		view.findViewById(R.id.head_bt_back).setVisibility(View.GONE);
		tv_title = (TextView) view.findViewById(R.id.head_tv_title);
		gv_desktop = (GridView) view.findViewById(R.id.gv_desktop);
		tv_empty = (TextView) view.findViewById(R.id.tv_desktop_empty);
		ll_ads = (LinearLayout) view.findViewById(R.id.ll_desktop_ads);
		// Reapplies any name that was set while tv_title was still null.
		setDeskName(deskName);
		adapter = new DesktopAdapter();
		gv_desktop.setAdapter(adapter);
		gv_desktop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				openApp(apps.get(position));
			}
		});
		// Has to run after the adapter is created, because loadApps calls
		// adapter.notifyDataSetChanged.
		loadApps();
		loadAds();
		return view;
	}

	/**
	 * 平台广告：每条一行横幅显示标题，点击打开广告页
	 */
	private void loadAds() {
		new DesktopLogic() {
			@Override
			public void updateUIBySucess(String result) {
				try {
					AdResult r = new Gson().fromJson(result, AdResult.class);
					// Old banners are removed first so that a repeated load does not duplicate
					// them.
					ll_ads.removeAllViews();
					if (r != null && r.list != null) {
						for (final Advertisement ad : r.list) {
							// Inflating with ll_ads as parent but attachToRoot false gives the
							// banner ll_ads's layout params; addView below does the attaching.
							TextView banner = (TextView) LayoutInflater.from(view.getContext()).inflate(R.layout.item_desktop_ad, ll_ads, false);
							banner.setText(ad.title);
							banner.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startActivity(new Intent(getActivity(), AdvertisementActivity.class).putExtra("advertisement", ad));
								}
							});
							ll_ads.addView(banner);
						}
					}
					// The bar hides when no banner was added, including when the parsed result or
					// its list is null.
					ll_ads.setVisibility(ll_ads.getChildCount() > 0 ? View.VISIBLE : View.GONE);
				} catch (Exception e) {
					Log.log(TAG, e);
				}
			}
		}.getPlatformAD();
	}

	/**
	 * 平台名称显示在标题上；MainActivity 可能在界面创建前调用
	 */
	public void setDeskName(String deskName) {
		this.deskName = deskName;
		if (tv_title != null) {
			tv_title.setText(deskName);
		}
	}

	private void loadApps() {
		// Replaces the list object; the adapter reads apps through this field, so a notify is
		// enough to show the new list.
		apps = new DesktopDao(getActivity()).queryDeskList();
		tv_empty.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also fires while this fragment is hidden behind a sibling. The network refresh
		// is skipped then and happens in onHiddenChanged(false) instead.
		if (!isHidden()) {
			refreshBadges();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden && view != null) {
			loadApps();
			refreshBadges();
		}
	}

	/**
	 * 取各应用的角标和会议提醒数
	 */
	private void refreshBadges() {
		new DesktopLogic() {
			@Override
			public void updateUIBySucess(String result) {
				try {
					BadgeResult r = new Gson().fromJson(result, BadgeResult.class);
					// Clearing before refilling drops apps missing from the new response, so they
					// fall back to a badge of 0.
					badges.clear();
					if (r != null && r.list != null) {
						for (Badge b : r.list) {
							badges.put(b.id, b.count);
						}
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.log(TAG, e);
				}
			}
		}.getDesktopBadgeView();
		new DesktopLogic() {
			@Override
			public void updateUIBySucess(String result) {
				try {
					Badge r = new Gson().fromJson(result, Badge.class);
					// A null body counts as no meetings.
					meetingCount = r == null ? 0 : r.count;
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.log(TAG, e);
				}
			}
		}.getMeeting();
	}

	private int badgeOf(Desktop app) {
		if (PARAMETER_MEETING.equals(app.parameter)) {
			return meetingCount;
		}
		// An app with no entry counts as 0; the null check avoids unboxing a null Integer.
		Integer n = badges.get(app.id);
		return n == null ? 0 : n;
	}

	private String nameOf(Desktop app) {
		// The English name is used only when language is 1 and name_en is non-empty; every other
		// case falls back to name.
		return GlobalPamas.language == 1 && !TextUtils.isEmpty(app.name_en) ? app.name_en : app.name;
	}

	private void openApp(Desktop app) {
		// 打开即视为已查看，去掉角标
		if (badgeOf(app) > 0) {
			if (PARAMETER_MEETING.equals(app.parameter)) {
				meetingCount = 0;
			} else {
				badges.put(app.id, 0);
				new DesktopLogic().hideDesktopBadgeView(String.valueOf(app.id));
			}
			adapter.notifyDataSetChanged();
		}
		Intent intent = new Intent();
		// The attendance app opens a native screen and gets none of the web-page extras.
		if (DesktopDao.PARAMETER_ATTENDANCE.equals(app.parameter)) {
			intent.setClass(getActivity(), AttendanceMainActivity.class);
		} else {
			intent.setClass(getActivity(), HtmlViewActivity.class);
			intent.putExtra("gotoURL", app.url);
			intent.putExtra("moduleName", nameOf(app));
			intent.putExtra("bizModuleID", app.id);
		}
		startActivity(intent);
	}

	/**
	 * Item of the badge list response; the meeting response is also parsed as a single Badge, and
	 * only its count is used.
	 */
	static class Badge {
		int id;
		int count;
	}

	static class BadgeResult {
		List<Badge> list;
	}

	static class AdResult {
		List<Advertisement> list;
	}

	class DesktopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_desktop, parent, false);
			}
			Desktop app = apps.get(position);
			((TextView) convertView.findViewById(R.id.tv_desktop_name)).setText(nameOf(app));
			ImageView icon = (ImageView) convertView.findViewById(R.id.iv_desktop_icon);
			// A null or empty icon path shows the default drawable.
			if (TextUtils.isEmpty(app.icon)) {
				icon.setImageResource(R.drawable.moren);
			} else {
				ImageUtils.loadPathNewsIcon(TAG, app.icon, icon);
			}
			TextView badge = (TextView) convertView.findViewById(R.id.tv_desktop_badge);
			int n = badgeOf(app);
			// The badge hides for 0 or any negative count.
			badge.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
			// Counts above 99 are capped for display, so 150 shows "99+" while 7 shows "7".
			badge.setText(n > 99 ? "99+" : String.valueOf(n));
			return convertView;
		}
	}
}
