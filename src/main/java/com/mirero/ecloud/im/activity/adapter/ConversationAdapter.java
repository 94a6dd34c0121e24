/*
 * Binds ChatModel items to conversation rows, caching each row's views in a ViewHolder stored as
 * the row's tag. getView fills subject, last message via contentText, time via formatTime, unread
 * badge, avatar and pinned background. For one-to-one chats (type 0) it dims the avatar when
 * isOnline reports the peer offline. contentText and formatTime are static so other adapters can
 * call them, as ChatContentAdapter does for attachment labels.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.controller.ConversationController;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.OrganizationDAO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 会话列表的行：头像（单聊对方不在线时变淡）、标题、最后一条消息、时间、未读数；置顶的行底色不同。
 */
public class ConversationAdapter extends BaseAdapter {

	private final Context context;
	private final List<ChatModel> listData;
	private final ConversationController controller;
	private final LayoutInflater inflater;

	public ConversationAdapter(Context context, List<ChatModel> listData, ConversationController controller) {
		this.context = context;
		this.listData = listData;
		this.controller = controller;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is built once per inflated row, so recycled rows skip the findViewById calls.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.im_conversation_item, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.subject = (TextView) convertView.findViewById(R.id.tv_subject);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.unread = (TextView) convertView.findViewById(R.id.tv_unread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChatModel chat = listData.get(position);
		holder.subject.setText(chat.getSubject());
		holder.content.setText(contentText(context, chat.getContenttype(), chat.getContent()));
		holder.time.setText(formatTime(chat.getChattime()));
		int unread = chat.getUnReadCount();
		if (unread > 0) {
			// Counts above 99 show "99+", so 150 appears as 99+; zero or below hides the badge.
			holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
			holder.unread.setVisibility(View.VISIBLE);
		} else {
			holder.unread.setVisibility(View.GONE);
		}
		// Types 0 and 7 get the single-person image, every other type the group image.
		holder.avatar.setImageResource(chat.getChattype() == 0 || chat.getChattype() == 7 ? R.drawable.default_boy
				: R.drawable.im_avatar_group);
		// Only type 0 rows are dimmed; all other types stay fully opaque.
		holder.avatar.setAlpha(chat.getChattype() == 0 && !isOnline(chat.getChatid()) ? 0.4f : 1f);
		// Both branches set a colour so a recycled pinned row is repainted white.
		convertView.setBackgroundColor(chat.getIsTop() == 1 ? 0xFFF0F3F8 : 0xFFFFFFFF);
		return convertView;
	}

	/** 单聊对方在线：已连上服务器且状态为在线 */
	private boolean isOnline(String chatid) {
		// Without a server connection every peer counts as offline and the store is not queried.
		if (!ECloudApp.i().isConnect()) {
			return false;
		}
		try {
			// For one-to-one chats the chatid is parsed as the peer's user id; a non-numeric id
			// counts as offline.
			return OrganizationDAO.getInstance().getOnlineStatus(Integer.parseInt(chatid)) == 1;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** 消息在列表中的显示：图片、文件显示为类型标签 */
	public static String contentText(Context context, int contenttype, String content) {
		if (contenttype == ChatContentModel.TYPE_IMAGE) {
			return context.getString(R.string.im_msg_image);
		} else if (contenttype == ChatContentModel.TYPE_FILE) {
			return context.getString(R.string.im_msg_file);
		}
		// Other types show the text itself, with null shown as "".
		return content == null ? "" : content;
	}

	/** 今天的显示时:分，其余显示月-日；chattime 为秒 */
	public static String formatTime(int chattime) {
		// A zero or negative time shows nothing.
		if (chattime <= 0) {
			return "";
		}
		Date date = new Date(chattime * 1000L);
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		// Compares year and day of year in the device's time zone: a message at 00:01 today shows
		// "HH:mm", one at 23:59 yesterday shows "MM-dd".
		boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
		return new SimpleDateFormat(today ? "HH:mm" : "MM-dd").format(date);
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView subject;
		TextView content;
		TextView time;
		TextView unread;
	}
}
