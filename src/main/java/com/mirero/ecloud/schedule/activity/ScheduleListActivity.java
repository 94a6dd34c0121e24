/*
 * Shows every message from the current user's schedule conversations in one list, newest first.
 * The query handed to loadList finds each conversation of that type and gathers its contents. It
 * marks each conversation read through IMManager while collecting, then sorts the merged list by
 * time.
 */
package com.mirero.ecloud.schedule.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.adapter.ChatContentAdapter;
import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.ChatDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.Collections;
import java.util.Comparator;

/**
 * 日程提醒：所有日程会话（类型 5）的消息，新的在前；打开即标为已读。
 */
public class ScheduleListActivity extends BaseActivity {

	public static final String TAG = "ScheduleListActivity";

	/** 日程提醒的会话类型 */
	public static final int CHATTYPE_SCHEDULE = 5;

	private final ArrayList<ChatContentModel> listData = new ArrayList<ChatContentModel>();
	private ChatContentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_message_list);
		initHeader();
		setTopTitle(R.string.im_schedule_title);
		hiddenFunctionButton();
		adapter = new ChatContentAdapter(this, listData);
		((ListView) findViewById(R.id.lv_messages)).setAdapter(adapter);
		loadList(listData, adapter, new ListQuery<ChatContentModel>() {
			@Override
			public List<ChatContentModel> load() {
				ArrayList<ChatContentModel> list = new ArrayList<ChatContentModel>();
				// Each matching conversation is marked read as soon as its messages are collected,
				// so opening this screen clears their unread counts.
				for (ChatModel chat : ChatDAO.getInstance().loadChats(userid)) {
					if (chat.getChattype() == CHATTYPE_SCHEDULE) {
						list.addAll(ChatDAO.getInstance().loadChatContents(userid, chat.getChatid()));
						IMManager.getInstance().readChat(chat.getChatid());
					}
				}
				Collections.sort(list, new Comparator<ChatContentModel>() {
					@Override
					public int compare(ChatContentModel a, ChatContentModel b) {
						// This sorts by chattime in descending order: a message at 200 comes
						// before one at 100. Equal times compare as 0, and because
						// Collections.sort is stable they keep the oldest-first order each
						// conversation was loaded in.
						return b.getChattime() < a.getChattime() ? -1 : (b.getChattime() == a.getChattime() ? 0 : 1);
					}
				});
				return list;
			}
		});
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
