/*
 * Lists ChatMemberModel entries as reply-target rows, each with the username and a default avatar
 * chosen by sex; no per-person images are loaded.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ChatMemberModel;

import java.util.List;

/**
 * 回复对象的行：按性别的默认头像和名字（sex 1 男、2 女，其它不详）。
 */
public class ChatReplyAdapter extends BaseAdapter {

	private final List<ChatMemberModel> listData;
	private final LayoutInflater inflater;

	public ChatReplyAdapter(Context context, List<ChatMemberModel> listData) {
		this.listData = listData;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every bind sets both the image and the name, so a recycled row keeps nothing from its
		// previous member.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.im_chat_reply_item, parent, false);
		}
		ChatMemberModel member = listData.get(position);
		// Any sex value other than 1 or 2, including 0, gets the no-sex image.
		int avatar = member.getSex() == 1 ? R.drawable.default_boy
				: member.getSex() == 2 ? R.drawable.default_girl : R.drawable.default_no_sex;
		((ImageView) convertView.findViewById(R.id.iv_reply_avatar)).setImageResource(avatar);
		((TextView) convertView.findViewById(R.id.tv_reply_name)).setText(member.getUsername());
		return convertView;
	}
}
