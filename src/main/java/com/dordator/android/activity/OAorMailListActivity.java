/*
 * Shows one business module's messages for the current user in a pull-to-refresh list, read from
 * local storage one page at a time through MessageUtil. Pulling down asks the server for messages
 * newer than a saved time, and MessageUtil.saveMessage stores them and then posts SAVE_MESSAGE or
 * SAVE_MESSAGE_ERR to handler, which reloads page 1 on a worker thread. Pulling up reads the next
 * page on a worker thread, and handler appends it. The header "all read" button marks the module
 * read on the server, clears the local unread count and read flags, then refetches through the
 * same pull-down path. After init, the list and page are only changed inside handler, on the
 * thread that created it.
 */
package com.dordator.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.DBmodel.Message;
import com.dordator.android.DBmodel.UnreadMessage;
import com.dordator.android.Logic.ImageDownloadLogic;
import com.dordator.android.Logic.MessagesLogic;
import com.dordator.android.R;
import com.dordator.android.adapter.OAorMailListAdapter;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.DesktopDao;
import com.dordator.android.dbDao.MessageOperateDao;
import com.dordator.android.dbDao.UnreadMessageOperateDao;
import com.dordator.android.model.response.MessagesResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.MessageUtil;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.sql.SQLException;
import java.util.List;

public class OAorMailListActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener
{

	public static final String TAG = "OAorMailListActivity";
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private OAorMailListAdapter adapter;
	private String titleName;// 从桌面传递过来的 title
	private int typeId;// 接收的菜单功能ID(具体是OA还是ECN类型)
	private int moduleId;// 该信息的业务模块ID
	private List<Message> list;
	/**
	 * Starts at 1 to match the page that init loads; only handler changes it afterwards.
	 */
	private int page = 1;
	private TextView allRead;
	private ILoadingLayout proxy;
	private int userID;
	private UnreadMessageOperateDao unreadMSGDao;
	private DesktopDao desktopDao;//菜单单表对象
	/**
	 * True from the tap on the "all read" button until the save result or the error callback
	 * arrives; it tells handler whether a wait dialog must be dismissed and a toast shown.
	 */
	private boolean isputAllRead = false;
	/**
	 * These codes share handler's switch with Constants.SAVE_MESSAGE and SAVE_MESSAGE_ERR, so all
	 * four must be distinct values.
	 */
	private final int TYPE_REFRESH_UP = 1;// 刷新类型：向上获取新数据
	private final int TYPE_REFRESH_DOWN = 2;// 刷新类型：刷新新数据

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oaormail);

		isNeedLogin = false;

		unreadMSGDao = new UnreadMessageOperateDao(this);
		desktopDao=new DesktopDao(this);
		userID = LoginInfo.getCurrentUserID(this);
		// Must run before setHeadTitle and init, which read titleName, typeId and moduleId.
		getIntentData();

		setHeadTitle(titleName);// 设置头部标题
		setHeadBackBtn(Constants.READMESSAGE_RESULTCODE);
		init();
	}

	// 接收传递过来的参数
	public void getIntentData()
	{
		// getExtras() must not be null, so the caller has to supply extras; a missing int extra
		// reads as 0.
		titleName = getIntent().getExtras().getString("moduleName");
		typeId = getIntent().getExtras().getInt("typeID");
		moduleId = getIntent().getExtras().getInt("bizModuleID");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Recounting on every resume keeps the button in step after a detail screen has marked
		// messages read; init has already created allRead by this point.
		isCount();

	}

	/**
	 * Shows the "all read" button only when the stored unread count for this module and user is
	 * above zero; on a SQLException the visibility is left unchanged.
	 */
	public void isCount()
	{
		try
		{
			UnreadMessage unread = unreadMSGDao.queryUnreadMessage(moduleId,
					userID, 0);
			if (unread.count > 0)
			{
				allRead.setVisibility(View.VISIBLE);
			} else
			{
				allRead.setVisibility(View.GONE);
			}
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * On server success the local unread count is set to 0, the module's stored messages are
	 * updated and getMsg refetches, so the wait dialog is closed later by handler's save cases; on
	 * error the flag is cleared and the dialog closed at once.
	 */
	public void putAllRead()
	{
		MessagesLogic msgLogic = new MessagesLogic()
		{
			public void updateUIBySucess()
			{
				super.updateUIBySucess();

				try
				{
					UnreadMessage unread = unreadMSGDao.queryUnreadMessage(
							moduleId, userID, 0);
					unread.count = 0;
					unreadMSGDao.updateUnreadMessage(unread);

					MessageOperateDao msgDao = new MessageOperateDao(
							getApplication());
					msgDao.updateAll(moduleId, userID);
					// 重新获取全部消息
					getMsg();
				} catch (SQLException e)
				{
					e.printStackTrace();

				}

			}

			@Override
			public void updateUIByError(RequestBaseResult result)
			{
				super.updateUIByError(result);
				isputAllRead = false;
				/**隐藏加载框*/
				dismissDialog();
			}

		};
		msgLogic.putAllRead(moduleId + "");
	}

	private void init()
	{
		// The first page is read synchronously here, before the adapter exists, so the list is
		// filled on the first draw.
		list = MessageUtil.getOtherMessageDatas(this, typeId, moduleId, userID,
				page);
		allRead = (TextView) findViewById(R.id.head_tv_right);
		allRead.setTextSize(12);
		allRead.setText(getString(R.string.text_allRead));
		allRead.setOnClickListener(clickListener);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.oa_mail_listView);
		mListView = mPullToRefreshListView.getRefreshableView();
		// 获取数据
		adapter = new OAorMailListAdapter(list, this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);

		// BOTH enables the pull-down callback (server fetch) and the pull-up callback (next local
		// page).
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setShowIndicator(false);
		mPullToRefreshListView.setOnRefreshListener(this);

		// The (true, false) proxy sets the header labels; the same variable is then reused for the
		// footer with (false, true).
		proxy = mPullToRefreshListView.getLoadingLayoutProxy(true, false);
		proxy.setPullLabel(getResources().getString(
				R.string.xlistview_header_hint_normal));
		proxy.setRefreshingLabel(getResources().getString(
				R.string.xlistview_header_hint_loading));
		proxy.setReleaseLabel(getResources().getString(
				R.string.xlistview_header_hint_loading));
		proxy = mPullToRefreshListView.getLoadingLayoutProxy(false, true);
		proxy.setPullLabel(getResources().getString(
				R.string.xlistview_footer_hint_normal));
		proxy.setRefreshingLabel(getResources().getString(
				R.string.xlistview_footer_hint_loading));
		proxy.setReleaseLabel(getResources().getString(
				R.string.xlistview_footer_hint_loading));
	}

	View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.head_tv_right)
			{
				/**显示加载框*/
				showWaitDialog(getString(R.string.text_update));
				// Set before the request so the save result in handler knows this fetch came from
				// "all read".
				isputAllRead = true;
				putAllRead();
			}
		}
	};

	/**
	 * 多获取数据要用到的线程
	 */
	public class PullUpThread extends Thread
	{
		@Override
		public void run()
		{
			super.run();
			// The next page is read here and handed to the UI thread, which appends it to the list
			// and counts the page, so successive pulls load pages 2, 3, and so on.
			handler.obtainMessage(TYPE_REFRESH_UP, page + 1, 0, MessageUtil.getOtherMessageDatas(
					OAorMailListActivity.this, typeId, moduleId, userID, page + 1)).sendToTarget();
		}
	}
	public class loadDatasThread extends Thread
	{

		@Override
		public void run()
		{
			super.run();
			// Page 1 is read here; the UI thread resets the page and replaces the list object, so
			// the handler must hand the new list to the adapter with setList.
			handler.obtainMessage(TYPE_REFRESH_DOWN, MessageUtil.getOtherMessageDatas(
					OAorMailListActivity.this, typeId, moduleId, userID, 1)).sendToTarget();
		}

	}
	public Handler handler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(android.os.Message msg)
		{

			switch (msg.what)
			{
			case TYPE_REFRESH_UP:
				// arg1 carries the page that was read, so page only advances once the rows are
				// actually appended.
				page = msg.arg1;
				list.addAll((List<Message>) msg.obj);
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				// Scrolls to the first new row: if PAGE_SIZE were 10, after page 2 arrives the
				// selection is (2 - 1) * 10 = row 10.
				mListView.setSelection((page - 1) * MessageUtil.PAGE_SIZE);
				mPullToRefreshListView.onRefreshComplete();

				break;
			case TYPE_REFRESH_DOWN:
				page = 1;
				// The list object is replaced, so setList is needed or the adapter and onItemClick
				// would keep reading the old list.
				list = (List<Message>) msg.obj;
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				mPullToRefreshListView.onRefreshComplete();
				break;
			case Constants.SAVE_MESSAGE:// 消息保存完成
			    if (isputAllRead)
			    {
				/**隐藏加载框*/
				dismissDialog();
				Toast.makeText(getApplication(),
						getString(R.string.toast_operation_finish),
						Toast.LENGTH_LONG).show();
				isputAllRead = false;
			    }
				isCount();
				// msg.obj is stored as this user's last fetch time, so the next getMsg asks only
				// for messages after it.
				saveData("msg_push_time"+userID,msg.obj.toString());

				// Reloading page 1 is also what calls onRefreshComplete, so the pull-down spinner
				// stops only through this step.
				new loadDatasThread().start();
				break;
			case Constants.SAVE_MESSAGE_ERR:// 消息保存失败
			    if (isputAllRead)
			    {
				/**隐藏加载框*/
				dismissDialog();
				Toast.makeText(getApplication(),
						getString(R.string.toast_operation_failed),
						Toast.LENGTH_LONG).show();
				isputAllRead = false;
			    }
				// Reloaded even on failure so the list stays current and the refresh indicator is
				// released.
				new loadDatasThread().start();
				break;
			}
			return true;
		}
	});

	/**
	 * 获取更新离线消息
	 */
	public void getMsg()
	{

		MessagesLogic msgLogic = new MessagesLogic()
		{
			@Override
			public void updateUIBySucess(MessagesResult result)
			{

				MessageUtil.saveMessage(OAorMailListActivity.this, result,
						handler,
						Constants.SAVE_MESSAGE,
						Constants.SAVE_MESSAGE_ERR);
			}

			public void updateUIByError(RequestBaseResult result)
			{
				mPullToRefreshListView.onRefreshComplete();
				dealErrorMsg("", result, false);
			}
		};
		// Falls back to GlobalPamas.MESSAGE_TIME until a first successful save has stored a time
		// for this user.
		String date = getSaveStringData("msg_push_time"+userID,GlobalPamas.MESSAGE_TIME);
		msgLogic.byDate(date);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		getMsg();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		new PullUpThread().start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// The pull-to-refresh header sits at position 0 of the ListView, so row positions are one
		// higher than list indexes.
		Message msg = list.get(position - 1);
		Intent intent = new Intent(OAorMailListActivity.this,
				HtmlViewActivity.class);
		// When the desktop parameter of the message's module equals "3011", the schedule viewer is
		// opened instead of the plain HTML viewer.
		if("3011".equals(desktopDao.queryDeskTopParameter(msg.biz_module_id+"")))
		{//日程安排模块
			intent=new Intent(OAorMailListActivity.this,
					ScheduleHtmlViewActivity.class);
		}
		// The old read state is sent first, then the row is marked read locally so the list shows
		// it as read at once.
		intent.putExtra("isRead", msg.is_read);
		msg.is_read = 1;
		adapter.notifyDataSetChanged();
		intent.putExtra("moduleName", msg.getModuleName());
		intent.putExtra("gotoURL", msg.goto_url);
		intent.putExtra("notificationID", msg.id);
		intent.putExtra("bizModuleID", msg.biz_module_id);
		intent.putExtra("todoType", msg.todo_type);
		intent.putExtra("toUserID", msg.receiver_person_id);
		intent.putExtra("title", msg.title);
		intent.putExtra("boolean_collect", true);
		startActivityForResult(intent, 2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Gives the caller READMESSAGE_RESULTCODE, the same code the header back button uses.
			setResult(Constants.READMESSAGE_RESULTCODE);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancels pending image downloads tagged with this activity's TAG.
		ImageDownloadLogic.cancelRequest(TAG);
	}

}
