/*
 * Lists the current user's to-do messages from MessageOperateDao, grouped by date in an
 * ExpandableListView that keeps every group expanded. onCreate shows the local data first and then
 * calls getAllToDo(). The server result goes to MessageUtil.saveMessage together with this
 * activity's handler, and either completion code makes the handler re-read the database through
 * showList(). Tapping a row opens HtmlViewActivity. On return the list is reloaded, and on
 * READTODO_RESULTCODE it is also fetched again.
 */
package com.dordator.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.DBmodel.Message;
import com.dordator.android.Logic.ImageDownloadLogic;
import com.dordator.android.Logic.MessagesLogic;
import com.dordator.android.R;
import com.dordator.android.adapter.ToDoToReadAdapter;
import com.dordator.android.dbDao.MessageOperateDao;
import com.dordator.android.model.response.MessagesResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.MessageUtil;

/**
 * 待办待阅：按日期分组列出本机的待办待阅，打开时从服务器取全部待办并入库后刷新；
 * 点一条打开网页（仅电脑端可办的给出提示），办完返回时重新获取
 */
public class ToDoToReadActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {

	public static final String TAG = "ToDoToReadActivity";
	/**
	 * Both codes are handed to MessageUtil.saveMessage, but the handler ignores msg.what, so a
	 * failed save still redisplays the local list.
	 */
	private static final int WHAT_SAVED = 2001;
	private static final int WHAT_SAVE_FAILED = 2002;

	private ExpandableListView listView;
	private View emptyView;
	private ToDoToReadAdapter adapter;
	private MessageOperateDao msgDao;
	/**
	 * Resolved once in onCreate; every database read in this screen uses it.
	 */
	private int userID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_todotoread);
		setHeadTitle(getString(R.string.ToDoToRead_title));
		setHeadBackBtn(Constants.READMESSAGE_RESULTCODE);
		msgDao = new MessageOperateDao(this);
		userID = LoginInfo.getCurrentUserID(this);
		listView = (ExpandableListView) findViewById(R.id.todo_listView);
		emptyView = findViewById(R.id.todo_empty);
		// Seeds the adapter with the local list; showList() below repeats the query and also
		// expands the groups and switches the empty view.
		adapter = new ToDoToReadAdapter(this, msgDao.getToDoMessages(userID));
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(this);
		// 日期分组始终展开
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		showList();
		getAllToDo();
	}

	private void showList() {
		adapter.setData(msgDao.getToDoMessages(userID));
		adapter.notifyDataSetChanged();
		// Every refresh expands all groups again, so groups that first appear in the new data are
		// open as well.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
		// With zero groups only the empty view is visible; with any group only the list is.
		emptyView.setVisibility(adapter.getGroupCount() == 0 ? View.VISIBLE : View.GONE);
		listView.setVisibility(adapter.getGroupCount() == 0 ? View.GONE : View.VISIBLE);
	}

	private void getAllToDo() {
		new MessagesLogic() {
			@Override
			public void updateUIBySucess(MessagesResult result) {
				MessageUtil.saveMessage(ToDoToReadActivity.this, result, handler, WHAT_SAVED, WHAT_SAVE_FAILED);
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				// Errors show the result's message with an empty default text, and the local list
				// stays as it was.
				dealErrorMsg("", result, false);
			}
		}.getAllToDo();
	}

	/**
	 * Created with the activity on the main thread, so its callback runs there, after the save
	 * that MessageUtil reports.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(android.os.Message msg) {
			// A save that finishes after the activity has started closing would otherwise refresh
			// views that are going away.
			if (!isFinishing()) {
				showList();
			}
			return true;
		}
	});

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Message msg = (Message) adapter.getChild(groupPosition, childPosition);
		// 与列表图标一致：99 只能在电脑端办，98 地址带 mobile=1 才能在手机上办
		if (msg.goto_mode == 99 || (msg.goto_mode == 98 && !msg.goto_url.contains("mobile=1"))) {
			Toast.makeText(this, R.string.msg_todo_pc, Toast.LENGTH_SHORT).show();
			return true;
		}
		Intent it = new Intent(this, HtmlViewActivity.class);
		it.putExtra("isRead", msg.is_read);
		it.putExtra("moduleName", msg.getModuleName());
		it.putExtra("title", msg.title);
		it.putExtra("gotoURL", msg.goto_url);
		it.putExtra("notificationID", msg.id);
		it.putExtra("bizModuleID", msg.biz_module_id);
		it.putExtra("todoType", msg.todo_type);
		it.putExtra("toUserID", msg.receiver_person_id);
		it.putExtra("todo_intent_flag", msg.todo_type);
		// The request code 1 is not checked in onActivityResult; every return refreshes.
		startActivityForResult(it, 1);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The local list is re-read on every return, whatever the result code.
		showList();
		// 办理提交成功：待办可能已变成已办，重新获取
		if (resultCode == Constants.READTODO_RESULTCODE) {
			getAllToDo();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the image requests tagged with this screen's TAG.
		ImageDownloadLogic.cancelRequest(TAG);
	}
}
