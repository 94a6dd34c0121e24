package com.dordator.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.android.R;
import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.fragment.FragmentMessageList;
import com.dordator.android.model.MessageReminder;
import com.dordator.android.utility.ImageUtils;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.SlidingViewItem;

import java.util.List;

/**
 * 消息中心列表：先置顶区（待办待阅、置顶模块、周年庆），再其他模块。
 * 每行可左滑露出“置顶/取消置顶”和“删除”；position 为两区合并后的下标（不含下拉头部）。
 */
public class SlideAdapter extends BaseAdapter {

	/** 周年庆行的 todoType */
	private static final int TODO_TYPE_ANNIVERSARY = 9;

	/**
	 * Receives the row view, its combined position and the item whose delete entry was tapped.
	 */
	public interface OnDeleteListener {
		void onDelete(View view, int position, MessageReminder item);
	}

	public interface OnSetTopListener {
		void onTop(View view, int position, MessageReminder item);

		void onUnTop(View view, int position, MessageReminder item);
	}

	private Context context;
	private List<MessageReminder> topItems;
	private List<MessageReminder> items;
	private OnDeleteListener onDeleteListener;
	private OnSetTopListener onSetTopListener;
	/**
	 * Given to every bound row, recycled or new.
	 */
	private SlidingViewItem.OnSlideListener onSlideListener;

	public SlideAdapter(Context context, List<MessageReminder> topItems, List<MessageReminder> items) {
		this.context = context;
		this.topItems = topItems;
		this.items = items;
	}

	/**
	 * Both references are replaced before the refresh, so getCount and getItem agree on the new
	 * data.
	 */
	public void notifyDataChange(List<MessageReminder> topItems, List<MessageReminder> items) {
		this.topItems = topItems;
		this.items = items;
		notifyDataSetChanged();
	}

	public void setOnItemDeleteListener(OnDeleteListener listener) {
		onDeleteListener = listener;
	}

	public void setOnItemSetTopListener(OnSetTopListener listener) {
		onSetTopListener = listener;
	}

	public void setOnSlideListener(SlidingViewItem.OnSlideListener listener) {
		onSlideListener = listener;
	}

	@Override
	public int getCount() {
		return topItems.size() + items.size();
	}

	@Override
	public MessageReminder getItem(int position) {
		// With 2 top items and 5 items, position 3 falls past the top area and maps to
		// items.get(1).
		return position < topItems.size() ? topItems.get(position) : items.get(position - topItems.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// This adapter creates only SlidingViewItem rows and has one view type, so the cast holds
		// for any convertView it gets back.
		SlidingViewItem slideView = (SlidingViewItem) convertView;
		if (slideView == null) {
			holder = new ViewHolder();
			slideView = new SlidingViewItem(context);
			View content = LayoutInflater.from(context).inflate(R.layout.item_message_reminder, null);
			View menu = LayoutInflater.from(context).inflate(R.layout.item_message_menu, null);
			slideView.setContentView(content);
			slideView.setMenuView(menu);
			holder.row = content.findViewById(R.id.msg_row);
			holder.banner = (ImageView) content.findViewById(R.id.msg_banner);
			holder.icon = (ImageView) content.findViewById(R.id.msg_icon);
			holder.count = (TextView) content.findViewById(R.id.msg_count);
			holder.module = (TextView) content.findViewById(R.id.msg_module);
			holder.time = (TextView) content.findViewById(R.id.msg_time);
			holder.title = (TextView) content.findViewById(R.id.msg_title);
			holder.top = (TextView) menu.findViewById(R.id.msg_menu_top);
			holder.delete = (TextView) menu.findViewById(R.id.msg_menu_delete);
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
			// A recycled row may have been left swiped open; shrinking it keeps the menu from
			// showing on the newly bound item.
			slideView.shrink();
		}
		slideView.setOnSlideListener(onSlideListener);
		final MessageReminder item = getItem(position);
		final SlidingViewItem view = slideView;
		// 待办待阅、周年庆行没有菜单：菜单项都隐藏后菜单宽度为0，左滑不会露出
		int menuVisibility = item.todoType == 0 ? View.VISIBLE : View.GONE;
		holder.top.setVisibility(menuVisibility);
		holder.delete.setVisibility(menuVisibility);

		if (item.todoType == TODO_TYPE_ANNIVERSARY) {
			// 周年庆横幅：图片由 FragmentMessageList 下载到广告缓存目录，点击打开活动页
			holder.row.setVisibility(View.GONE);
			holder.banner.setVisibility(View.VISIBLE);
			// The file name is the MD5 of moduleIcon under the ad cache directory; if no readable
			// file is there, decodeFile returns null and the banner shows no image.
			holder.banner.setImageBitmap(BitmapFactory.decodeFile(
					"/sdcard/huaxiaOaCache/ad/" + Utils.encryptByMD5(item.moduleIcon)));
			holder.banner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(context, HtmlViewActivity.class);
					it.putExtra("gotoURL", item.gotoURL);
					context.startActivity(it);
				}
			});
			// Returns early, so banner rows get no top or delete listeners; their menu items are
			// hidden anyway.
			return slideView;
		}
		holder.row.setVisibility(View.VISIBLE);
		holder.banner.setVisibility(View.GONE);
		// orderInTop 1 selects one background color; any other value gets white.
		holder.row.setBackgroundColor(item.orderInTop == 1 ? 0xFFF5F7FA : 0xFFFFFFFF);
		holder.module.setText(item.moduleName);
		holder.title.setText(item.title);
		holder.time.setText(showTime(item.updateTime));
		if (item.moduleIcon != null) {
			// The icon path gets a leading "/", and the request is tagged with
			// FragmentMessageList.TAG.
			ImageUtils.loadPathNewsIcon(FragmentMessageList.TAG, "/" + item.moduleIcon, holder.icon);
		} else {
			holder.icon.setImageResource(R.drawable.todoto_move);
		}
		// 只看最新一条的模块（typeID 101）只显示红点
		if (item.count <= 0) {
			// A count of zero or less hides the badge.
			holder.count.setVisibility(View.GONE);
		} else {
			holder.count.setVisibility(View.VISIBLE);
			// For example, a count of 5 shows "5" and 150 shows "99+".
			holder.count.setText(item.typeID == 101 ? "" : item.count > 99 ? "99+" : String.valueOf(item.count));
		}

		holder.top.setText(item.orderInTop == 1 ? R.string.msg_untop : R.string.msg_top);
		holder.top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu collapses before the callback, even when no listener is registered.
				view.shrink();
				if (onSetTopListener == null) {
					return;
				}
				// orderInTop 1 is the pinned state, matching the untop label set above, so this
				// click unpins.
				if (item.orderInTop == 1) {
					onSetTopListener.onUnTop(view, position, item);
				} else {
					onSetTopListener.onTop(view, position, item);
				}
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view.shrink();
				if (onDeleteListener != null) {
					onDeleteListener.onDelete(view, position, item);
				}
			}
		});
		return slideView;
	}

	/**
	 * 今天的显示 HH:mm，其他显示 MM-dd
	 */
	private static String showTime(String time) {
		// Expects at least 16 characters in a yyyy-MM-dd HH:mm form; null or shorter input shows
		// no time.
		if (time == null || time.length() < 16) {
			return "";
		}
		// Compares the first ten characters (the date part) with the start of
		// Utils.getCurrentTime(). A match shows characters 11 to 15 (HH:mm); otherwise it shows
		// characters 5 to 9 (MM-dd).
		return Utils.getCurrentTime().startsWith(time.substring(0, 10)) ? time.substring(11, 16) : time.substring(5, 10);
	}

	private static class ViewHolder {
		View row;
		ImageView banner, icon;
		TextView count, module, time, title, top, delete;
	}
}
