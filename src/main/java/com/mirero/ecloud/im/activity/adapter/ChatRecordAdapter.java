/*
 * Reuses ConversationAdapter's row binding with no controller, then hides the unread badge on each
 * row.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mirero.ecloud.model.ChatModel;

import java.util.List;

/**
 * 聊天记录列表的行：与会话列表相同的标题、最后一条消息和时间，不显示未读数。
 */
public class ChatRecordAdapter extends ConversationAdapter {

	public ChatRecordAdapter(Context context, List<ChatModel> listData) {
		super(context, listData, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Must run after super.getView, which makes the badge visible again whenever the unread
		// count is positive.
		view.findViewById(com.mirero.ecloud.R.id.tv_unread).setVisibility(View.GONE);
		return view;
	}
}
