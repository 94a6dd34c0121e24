/*
 * Lists the modules that a gesture password can protect, each with a switch, and sends the chosen
 * set to the server when updateSetting is called. onCreateView builds moduleIds and moduleNames in
 * parallel: the to-do entry -1 first, then each work-platform app. It also seeds locked from the
 * JSON stored under module_list_lock. Taps only toggle membership in locked. updateSetting
 * compares locked with savedLocked; on success it stores the server's returned entity and updates
 * the baseline, and on error it rolls locked back.
 */
package com.dordator.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.android.DBmodel.Desktop;
import com.dordator.android.Logic.GestureLockLogic;
import com.dordator.android.R;
import com.dordator.android.activity.BaseFragment;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.DesktopDao;
import com.dordator.android.model.GestureLockEntity;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 安全设置的右侧抽屉：选择手势密码保护的模块（-1 为待办待阅，其余为工作平台应用的业务模块id）。
 * 抽屉关闭时（updateSetting）有改动才提交服务器，成功后存入 module_list_lock。
 */
public class FragmentSlidingDeskTop extends BaseFragment {

	private final String TAG = "FragmentSlidingDeskTop";
	/** 待办待阅 */
	private static final int MODULE_TODO = -1;

	private List<Integer> moduleIds = new ArrayList<Integer>();
	private List<String> moduleNames = new ArrayList<String>();
	/**
	 * Working set edited by taps, kept in tap order; that order is the order of the comma list
	 * sent to the server.
	 */
	private List<Integer> locked = new ArrayList<Integer>();
	/**
	 * Baseline of the last stored set; when locked holds the same ids, there is nothing to send.
	 */
	private List<Integer> savedLocked = new ArrayList<Integer>();
	private SwitchAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_sliding_list, null);
		((TextView) view.findViewById(R.id.tv_sliding_title)).setText(getString(R.string.gesture_module_title));
		ListView listView = (ListView) view.findViewById(R.id.lv_sliding);

		moduleIds.add(MODULE_TODO);
		moduleNames.add(getString(R.string.ToDoToRead_title));
		for (Desktop app : new DesktopDao(getActivity()).queryDeskList()) {
			moduleIds.add(app.id);
			moduleNames.add(GlobalPamas.language == 1 && !TextUtils.isEmpty(app.name_en) ? app.name_en : app.name);
		}
		String json = getSaveStringData("module_list_lock", "");
		// An empty string means nothing is stored, so savedLocked stays empty and every switch
		// starts off.
		if (!json.equals("")) {
			GestureLockEntity entity = new Gson().fromJson(json, GestureLockEntity.class);
			if (entity.module_list != null) {
				for (int id : entity.module_list) {
					savedLocked.add(id);
				}
			}
		}
		locked.addAll(savedLocked);

		adapter = new SwitchAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Integer module = moduleIds.get(position);
				// module is a boxed Integer, so this removes by value, not by index. remove
				// returns false when the id is absent, and the id is then added, which toggles it.
				if (!locked.remove(module)) {
					locked.add(module);
				}
				adapter.notifyDataSetChanged();
			}
		});
		return view;
	}

	/**
	 * 有改动时提交上锁模块
	 */
	public void updateSetting() {
		// Mutual containsAll compares as sets, ignoring order, so [12, -1] against [-1, 12] counts
		// as unchanged.
		if (locked.containsAll(savedLocked) && savedLocked.containsAll(locked)) {
			return;
		}
		StringBuilder list = new StringBuilder();
		// Builds a comma list, e.g. locked [-1, 12] gives "-1,12"; an empty locked gives "".
		for (Integer id : locked) {
			if (list.length() > 0) {
				list.append(",");
			}
			list.append(id);
		}
		new GestureLockLogic() {
			@Override
			public void updateUIBySucess(String response) {
				try {
					GestureResult result = new Gson().fromJson(response, GestureResult.class);
					// Stores the entity the server returned, not the local list, so later loads
					// reflect the server's answer.
					saveData("module_list_lock", new Gson().toJson(result.gesture));
					// A copy rather than an alias, so later taps do not move the baseline.
					savedLocked = new ArrayList<Integer>(locked);
				} catch (Exception e) {
					Log.log(TAG, e);
				}
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				// Rolls back to the baseline; the toast and redraw happen only while the fragment
				// is still attached to an activity.
				locked = new ArrayList<Integer>(savedLocked);
				if (getActivity() != null) {
					Toast.makeText(getActivity(), getString(R.string.toast_save_failed), Toast.LENGTH_SHORT).show();
					adapter.notifyDataSetChanged();
				}
			}
		}.saveModule(list.toString());
	}

	static class GestureResult {
		GestureLockEntity gesture;
	}

	class SwitchAdapter extends SwitchRowAdapter {

		@Override
		public int getCount() {
			return moduleIds.size();
		}

		@Override
		public Object getItem(int position) {
			return moduleIds.get(position);
		}

		@Override
		String name(int position) {
			return moduleNames.get(position);
		}

		@Override
		boolean isOn(int position) {
			return locked.contains(moduleIds.get(position));
		}
	}
}
