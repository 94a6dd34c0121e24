/*
 * Lets the user pick a one-to-one or group conversation and forwards files to it. onCreate hands
 * loadList a query that keeps only chattype 0 and 1 from the user's chats. Tapping a row shows a
 * confirmation dialog whose send button calls send(), then opens ChatActivity for that chat and
 * finishes this screen. send() reads either one file from separate extras or the batch_forward
 * list, and forward() decides per file between reusing its server URL and uploading its local
 * path. Subclasses replace send() to change what is sent.
 */
package com.mirero.ecloud.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.adapter.ConversationAdapter;
import com.mirero.ecloud.im.collection.BaseDialog;
import com.mirero.ecloud.im.collection.ChooseDialog;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.utils.ChatContentUpload;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;

/**
 * 转发文件（contentType 4）：选一个单聊或群聊，确认后发出，再打开那个会话。
 * 单个文件的 extras：value（本地路径）、filesize、name、url；批量为 batch_forward，每项同样的键，
 * 还在服务器上的文件带 url（直接转发），否则带 filepath（重新上传本地文件）。
 */
public class ForwardActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static final String TAG = "ForwardActivity";

	private final ArrayList<ChatModel> listData = new ArrayList<ChatModel>();
	private ConversationAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_message_list);
		initHeader();
		setTopTitle(R.string.im_choose_chat);
		hiddenFunctionButton();
		ListView list = (ListView) findViewById(R.id.lv_messages);
		// No controller is passed, as the shared row adapter is used here only for display.
		adapter = new ConversationAdapter(this, listData, null);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		loadList(listData, adapter, new ListQuery<ChatModel>() {
			@Override
			public List<ChatModel> load() {
				ArrayList<ChatModel> chats = new ArrayList<ChatModel>();
				for (ChatModel chat : ChatDAO.getInstance().loadChats(userid)) {
					// Only chattype 0 and 1 are offered as targets; every other type is left out
					// of the list.
					if (chat.getChattype() == 0 || chat.getChattype() == 1) {
						chats.add(chat);
					}
				}
				return chats;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final ChatModel chat = listData.get(position);
		new ChooseDialog.Builder(this).setTitle(getString(R.string.hint))
				.setContent(getString(R.string.im_send_to, chat.getSubject()))
				.setPositiveBtn(getString(R.string.chat_lable_send), new BaseDialog.BaseDialogClickListener.OnActionListener() {
					@Override
					public void onClick() {
						// send() runs before ChatActivity starts and this activity finishes, so
						// the upload or forward calls are issued from this screen first.
						send(chat);
						Intent intent = new Intent(ForwardActivity.this, ChatActivity.class);
						intent.putExtra("subject", chat.getSubject());
						intent.putExtra("chatid", chat.getChatid());
						intent.putExtra("chattype", chat.getChattype());
						startActivity(intent);
						finish();
					}
				})
				.setNegativeBtn(getString(R.string.cancel), null).build().show();
	}

	/** 把要转发的文件发到会话 chat */
	@SuppressWarnings("unchecked")
	protected void send(ChatModel chat) {
		Intent intent = getIntent();
		// The batch list is expected to be an ArrayList of HashMaps keyed by name, filesize, url
		// and filepath; the cast is unchecked.
		ArrayList<HashMap<String, Object>> batch = (ArrayList<HashMap<String, Object>>) intent
				.getSerializableExtra("batch_forward");
		// With no batch list the single file's fields come from separate extras, and a missing
		// filesize becomes 0.
		if (batch == null) {
			forward(chat, intent.getStringExtra("name"), intent.getLongExtra("filesize", 0),
					intent.getStringExtra("url"), intent.getStringExtra("value"));
			return;
		}
		for (HashMap<String, Object> file : batch) {
			// The size may be stored as any Number subtype; anything else, including a missing
			// value, is sent as 0.
			Object size = file.get("filesize");
			forward(chat, (String) file.get("name"), size instanceof Number ? ((Number) size).longValue() : 0,
					(String) file.get("url"), (String) file.get("filepath"));
		}
	}

	private void forward(ChatModel chat, String name, long size, String url, String localPath) {
		// A non-empty URL wins, forwarding by reference with the given name and size; only
		// otherwise is the local path uploaded, and with neither the file is skipped without any
		// message.
		if (url != null && url.length() > 0) {
			ChatContentUpload.forwardFile(chat.getChatid(), chat.getChattype(), chat.getSubject(), name, size, url);
		} else if (localPath != null) {
			ChatContentUpload.sendFile(chat.getChatid(), chat.getChattype(), chat.getSubject(), localPath);
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
