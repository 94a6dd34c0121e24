/*
 * Base adapter for the drawer switch lists. It inflates an item_sliding_switch row, or reuses one,
 * and fills it from the subclass's name and isOn. Subclasses therefore supply only getCount,
 * getItem and those two methods.
 */
package com.dordator.android.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.android.R;

/**
 * 抽屉里的开关列表（item_sliding_switch）：每行一个名称和开关图，子类给出行数、名称和开关状态
 */
abstract class SwitchRowAdapter extends BaseAdapter {

	/** 行的名称 */
	abstract String name(int position);

	/** 开关是否打开 */
	abstract boolean isOn(int position);

	@Override
	public long getItemId(int position) {
		// Item ids are plain positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against parent without attaching gives the row the list's layout params.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sliding_switch, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_switch_name)).setText(name(position));
		((ImageView) convertView.findViewById(R.id.iv_switch))
				.setBackgroundResource(isOn(position) ? R.drawable.switch_on : R.drawable.switch_off);
		// Name and switch image are both set on every call, so a recycled row never keeps the
		// previous row's state.
		return convertView;
	}
}
