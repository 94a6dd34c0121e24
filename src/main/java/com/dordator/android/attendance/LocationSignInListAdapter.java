/*
 * Binds a list of AttendanceLocation items to list rows, one row per item in list order. Each row
 * shows the address, how far the item lies outside its scope, a selection mark, and an enabled or
 * disabled look. Row views are recycled through a ViewHolder kept as the view's tag, so every bind
 * resets each property it styles.
 */
package com.dordator.android.attendance;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.android.R;
import com.dordator.android.model.AttendanceLocation;

import java.util.List;

public class LocationSignInListAdapter extends BaseAdapter {

	Context context;
	/**
	 * Held by reference, as passed to the constructor, so changes to the caller's list show here
	 * after notifyDataSetChanged.
	 */
	List<AttendanceLocation> list;

	public LocationSignInListAdapter(Context context, List<AttendanceLocation> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public AttendanceLocation getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated and its child views looked up once; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_location_sign_in_list, null);
			viewHolder.layout_main = (LinearLayout) convertView.findViewById(R.id.layout_main);
			viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			viewHolder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
			viewHolder.iv_loc = (ImageView) convertView.findViewById(R.id.iv_loc);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		AttendanceLocation item = getItem(position);
		viewHolder.tv_address.setText(item.address_name);

		// Distance beyond the item's scope, clamped at zero: distance 350 with scope 200 gives
		// 150, shown through the distance-to-me format; distance 120 with scope 200 gives 0 and
		// the in-scope text.
		int distance = (item.distance - item.getScopeInteger()) < 0 ? 0
				: (item.distance - item.getScopeInteger());
		if (distance == 0) {
			viewHolder.tv_distance.setText(R.string.attendance_record_distance_in_scope);
		} else {
			String distanceStr = context.getString(R.string.attendance_record_distance_to_me);
			viewHolder.tv_distance.setText(String.format(distanceStr, "" + distance));
		}

		// 是否被选中
		if (item.selected) {
			viewHolder.iv_select.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the mark's space, so the row layout does not shift
			// with selection.
			viewHolder.iv_select.setVisibility(View.INVISIBLE);
		}

		// 是否可签到
		if (item.inScope) {
			// Both branches set the icon, both text colours and the background, since a recycled
			// row may still carry the other state.
			viewHolder.iv_loc.setImageResource(R.drawable.attendance_ic_bottomlist_item_loc);
			viewHolder.tv_address.setTextColor(context.getResources().getColor(
					R.color.attendance_bottomlist_item_text));
			viewHolder.tv_distance.setTextColor(context.getResources().getColor(
					R.color.attendance_bottomlist_item_text));
			viewHolder.layout_main.setBackgroundResource(R.drawable.translucent_onclick);
		} else {
			viewHolder.iv_loc.setImageResource(R.drawable.attendance_ic_bottomlist_item_loc_disable);
			viewHolder.tv_address.setTextColor(context.getResources().getColor(
					R.color.attendance_bottomlist_item_text_disable));
			viewHolder.tv_distance.setTextColor(context.getResources().getColor(
					R.color.attendance_bottomlist_item_text_disable));
			viewHolder.layout_main.setBackgroundColor(Color.TRANSPARENT);
		}

		return convertView;
	}

	/**
	 * Caches one row's child views so findViewById runs only when the row is inflated.
	 */
	static class ViewHolder {
		LinearLayout layout_main;
		TextView tv_address, tv_distance;
		ImageView iv_select, iv_loc;
	}

}
