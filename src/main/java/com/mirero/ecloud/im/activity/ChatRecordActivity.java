/*
 * Shows a searchable, paged list of chat conversations and lets the user open a conversation's
 * history, start chatting in one, or delete one or all records. onCreate builds the views and
 * adapter before it creates the IMChatRecordController and starts the first load. Each load runs
 * controller.load(searchText) off the UI thread, then appends the filtered result to mList, the
 * list the adapter also reads. A change to the search text resets the controller's page, clears
 * mList and reloads. Scrolling to the bottom calls onLoadMore, which loads the next page without
 * clearing. Context-menu items and the options-menu delete-all item are all handled in
 * onMenuItemSelected.
 */
package com.mirero.ecloud.im.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.component.BottomRefreshListView;
import com.mirero.ecloud.controller.IMChatRecordController;
import com.mirero.ecloud.im.activity.adapter.ChatRecordAdapter;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.ui.ChatRecordScreen;

import java.util.ArrayList;

/**
 * 
* @ClassName: ChatRecordActivity
* @Description: 聊天记录列表
 */
public class ChatRecordActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
	BottomRefreshListView.OnRefreshListener, ChatRecordScreen {

    /**
     * 日志标签
     */
    public static final String TAG = "ChatRecordActivity";

    /**
     * 打开聊天界面
     */
    private static final int OPEN_CHAT = 0;

    /**
     * 删除聊天
     */
    private static final int DELETE_CHAT = 1;

    /**
     * 聊天列表
     */
    private BottomRefreshListView chatListView;

    /**
     * 数据源
     */
    private ArrayList<ChatModel> mList = new ArrayList<ChatModel>();

    /**
     * 数据适配器
     */
    private ChatRecordAdapter listAdapter;

    /**
     * 清除输入框按钮
     */
    private ImageView ivClear;

    /**
     * 搜索框
     */
    private EditText searchEditText;

    /**
     * 搜索关键字
     */
    private String searchText = "";

    /**
     * Shown around a synchronous delete call and dismissed in the same click handler.
     */
    private ProgressDialog progressDialog;

    /**
     * 业务控制器
     */
    private IMChatRecordController controller;

    /*
     * (non-Javadoc)
     * 
     * @see com.mirero.ecloud.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.im_chat_records);
	initView();
	initAdapter();

	// The controller must exist before any search-text change or loadChatRecord, since both use
	// it; userid and usercode come from BaseActivity.
	controller = new IMChatRecordController(this, userid, usercode);
	loadChatRecord();
    }

    /**
     * 初始化View
     */
    private void initView() {
	initHeader();
	setTopTitle(getResources().getString(R.string.chat_record));
	hiddenFunctionButton();

	ivClear = (ImageView) findViewById(R.id.iv_clear);
	ivClear.setOnClickListener(this);

	searchEditText = (EditText) findViewById(R.id.et_search);
	searchEditText.addTextChangedListener(new TextWatcher() {

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear icon is visible only while the query is non-empty.
		String searchStr = s.toString();
		if (searchStr != null && !"".equals(searchStr)) {
		    ivClear.setVisibility(View.VISIBLE);
		} else {
		    ivClear.setVisibility(View.GONE);
		}

		searchText = searchStr;
		// A new query restarts from the first page: the page is reset and old rows are dropped
		// before loading, so results of the old and new query never mix.
		controller.resetCurrentPage();
		mList.clear();
		loadChatRecord();
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }

	    @Override
	    public void afterTextChanged(Editable s) {
	    }
	});
    }

    /**
     * 初始化列表适配器
     */
    private void initAdapter() {

	chatListView = (BottomRefreshListView) findViewById(R.id.lv_chat_record);
	listAdapter = new ChatRecordAdapter(this, mList);
	chatListView.setListViewAdapter(listAdapter);
	chatListView.setOnItemClickListener(this);
	// The list calls onLoadMore when the user reaches its bottom, which appends the next page.
	chatListView.setonRefreshListener(this);

	// A long press on a row builds the menu in onCreateContextMenu, and the chosen item arrives in
	// onMenuItemSelected with the row position.
	registerForContextMenu(chatListView);
    }

    /**
     * 加载聊天记录
     */
    private void loadChatRecord() {

	new AsyncTask<Void, Void, ArrayList<ChatModel>>() {

	    @Override
	    protected ArrayList<ChatModel> doInBackground(Void... params) {
		// searchText is read when the task runs, so the load uses the query current at that
		// moment.
		return controller.load(searchText);
	    }

	    @Override
	    protected void onPostExecute(ArrayList<ChatModel> result) {
		// 去掉主题为“小万”的会话
		for (int i = 0; i < result.size(); i++) {
		    // i-- keeps the index on the element shifted into the removed slot; for [A, 小万, 小万,
		    // B], both matches at index 1 are removed in turn, leaving [A, B].
		    if (result.get(i).getSubject().equals("小万")) {
			result.remove(i);
			i--;
		    }
		}
		// Rows are appended, so pages accumulate; mList is cleared only on a search change or
		// delete-all.
		mList.addAll(result);

		chatListView.setVisibility(View.GONE);
		listAdapter.notifyDataSetChanged();
		chatListView.setVisibility(View.VISIBLE);
		chatListView.onRefreshComplete();
		// Builds the footer from the di, page and pages strings around current and total page,
		// e.g. page 2 of 5.
		chatListView
			.setFootUpdatedText(String.format(ECloudApp.i().getResources().getString(R.string.di)
				+ "%d" + ECloudApp.i().getResources().getString(R.string.page) + "/%d"
				+ ECloudApp.i().getResources().getString(R.string.pages), controller.getCurrentPage(),
				controller.getTotalPage()));
		// At the last page the footer is removed, so no further load-more is offered.
		if (controller.isPageEnd()) {
		    chatListView.removeFootView();
		}
	    }

	}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
     * android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	super.onCreateContextMenu(menu, v, menuInfo);
	// Drops anything the superclass added, so the menu holds exactly the two items below.
	menu.clear();
	// OPEN_CHAT and DELETE_CHAT are the item ids matched in onMenuItemSelected.
	menu.add(0, OPEN_CHAT, 0, getString(R.string.send_message_lable));
	menu.add(0, DELETE_CHAT, 1, getString(R.string.chat_delete_lable));
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	MenuInflater inflater = getMenuInflater();
	inflater.inflate(R.menu.chatrecord_menu, menu);
	return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onMenuItemSelected(int,
     * android.view.MenuItem)
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
	// For the options-menu delete-all item there is no row, so mList is indexed only for the other
	// items.
	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

	boolean showMenu = true;
	ChatModel chatModel = null;
	if (item.getItemId() != R.id.menu_delete_all) {
	    chatModel = mList.get(info.position);
	}

	if (item.getItemId() == R.id.menu_delete_all) {
	    deleteAllChat();
	    showMenu = true;
	} else {
	    switch (item.getItemId()) {
	    case OPEN_CHAT:
		// Unlike a plain row tap, which opens ChatContentRecordActivity, this item opens the live
		// ChatActivity.
		Intent intent = new Intent(ChatRecordActivity.this, ChatActivity.class);
		// 传递数据
		intent.putExtra("subject", chatModel.getSubject());
		intent.putExtra("chatid", chatModel.getChatid());
		intent.putExtra("chattype", chatModel.getChattype());

		startActivity(intent);
		break;
	    case DELETE_CHAT:
		deleteChat(chatModel);
		break;
	    default:
		break;
	    }

	    // The return value for context items comes from the superclass; delete-all always returns
	    // true.
	    showMenu = super.onContextItemSelected(item);

	}

	return showMenu;
    }

    /**
     * 删除当前选中的聊天记录
     * 
     * @param chatModel
     */
    private void deleteChat(final ChatModel chatModel) {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle(getResources().getString(R.string.hint));
	builder.setMessage(getResources().getString(R.string.delete_chat_record));
	builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		// The dialog is non-cancelable and the delete runs on the UI thread, so it is dismissed
		// right after the call returns.
		progressDialog = ProgressDialog.show(ChatRecordActivity.this, null, getResources().getString(R.string.deleting_chat_record),
			true, false);
		controller.deleteChat(chatModel.getChatid());
		// Removes the same row object that was picked, then refreshes the list without reloading.
		mList.remove(chatModel);
		listAdapter.notifyDataSetChanged();
		progressDialog.dismiss();
	    }
	});

	builder.setNegativeButton(getResources().getString(R.string.cancel), null);
	builder.show();

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
	if (v.getId() == R.id.iv_clear) {
	    // Clearing the text fires onTextChanged, which resets the page and reloads the unfiltered
	    // list.
	    searchEditText.setText("");
	    searchText = "";
	}
    }

    /**
     * 删除所有的聊天记录
     */
    private void deleteAllChat() {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle(getResources().getString(R.string.hint));
	builder.setMessage(getResources().getString(R.string.deleteAllChat));
	builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		progressDialog = ProgressDialog.show(ChatRecordActivity.this, null, getResources().getString(R.string.deletingAllChat), true,
			false);
		// Local rows are cleared only after the controller call returns.
		controller.deleteAllChat();
		mList.clear();
		listAdapter.notifyDataSetChanged();
		progressDialog.dismiss();
	    }
	});

	builder.setNegativeButton(getResources().getString(R.string.cancel), null);
	builder.show();

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	// The tapped position indexes mList directly.
	ChatModel model = mList.get(position);
	Intent intent = new Intent(ChatRecordActivity.this, ChatContentRecordActivity.class);
	intent.putExtra("chatid", model.getChatid());
	intent.putExtra("subject", model.getSubject());
	intent.putExtra("chattype", model.getChattype());

	startActivity(intent);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mirero.ecloud.component.BottomRefreshListView.OnRefreshListener#onLoadMore
     * ()
     */
    @Override
    public void onLoadMore() {
	// The page is not reset here, so the controller's next page is appended to the rows already
	// shown.
	loadChatRecord();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mirero.ecloud.ui.ChatRecordScreen#getUiScreen()
     */
    @Override
    public Object getUiScreen() {
	// The activity itself serves as the screen object.
	return this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mirero.ecloud.BaseActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {
	super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mirero.ecloud.BaseActivity#getTAG()
     */
    @Override
    protected String getTAG() {
	return TAG;
    }
}
