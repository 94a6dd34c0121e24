/*
 * Backs the conversation list screen: it reads and changes chats through the shared ChatDAO and
 * OrganizationDAO, marks chats read through IMManager, and sends status requests through
 * CommunicationService. initialize registers the screen for pushed callbacks, and destroy
 * unregisters it and stops the loader, so the other calls belong between the two. List loads and
 * searches run one at a time on a background thread, and the remaining methods run on the caller's
 * thread.
 */
package com.mirero.ecloud.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.protocol.outgoing.Out0182;
import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.ui.ConversationScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 会话列表的业务：加载和搜索会话、未读数、已读、删除、置顶、常用联系人/群组和状态拉取。
 * 列表在后台线程加载，结果通过 ConversationScreen 交给界面。
 */
public class ConversationController {

	private final Context context;
	private final ConversationScreen screen;
	/**
	 * There is one worker thread, so loads run in the order they were requested and an older
	 * result is never delivered after a newer one.
	 */
	private final ExecutorService loader = Executors.newSingleThreadExecutor();
	/**
	 * Zero until initialize runs; user() then falls back to the logged-in account.
	 */
	private int userid;

	public ConversationController(Context context, ConversationScreen screen) {
		this.context = context;
		this.screen = screen;
	}

	/** 设定当前用户并开始接收新消息、群组和状态的回调 */
	public void initialize(int userid, String usercode) {
		this.userid = userid;
		// The screen is removed first so that a second initialize does not add it again on top of
		// the earlier registration.
		CommunicationService.removeConversationScreen(screen);
		CommunicationService.addConversationScreen(screen);
	}

	public void destroy() {
		CommunicationService.removeConversationScreen(screen);
		loader.shutdown();
	}

	private int user() {
		return userid != 0 ? userid : ECloudApp.i().getLoginInfo().getUserid();
	}

	/** 关键字为空时加载会话列表，否则搜索会话标题和消息内容 */
	public void loadData(final String searchParam) {
		// After destroy the executor would reject the task with RejectedExecutionException, so
		// late requests are dropped here instead.
		if (loader.isShutdown()) {
			return;
		}
		loader.execute(new Runnable() {
			@Override
			public void run() {
				ChatDAO dao = ChatDAO.getInstance();
				// Both screen callbacks run on the loader thread, not the UI thread. A search
				// hands over matching chats and matching message contents as two separate lists.
				if (searchParam == null || searchParam.length() == 0) {
					screen.notifyDataSetChanged(dao.loadChats(user()));
				} else {
					screen.notifySearchDataSetChanged(dao.searchChats(user(), searchParam), dao.searchContents(user(), searchParam));
				}
			}
		});
	}

	public int getUnreadMessageCount(String userid) {
		// The user id arrives as text, so a non-numeric string makes parseInt throw
		// NumberFormatException.
		return ChatDAO.getInstance().getUnreadCount(Integer.parseInt(userid));
	}

	public int getChatNewMessageCount(String chatid) {
		return ChatDAO.getInstance().getChatNewMessageCount(user(), chatid);
	}

	public int getWXGroupNewsCount() {
		return ChatDAO.getInstance().getPlatformNewsCount(user());
	}

	public ChatModel getChat(String chatid) {
		return ChatDAO.getInstance().getChatModel(chatid, user());
	}

	/** 所有有未读的会话标为已读 */
	public void markAllRead() {
		// Reads the chats synchronously on the calling thread before the screen is told to update.
		List<ChatModel> chats = ChatDAO.getInstance().loadChats(user());
		updateMessageRead(chats);
		screen.markAllRead();
	}

	/** 列表中有未读的会话标为已读（并告诉服务器） */
	public void updateMessageRead(List<ChatModel> chats) {
		// The loop walks a copy, so the caller's list can change during it. A chat counts as
		// unread if either its cached count or the stored count is positive; for example, a cached
		// 0 with 2 stored new messages is still marked read.
		for (ChatModel chat : new ArrayList<ChatModel>(chats)) {
			if (chat.getUnReadCount() > 0 || ChatDAO.getInstance().getChatNewMessageCount(user(), chat.getChatid()) > 0) {
				IMManager.getInstance().readChat(chat.getChatid());
				chat.setUnReadCount(0);
			}
		}
	}

	public void removeChat(ChatModel chat) {
		ChatDAO.getInstance().deleteChat(user(), chat.getChatid());
		CommunicationService.sendUnreadBroadcast(context);
	}

	public void addContact(String contactid) {
		OrganizationDAO.getInstance().addCommonContact(user(), Integer.parseInt(contactid));
	}

	public void addGroup(String groupid, String subject) {
		OrganizationDAO.getInstance().addCommonGroup(user(), groupid, subject);
	}

	public boolean migrateYHWY(String chatid) {
		return ChatDAO.getInstance().migrateYHWY(user(), chatid);
	}

	public void updateYhbyStatus(String chatid) {
		ChatDAO.getInstance().updateYhbyStatus(user(), chatid);
	}

	/** 拉取会话对方的在线状态；应答到达时回调 notifyUserStatus */
	public void pullStatus(int pullType, int[] idList) {
		// The company id comes from the login info and the user id from user(), so this also works
		// before initialize.
		CommunicationService.sendMessage(new Out0182(ECloudApp.i().getLoginInfo().getCompanyid(), user(), pullType, idList));
	}

	/** 长按会话的菜单：置顶/取消置顶、标为已读、删除 */
	public void showContextDialog(final ChatModel chat) {
		// The first label depends on the pin state, but the indexes are fixed: 0 toggles pinning,
		// 1 marks the chat read, and any other index deletes it.
		final boolean top = chat.getIsTop() == 1;
		String[] items = {
				context.getString(top ? R.string.im_chat_untop : R.string.im_chat_top),
				context.getString(R.string.im_chat_mark_read),
				context.getString(R.string.chat_options_lable_delete)};
		new AlertDialog.Builder(context).setTitle(chat.getSubject()).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					ChatDAO.getInstance().setTop(user(), chat.getChatid(), top ? 0 : 1);
				} else if (which == 1) {
					IMManager.getInstance().readChat(chat.getChatid());
				} else {
					removeChat(chat);
				}
				// The refresh follows every choice, including delete, which has already sent the
				// unread broadcast through removeChat.
				screen.refresh();
			}
		}).show();
	}
}
