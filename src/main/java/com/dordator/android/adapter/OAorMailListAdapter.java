/*
 * Renders a list of Message rows, reusing inflated views through a ViewHolder kept in each view's
 * tag. setList only swaps the reference, so callers need notifyDataSetChanged afterwards.
 */
package com.dordator.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordator.android.DBmodel.Message;
import com.dordator.android.R;

import java.util.List;

/**
 * 一个业务模块的消息列表（也用于消息搜索结果）：标题、发送时间、发送人和内容；未读标题为黑色，已读为灰色
 */
public class OAorMailListAdapter extends BaseAdapter {

	private List<Message> list;
	private Context context;

	public OAorMailListAdapter(List<Message> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public void setList(List<Message> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Message getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			// Inflated with a null parent, so the layout params on the row root in the XML are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message_list, null);
			vHolder.title = (TextView) convertView.findViewById(R.id.msg_list_title);
			vHolder.time = (TextView) convertView.findViewById(R.id.msg_list_time);
			vHolder.content = (TextView) convertView.findViewById(R.id.msg_list_content);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		Message msg = list.get(position);
		vHolder.title.setText(msg.title);
		vHolder.time.setText(msg.getMsg_Date() + " " + msg.getMsg_Time());
		// When allName is null, only the content is shown; otherwise sender and content are joined
		// by a full-width colon.
		vHolder.content.setText(msg.allName == null ? msg.content : msg.allName + "：" + msg.content);
		// is_read 0 selects black; any other value gets the hint color.
		vHolder.title.setTextColor(context.getResources().getColor(msg.is_read == 0 ? R.color.black : R.color.texthint));
		return convertView;
	}

	class ViewHolder {
		TextView title, time, content;
	}
}
