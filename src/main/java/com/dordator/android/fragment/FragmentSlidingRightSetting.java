/*
 * Shows one receive switch per message module and sends only the switches that changed to the
 * server. SettingLogic.get fills settings through show, which also records every isOpen in saved,
 * keyed by bizModuleID. Taps flip isOpen in place. updateSetting collects the rows whose isOpen
 * differs from saved and sends them with update. On success the returned result becomes the new
 * baseline through show; on error a toast appears and every row is restored from saved.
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

import com.dordator.android.Logic.SettingLogic;
import com.dordator.android.R;
import com.dordator.android.activity.BaseFragment;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.model.response.SettingsResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 右侧抽屉：消息设置，每个消息模块一个接收开关。打开时从服务器取（initSettingData），
 * 抽屉关闭时把改动过的开关提交到服务器（updateSetting）。
 */
public class FragmentSlidingRightSetting extends BaseFragment {

	private ListView lv_setting;
	private List<SettingsResult.Setting> settings = new ArrayList<SettingsResult.Setting>();
	/** 服务器上的开关状态：bizModuleID -> isOpen */
	private Map<Integer, Integer> saved = new HashMap<Integer, Integer>();
	private SwitchAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_sliding_list, null);
		((TextView) view.findViewById(R.id.tv_sliding_title)).setText(getString(R.string.setting_message_title));
		lv_setting = (ListView) view.findViewById(R.id.lv_sliding);
		adapter = new SwitchAdapter();
		lv_setting.setAdapter(adapter);
		lv_setting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				SettingsResult.Setting s = settings.get(position);
				// Flips 1 to 0 and any other value to 1.
				s.isOpen = s.isOpen == 1 ? 0 : 1;
				adapter.notifyDataSetChanged();
			}
		});
		initSettingData();
		return view;
	}

	/**
	 * 从服务器取消息设置
	 */
	public void initSettingData() {
		new SettingLogic() {
			@Override
			public void updateUIBySucess(SettingsResult result) {
				show(result);
			}
		}.get();
	}

	private void show(SettingsResult result) {
		// A null list is handled as empty, so the adapter and updateSetting still work.
		settings = result.list == null ? new ArrayList<SettingsResult.Setting>() : result.list;
		saved.clear();
		for (SettingsResult.Setting s : settings) {
			saved.put(s.bizModuleID, s.isOpen);
		}
		// initSettingData is public and could complete before onCreateView has created the
		// adapter, hence the null check.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 提交改动过的开关；失败时恢复为服务器上的状态
	 */
	public void updateSetting() {
		List<SettingsResult.Setting> changed = new ArrayList<SettingsResult.Setting>();
		for (SettingsResult.Setting s : settings) {
			// Boxing isOpen before equals means a module missing from saved (a null value) always
			// counts as changed. For example, isOpen 1 with a saved value of 0 is sent.
			if (!Integer.valueOf(s.isOpen).equals(saved.get(s.bizModuleID))) {
				changed.add(s);
			}
		}
		if (changed.isEmpty()) {
			return;
		}
		new SettingLogic() {
			@Override
			public void updateUIBySucess(SettingsResult result) {
				show(result);
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), getString(R.string.toast_save_failed), Toast.LENGTH_SHORT).show();
				}
				for (SettingsResult.Setting s : settings) {
					// Resets each row to the value recorded by the last show.
					s.isOpen = saved.get(s.bizModuleID);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}.update(changed);
	}

	class SwitchAdapter extends SwitchRowAdapter {

		@Override
		public int getCount() {
			return settings.size();
		}

		@Override
		public Object getItem(int position) {
			return settings.get(position);
		}

		@Override
		String name(int position) {
			SettingsResult.Setting s = settings.get(position);
			return GlobalPamas.language == 1 && !TextUtils.isEmpty(s.moduleName_en) ? s.moduleName_en : s.moduleName;
		}

		@Override
		boolean isOn(int position) {
			return settings.get(position).isOpen == 1;
		}
	}
}
