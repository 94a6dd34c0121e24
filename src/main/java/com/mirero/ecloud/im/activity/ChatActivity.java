/*
 * Runs one chat screen. Messages are read from ChatDAO on background tasks and replace the list on
 * the UI thread. A ContentObserver on the chat and content URIs triggers those reloads whenever
 * data changes. Opening the screen, and each new message for this chat while it is in the
 * foreground, marks the chat read through IMManager. Text goes out through IMManager.sendMsg,
 * while @-replies, video capture, preview and sending, and renaming each go through another
 * activity whose result returns in onActivityResult, keyed by the request codes.
 */
package com.mirero.ecloud.im.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ChatSettingActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.adapter.ChatContentAdapter;
import com.mirero.ecloud.im.data.Chat;
import com.mirero.ecloud.im.data.ChatContent;
import com.mirero.ecloud.im.video.ChatVideoSendDialog;
import com.mirero.ecloud.im.video.VideoActivity;
import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.utils.ChatContentDownLoad;
import com.mirero.ecloud.utils.ChatContentUpload;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.OpenFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 一个会话的聊天界面（extras：subject、chatid、chattype，可选 chattime 为要定位到的消息时间）。
 * 显示 ChatDAO 中的消息，打开期间到达的消息即时显示并标为已读；发送文字；群聊中输入“@”选择回复的人；
 * 录制或选择视频预览后发送；点文件消息下载或打开，点带会议链接的消息加入会议。
 * 右上角菜单：聊天记录、修改群名称（群聊）、网络会议、聊天设置。
 */
public class ChatActivity extends BaseActivity {

	public static final String TAG = "ChatActivity";

	/**
	 * Request codes for onActivityResult: reply picker, video capture, video preview and group
	 * rename.
	 */
	private static final int REQUEST_REPLY = 1;
	private static final int REQUEST_VIDEO = 2;
	private static final int REQUEST_VIDEO_SEND = 3;
	private static final int REQUEST_RENAME = 4;

	private String chatid;
	private String subject;
	private int chattype;
	/**
	 * The message time to scroll to on the next locating reload. 0 means the newest message, and
	 * it is reset to 0 after each send.
	 */
	private int chattime;

	private ListView listView;
	private EditText inputView;
	private final List<ChatContentModel> listData = new ArrayList<ChatContentModel>();
	private ChatContentAdapter adapter;
	private ChatObserver chatObserver;
	/**
	 * True between onResume and onPause; the observer marks new messages read only while it is
	 * set.
	 */
	private boolean resumed;
	/** 录好或选好、正在预览的视频 */
	private String pendingVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat);
		Intent intent = getIntent();
		chatid = intent.getStringExtra("chatid");
		subject = intent.getStringExtra("subject");
		chattype = intent.getIntExtra("chattype", 0);
		chattime = intent.getIntExtra("chattime", 0);

		initHeader();
		setTopTitle(subject == null ? chatid : subject);
		setTitleRightButtonSrc(R.drawable.add_menu_ico);

		listView = (ListView) findViewById(R.id.lv_chat_content);
		adapter = new ChatContentAdapter(this, listData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onContentClick(listData.get(position));
			}
		});
		Drawable background = ChatSettingActivity.loadChatBackground(this);
		if (background != null) {
			listView.setBackgroundDrawable(background);
		}

		inputView = (EditText) findViewById(R.id.et_chat_input);
		if (isGroup()) {
			// count == 1 means exactly one character was inserted, so pasted text containing @
			// does not open the picker. The typed @ stays in the input.
			inputView.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// 刚输入一个“@”时选择回复的人
					if (count == 1 && s.charAt(start) == '@') {
						Intent reply = new Intent(ChatActivity.this, ChatReplyActivity.class);
						reply.putExtra("chatid", chatid);
						reply.putExtra("chattype", chattype);
						startActivityForResult(reply, REQUEST_REPLY);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
		findViewById(R.id.btn_chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});
		findViewById(R.id.btn_chat_video).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent video = new Intent(ChatActivity.this, VideoActivity.class);
				video.putExtra("videosFilePath", FileHelper.ecloud_root + "video" + File.separator);
				startActivityForResult(video, REQUEST_VIDEO);
			}
		});

		chatObserver = new ChatObserver(new Handler());
		// One observer is registered on both URIs with descendants included, so per-chat paths
		// below them also arrive. The single unregister in onDestroy removes both registrations.
		getContentResolver().registerContentObserver(Chat.CONTENT_URI, true, chatObserver);
		getContentResolver().registerContentObserver(ChatContent.ChatContents.CONTENT_URI, true, chatObserver);
	}

	private boolean isGroup() {
		// Chat types 1 and 2 are treated as group chats; only they get the @ picker and the rename
		// menu item.
		return chattype == 1 || chattype == 2;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// Marking read on every resume, not only on create, covers messages that arrived while the
		// screen was paused, when the observer reloaded without marking.
		IMManager.getInstance().readChat(chatid);
		loadContents(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(chatObserver);
	}

	/** 重新读取消息；locate 为 true 时定位到 chattime 的消息（没有时到最后一条） */
	private void loadContents(final boolean locate) {
		new AsyncTask<Void, Void, ArrayList<ChatContentModel>>() {
			@Override
			protected ArrayList<ChatContentModel> doInBackground(Void... params) {
				return ChatDAO.getInstance().loadChatContents(userid, chatid);
			}

			@Override
			protected void onPostExecute(ArrayList<ChatContentModel> result) {
				// Each reload replaces the whole list, so overlapping reloads leave the result of
				// whichever one finished last.
				listData.clear();
				listData.addAll(result);
				adapter.notifyDataSetChanged();
				if (locate) {
					// Starts at the last row. With a target time, it keeps the last index whose
					// time is not after the target: times 100, 200, 300 with chattime 250 give
					// index 1, and a target before every message leaves the last row.
					int position = listData.size() - 1;
					if (chattime != 0) {
						for (int i = 0; i < listData.size(); i++) {
							if (listData.get(i).getChattime() <= chattime) {
								position = i;
							}
						}
					}
					// Clamps the -1 of an empty list to 0.
					listView.setSelection(Math.max(position, 0));
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void sendText() {
		String text = inputView.getText().toString();
		// Whitespace-only input is ignored and left in the box.
		if (text.trim().length() == 0) {
			return;
		}
		IMManager.getInstance().sendMsg(chatid, text);
		inputView.setText("");
		// Resetting the target makes this reload scroll to the newest message instead of the
		// original target.
		chattime = 0;
		loadContents(true);
	}

	/** 文件消息：本地有文件时打开，否则下载 */
	private void onContentClick(ChatContentModel m) {
		if (m.getContenttype() == ChatContentModel.TYPE_TEXT) {
			// 消息中的会议链接由办公端加入会议
			Matcher link = Pattern.compile("zxmobileoa://\\S+").matcher(m.getContent());
			if (link.find()) {
				sendBroadcast(new Intent("com.zx.zhixin.im.sendmsg").putExtra("content", link.group()));
			}
			return;
		}
		// A null attachment path becomes an empty path, which is never a file, so such messages
		// fall through to the URL check.
		File file = new File(m.getAttachment() == null ? "" : m.getAttachment());
		if (file.isFile()) {
			OpenFiles.open(this, file);
			return;
		}
		if (m.getAttachmentUrl() == null || m.getAttachmentUrl().length() == 0) {
			displayToastShort(getString(R.string.file_not_exist));
			return;
		}
		displayToastShort(getString(R.string.im_downloading));
		// The listener is set before addDownload, so it is in place before this message is queued.
		ChatContentDownLoad downloader = new ChatContentDownLoad(this, app.getLoginInfo());
		downloader.startDownload();
		downloader.setDownloadListener(new ChatContentDownLoad.ContentDownloadListener() {
			@Override
			public void onComplete(ChatContentModel model) {
				// Marks the stored attachment downloaded by its URL, then notifies the bare
				// content URI; the observer matches that exact path and reloads without scrolling.
				ChatDAO.getInstance().updateAttachmentByUrl(model.getAttachmentUrl(), model.getAttachment(),
						ChatContentModel.ATTACHMENT_DOWNLOADED);
				getContentResolver().notifyChange(ChatContent.ChatContents.CONTENT_URI, null);
			}

			@Override
			public void onTransferred(int num, ChatContentModel model) {
			}

			@Override
			public void onError(final ChatContentModel model) {
				// Posted to the UI thread so that the toast shows from whichever thread reports
				// the error.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						displayToastShort(getString(R.string.im_download_fail));
					}
				});
			}
		});
		downloader.addDownload(m);
	}

	/** 右上角菜单 */
	@Override
	protected void call() {
		View view = View.inflate(this, R.layout.im_dialog_list, null);
		final Dialog dialog = new Dialog(this, R.style.white_dialog);
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.addContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT));
		((TextView) view.findViewById(R.id.dialog_title)).setText(topTitle.getText());
		// Group chats get four items and other chats three, so the click handler compares the
		// chosen label with each string instead of relying on positions.
		final ArrayAdapter<String> items = new ArrayAdapter<String>(this, R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);
		items.add(getString(R.string.chat_record));
		if (isGroup()) {
			items.add(getString(R.string.chat_update_name_lable));
		}
		items.add(getString(R.string.im_net_meeting));
		items.add(getString(R.string.im_chat_setting));
		ListView list = (ListView) view.findViewById(R.id.dialog_content_listview);
		list.setAdapter(items);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				dialog.dismiss();
				String item = items.getItem(position);
				if (getString(R.string.chat_record).equals(item)) {
					Intent record = new Intent(ChatActivity.this, ChatContentRecordActivity.class);
					record.putExtra("chatid", chatid);
					record.putExtra("subject", topTitle.getText().toString());
					record.putExtra("chattype", chattype);
					startActivity(record);
				} else if (getString(R.string.chat_update_name_lable).equals(item)) {
					Intent rename = new Intent(ChatActivity.this, ChatUpdataActivity.class);
					rename.putExtra("groupid", chatid);
					rename.putExtra("subject", topTitle.getText().toString());
					startActivityForResult(rename, REQUEST_RENAME);
				} else if (getString(R.string.im_net_meeting).equals(item)) {
					// 办公端与会话成员开网络会议
					sendBroadcast(new Intent("com.zx.zhixin.netmeeting.action").putExtra("chatid", chatid)
							.putIntegerArrayListExtra("userids", IMManager.getInstance().getChatMemberIds(chatid)));
				} else {
					// Any label not matched above is the chat settings item.
					startActivity(new Intent(ChatActivity.this, ChatSettingActivity.class).putExtra("chatid", chatid));
				}
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result other than RESULT_OK is dropped. That includes a cancelled preview, which
		// leaves pendingVideo set until the next capture replaces it.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_REPLY) {
			// 返回键也回 RESULT_OK，username 为空串表示没有选择
			String username = data == null ? null : data.getStringExtra("username");
			if (username != null && username.length() > 0) {
				// getSelectionStart is -1 when the box has no cursor, and then the name is
				// appended at the end.
				int at = inputView.getSelectionStart();
				inputView.getText().insert(at < 0 ? inputView.length() : at, username + " ");
			}
		} else if (requestCode == REQUEST_VIDEO) {
			// Nothing is previewed unless the returned path names an existing file.
			pendingVideo = data == null ? null : data.getStringExtra("videopath");
			if (pendingVideo != null && new File(pendingVideo).isFile()) {
				Intent preview = new Intent(this, ChatVideoSendDialog.class);
				preview.putExtra("video", pendingVideo);
				startActivityForResult(preview, REQUEST_VIDEO_SEND);
			}
		} else if (requestCode == REQUEST_VIDEO_SEND) {
			if (pendingVideo != null) {
				// Sent with the subject as it stands now, which a rename result may have changed.
				ChatContentUpload.sendFile(chatid, chattype, subject, pendingVideo);
				pendingVideo = null;
				chattime = 0;
				loadContents(true);
			}
		} else if (requestCode == REQUEST_RENAME) {
			String newSubject = data == null ? null : data.getStringExtra("subject");
			if (newSubject != null) {
				subject = newSubject;
				setTopTitle(newSubject);
			}
		}
	}

	/** 本会话收到新消息、会话被删除或消息状态变化时重新读取；界面在前台时把新消息标为已读 */
	private class ChatObserver extends ContentObserver {

		ChatObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			String path = uri == null ? null : uri.getEncodedPath();
			// mine is true when the URI's last path segment equals this chat id. A null URI leaves
			// path null and matches no branch.
			boolean mine = path != null && path.length() > 0 && chatid.equals(uri.getLastPathSegment());
			// New messages for this chat scroll to the bottom and, while the screen is resumed,
			// are marked read. Other changes to this chat, any path containing clear, and the bare
			// content URI reload without moving the list. Changes that concern only other chats
			// are ignored.
			if (path != null && path.startsWith("/new/") && mine) {
				if (resumed) {
					IMManager.getInstance().readChat(chatid);
				}
				loadContents(true);
			} else if (mine || (path != null && path.contains("clear"))
					|| ChatContent.ChatContents.CONTENT_URI.getPath().equals(path)) {
				loadContents(false);
			}
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
