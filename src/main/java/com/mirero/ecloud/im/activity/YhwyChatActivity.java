/*
 * Shows one chat's messages as a read-only list with no search or paging. onCreate gives loadList
 * a query that loads every message of the chat and marks the chat as read through IMManager. The
 * returned list fills listData, which a ChatContentAdapter renders.
 */
package com.mirero.ecloud.im.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.adapter.ChatContentAdapter;
import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.store.ChatDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件通知会话（类型 7，未能并入与发件人的单聊时）：只读的消息列表，打开即标为已读（extras：subject、chatid）。
 */
public class YhwyChatActivity extends BaseActivity {

	public static final String TAG = "YhwyChatActivity";

	private final ArrayList<ChatContentModel> listData = new ArrayList<ChatContentModel>();
	private ChatContentAdapter adapter;
	private String chatid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_message_list);
		chatid = getIntent().getStringExtra("chatid");
		initHeader();
		setTopTitle(getIntent().getStringExtra("subject"));
		hiddenFunctionButton();
		adapter = new ChatContentAdapter(this, listData);
		((ListView) findViewById(R.id.lv_messages)).setAdapter(adapter);
		loadList(listData, adapter, new ListQuery<ChatContentModel>() {
			@Override
			public List<ChatContentModel> load() {
				// Marking the chat read sits inside the query, right after the messages are
				// loaded, so it happens as part of loading the list rather than during view setup.
				ArrayList<ChatContentModel> list = ChatDAO.getInstance().loadChatContents(userid, chatid);
				IMManager.getInstance().readChat(chatid);
				return list;
			}
		});
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
