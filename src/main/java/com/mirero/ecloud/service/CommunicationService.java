/*
 * Keeps one socket connection to the chat server for the logged-in account. login starts a
 * Connection thread that connects, sends the login packet and then reads packets, passing each one
 * to handle, which updates the stores and informs registered screens. send queues outgoing packets
 * on a single writer thread and accepts them only after the server has accepted the login. When a
 * connection drops on its own, onConnectionLost schedules a retry on the main thread unless logout
 * cleared the user or the server refused the account. Connection state is mirrored into ECloudApp
 * flags and announced by broadcasts.
 */
package com.mirero.ecloud.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.communication.protocol.OutgoingMessage;
import com.mirero.ecloud.communication.protocol.PacketDecoder;
import com.mirero.ecloud.communication.protocol.outgoing.Out0021;
import com.mirero.ecloud.communication.protocol.outgoing.Out0076;
import com.mirero.ecloud.communication.protocol.outgoing.Out0186;
import com.mirero.ecloud.communication.protocol.outgoing.Out0190;
import com.mirero.ecloud.im.data.ChatContent;
import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.model.LoginInfo;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.store.PlatFormDao;
import com.mirero.ecloud.ui.ConversationScreen;
import com.mirero.ecloud.ui.UpdateChatScreen;
import com.mirero.ecloud.utils.DBLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 与 IM 服务器的长连接：登录、收包分发、发包、掉线重连和新消息通知。
 * 由 IMManager 用 ACTION_LOGIN 启动、直接调用 logout() 断开；收到的数据在读线程上处理。
 */
public class CommunicationService extends Service implements StatusThread.Sender {

	/** IM 服务器（stubs/hosts 中的名字）和端口 */
	public static final String HOST = "im.company.example";
	public static final int PORT = 8000;

	public static final String ACTION_LOGIN = "com.mirero.ecloud.communication.login";
	public static final String ACTION_CANCEL_NOTIFICATION = "com.mirero.ecloud.communication.cancel_notification";
	public static final String EXTRA_USER = "user";
	public static final String EXTRA_PASSWORD = "password";
	public static final String EXTRA_MAIN_CLASS = "main_class";

	/** 连接状态广播 */
	public static final String BROADCAST_CONNECT = "com.mirero.ecloud.im.connect";
	public static final String BROADCAST_ONLINE = "com.mirero.ecloud.im.online";
	public static final String BROADCAST_DISCONNECT = "com.mirero.ecloud.im.disconnect";
	public static final String BROADCAST_RECONNECT = "com.mirero.ecloud.im.reconnect";
	public static final String BROADCAST_UPGRADER = "com.mirero.ecloud.im.upgrader";
	/** 登录后数据就绪（extra databasecopyedBroadcast = 6），等待中的会话列表据此重新加载 */
	public static final String BROADCAST_DATA_READY = "com.mirero.ecloud.im.databasecopyed";
	/** 未读总数（extra unReadCount） */
	public static final String BROADCAST_UNREAD = "com.zx.zhixin.im.unread";

	public static final String CLIENT_VERSION = "1.0";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final long RECONNECT_DELAY = 5000;
	private static final int NOTIFY_ID = 1001;
	private static final String CHANNEL_ID = "im_message";

	/**
	 * Set in onCreate and cleared in onDestroy only if no newer instance has replaced it; the
	 * static helpers reach the live service through it.
	 */
	private static volatile CommunicationService instance;
	/**
	 * Copy-on-write, so the reader thread can walk the list while screens add or remove themselves
	 * from the main thread.
	 */
	private static final List<ConversationScreen> conversationScreens = new CopyOnWriteArrayList<ConversationScreen>();
	/**
	 * Guarded by its own monitor; it holds one waiting rename screen per group id, which is
	 * removed once an answer arrives.
	 */
	private static final Map<String, UpdateChatScreen> groupWaiters = new HashMap<String, UpdateChatScreen>();

	/**
	 * A single thread handles every write, so packets leave in the order send was called and never
	 * on the caller's thread.
	 */
	private final ExecutorService writer = Executors.newSingleThreadExecutor();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The current connection; it is replaced on login and cleared by closeConnection or
	 * onConnectionLost, always under this object's lock.
	 */
	private Connection connection;
	/**
	 * Null after logout; a pending reconnect compares the user it captured against this field and
	 * gives up when they differ.
	 */
	private String user;
	private String password;
	/**
	 * The activity class opened by tapping a message notification; without it, the notification
	 * opens nothing.
	 */
	private String mainClass;

	public static CommunicationService getInstance() {
		return instance;
	}

	public static void addConversationScreen(ConversationScreen screen) {
		conversationScreens.add(screen);
	}

	public static void removeConversationScreen(ConversationScreen screen) {
		conversationScreens.remove(screen);
	}

	/** 等待某群组的改名结果；screen 为 null 时取消等待 */
	public static void setGroupWaiter(String groupid, UpdateChatScreen screen) {
		synchronized (groupWaiters) {
			if (screen == null) {
				groupWaiters.remove(groupid);
			} else {
				groupWaiters.put(groupid, screen);
			}
		}
	}

	private static UpdateChatScreen takeGroupWaiter(String groupid) {
		synchronized (groupWaiters) {
			return groupWaiters.remove(groupid);
		}
	}

	/** 通过当前连接发送；未连接时返回 false */
	public static boolean sendMessage(OutgoingMessage message) {
		CommunicationService service = instance;
		return service != null && service.send(message);
	}

	/** 广播未读总数 */
	public static void sendUnreadBroadcast(Context context) {
		// With no one logged in (userid 0) the count is 0 and the database is not queried.
		int userid = ECloudApp.i().getLoginInfo().getUserid();
		Intent i = new Intent(BROADCAST_UNREAD);
		i.setPackage(context.getPackageName());
		i.putExtra("unReadCount", userid == 0 ? 0 : ChatDAO.getInstance().getUnreadCount(userid));
		context.sendBroadcast(i);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky service can be restarted with a null intent; in that case nothing happens here.
		String action = intent == null ? null : intent.getAction();
		if (ACTION_LOGIN.equals(action)) {
			mainClass = intent.getStringExtra(EXTRA_MAIN_CLASS);
			login(intent.getStringExtra(EXTRA_USER), intent.getStringExtra(EXTRA_PASSWORD));
		} else if (ACTION_CANCEL_NOTIFICATION.equals(action)) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Logging out first clears the user and any pending reconnect, so nothing starts a new
		// connection while the service is shutting down.
		logout();
		writer.shutdown();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/** 用这个账号登录；同一账号已在连接或已连上时什么也不做 */
	public synchronized void login(String user, String password) {
		// A second login for the same account while its connection is still open is ignored; a
		// different account, or a closed connection, starts over.
		if (connection != null && !connection.closed && user.equals(this.user)) {
			return;
		}
		closeConnection();
		this.user = user;
		this.password = password == null ? "" : password;
		// The refusal flags from the previous attempt are reset, so onConnectionLost judges
		// reconnecting only by this attempt's answers.
		ECloudApp app = ECloudApp.i();
		app.setRepeatLogin(false);
		app.setForbidden(false);
		app.setServerOverload(false);
		app.setNeedUpgrade(false);
		app.setConnecting(true);
		connection = new Connection(this.user, this.password);
		connection.start();
		broadcast(BROADCAST_CONNECT);
	}

	/** 断开且不再自动重连 */
	public synchronized void logout() {
		// Clearing user makes any reconnect that still runs give up at its user check, and
		// removing the handler's callbacks drops a reconnect that is already waiting.
		user = null;
		handler.removeCallbacksAndMessages(null);
		closeConnection();
	}

	/**
	 * Setting connection to null before the thread finishes means the thread's own
	 * onConnectionLost call sees a different connection and does nothing. As a result, no
	 * disconnect broadcast or reconnect follows a deliberate close.
	 */
	private synchronized void closeConnection() {
		if (connection != null) {
			connection.close();
			connection = null;
		}
		ECloudApp app = ECloudApp.i();
		app.SetStatusThread(null);
		app.setConnect(false);
		app.setConnecting(false);
	}

	@Override
	public boolean send(final OutgoingMessage message) {
		// The field is read only once. A connection counts as online only after the server accepts
		// its login, so packets sent before that are refused with false rather than queued.
		final Connection c = connection;
		if (c == null || !c.online) {
			return false;
		}
		writer.execute(new Runnable() {
			@Override
			public void run() {
				// Encoding also happens on the writer thread; if the connection has closed in the
				// meantime, write drops the bytes.
				c.write(message.encode());
			}
		});
		return true;
	}

	private void broadcast(String action) {
		Intent i = new Intent(action);
		i.setPackage(getPackageName());
		sendBroadcast(i);
	}

	/** 连接断开后的处理；自己关闭的连接不处理 */
	private synchronized void onConnectionLost(Connection c) {
		// Only the current connection counts here; one already replaced by login or closed by
		// closeConnection has been removed from the field.
		if (c != connection) {
			return;
		}
		connection = null;
		ECloudApp app = ECloudApp.i();
		app.SetStatusThread(null);
		app.setConnect(false);
		app.setConnecting(false);
		app.isLoginAndWait = false;
		broadcast(BROADCAST_DISCONNECT);
		DBLog.writeLoseMesage("CommunicationService 连接断开 user=" + user);
		// 被踢、被禁用或需要升级时不自动重连
		if (user != null && app.getUserLogintype() != 0 && !app.isRepeatLogin() && !app.isForbidden() && !app.isNeedUpgrade()) {
			// The account is captured now. After the 5000 ms delay, the retry runs only if the
			// same user is still set and nothing has connected in the meantime; it then logs in
			// again through login.
			final String u = user;
			final String p = password;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (u.equals(user) && !ECloudApp.i().isConnect()) {
						broadcast(BROADCAST_RECONNECT);
						login(u, p);
					}
				}
			}, RECONNECT_DELAY);
		}
	}

	// ---------------------------------------------------------------- 收包处理

	private void handle(Connection c, PacketDecoder.Packet p) {
		// Runs on the connection's reader thread, so every store write and screen callback below
		// happens there, except the status update, which is posted to handler.
		if (p instanceof PacketDecoder.LoginAnswer) {
			onLogin(c, (PacketDecoder.LoginAnswer) p);
		} else if (p instanceof PacketDecoder.Kicked) {
			// Setting repeat-login before closing makes the onConnectionLost call that follows
			// skip the automatic retry.
			ECloudApp.i().setRepeatLogin(true);
			c.close();
		} else if (p instanceof PacketDecoder.ChatMessage) {
			onChatMessage((PacketDecoder.ChatMessage) p);
		} else if (p instanceof PacketDecoder.SendAck) {
			PacketDecoder.SendAck a = (PacketDecoder.SendAck) p;
			// The sequence echoes the row id that saveSending returned for the outgoing message; a
			// code of zero means the server accepted it.
			if (a.code == 0) {
				// 会话以对方 id 为标题建起时，换成服务器给的名字（在标为发送成功之前）
				ChatDAO.getInstance().updateSubjectByContent(ECloudApp.i().getLoginInfo().getUserid(), a.sequence, a.recverName);
			}
			ChatDAO.getInstance().updateSendResult(a.sequence, a.code == 0, a.msgid, a.time);
			getContentResolver().notifyChange(ChatContent.ChatContents.CONTENT_URI, null);
		} else if (p instanceof PacketDecoder.ReadReceipt) {
			PacketDecoder.ReadReceipt r = (PacketDecoder.ReadReceipt) p;
			ChatDAO.getInstance().updateReceipt(ECloudApp.i().getLoginInfo().getUserid(), r.msgid, r.readtime);
			getContentResolver().notifyChange(ChatContent.ChatContents.CONTENT_URI, null);
		} else if (p instanceof PacketDecoder.StatusAnswer) {
			PacketDecoder.StatusAnswer s = (PacketDecoder.StatusAnswer) p;
			final Map<Integer, Integer> status = new HashMap<Integer, Integer>();
			// User ids and states are paired by index, and the length of the userids array sets
			// how many pairs there are.
			for (int i = 0; i < s.userids.length; i++) {
				status.put(s.userids[i], s.status[i]);
			}
			OrganizationDAO.getInstance().updateOnlineStatus(status);
			// 会话列表在主线程上读它的行（在这里读，列表同时被主线程改动时会抛异常、断开连接）
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (ConversationScreen screen : conversationScreens) {
						screen.notifyUserStatus(status);
					}
				}
			});
		} else if (p instanceof PacketDecoder.GroupEvent) {
			onGroupEvent((PacketDecoder.GroupEvent) p);
		} else if (p instanceof PacketDecoder.Notice) {
			onNotice((PacketDecoder.Notice) p);
		} else if (p instanceof PacketDecoder.PlatformInfo) {
			PacketDecoder.PlatformInfo info = (PacketDecoder.PlatformInfo) p;
			PlatFormDao.getInstance().save(info.id, info.pid, info.title, info.desc);
		} else if (p instanceof PacketDecoder.BroadcastMessage) {
			PacketDecoder.BroadcastMessage b = (PacketDecoder.BroadcastMessage) p;
			if (ChatDAO.getInstance().saveBroadcast(ECloudApp.i().getLoginInfo().getUserid(), b.sender, b.title, b.content, b.time)) {
				notifyMessage(b.title, b.content);
			}
		} else if (p instanceof PacketDecoder.SyncAnswer) {
			PacketDecoder.SyncAnswer s = (PacketDecoder.SyncAnswer) p;
			int userid = ECloudApp.i().getLoginInfo().getUserid();
			// Only conversations already stored here are marked; in each one, messages up to the
			// given timestamp become read, and one unread broadcast follows the whole batch.
			for (int i = 0; i < s.chatids.length; i++) {
				if (ChatDAO.getInstance().getChatModel(s.chatids[i], userid) != null) {
					ChatDAO.getInstance().markChatRead(userid, s.chatids[i], s.timestamps[i]);
				}
			}
			sendUnreadBroadcast(this);
		}
	}

	/**
	 * Handles the server's answer to the login packet sent by Connection.run. A non-zero code
	 * records the reason and closes the connection; zero fills LoginInfo, marks the connection
	 * online, starts status polling and announces that data is ready.
	 */
	private void onLogin(Connection c, PacketDecoder.LoginAnswer a) {
		ECloudApp app = ECloudApp.i();
		app.isLoginAndWait = false;
		// 登录结果处理完才清除 connecting，看到“未连接且不在连接”的一方看到的是最终状态
		if (a.code != 0) {
			// Each refusal flag is set from the code (2 forbidden, 3 upgrade, 4 overload), so
			// flags from an earlier attempt never linger; code 3 also broadcasts the upgrade
			// notice.
			DBLog.writeLoseMesage("CommunicationService 登录失败 code=" + a.code);
			app.setForbidden(a.code == 2);
			if (a.code == 1) {
				// 账号或密码错：不再自动重连
				app.clearUserLogintype();
			}
			app.setNeedUpgrade(a.code == 3);
			app.setServerOverload(a.code == 4);
			app.setConnecting(false);
			if (a.code == 3) {
				broadcast(BROADCAST_UPGRADER);
			}
			// Closing ends the read loop, whose finally block calls onConnectionLost; with the
			// forbidden or upgrade flag set, that call skips the retry.
			c.close();
			return;
		}
		LoginInfo info = app.getLoginInfo();
		info.setUserid(a.userid);
		info.setUsercode(a.usercode);
		info.setCompanyid(a.companyid);
		info.setMaxGroupMember(a.maxGroupMember);
		info.setPurviews(a.purviews);
		OrganizationDAO.getInstance().saveUser(a.userid, a.username, a.usercode);
		// online must be true before the sends below, because send refuses packets while it is
		// false.
		c.online = true;
		app.setConnect(true);
		app.setConnecting(false);
		app.setUserLogintype(1);
		// 6 is the same value the data-ready broadcast below carries in its extra.
		app.dbcopyStep = 6;
		send(new Out0190(a.companyid, a.userid));
		if (IMManager.getInstance().getMsgSys() == 1) {
			send(new Out0186(a.userid, ChatDAO.getInstance().loadChatSysModels(a.userid)));
		}
		// A fresh status thread is created for each login; it stays paused until a screen calls
		// SetPullStatus.
		StatusThread status = new StatusThread(this, a.companyid, a.userid);
		app.SetStatusThread(status);
		status.start();
		broadcast(BROADCAST_ONLINE);
		Intent ready = new Intent(BROADCAST_DATA_READY);
		ready.setPackage(getPackageName());
		ready.putExtra("databasecopyedBroadcast", 6);
		sendBroadcast(ready);
		sendUnreadBroadcast(this);
	}

	private void onChatMessage(PacketDecoder.ChatMessage m) {
		int me = ECloudApp.i().getLoginInfo().getUserid();
		// An empty group id means a one-to-one message, filed under the sender's id; otherwise the
		// message is filed under the group id, which is also used as the first subject.
		boolean group = m.groupid.length() > 0;
		String chatid = group ? m.groupid : String.valueOf(m.senderid);
		OrganizationDAO.getInstance().saveUser(m.senderid, m.senderName, null);
		ChatContentModel content = new ChatContentModel();
		content.setChatid(chatid);
		content.setUserid(m.senderid);
		content.setMsgId(m.msgid);
		content.setChattime(m.time);
		content.setContenttype(m.contenttype);
		content.setContent(m.text);
		content.setAttachmentName(m.fileName);
		content.setAttachmentSize(m.fileSize);
		content.setAttachmentUrl(m.fileUrl);
		String subject = group ? m.groupid : m.senderName;
		long id = ChatDAO.getInstance().saveReceived(me, group ? 1 : 0, subject, content);
		// 确认收到；重发的消息（已保存过）也确认，服务器才会把它从离线队列中去掉
		send(new Out0076(m.senderid, me, m.msgid));
		// -1 means saveReceived found this message id already stored, so no screen update,
		// notification or unread broadcast follows.
		if (id < 0) {
			return;
		}
		ChatModel chat = ChatDAO.getInstance().getChatModel(chatid, me);
		// The stored subject is preferred for the notification title, so a group keeps its saved
		// name instead of showing the raw group id.
		arrived(chatid, chat == null ? subject : chat.getSubject(), m.text, m.time, m.contenttype);
	}

	/** 收到的一条消息已保存：通知观察者和会话列表，提示用户，更新未读数 */
	private void arrived(String chatid, String title, String text, int time, int contenttype) {
		ChatDAO.getInstance().notifyChange("new/" + chatid);
		for (ConversationScreen screen : conversationScreens) {
			// Screens are called directly on the reader thread here, unlike the posted status
			// update.
			screen.onChatArrived(chatid, text, time, contenttype, 0);
		}
		notifyMessage(title, text);
		sendUnreadBroadcast(this);
	}

	/** 日程、服务号、邮件通知（1025）：存为该类会话的一条收到的消息；已保存过（登录时重发）的不再保存 */
	private void onNotice(PacketDecoder.Notice n) {
		int me = ECloudApp.i().getLoginInfo().getUserid();
		ChatContentModel content = new ChatContentModel();
		content.setChatid(n.chatid);
		content.setUserid(n.creatorid);
		content.setMsgId(n.msgid);
		content.setChattime(n.time);
		content.setContenttype(ChatContentModel.TYPE_TEXT);
		content.setContent(n.text);
		if (ChatDAO.getInstance().saveReceived(me, n.chattype, n.subject, content) < 0) {
			return;
		}
		// The kind and sender are written only for a newly saved notice, after saveReceived has
		// ensured that the conversation row exists.
		ChatDAO.getInstance().updateChatKind(me, n.chatid, n.grouptype, n.creatorid);
		arrived(n.chatid, n.subject, n.text, n.time, ChatContentModel.TYPE_TEXT);
	}

	private void onGroupEvent(PacketDecoder.GroupEvent e) {
		int me = ECloudApp.i().getLoginInfo().getUserid();
		ChatDAO dao = ChatDAO.getInstance();
		// Type 0 carries a failure for a pending rename, with e.title passed along as the error;
		// it makes no database change.
		if (e.type == 0) {
			UpdateChatScreen waiter = takeGroupWaiter(e.groupid);
			if (waiter != null) {
				waiter.onError(e.title);
			}
			return;
		}
		// Type 2 removes the group for this user: deleteChat keeps the group row but marks it
		// deleted, so a later group message brings it back with its name.
		if (e.type == 2) {
			dao.deleteChat(me, e.groupid);
			for (ConversationScreen screen : conversationScreens) {
				screen.onGroupQuit(e.groupid);
			}
			return;
		}
		ChatModel old = dao.getChatModel(e.groupid, me);
		List<ChatMemberModel> members = new ArrayList<ChatMemberModel>();
		// Names and ids are paired by index, and memberIds sets the count; each member is also
		// recorded as a known user.
		for (int i = 0; i < e.memberIds.length; i++) {
			ChatMemberModel m = new ChatMemberModel();
			m.setUserid(e.memberIds[i]);
			m.setUsername(e.memberNames[i]);
			members.add(m);
			OrganizationDAO.getInstance().saveUser(e.memberIds[i], e.memberNames[i], null);
		}
		// 成员先于会话写入：看到新会话的一方也能取到它的成员
		dao.saveChatMembers(e.groupid, members);
		dao.getOrCreateChat(me, e.groupid, 1, e.title);
		// Type 1 answers a rename: the waiting screen, if there is one, receives the result;
		// otherwise the new title is written here.
		if (e.type == 1) {
			UpdateChatScreen waiter = takeGroupWaiter(e.groupid);
			if (waiter != null) {
				// 改名的界面自己写库
				waiter.onUpdateFinish(e.title);
			} else {
				dao.updateChatSubject(e.title, 0, e.groupid, me);
			}
			// Read after getOrCreateChat above, so the row exists when its preview is passed to
			// the screens.
			ChatModel chat = dao.getChatModel(e.groupid, me);
			for (ConversationScreen screen : conversationScreens) {
				screen.onUpdateGroupTitle(e.groupid, e.title, chat.getContent(), 0, chat.getContenttype());
			}
		} else if (old == null) {
			// A group seen for the first time is announced as a new conversation with empty text,
			// content type 0 and the event time.
			for (ConversationScreen screen : conversationScreens) {
				screen.onChatArrived(e.groupid, "", e.time, 0, e.time);
			}
		} else if (!e.title.equals(old.getSubject())) {
			// 不在线时群组改了名：登录时的成员事件带来新名称
			dao.updateChatSubject(e.title, 0, e.groupid, me);
			for (ConversationScreen screen : conversationScreens) {
				screen.onUpdateGroupTitle(e.groupid, e.title, old.getContent(), 0, old.getContenttype());
			}
		}
	}

	/**
	 * Posts or replaces the single chat notification (id 1001), so only the latest message is
	 * shown.
	 */
	private void notifyMessage(String title, String text) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android O onward a channel must exist before anything is posted; creating the
			// same channel id again is allowed.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title).setContentText(text)
				.setAutoCancel(true);
		if (mainClass != null) {
			Intent open = new Intent();
			open.setClassName(this, mainClass);
			open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// FLAG_IMMUTABLE exists from API 23 onward, and newer Android versions require a
			// mutability flag on pending intents.
			int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
			builder.setContentIntent(PendingIntent.getActivity(this, 0, open, flags));
		}
		nm.notify(NOTIFY_ID, builder.build());
	}

	// ---------------------------------------------------------------- 连接

	/** 一次连接：连上后发登录包，然后循环读包直到断开 */
	private class Connection extends Thread {

		/**
		 * Serializes writes from the reader thread (the login packet) with those from the writer
		 * executor.
		 */
		private final Object writeLock = new Object();
		private final String loginUser;
		private final String loginPassword;
		/**
		 * Published under this object's lock, so close can shut down a socket that is still
		 * connecting.
		 */
		private Socket socket;
		private OutputStream out;
		/**
		 * True only after a successful login answer; close resets it together with closed.
		 */
		volatile boolean online;
		volatile boolean closed;

		Connection(String loginUser, String loginPassword) {
			super("im-connection");
			this.loginUser = loginUser;
			this.loginPassword = loginPassword;
			setDaemon(true);
		}

		@Override
		public void run() {
			try {
				Socket s = new Socket();
				// The socket is registered under the same lock that close uses. A close that came
				// first is seen here, and one that comes later finds the socket and shuts it,
				// which aborts connect or read.
				synchronized (this) {
					if (closed) {
						// Returning inside try still runs finally, which calls onConnectionLost;
						// that call does nothing for a connection already removed from the field.
						return;
					}
					socket = s;
				}
				s.connect(new InetSocketAddress(HOST, PORT), CONNECT_TIMEOUT);
				// out is set before the first write; until then, write silently drops data.
				out = s.getOutputStream();
				write(new Out0021(loginUser, loginPassword, CLIENT_VERSION).encode());
				InputStream in = s.getInputStream();
				while (!closed) {
					// Any IOException while reading ends the loop and, through finally, reports
					// the loss once.
					byte[] data = PacketDecoder.readPacket(in);
					PacketDecoder.Packet p;
					try {
						p = PacketDecoder.decode(data);
					} catch (ProtocolException e) {
						// 包的边界由长度字段确定，坏包跳过即可
						DBLog.writeLoseMesage("CommunicationService 丢弃数据包: " + e.getMessage());
						continue;
					}
					handle(this, p);
				}
			} catch (IOException e) {
				DBLog.writeLoseMesage("CommunicationService " + e);
			} finally {
				// close runs first, so closed and online are already false when onConnectionLost
				// decides whether to retry.
				close();
				onConnectionLost(this);
			}
		}

		void write(byte[] data) {
			synchronized (writeLock) {
				if (out == null || closed) {
					return;
				}
				try {
					out.write(data);
					out.flush();
				} catch (IOException e) {
					// A failed write closes the socket, which also stops the read loop and
					// triggers onConnectionLost on that thread.
					close();
				}
			}
		}

		void close() {
			Socket s;
			// closed is set under the lock that run uses to publish the socket, while the socket
			// itself is closed outside it.
			synchronized (this) {
				closed = true;
				online = false;
				s = socket;
			}
			if (s != null) {
				try {
					s.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
