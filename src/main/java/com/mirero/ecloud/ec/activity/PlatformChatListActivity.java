/*
 * Lists service-account chats and opens one on click. Each onResume rebuilds the list through the
 * query passed to loadList: it keeps service-type chats whose service passes accept, and it marks
 * read the screen's own row, chosen by isOwnRow, when that row has unread messages. accept and
 * isOwnRow are the hooks a subclass overrides to narrow the list. A click passes the service's
 * pid, title, description and image path to PlatformChatActivity.
 */
package com.mirero.ecloud.ec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.ec.model.Platform;
import com.mirero.ecloud.im.activity.adapter.ConversationAdapter;
import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.PlatFormDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务号会话（group_type 5）的列表；点一个打开该服务号的消息（PlatformChatActivity）。
 */
public class PlatformChatListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static final String TAG = "PlatformChatListActivity";

	/** 服务号会话的 group_type */
	public static final int GROUPTYPE_PLATFORM = 5;

	private final ArrayList<ChatModel> listData = new ArrayList<ChatModel>();
	private ConversationAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_message_list);
		initHeader();
		setTopTitle(R.string.im_platform_title);
		hiddenFunctionButton();
		ListView list = (ListView) findViewById(R.id.lv_messages);
		adapter = new ConversationAdapter(this, listData, null);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadList(listData, adapter, new ListQuery<ChatModel>() {
			@Override
			public List<ChatModel> load() {
				ArrayList<ChatModel> list = new ArrayList<ChatModel>();
				// Each chat is either listed or checked as the own row, never both. Service chats
				// rejected by accept match neither isOwnRow shown here, so they are simply
				// skipped.
				for (ChatModel chat : ChatDAO.getInstance().loadChats(userid)) {
					if (chat.getGrouptype() == GROUPTYPE_PLATFORM && accept(platformOf(chat))) {
						list.add(chat);
					} else if (isOwnRow(chat) && chat.getUnReadCount() > 0) {
						IMManager.getInstance().readChat(chat.getChatid());
					}
				}
				return list;
			}
		});
	}

	/** 服务号会话的 chatid 是服务号编号；不认识的为 null */
	static Platform platformOf(ChatModel chat) {
		try {
			// The chatid must parse as an int: "12" looks up service 12, while "p12" returns null
			// without any lookup. A null from getService is passed through unchanged.
			return PlatFormDao.getInstance().getService(Integer.parseInt(chat.getChatid()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** 会话列表中打开本界面的那一行（打开即已读）：这里是服务号汇总行（group_type 0） */
	protected boolean isOwnRow(ChatModel chat) {
		return chat.getGrouptype() == 0;
	}

	/** 列出哪些服务号：这里全部认识的服务号 */
	protected boolean accept(Platform platform) {
		return platform != null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes listData directly. A click on a chat whose service can no longer be
		// found does nothing.
		Platform platform = platformOf(listData.get(position));
		if (platform == null) {
			return;
		}
		Intent intent = new Intent(this, PlatformChatActivity.class);
		intent.putExtra("pid", platform.getPid());
		intent.putExtra("subject", platform.getTitle());
		intent.putExtra("desc", platform.getDesc());
		intent.putExtra("imagePath", platform.getImgpath());
		startActivity(intent);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
