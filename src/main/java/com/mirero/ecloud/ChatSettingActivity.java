/*
 * Lets the user pick a chat background image from any app that serves images, or go back to the
 * default, and opens the chat record screen. When started with a chatid extra, it can also ask by
 * broadcast for members to be added. A picked image is copied into a per-user file under
 * FileHelper.ecloud_root/background. saveBackground then stores its path in shared preferences, in
 * the static chatBackground and in the app config, in that order, and redraws the preview. Other
 * screens read the current background through getChatBackground or loadChatBackground.
 */
package com.mirero.ecloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mirero.ecloud.im.activity.ChatRecordActivity;
import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.utils.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 聊天设置：聊天背景（从相册选一张或恢复默认）和聊天记录入口；从聊天界面打开（extra chatid）时还可以添加成员。
 * 背景图复制到 IM 目录下，路径按用户保存在 "&lt;userid&gt;chat_bg"，当前值由 setChatBackground 记下供聊天界面使用。
 */
public class ChatSettingActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "ChatSettingActivity";

	/**
	 * Request code that onActivityResult matches to tell the image pick apart from other results.
	 */
	private static final int PICK_BACKGROUND = 1;

	/** 当前聊天背景图片的路径，空串为默认背景 */
	private static String chatBackground = "";

	private ImageView preview;
	/** 从聊天界面打开时为该会话，可以添加成员 */
	private String chatid;

	/**
	 * Null is stored as an empty string, so getChatBackground never returns null and readers can
	 * test length() directly.
	 */
	public static synchronized void setChatBackground(String fileName) {
		chatBackground = fileName == null ? "" : fileName;
	}

	public static synchronized String getChatBackground() {
		return chatBackground;
	}

	/** 当前背景图；默认背景或文件已不在时为 null */
	public static Drawable loadChatBackground(Context context) {
		String path = getChatBackground();
		// An empty path means the default background, and a path whose file has been deleted is
		// treated the same way, so callers fall back to the default instead of failing.
		if (path.length() == 0 || !new File(path).exists()) {
			return null;
		}
		// createFromPath can still return null if the file does not decode as an image.
		return Drawable.createFromPath(path);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat_setting);
		initHeader();
		setTopTitle(R.string.im_chat_setting);
		hiddenFunctionButton();
		preview = (ImageView) findViewById(R.id.iv_chat_bg_preview);
		findViewById(R.id.tv_chat_bg_pick).setOnClickListener(this);
		findViewById(R.id.tv_chat_bg_default).setOnClickListener(this);
		findViewById(R.id.tv_chat_record).setOnClickListener(this);
		chatid = getIntent().getStringExtra("chatid");
		// The add-member row is hidden when no chatid extra was passed, but its listener is set
		// either way.
		findViewById(R.id.tv_chat_add_member).setVisibility(chatid == null ? View.GONE : View.VISIBLE);
		findViewById(R.id.tv_chat_add_member).setOnClickListener(this);
		showPreview();
	}

	private void showPreview() {
		preview.setImageDrawable(loadChatBackground(this));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_chat_bg_pick) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			startActivityForResult(pick, PICK_BACKGROUND);
		} else if (v.getId() == R.id.tv_chat_bg_default) {
			// An empty path selects the default: it is saved like any other path, and
			// loadChatBackground then yields null, which clears the preview.
			saveBackground("");
		} else if (v.getId() == R.id.tv_chat_record) {
			startActivity(new Intent(this, ChatRecordActivity.class));
		} else if (v.getId() == R.id.tv_chat_add_member) {
			// 办公端选人加入这个会话，已有的成员不能再选
			sendBroadcast(new Intent("com.zx.zhixin.contactrecevier.action").putExtra("chatid", chatid)
					.putIntegerArrayListExtra("userids", IMManager.getInstance().getChatMemberIds(chatid)));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other request codes and results without a URI are ignored.
		if (requestCode == PICK_BACKGROUND && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String path = copyBackground(data.getData());
			if (path == null) {
				displayToastShort(getString(R.string.toast_save_failed));
			} else {
				saveBackground(path);
			}
		}
	}

	/** 把选中的图片复制为本用户的背景文件，失败时返回 null */
	private String copyBackground(Uri uri) {
		File dir = new File(FileHelper.ecloud_root, "background");
		dir.mkdirs();
		// Every pick overwrites the same per-user file, so each user has one custom background and
		// the saved path stays the same.
		File target = new File(dir, userid + "_chat_bg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			out = new FileOutputStream(target);
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read signals end of stream. Any exception along the way,
			// including while opening the stream, makes the method return null.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return target.getAbsolutePath();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception ignored) {
			}
		}
	}

	private void saveBackground(String path) {
		getSharedPreferences(getString(R.string.packagename), MODE_PRIVATE).edit()
				.putString(userid + "chat_bg", path).commit();
		setChatBackground(path);
		app.getConfigInfo().setBackground(path);
		showPreview();
		displayToastShort(getString(R.string.toast_set_finish));
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
