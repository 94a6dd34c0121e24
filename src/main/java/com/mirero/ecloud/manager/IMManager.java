/*
 * Singleton that lets the host app drive the IM part. It logs in and out through
 * CommunicationService intents, builds and sends text, read-receipt and group protocol messages,
 * opens chat screens by class name, and reads or changes a few settings. The last login name and
 * the sync switch are kept in a private SharedPreferences file, so relogin works after a restart.
 * Most calls read the current IM user id from ECloudApp's login info, where 0 is treated as not
 * logged in. initIMManager stores the context and the notification target class; until it runs,
 * the application instance serves as context.
 */
package com.mirero.ecloud.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.dbDao.ContactDao;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.communication.protocol.outgoing.Out0073;
import com.mirero.ecloud.communication.protocol.outgoing.Out0097;
import com.mirero.ecloud.communication.protocol.outgoing.Out0098;
import com.mirero.ecloud.communication.protocol.outgoing.Out0111;
import com.mirero.ecloud.communication.protocol.outgoing.Out0186;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 办公端使用 IM 的入口：用办公账号登录/退出 IM、发消息、打开聊天和文件助手、未读数和设置。
 */
public class IMManager {

	private static final String PREFS = "ecloud_im_manager";
	private static final String KEY_USER = "user";
	private static final String KEY_MSG_SYS = "msg_sys";

	private static final String CHAT_ACTIVITY = "com.mirero.ecloud.im.activity.ChatActivity";
	private static final String FILE_HELPER_ACTIVITY = "com.mirero.ecloud.im.activity.FileHelperActivity";

	private static IMManager instance;

	/**
	 * Application context set by initIMManager; null until then.
	 */
	private Context context;
	private String mainClass;

	/**
	 * Created lazily while holding the class lock.
	 */
	public static synchronized IMManager getInstance() {
		if (instance == null) {
			instance = new IMManager();
		}
		return instance;
	}

	private Context context() {
		return context != null ? context : ECloudApp.i();
	}

	private SharedPreferences prefs() {
		return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * 用办公账号登录 IM。已用同一账号登录或正在登录时什么也不做。
	 * mainClass 是点通知时打开的界面。
	 */
	public void initIMManager(Activity activity, String userName, String password, Class<?> mainClass) {
		context = activity.getApplicationContext();
		this.mainClass = mainClass.getName();
		ECloudApp app = ECloudApp.i();
		String current = prefs().getString(KEY_USER, null);
		// The same account is already connected or connecting, so nothing is done.
		if (userName.equals(current) && (app.isConnect() || app.isConnecting())) {
			return;
		}
		// Switching accounts resets the stored user id to 0, which the methods here treat as not
		// logged in, until the new login sets it.
		if (!userName.equals(current)) {
			app.getLoginInfo().setUserid(0);
		}
		prefs().edit().putString(KEY_USER, userName).apply();
		app.getLoginInfo().setUsercode(userName);
		app.setUserLogintype(1);
		app.isLoginAndWait = true;
		startLogin(userName, password);
	}

	private void startLogin(String userName, String password) {
		Intent i = new Intent(context(), CommunicationService.class);
		i.setAction(CommunicationService.ACTION_LOGIN);
		i.putExtra(CommunicationService.EXTRA_USER, userName);
		i.putExtra(CommunicationService.EXTRA_PASSWORD, password);
		i.putExtra(CommunicationService.EXTRA_MAIN_CLASS, mainClass);
		context().startService(i);
	}

	/** 用上次登录的账号重新登录（重连按钮、网络恢复） */
	public boolean relogin() {
		String userName = prefs().getString(KEY_USER, null);
		if (userName == null) {
			return false;
		}
		ECloudApp.i().setUserLogintype(1);
		startLogin(userName, "");
		return true;
	}

	/** 退出 IM；exit 为 true 时同时停掉通信服务并忘掉账号，不再自动登录 */
	public void imLogout(String userName, boolean exit) {
		ECloudApp app = ECloudApp.i();
		app.clearUserLogintype();
		app.isLoginAndWait = false;
		// Only a full exit forgets the saved user name, after which relogin returns false.
		if (exit) {
			prefs().edit().remove(KEY_USER).apply();
		}
		CommunicationService service = CommunicationService.getInstance();
		// The service may not be running; then only the local flags are cleared.
		if (service != null) {
			service.logout();
			if (exit) {
				service.stopSelf();
			}
		}
	}

	/**
	 * 给单聊对方（用户 id）或群组（id 以 g 开头，0098）发一条文本：先存为发送中，发出后由服务器的应答改为成功；
	 * 没有连接时直接标为失败。返回消息的行号。
	 */
	public long sendMsg(String chatId, String text) {
		int me = ECloudApp.i().getLoginInfo().getUserid();
		// Group chat ids begin with g. Any other id must be a numeric user id, or parseInt throws
		// NumberFormatException.
		boolean group = chatId.startsWith("g");
		ChatContentModel content = new ChatContentModel();
		content.setChatid(chatId);
		content.setUserid(me);
		content.setContent(text);
		content.setContenttype(ChatContentModel.TYPE_TEXT);
		// Seconds since the epoch, stored as an int.
		content.setChattime((int) (System.currentTimeMillis() / 1000));
		// A single chat uses the other user's name from the organization table as its subject, or
		// the id itself if no name is found.
		String name = group ? null : OrganizationDAO.getInstance().getUserName(Integer.parseInt(chatId));
		// The row is saved before sending, so its id can serve as the protocol sequence number,
		// cast to int.
		long id = ChatDAO.getInstance().saveSending(me, group ? 1 : 0, name == null ? chatId : name, content);
		String usercode = ECloudApp.i().getLoginInfo().getUsercode();
		String type = String.valueOf(ChatContentModel.TYPE_TEXT);
		boolean sent = CommunicationService.sendMessage(group ? new Out0098((int) id, usercode, chatId, text, type)
				: new Out0097((int) id, usercode, Integer.parseInt(chatId), text, type));
		// Failure is known at once only when sendMessage returns false; success is set later by
		// the server's reply.
		if (!sent) {
			ChatDAO.getInstance().updateSendResult(id, false, 0, 0);
		}
		return id;
	}

	/** 把会话中收到的未读消息标为已读，并逐条告诉服务器（0073），服务器转告发送方 */
	public void readChat(String chatid) {
		int me = ECloudApp.i().getLoginInfo().getUserid();
		int now = (int) (System.currentTimeMillis() / 1000);
		// Sends one 0073 per unread message received in this chat, with the sender, this user, the
		// message id and one shared timestamp. The messages are then marked read locally and the
		// new unread count is broadcast.
		for (ChatContentModel m : ChatDAO.getInstance().loadUnreadContents(me, chatid)) {
			CommunicationService.sendMessage(new Out0073(m.getUserid(), me, m.getMsgId(), now, m.getContenttype()));
		}
		ChatDAO.getInstance().markChatRead(me, chatid, 0);
		CommunicationService.sendUnreadBroadcast(context());
	}

	/** 打开与 ids[0] 的单聊 */
	public void launchChat(String[] ids) {
		if (ids == null || ids.length == 0) {
			return;
		}
		String chatid = ids[0];
		ChatModel chat = ChatDAO.getInstance().getChatModel(chatid, ECloudApp.i().getLoginInfo().getUserid());
		// The subject is looked up in this order: existing chat row, organization name, contact
		// book name, and finally the id itself.
		String subject = chat != null ? chat.getSubject() : OrganizationDAO.getInstance().getUserName(Integer.parseInt(chatid));
		if (subject == null) {
			// IM 这边还没见过此人：名字取自通讯录
			Contact person = new ContactDao(context()).getZXContact(Integer.parseInt(chatid));
			subject = person == null ? null : person.all_name;
		}
		Intent i = new Intent();
		i.setClassName(context(), CHAT_ACTIVITY);
		// NEW_TASK is needed because the context may be the application context rather than an
		// activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("chatid", chatid);
		i.putExtra("subject", subject == null ? chatid : subject);
		i.putExtra("chattype", 0);
		context().startActivity(i);
	}

	/**
	 * 选了几个人（ids 为 IM 用户 id，names 为姓名）：chatid 为群组时把他们拉进这个群组；否则与他们（和单聊 chatid
	 * 的对方）建一个新群组（0111）并打开群聊。服务器以 1113 告诉所有成员。
	 */
	public void launchGroup(String chatid, String[] ids, String[] names) {
		int me = ECloudApp.i().getLoginInfo().getUserid();
		// A chatid starting with g means adding members to that group; a single-chat id or null
		// means creating a new group.
		boolean join = chatid != null && chatid.startsWith("g");
		List<Integer> members = new ArrayList<Integer>();
		List<String> title = new ArrayList<String>();
		// The title begins with this user's name, then the single-chat partner, then each picked
		// name in order, joined with the ideographic comma.
		title.add(OrganizationDAO.getInstance().getUserName(me));
		if (chatid != null && !join) {
			members.add(Integer.parseInt(chatid));
			title.add(OrganizationDAO.getInstance().getUserName(Integer.parseInt(chatid)));
		}
		// ids and names are read at the same index, so names must be at least as long as ids.
		for (int k = 0; k < ids.length; k++) {
			members.add(Integer.parseInt(ids[k]));
			title.add(names[k]);
		}
		// A new group id is g, then this user's id, then the current milliseconds in base 36; for
		// example, user 12 at 1000 ms gives g12rs.
		String groupid = join ? chatid : "g" + me + Long.toString(System.currentTimeMillis(), 36);
		String subject = TextUtils.join("、", title);
		// A join sends an empty subject, while a new group sends the joined names.
		CommunicationService.sendMessage(new Out0111(me, groupid, join ? "" : subject, members));
		// A join stops here; no local row is made and no screen is opened.
		if (join) {
			return;
		}
		ChatDAO.getInstance().getOrCreateChat(me, groupid, 1, subject);
		Intent i = new Intent();
		i.setClassName(context(), CHAT_ACTIVITY);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("chatid", groupid);
		i.putExtra("subject", subject);
		i.putExtra("chattype", 1);
		context().startActivity(i);
	}

	/** 会话的成员 id：群组为其成员，单聊为对方和自己 */
	public ArrayList<Integer> getChatMemberIds(String chatid) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (ChatMemberModel m : ChatDAO.getInstance().loadChatMember(chatid)) {
			ids.add(m.getUserid());
		}
		// Single chats also get the partner id and this user's id appended after any stored
		// members, so duplicates appear if those are stored as well.
		if (!chatid.startsWith("g")) {
			ids.add(Integer.parseInt(chatid));
			ids.add(ECloudApp.i().getLoginInfo().getUserid());
		}
		return ids;
	}

	public void launchFileHelper() {
		Intent i = new Intent();
		i.setClassName(context(), FILE_HELPER_ACTIVITY);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context().startActivity(i);
	}

	/** 当前 IM 用户的未读消息总数；未登录时为 0 */
	public int getUnReadCount(Context context) {
		int userid = ECloudApp.i().getLoginInfo().getUserid();
		// 0 means no IM user is logged in, so the database is not queried.
		return userid == 0 ? 0 : ChatDAO.getInstance().getUnreadCount(userid);
	}

	/** 允许的群组人数上限（登录应答给出） */
	public int getMaxGroupPurview() {
		return ECloudApp.i().getLoginInfo().getMaxGroupMember();
	}

	/** IM 语言：1 中文，2 英文 */
	public void setLanguage(int language) {
		ECloudApp.i().SetCurrentLang(language);
	}

	/** 多端会话同步开关：1 开，0 关 */
	public int getMsgSys() {
		// A missing value counts as on; any stored value other than "1" counts as off.
		return "1".equals(prefs().getString(KEY_MSG_SYS, "1")) ? 1 : 0;
	}

	/** 打开同步时马上同步一次 */
	public void setMsgSys(String value) {
		prefs().edit().putString(KEY_MSG_SYS, value).apply();
		int userid = ECloudApp.i().getLoginInfo().getUserid();
		// Turning sync on while logged in sends 0186 with this user's sync models right away.
		if ("1".equals(value) && userid != 0) {
			CommunicationService.sendMessage(new Out0186(userid, ChatDAO.getInstance().loadChatSysModels(userid)));
		}
	}

	/** 清除当前用户的聊天记录和/或收到的文件 */
	public void CleanIMBuffer(boolean chats, boolean files) {
		int userid = ECloudApp.i().getLoginInfo().getUserid();
		// Clearing chats needs a user id, but files under ecloud_root are deleted whether or not
		// anyone is logged in.
		if (chats && userid != 0) {
			ChatDAO.getInstance().deleteAllChat(userid);
			CommunicationService.sendUnreadBroadcast(context());
		}
		if (files) {
			FileHelper.deleteFiles(new File(FileHelper.ecloud_root));
		}
	}
}
