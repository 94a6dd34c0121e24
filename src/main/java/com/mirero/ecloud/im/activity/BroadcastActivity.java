/*
 * Pages through the user's broadcasts from ChatDAO on background tasks and appends each page to
 * one adapter-backed list. The page counter moves forward only after a page has arrived on the UI
 * thread. Loading the first page also marks all broadcasts read. A page shorter than PAGE_SIZE is
 * taken as the last one and removes the load-more footer, and the empty label shows while the list
 * holds nothing.
 */
package com.mirero.ecloud.im.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.component.BottomRefreshListView;
import com.mirero.ecloud.model.Broadcast;
import com.mirero.ecloud.store.ChatDAO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 广播列表：新的在前，每页 PAGE_SIZE 条，滚到底加载下一页；打开即把广播标为已读。
 */
public class BroadcastActivity extends BaseActivity implements BottomRefreshListView.OnRefreshListener {

	public static final String TAG = "BroadcastActivity";

	private static final int PAGE_SIZE = 20;

	private final ArrayList<Broadcast> listData = new ArrayList<Broadcast>();
	private BottomRefreshListView listView;
	private BroadcastAdapter adapter;
	/** 下一次要加载的页（从 0 起） */
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_broadcast);
		initHeader();
		setTopTitle(R.string.broadcast_lable);
		hiddenFunctionButton();
		listView = (BottomRefreshListView) findViewById(R.id.lv_broadcast);
		adapter = new BroadcastAdapter();
		listView.setListViewAdapter(adapter);
		listView.setonRefreshListener(this);
		loadPage();
	}

	private void loadPage() {
		// The page number is passed in as the task parameter when the task starts, so the later
		// page++ does not change this request.
		new AsyncTask<Integer, Void, ArrayList<Broadcast>>() {
			@Override
			protected ArrayList<Broadcast> doInBackground(Integer... params) {
				ArrayList<Broadcast> list = new ArrayList<Broadcast>();
				ChatDAO.getInstance().loadBroadcasts(userid, PAGE_SIZE, params[0], list);
				if (params[0] == 0) {
					ChatDAO.getInstance().markBroadcastsRead(userid);
				}
				return list;
			}

			@Override
			protected void onPostExecute(ArrayList<Broadcast> result) {
				page++;
				listData.addAll(result);
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				// With 45 broadcasts the pages hold 20, 20 and 5, so the footer goes after the
				// third load. With exactly 40, a fourth, empty load is needed before it goes.
				if (result.size() < PAGE_SIZE) {
					listView.removeFootView();
				} else {
					listView.setFootUpdatedText(getString(R.string.im_load_more));
				}
				findViewById(R.id.tv_empty).setVisibility(listData.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, page);
	}

	@Override
	public void onLoadMore() {
		loadPage();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	private class BroadcastAdapter extends BaseAdapter {

		/**
		 * A single formatter serves all rows, since getView runs on the UI thread.
		 */
		private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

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
			return listData.get(position).Id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(BroadcastActivity.this).inflate(R.layout.im_broadcast_item, parent, false);
			}
			// SendTime is treated as seconds and scaled to milliseconds for Date; for example,
			// 1000 becomes 1000000 ms.
			Broadcast b = listData.get(position);
			((TextView) convertView.findViewById(R.id.tv_broadcast_title)).setText(b.Title);
			((TextView) convertView.findViewById(R.id.tv_broadcast_time)).setText(format.format(new Date(b.SendTime * 1000L)));
			((TextView) convertView.findViewById(R.id.tv_broadcast_content)).setText(b.Content);
			return convertView;
		}
	}
}
