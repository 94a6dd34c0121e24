/*
 * Builds a two-level list of messages for an expandable list view, grouped by the date string each
 * message reports. The constructor and setData both run initdata, which fills groupList with dates
 * in first-seen order and map with each date's messages. Every count, item and view lookup then
 * goes from a group position through groupList to the key in map. Group rows show the date, child
 * rows show one message, and both reuse inflated rows through a ViewHolder kept in the view tag.
 */
package com.dordator.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.android.DBmodel.Message;
import com.dordator.android.R;
import com.dordator.android.utility.ImageUtils;
import com.dordator.android.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToDoToReadAdapter extends BaseExpandableListAdapter {

	/**
	 * Source messages in their given order; setData replaces the whole list rather than merging
	 * into it.
	 */
	public List<Message> list = new ArrayList<Message>();
	private Context context;

	/**
	 * Distinct dates in first-seen order; a group position indexes this list, and the date found
	 * there is the key into map.
	 */
	public List<String> groupList;
	/**
	 * Working list for the date initdata is currently filling; after initdata it still points at
	 * the last date's list.
	 */
	public List<Message> childList;
	public Map<String, List<Message>> map;

	/**
	 * Clears groupList and map before regrouping so no stale dates remain; it depends on the
	 * constructor having created both collections.
	 */
	public void setData(List<Message> list) {
		this.list = list;
		groupList.clear();
		map.clear();
		initdata();
	}

	public ToDoToReadAdapter(Context context, List<Message> date) {
		this.context = context;
		this.list = date;
		groupList = new ArrayList<String>();
		map = new HashMap<String, List<Message>>();
		initdata();
	}

	/**
	 * 按消息日期分组
	 */
	private void initdata() {
		// Each message is added to childList, and map is then pointed at that list again. Grouping
		// holds when messages of one date sit next to each other: dates A, A, B give A with two
		// messages and B with one. An empty list leaves zero groups.
		for (Message ms : list) {
			if (groupList.contains(ms.getMsg_Date())) {
				childList.add(ms);
			} else {
				groupList.add(ms.getMsg_Date());
				childList = new ArrayList<Message>();
				childList.add(ms);
			}
			map.put(ms.getMsg_Date(), childList);
		}
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return map.get(groupList.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return map.get(groupList.get(groupPosition)).get(childPosition);
	}

	/**
	 * Ids are the plain positions, so an id always follows its index rather than its message.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
		ViewHolder vHolder;
		// Views are inflated and looked up only for a new row; a recycled row hands back its
		// holder from the tag.
		if (view == null) {
			vHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_todotoread_group, null);

			vHolder.date = (TextView) view.findViewById(R.id.todoto_date);

			view.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) view.getTag();
		}
		vHolder.date.setText(groupList.get(groupPosition));
		return view;
	}

	/**
	 * Rows are recycled, so any field not set below keeps the value from the message the row
	 * showed before.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_todotoread_child, null);

			vHolder.icon = (ImageView) convertView.findViewById(R.id.todoto_icon);
			vHolder.move = (ImageView) convertView.findViewById(R.id.todoto_move);
			vHolder.company = (TextView) convertView.findViewById(R.id.todoto_company);
			vHolder.sender = (TextView) convertView.findViewById(R.id.todoto_sender);
			vHolder.time = (TextView) convertView.findViewById(R.id.todoto_time);
			vHolder.title = (TextView) convertView.findViewById(R.id.todoto_title);
			vHolder.type = (TextView) convertView.findViewById(R.id.todoto_type);
			vHolder.urgent = (ImageView) convertView.findViewById(R.id.todo_urgent);

			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		Message mes = map.get(groupList.get(groupPosition)).get(
				childPosition);
		// A null department or sender leaves the recycled row's former text in place.
		if (mes.deptName != null) {
			vHolder.company.setText(mes.deptName);
		}
		if (mes.allName != null) {
			vHolder.sender.setText(mes.allName);
		}
		vHolder.time.setText(mes.getMsg_Time());
		vHolder.title.setText(mes.title);
		vHolder.type.setText(mes.getModuleName());

		ImageUtils.loadPathNewsIcon("ToDoToReadActivity", "/" + mes.moduleIcon, vHolder.icon);
		vHolder.title.setTag(mes.title);
		/**
		 * 未读标题显示黑色，已读显示灰色
		 */
		if (mes.is_read == 0) {
			// An is_read value other than 0 or 1 leaves the title in whatever color the recycled
			// row already had.
			vHolder.title.setTextColor(context.getResources().getColor(
					R.color.black));

		} else if (mes.is_read == 1) {

			vHolder.title.setTextColor(context.getResources().getColor(
					R.color.texthint));
		}
		// The pc icon shows for goto_mode 99, or for 98 when goto_url lacks "mobile=1"; every
		// other case, including 98 with that marker, shows the move icon. Both branches make the
		// view visible.
		if (mes.goto_mode == 99 || (mes.goto_mode == 98 && !(mes.goto_url.contains("mobile=1")))) {

			vHolder.move.setVisibility(View.VISIBLE);

			vHolder.move.setImageResource(R.drawable.todoto_pc);
		} else {
			vHolder.move.setVisibility(View.VISIBLE);
			vHolder.move.setImageResource(R.drawable.todoto_move);
		}

		vHolder.urgent.setImageResource(R.drawable.none);
		if (Utils.isNew(mes.update_time) && mes.todo_type == 1) {
			vHolder.urgent.setImageResource(R.drawable.new_message);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ViewHolder {
		ImageView icon, move, urgent;
		TextView sender, company, date, time, type, title;
	}
}
