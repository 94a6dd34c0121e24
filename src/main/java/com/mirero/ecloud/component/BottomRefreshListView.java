/*
 * A ListView with a text footer that triggers loading more. Coming to rest with the footer as the
 * last visible row, or tapping the footer, calls loadMore. loadMore shows a loading text and calls
 * the listener once, then ignores further triggers until onRefreshComplete clears the loading
 * flag. footAdded tracks whether the footer is attached, so removeFootView and setFootUpdatedText
 * can detach and reattach it without adding it twice. loadMore does nothing while the footer is
 * detached.
 */
package com.mirero.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 底部加载更多的列表：滚到底停下或点底部的页脚时回调 onLoadMore，加载完后调 onRefreshComplete。
 * 页脚显示页码文字；最后一页时由调用方移除，再设置文字时重新加上。
 */
public class BottomRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onLoadMore();
	}

	private OnRefreshListener refreshListener;
	private TextView footView;
	private boolean footAdded;
	/**
	 * True from loadMore until onRefreshComplete; while it is set, further scroll or tap triggers
	 * are dropped.
	 */
	private boolean loading;

	public BottomRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public BottomRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		footView = new TextView(context);
		footView.setId(R.id.bottom_refresh_foot);
		footView.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		footView.setPadding(pad, pad, pad, pad);
		footView.setText(R.string.im_load_more);
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		setOnScrollListener(this);
	}

	/** 加上页脚再设置适配器 */
	public void setListViewAdapter(ListAdapter adapter) {
		// Added as not selectable, so the list does not treat it as an item; taps are handled by
		// the footer's own click listener.
		addFooterView(footView, null, false);
		footAdded = true;
		setAdapter(adapter);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	private void loadMore() {
		if (loading || !footAdded || refreshListener == null) {
			return;
		}
		loading = true;
		footView.setText(R.string.im_loading);
		refreshListener.onLoadMore();
	}

	public void onRefreshComplete() {
		// Only the flag is cleared. The footer keeps showing the loading text until the caller
		// sets new text or removes the footer.
		loading = false;
	}

	/** 页脚文字（如“第2页/5页”）；页脚已移除时重新加上 */
	public void setFootUpdatedText(String text) {
		if (!footAdded) {
			addFooterView(footView, null, false);
			footAdded = true;
		}
		footView.setText(text);
	}

	public void removeFootView() {
		if (footAdded) {
			removeFooterView(footView);
			footAdded = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so this fires when the footer is the last visible row.
		// With the footer removed it fires on the last item instead, but loadMore then returns at
		// once.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
