/*
 * Renders ChatContentModel items as chat bubble rows. getView reuses or inflates im_chat_item,
 * aligns the user's own messages right and received ones left, and fills the time, sender name,
 * avatar, text and status line. A received message's avatar comes from the contact DAO's saved
 * icon. When none is saved, a broadcast asks for it at most once per sender for the adapter's
 * lifetime, tracked in avatarAsked. stateText builds the status line, and
 * ConversationAdapter.contentText labels image and file messages.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.utility.ImageUtils;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.FileHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 聊天消息的行：时间、发送人和头像（收到的消息）、内容（文件显示名称和大小），自己发的靠右并显示发送状态或“已读”。
 */
public class ChatContentAdapter extends BaseAdapter {

	private final Context context;
	private final List<ChatContentModel> listData;
	private final LayoutInflater inflater;
	/**
	 * Month-day and hour-minute; chattime is in seconds, hence the multiplication by 1000 when
	 * formatting.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
	/** 已请办公端取过头像的人 */
	private final Set<Integer> avatarAsked = new HashSet<Integer>();
	/** 办公端通讯录：由 IM 的 id 找到此人的头像 */
	private final ContactDao contacts;

	public ChatContentAdapter(Context context, List<ChatContentModel> listData) {
		this.context = context;
		this.listData = listData;
		this.inflater = LayoutInflater.from(context);
		this.contacts = new ContactDao(context);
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
		// Uses the message id, unlike the position ids of the other adapters here.
		return listData.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused without a holder, so every view lookup and field below is set again on
		// each call; visibility is set both ways because a recycled row may have shown a message
		// from the other direction.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.im_chat_item, parent, false);
		}
		ChatContentModel m = listData.get(position);
		boolean mine = m.getFromToFlag() == ChatContentModel.TO;
		((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
		((TextView) convertView.findViewById(R.id.tv_chat_time)).setText(format.format(new Date(m.getChattime() * 1000L)));

		TextView name = (TextView) convertView.findViewById(R.id.tv_chat_name);
		// Own messages skip the name lookup; a sender the organization store cannot name is shown
		// by numeric id.
		String sender = mine ? null : OrganizationDAO.getInstance().getUserName(m.getUserid());
		name.setText(sender == null ? String.valueOf(m.getUserid()) : sender);
		// A user id of 0 hides both the name and, below, the avatar.
		name.setVisibility(mine || m.getUserid() == 0 ? View.GONE : View.VISIBLE);
		// 收到的消息显示发送人头像，点头像打开此人在办公端的联系人页；IM 端不存头像，办公端取到后存在缓存里，还没有时请办公端取
		final int senderId = m.getUserid();
		ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_chat_avatar);
		avatar.setVisibility(mine || senderId == 0 ? View.GONE : View.VISIBLE);
		// The listener is replaced on every bind so a recycled row opens the current sender, not
		// the one it showed before.
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.sendBroadcast(new Intent("com.zx.zhixin.oauerinfo.action").putExtra("userid", senderId));
			}
		});
		// The contact lookup happens only for visible avatars, so own messages and id 0 never
		// touch the contact store.
		Contact person = avatar.getVisibility() == View.VISIBLE ? contacts.getZXContact(senderId) : null;
		Bitmap saved = person == null ? null : ImageUtils.savedIcon(person.avatar);
		if (saved != null) {
			avatar.setImageBitmap(ImageUtils.toRoundCorner(context, saved, 100));
		} else {
			avatar.setImageResource(R.drawable.default_boy);
			// Set.add returns false for a sender already asked, so the broadcast goes out once per
			// sender even if the icon never arrives; later binds show the default image until it
			// is saved.
			if (avatar.getVisibility() == View.VISIBLE && avatarAsked.add(senderId)) {
				context.sendBroadcast(new Intent("com.zx.zhixin.getavatar.action").putExtra("userId", senderId));
			}
		}

		TextView text = (TextView) convertView.findViewById(R.id.tv_chat_text);
		if (m.getContenttype() == ChatContentModel.TYPE_TEXT) {
			text.setText(m.getContent());
		} else {
			text.setText(ConversationAdapter.contentText(context, m.getContenttype(), m.getContent()) + " "
					+ m.getAttachmentName() + " (" + FileHelper.getFormatSize(m.getAttachmentSize()) + ")");
		}
		text.setBackgroundResource(mine ? R.drawable.im_chat_bubble_to : R.drawable.im_chat_bubble_from);

		TextView state = (TextView) convertView.findViewById(R.id.tv_chat_state);
		state.setText(stateText(m));
		// An empty status string hides the line entirely.
		state.setVisibility(state.getText().length() == 0 ? View.GONE : View.VISIBLE);
		return convertView;
	}

	/** 自己发的：发送中 / 失败 / 已读；收到的文件：已下载 */
	private String stateText(ChatContentModel m) {
		// For own messages the order is sending, then failed, then read, where read needs readflag
		// 1 and a positive readtime; a sent but unread message yields "".
		if (m.getFromToFlag() == ChatContentModel.TO) {
			if (m.getSendflag() == ChatContentModel.SEND_SENDING) {
				return context.getString(R.string.im_msg_sending);
			} else if (m.getSendflag() == ChatContentModel.SEND_FAIL) {
				return context.getString(R.string.im_msg_send_fail);
			} else if (m.getReadflag() == 1 && m.getReadtime() > 0) {
				return context.getString(R.string.im_msg_read);
			}
		} else if (m.getContenttype() != ChatContentModel.TYPE_TEXT
				&& m.getSendflag() == ChatContentModel.ATTACHMENT_DOWNLOADED) {
			// For received attachments the sendflag field carries the download state; received
			// text messages never get a status.
			return context.getString(R.string.im_msg_downloaded);
		}
		return "";
	}
}
