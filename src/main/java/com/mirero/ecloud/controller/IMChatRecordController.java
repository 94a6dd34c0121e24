/*
 * Pages through recorded chats that match a search key, PAGE_SIZE at a time. The page cursor is
 * kept in synchronized state so that load and the page queries can be called from different
 * threads. resetCurrentPage starts over, for example for a new key.
 */
package com.mirero.ecloud.controller;

import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.ui.ChatRecordScreen;

import java.util.ArrayList;

/**
 * 聊天记录：按页加载有消息的会话（标题或内容含关键字），以及删除。
 */
public class IMChatRecordController {

	public static final int PAGE_SIZE = 20;

	private final ChatRecordScreen screen;
	private final int userid;
	private int currentPage;
	private int totalPage;

	public IMChatRecordController(ChatRecordScreen screen, int userid, String usercode) {
		this.screen = screen;
		this.userid = userid;
	}

	/** 加载下一页；已到最后一页时返回空列表 */
	public synchronized ArrayList<ChatModel> load(String searchText) {
		String key = searchText == null ? "" : searchText;
		int count = ChatDAO.getInstance().countRecordChats(userid, key);
		// This is a ceiling division, recounted on every load. With 45 matches, (45 + 19) / 20
		// gives 3 pages; with 0 matches it gives 0 pages, so load returns an empty list at once.
		totalPage = (count + PAGE_SIZE - 1) / PAGE_SIZE;
		if (currentPage >= totalPage) {
			return new ArrayList<ChatModel>();
		}
		// The offset is the number of rows already handed out, so the third call reads rows 40 to
		// 59. The cursor advances only after a page has actually been read.
		ArrayList<ChatModel> list = ChatDAO.getInstance().loadRecordChats(userid, key, currentPage * PAGE_SIZE, PAGE_SIZE);
		currentPage++;
		return list;
	}

	public synchronized void resetCurrentPage() {
		currentPage = 0;
	}

	/** 已加载的页数 */
	public synchronized int getCurrentPage() {
		return currentPage;
	}

	public synchronized int getTotalPage() {
		return totalPage;
	}

	public synchronized boolean isPageEnd() {
		return currentPage >= totalPage;
	}

	public void deleteChat(String chatid) {
		ChatDAO.getInstance().deleteChat(userid, chatid);
	}

	public void deleteAllChat() {
		ChatDAO.getInstance().deleteAllChat(userid);
	}
}
