package com.mirero.ecloud.ui;

import com.mirero.ecloud.model.ChatModel;

import java.util.List;
import java.util.Map;

/**
 * 会话列表界面。除 notifyDataSetChanged/notifySearchDataSetChanged 外的回调都可能来自通信线程。
 */
public interface ConversationScreen extends Screen {

	/** 会话列表加载完成 */
	void notifyDataSetChanged(List<ChatModel> result);

	/** 搜索完成：标题匹配的会话和内容匹配的消息 */
	void notifySearchDataSetChanged(List<ChatModel> userResult, List<ChatModel> contentResult);

	/** 收到新消息；groupTimespan 不为 0 时是群组的创建时间 */
	void onChatArrived(String chatid, String content, int chattime, int contenttype, int groupTimespan);

	/** 群组改名；chattime 为 0 时只改标题 */
	void onUpdateGroupTitle(String groupid, String title, String content, int chattime, int contenttype);

	/** 退出（被移出）群组 */
	void onGroupQuit(String groupid);

	/** 会话对方的在线状态变化：userid → 状态 */
	void notifyUserStatus(@SuppressWarnings("rawtypes") Map changeUsers);

	/** 全部标为已读 */
	void markAllRead();

	/** 重新加载列表 */
	void refresh();
}
