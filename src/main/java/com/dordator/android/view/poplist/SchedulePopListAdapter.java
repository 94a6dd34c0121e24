/*
 * Adapts a list of SchedulePopListItem to rows of the platform checked-list layout: each row shows
 * the item's name, is checked when selected and is bold when isToday. A null list counts as empty,
 * and each row's id is its position.
 */
package com.dordator.android.view.poplist;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * 居中弹出菜单的列表：每项显示名称，选中项打勾，今天一项加粗
 */
public class SchedulePopListAdapter extends BaseAdapter {

    private Context context;
    private List<SchedulePopListItem> popList;

    public SchedulePopListAdapter(Context context, List<SchedulePopListItem> popList) {
        this.context = context;
        this.popList = popList;
    }

    @Override
    public int getCount() {
        return popList == null ? 0 : popList.size();
    }

    @Override
    public Object getItem(int position) {
        return popList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The platform layout's root is a CheckedTextView, which the cast below relies on;
            // recycled rows skip inflation.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_checked, parent, false);
        }
        SchedulePopListItem item = popList.get(position);
        CheckedTextView text = (CheckedTextView) convertView;
        text.setText(item.name);
        text.setChecked(item.selected);
        // Set on every bind so that a recycled bold row goes back to normal.
        text.setTypeface(null, item.isToday ? Typeface.BOLD : Typeface.NORMAL);
        return convertView;
    }
}
