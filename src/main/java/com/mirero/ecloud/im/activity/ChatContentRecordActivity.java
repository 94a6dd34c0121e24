/*
 * Shows one conversation's message history with a case-insensitive search box and page-by-page
 * loading. Every edit to the search text calls search(), which loads all of the chat's messages on
 * a background thread. It keeps those whose searchable text contains the keyword, reverses them
 * and stores them in matched. showNextPage copies the next PAGE_SIZE items of matched into
 * listData, which the adapter renders, and updates the footer; the list's load-more callback calls
 * it again. Results that arrive after the keyword has changed are dropped.
 */
package com.mirero.ecloud.im.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.component.BottomRefreshListView;
import com.mirero.ecloud.im.activity.adapter.ChatContentAdapter;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.store.ChatDAO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一个会话的聊天记录（extras：chatid、subject、chattype）：新的在前，每页 PAGE_SIZE 条，滚到底加载下一页；
 * 搜索框按文字内容过滤（不分大小写），改动关键字时从第一页重新加载。
 */
public class ChatContentRecordActivity extends BaseActivity implements BottomRefreshListView.OnRefreshListener {

	public static final String TAG = "ChatContentRecordActivity";

	/**
	 * Sets how many items showNextPage adds per call, and is the divisor for the page numbers in
	 * the footer text.
	 */
	private static final int PAGE_SIZE = 20;

	/**
	 * Shared with the adapter, which renders it directly; it always holds a leading slice of
	 * matched, so its size is the start index of the next page.
	 */
	private final ArrayList<ChatContentModel> listData = new ArrayList<ChatContentModel>();
	/** 与关键字匹配的全部消息，新的在前 */
	private List<ChatContentModel> matched = new ArrayList<ChatContentModel>();
	private BottomRefreshListView listView;
	private ChatContentAdapter adapter;
	private View clearView;
	private String chatid;
	/**
	 * Starts empty so the first search() from onCreate matches every message.
	 */
	private String searchText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat_records);
		chatid = getIntent().getStringExtra("chatid");
		initHeader();
		setTopTitle(getIntent().getStringExtra("subject"));
		hiddenFunctionButton();

		listView = (BottomRefreshListView) findViewById(R.id.lv_chat_record);
		adapter = new ChatContentAdapter(this, listData);
		listView.setListViewAdapter(adapter);
		listView.setonRefreshListener(this);

		clearView = findViewById(R.id.iv_clear);
		final EditText searchEdit = (EditText) findViewById(R.id.et_search);
		clearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit, including the clear button setting the text to "", so each
				// change restarts from page one with a fresh database load.
				searchText = s.toString();
				clearView.setVisibility(searchText.length() > 0 ? View.VISIBLE : View.GONE);
				search();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		search();
	}

	/** 按当前关键字重新筛选并显示第一页 */
	private void search() {
		// The lowercase key is captured before the task starts so onPostExecute can compare it
		// with the keyword that is current when results arrive.
		final String key = searchText.toLowerCase();
		new AsyncTask<Void, Void, List<ChatContentModel>>() {
			@Override
			protected List<ChatContentModel> doInBackground(Void... params) {
				List<ChatContentModel> result = new ArrayList<ChatContentModel>();
				for (ChatContentModel m : ChatDAO.getInstance().loadChatContents(userid, chatid)) {
					// Non-text messages are searched by attachment name; a null text matches only
					// when the key is empty.
					String text = m.getContenttype() == ChatContentModel.TYPE_TEXT ? m.getContent() : m.getAttachmentName();
					if (key.length() == 0 || (text != null && text.toLowerCase().contains(key))) {
						result.add(m);
					}
				}
				// The filtered list is reversed from the DAO's order before it is paged.
				Collections.reverse(result);
				return result;
			}

			@Override
			protected void onPostExecute(List<ChatContentModel> result) {
				// A newer search may have started while this one ran; discarding results for an
				// outdated key stops a slower, older task from replacing the newer list.
				if (!key.equals(searchText.toLowerCase())) {
					return;
				}
				matched = result;
				// Clearing first makes showNextPage start at index 0, so a new search always shows
				// page one.
				listData.clear();
				showNextPage();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void showNextPage() {
		// Example with 45 matches: the first call copies items 0..19, the next 20..39, the third
		// min(60, 45) = 45, so items 40..44.
		int end = Math.min(listData.size() + PAGE_SIZE, matched.size());
		listData.addAll(matched.subList(listData.size(), end));
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();
		// Ceiling division: 45 matches give (45 + 19) / 20 = 3 pages, and 20 shown give page 1;
		// with no matches the footer reads 0 of 0.
		int totalPage = (matched.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		int currentPage = (listData.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		listView.setFootUpdatedText(getString(R.string.di) + currentPage + getString(R.string.page) + "/" + totalPage
				+ getString(R.string.pages));
		// Once every match is shown the footer is removed.
		if (listData.size() >= matched.size()) {
			listView.removeFootView();
		}
	}

	@Override
	public void onLoadMore() {
		showNextPage();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
