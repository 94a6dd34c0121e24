/*
 * Adapts conversation search results to an ExpandableListView. Each group has a title string, and
 * each child is the list of ChatModel hits from one conversation, so childList is indexed by
 * group, then child, then hit. Rows reuse the conversation item layout. The group title, compared
 * with a string resource, decides whether a row shows a highlighted subject or a hit count or
 * highlighted message. The constructor registers the adapter as the list's child click listener,
 * and a click opens ChatActivity for the first hit of that child.
 */
package com.mirero.ecloud.im.search;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;
import com.mirero.ecloud.controller.ConversationController;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.activity.adapter.ConversationAdapter;
import com.mirero.ecloud.model.ChatModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话搜索结果：分组为“会话”（标题匹配）和“聊天记录”（消息内容匹配），每个子项是同一会话的一组结果。
 * 关键字在标题或消息中标色；点子项打开那个会话。
 */
public class SearchExpandableListViewAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {

	private final Context context;
	private final List<String> groupList;
	/**
	 * Three levels: group position, child position, then every hit in that conversation. Each
	 * innermost list must be non-empty, because element 0 is read both for display and on click.
	 */
	private final ArrayList<ArrayList<ArrayList<ChatModel>>> childList;
	private final ConversationController controller;
	private final String searchParam;
	private final LayoutInflater inflater;

	public SearchExpandableListViewAdapter(Context context, List<String> groupList,
			ArrayList<ArrayList<ArrayList<ChatModel>>> childList, ConversationController controller, String searchParam,
			ExpandableListView listView) {
		this.context = context;
		this.groupList = groupList;
		this.childList = childList;
		this.controller = controller;
		// Null becomes empty, so highlight can call length and toLowerCase without checking.
		this.searchParam = searchParam == null ? "" : searchParam;
		this.inflater = LayoutInflater.from(context);
		// Child clicks on the passed list go to onChildClick as soon as the adapter is built.
		listView.setOnChildClickListener(this);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	/**
	 * Ids are plain positions and hasStableIds returns false, so the list does not rely on them
	 * across data changes.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.im_search_group_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_search_group)).setText(groupList.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.im_conversation_item, parent, false);
		}
		ArrayList<ChatModel> items = childList.get(groupPosition).get(childPosition);
		ChatModel first = items.get(0);
		// A group whose title equals the record-title string is treated as the message-content
		// group, and every other group as a title match. Changing that string resource changes
		// this test.
		boolean contentGroup = context.getString(R.string.txt_setting_record_title_1).equals(groupList.get(groupPosition));
		TextView subject = (TextView) convertView.findViewById(R.id.tv_subject);
		TextView content = (TextView) convertView.findViewById(R.id.tv_content);
		((ImageView) convertView.findViewById(R.id.iv_avatar)).setImageResource(
				first.getChattype() == 0 ? R.drawable.default_boy : R.drawable.im_avatar_group);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(ConversationAdapter.formatTime(first.getChattime()));
		// Set on every bind, so a freshly inflated or recycled row never shows an unread badge
		// here.
		convertView.findViewById(R.id.tv_unread).setVisibility(View.GONE);
		if (contentGroup) {
			subject.setText(first.getSubject());
			// Several hits in one conversation show a count through the im_search_records format;
			// for example, 3 hits fill that string with 3. A single hit shows its own text with
			// the keyword colored.
			if (items.size() > 1) {
				content.setText(context.getString(R.string.im_search_records, items.size()));
			} else {
				content.setText(highlight(first.getContent()));
			}
		} else {
			// Title matches color the keyword in the subject and show the conversation's content
			// as ConversationAdapter.contentText renders it.
			subject.setText(highlight(first.getSubject()));
			content.setText(ConversationAdapter.contentText(context, first.getContenttype(), first.getContent()));
		}
		return convertView;
	}

	/** 文字中第一次出现的关键字标色（不分大小写） */
	private CharSequence highlight(String text) {
		if (text == null) {
			return "";
		}
		// The search runs on lowercased copies, and the span reuses that index on the original
		// text. For example, text "Hello World" and keyword "world" give start 6 and a span from 6
		// to 11. An empty keyword skips the search, so nothing is colored.
		int start = searchParam.length() == 0 ? -1 : text.toLowerCase().indexOf(searchParam.toLowerCase());
		if (start < 0) {
			return text;
		}
		SpannableString s = new SpannableString(text);
		s.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.search)), start,
				start + searchParam.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Only the first hit of the child is used; its subject, chat id, type and time go to
		// ChatActivity as extras.
		ChatModel chat = childList.get(groupPosition).get(childPosition).get(0);
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("subject", chat.getSubject());
		intent.putExtra("chatid", chat.getChatid());
		intent.putExtra("chattype", chat.getChattype());
		intent.putExtra("chattime", chat.getChattime());
		context.startActivity(intent);
		// Returning true marks the click as handled.
		return true;
	}
}
