/*
 * Shows one service account's messages. The header is filled straight from the intent extras. A
 * background task then finds the chat whose service pid equals the pid extra, marks it read and
 * loads its contents, and the UI thread appends them to the list. If no chat matches, the list
 * stays empty.
 */
package com.mirero.ecloud.ec.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.ec.model.Platform;
import com.mirero.ecloud.im.activity.adapter.ChatContentAdapter;
import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.ChatDAO;

import java.util.ArrayList;

/**
 * 一个服务号的消息（extras：pid、subject、desc、imagePath）：标题为服务号名，上方为图标和简介，
 * 下面是该服务号会话的消息；打开即标为已读。
 */
public class PlatformChatActivity extends BaseActivity {

	public static final String TAG = "PlatformChatActivity";

	private final ArrayList<ChatContentModel> listData = new ArrayList<ChatContentModel>();
	private ChatContentAdapter adapter;
	private String pid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_platform_chat);
		pid = getIntent().getStringExtra("pid");
		initHeader();
		setTopTitle(getIntent().getStringExtra("subject"));
		hiddenFunctionButton();
		((TextView) findViewById(R.id.tv_platform_desc)).setText(getIntent().getStringExtra("desc"));
		String imagePath = getIntent().getStringExtra("imagePath");
		// A null path, or a file that cannot be decoded, leaves the layout's default image; the
		// decode runs on the UI thread.
		Bitmap image = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
		if (image != null) {
			((ImageView) findViewById(R.id.iv_platform_image)).setImageBitmap(image);
		}
		adapter = new ChatContentAdapter(this, listData);
		((ListView) findViewById(R.id.lv_messages)).setAdapter(adapter);
		new AsyncTask<Void, Void, ArrayList<ChatContentModel>>() {
			@Override
			protected ArrayList<ChatContentModel> doInBackground(Void... params) {
				// Scans all of the user's chats and looks up a service only for service-type
				// chats. The first match wins, and later chats are not checked.
				for (ChatModel chat : ChatDAO.getInstance().loadChats(userid)) {
					Platform platform = chat.getGrouptype() == PlatformChatListActivity.GROUPTYPE_PLATFORM
							? PlatformChatListActivity.platformOf(chat) : null;
					if (platform != null && platform.getPid().equals(pid)) {
						IMManager.getInstance().readChat(chat.getChatid());
						return ChatDAO.getInstance().loadChatContents(userid, chat.getChatid());
					}
				}
				return new ArrayList<ChatContentModel>();
			}

			@Override
			protected void onPostExecute(ArrayList<ChatContentModel> result) {
				// The list is appended to rather than replaced, since this task runs once per
				// onCreate on an empty list.
				listData.addAll(result);
				adapter.notifyDataSetChanged();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
