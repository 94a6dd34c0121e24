package com.mirero.ecloud.im.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mirero.ecloud.ChatSettingActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.UpgradeActivity;
import com.mirero.ecloud.communication.NetworkUtil;
import com.mirero.ecloud.component.TouchListView;
import com.mirero.ecloud.controller.BroadcastController;
import com.mirero.ecloud.controller.ConversationController;
import com.mirero.ecloud.controller.ReLoginController;
import com.mirero.ecloud.ec.activity.PlatformChatActivity;
import com.mirero.ecloud.ec.activity.PlatformChatListActivity;
import com.mirero.ecloud.ec.activity.PlatformGroupActivity;
import com.mirero.ecloud.ec.model.Platform;
import com.mirero.ecloud.im.activity.BroadcastActivity;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.activity.YhwyChatActivity;
import com.mirero.ecloud.im.activity.adapter.ConversationAdapter;
import com.mirero.ecloud.im.data.Chat;
import com.mirero.ecloud.im.search.SearchExpandableListViewAdapter;
import com.mirero.ecloud.model.Broadcast;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.schedule.activity.ScheduleListActivity;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.MessageContentObserver;
import com.mirero.ecloud.service.ScreenObserver;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.PlatFormDao;
import com.mirero.ecloud.ui.ConversationScreen;
import com.mirero.ecloud.ui.Screen;
import com.mirero.ecloud.utils.AnimationUtil;
import com.mirero.ecloud.utils.DBLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationFragment extends BaseFragment implements ConversationScreen,AdapterView.OnItemClickListener
,TouchListView.TouchEventListener ,AdapterView.OnItemLongClickListener,Screen{

	private  ConversationAdapter conversationAdapter;
	private ConversationController controller;
	private List<ChatModel> listData = new ArrayList<ChatModel>();
	private static final int REMOVE_CHAT = 0;
	private static final int ADD_CONTACT = 2;
	private static final int AUTO_READ = 3;
	private static final int ADD_GROUP = 4;
	private LoadChatHandler loadChatHandler;
	private BroadcastController broadcastController;
	
	private ListenerChatRead listenerChat;	
	private ChatChangeListener chatChangeListener;
	private RelativeLayout netwarnlayout;
	private Button loginButton;
	private TextView notifytitle;
	
	private TextView search_button;
	private TextView cancel_button;
	private ImageView clearButton;
	private EditText searchText;
	private String searchParam = "";
	private ImageView ivSearchMask;
	private ExpandableListView listView_search;
	private SearchExpandableListViewAdapter searchListAdapter;
	private TextView tv_search_blank;
	
	private ReLoginController reloginController;
	  //  定义PopupWindow：  
    private PopupWindow foldmenu;  
      
    private ArrayList<Map<String, Object>> foldList;  
    private SimpleAdapter listAdapter;  
    private ListView foldlist;
    private View listLayout;
    
    private TextView footMarkRead;
	private TouchListView lvConversation;
	
	private ScreenObserver mScreenObserver; // 手机锁屏监听器
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		reloginController = new ReLoginController(context);
		reloginController.initialize(false);
		
		mDatabaseCopyed = new BroadcastReceiver(){
			public void onReceive(Context arg0, Intent arg1) {
				int copyStep = arg1.getIntExtra("databasecopyedBroadcast", 0);
				// At step 6 the user id is read again, with it the user's chat background (read
				// with id 0 while the login was pending), and data is reloaded before the tip is
				// updated. Every step, including 6, is passed to ShowCopyTip.
				if(copyStep==COPY_DONE){
					userid = app.getLoginInfo().getUserid();
					String bg = sp.getString(userid + "chat_bg", "");
					ChatSettingActivity.setChatBackground(bg);
					app.getConfigInfo().setBackground(bg);
					controller.initialize(userid,usercode);
					controller.loadData(searchParam);
					onResume();
					System.out.print("3用户id========>>>>"+app.getLoginInfo().getUserid());
				}
				DBLog.write_V39_Mesage("ConversationFragment ShowCopyTip=====step>"+copyStep);
				ShowCopyTip(copyStep);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.im_conversation_main, container, false);
		listView_search = (ExpandableListView) view.findViewById(R.id.listView_search);
		tv_search_blank = (TextView) view.findViewById(R.id.tv_search_blank);
		return view;
	} 
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sp = getActivity().getSharedPreferences(getActivity().getResources().getString(R.string.packagename), 0);
		initHeaderView();
		initSearchView();
		// The controller must exist before initConversationListView, because the adapter is built with
		// it.
		controller = new ConversationController(context, this);
		initConversationListView();
		controller.initialize(userid,usercode);
		showNetWarn();
		showOverloadWarn();		
		
		IntentFilter intentfilter = new IntentFilter(CommunicationService.BROADCAST_ONLINE);
		intentfilter.addAction(CommunicationService.BROADCAST_DISCONNECT);
		intentfilter.addAction(CommunicationService.BROADCAST_RECONNECT);
		intentfilter.addAction(CommunicationService.BROADCAST_CONNECT);
		intentfilter.addAction(CommunicationService.BROADCAST_UPGRADER);
		intentfilter.addAction("com.mirero.ecloud.im.login");		
		context.registerReceiver(userStatusBroadCast, intentfilter);
		// The observers post to loadChatHandler, so initConversationListView must run before this point
		// or they would hold a null handler.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){ 
			listenerChat = new ListenerChatRead(loadChatHandler);
			context.getContentResolver().
					registerContentObserver(Chat.CONTENT_URI, true,listenerChat);
		} else {
			chatChangeListener = new ChatChangeListener(loadChatHandler);
			app.getMessageContentResolver().
					registerContentObserver(Chat.CONTENT_URI, chatChangeListener);
		}
		
		String fileName = app.getSharedPreferences( app.getResources().getString(R.string.packagename)
				, Context.MODE_PRIVATE).getString(app.getLoginInfo().getUserid() + "chat_bg", "");
		System.out.println("bg:" + fileName);
		ChatSettingActivity.setChatBackground(fileName);
		app.getConfigInfo().setBackground(fileName);
		// While login is pending, loading is deferred and only the copy progress is shown. A
		// negative dbcopyStep shows nothing.
		if(ECloudApp.i().isLoginAndWait){

			if(app.dbcopyStep>=0){
				ShowCopyTip(app.dbcopyStep);
			}
		} else {
			controller.loadData(searchParam);
		}
		
	} 
	
	@Override
	public void onResume() {
		super.onResume();
		showNetWarn();					
		showOverloadWarn();
		setTitle();
		boolean isInCallingState = sp.getBoolean("audioincall", false);
		if(isInCallingState){
			hiddenEarLogo();
		}else{
			showEarLogo();
		}
		// Same gate as onActivityCreated: no reload while login is pending.
		if(!ECloudApp.i().isLoginAndWait){
			controller.loadData(searchParam);
		}

	}

	public void setTitle(){
		int unreadNum = controller.getUnreadMessageCount(String.valueOf(userid));
		
		int language = ECloudApp.i().GetCurrentLang();
		// Language 0 is Chinese and 1 is English. Other values leave the title and search labels
		// as they were.
		if(language == 0){
			if(unreadNum==0){
				setTopTitle("华信");
			}else{
				setTopTitle("华信"+"("+unreadNum+")");
			}
			search_button.setText("搜索");
			searchText.setHint("搜索");
		}else if(language == 1){
			if(unreadNum==0){
				setTopTitle("Chats");
			}else{
				setTopTitle("Chats"+"("+unreadNum+")");
			}
			search_button.setText("Search");
			searchText.setHint("Search");
		}
		Log.i(getTag(),"Conversation  unreadNum========>>" + unreadNum);
		
		// The mark-all-read footer shows only when something is unread.
		if (unreadNum > 0) {
			footMarkRead.setVisibility(View.VISIBLE);
		} else {
			footMarkRead.setVisibility(View.GONE);
		}
	}
	@Override
	public void onDestroy() {
		DBLog.write_V39_Mesage("Conversation  onDestroy========>>");
		Log.i(getTag(),"Conversation  onDestroy========>>");
		super.onDestroy();
		// A non-null controller shows that onActivityCreated ran, and only then were the receiver
		// and observer registered.
		if(controller!=null){
			reloginController.destroy();
			controller.destroy();
			context.unregisterReceiver(userStatusBroadCast);		
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
				context.getContentResolver().unregisterContentObserver(listenerChat);
			}  else {
				// The pre-16 resolver is unregistered by URI, not by listener.
				ECloudApp.i().getMessageContentResolver().unregisterContentObserver(Chat.CONTENT_URI);
			}
			if(ECloudApp.i().GetStatusThread()!=null){
				ECloudApp.i().GetStatusThread().Pause();
			}
		}
		
	}
	
	private SharedPreferences sp;
	private View view;
	private void initHeaderView(){
		initHeader(view);
		setTitleRightButtonSrc(R.drawable.add_menu_ico);
		this.hiddenBackButton();
		netwarnlayout = (RelativeLayout)view.findViewById(R.id.net_warn_layout);
		notifytitle = (TextView)view.findViewById(R.id.notify_title);
		loginButton = (Button)view.findViewById(R.id.button_login);
		loginButton.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setAction("com.zx.zhixin.login");
				i.setPackage(getActivity().getPackageName());
				getActivity().sendBroadcast(i);
				login_app(view);
			}			
		});
	}
	
	private void initSearchView(){
		
		search_button = (TextView) view.findViewById(R.id.search_button);
		cancel_button = (TextView) view.findViewById(R.id.cancel_button);
		searchText = (EditText) view.findViewById(R.id.et_search);
		clearButton = (ImageView) view.findViewById(R.id.iv_clear_input);
		
		ivSearchMask = (ImageView) view.findViewById(R.id.ivSearchMask);
		ivSearchMask.setVisibility(View.GONE);
		ivSearchMask.setOnTouchListener(new View.OnTouchListener() {
	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hiddenSearchMask();
				cancel_button.setVisibility(View.GONE);
				return true;
			}
		});
		search_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 隐藏虚拟键盘
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
				// Cleared first so the next load replaces, rather than merges into, the rows
				// shown.
				listData.clear();
				conversationAdapter.notifyDataSetChanged();
				controller.loadData(searchParam);
				hiddenSearchMask();
			}
		});
		cancel_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling resets the query and reloads the unfiltered list.
				searchText.setText("");
				searchParam = "";
				controller.loadData(searchParam);
				hiddenSearchMask();
				cancel_button.setVisibility(View.GONE);
				listView_search.setVisibility(View.GONE);
				tv_search_blank.setVisibility(View.GONE);
			}
		});
		searchText.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				cancel_button.setVisibility(View.VISIBLE);
				showSearchMask();
				return false;
			}			
		});
		searchText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Typing during a pending login is ignored, so searchParam keeps its old value.
				if(ECloudApp.i().isLoginAndWait){
					return;
				}
				String searchStr = s.toString();
				if (TextUtils.isEmpty(searchStr)) {
					search_button.setEnabled(false);
					clearButton.setVisibility(View.GONE);
				} else if(searchStr.length() > 0){
					clearButton.setVisibility(View.VISIBLE);
					search_button.setEnabled(true);
					search_button.setTextColor(getResources().getColor(R.color.search));
				} else {
					clearButton.setVisibility(View.VISIBLE);
					ivSearchMask.setVisibility(View.GONE);
				}
				searchParam = searchStr;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 隐藏虚拟键盘
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
					listData.clear();
					conversationAdapter.notifyDataSetChanged();
					controller.loadData(searchParam);
					hiddenSearchMask();
					
					return true;
				}
				return false;
			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search_button.setTextColor(getResources().getColor(R.color.search_gray));
				searchText.setText("");
				searchParam = "";
				controller.loadData(searchParam);
				showSearchMask();
				listView_search.setVisibility(View.GONE);				
				tv_search_blank.setVisibility(View.GONE);
			}
		});
	}
	
	private void initConversationListView() {
		lvConversation = (TouchListView) view.findViewById(R.id.lv_conversation);
		conversationAdapter = new ConversationAdapter(context, listData,controller);
		
		View view = View.inflate(getActivity(), R.layout.conversation_list_foot,null);
		footMarkRead = (TextView) view.findViewById(R.id.conversation_mark_read);
		lvConversation.addFooterView(view);
		lvConversation.setAdapter(conversationAdapter);
		lvConversation.setOnItemClickListener(this);
		lvConversation.setOnItemLongClickListener(this);
		lvConversation.setTouchEventListener(this);
		loadChatHandler = new LoadChatHandler(this);
		
		// Marks all chats read through the controller and asks the service to cancel
		// notifications.
		footMarkRead.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				controller.markAllRead();
				Intent i = new Intent(getActivity(), CommunicationService.class);
				i.setAction(CommunicationService.ACTION_CANCEL_NOTIFICATION);
				getActivity().startService(i);
			}	
			
		});
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;	
		if (info != null) {
			// Data rows sit before the footer, so info.position indexes listData directly.
			ChatModel chatModel = listData.get(info.position);
			menu.add(1, REMOVE_CHAT, 0, getString(R.string.chat_remove_lable));
			menu.add(1, AUTO_READ, 0, getString(R.string.chat_auto_read_lable));
			// Add-contact is offered for chat types 0 and 7. Add-group is offered only for type 1
			// with group type 3.
			if (chatModel.getChattype() == 0 || chatModel.getChattype() == 7){
				menu.add(1, ADD_CONTACT, 0, getString(R.string.add_contact_lable));
			}else if(chatModel.getChattype() ==1&&chatModel.getGrouptype()==3){
				menu.add(1, ADD_GROUP, 0, getString(R.string.add_group_lable));
			}
			
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Group 1 marks the items added in onCreateContextMenu.
		if (item.getGroupId() == 1) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();	
			ChatModel chatModel = listData.get(info.position);
			switch (item.getItemId()) {
			case REMOVE_CHAT:
				controller.removeChat(chatModel);
				// The row is removed locally at once, then the list is reloaded from the
				// controller.
				listData.remove(chatModel);
				controller.loadData(searchParam);
				break;
			case ADD_CONTACT:
				// Type-7 chats add the creator as contact, not the chat id.
				if (chatModel.getChattype() == 7) {
					controller.addContact(String.valueOf(chatModel.getCreatorid()));
				} else {
					controller.addContact(chatModel.getChatid());	
				}
				break;
			case AUTO_READ:
				updateUnReadChat(listData);
				break;
			case ADD_GROUP:
				controller.addGroup(chatModel.getChatid(), chatModel.getSubject());
				break;
			}
		} 
		return super.onContextItemSelected(item);
	}
	
		/**
		 * 将所有未读消息标记为已读
		 * @param listData
		 */
		private void updateUnReadChat(final List<ChatModel> listData) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context); 
			builder.setTitle(context.getResources().getString(R.string.hint));
			builder.setMessage(context.getResources().getString(R.string.markAllReaded)); 
			builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() { 	
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					controller.updateMessageRead(listData);
					conversationAdapter.notifyDataSetChanged();
				}
			});
			builder.setNegativeButton(context.getResources().getString(R.string.cancel), null);
			builder.show();
		}
		
	@Override
	protected void call() {
		hiddenSearchMask();
		Intent intent = new Intent();
    	intent.setAction("com.zx.zhixin.contactrecevier.action");
    	intent.putExtra("name", "动态注册广播");
    	getActivity().sendBroadcast(intent);
	}
	
	@Override
	protected void titleCall() {
		super.titleCall();
		lvConversation.setSelection(0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == Activity.RESULT_OK) {
			// chattype defaults to 0 when the result carries none.
			int chattype = intent.getIntExtra("chattype", 0);
			String chatid = intent.getStringExtra("chatid");
			String subject = intent.getStringExtra("subject");
			Intent chatIntent = new Intent(context.getApplicationContext(),ChatActivity.class);
			chatIntent.putExtra("subject", subject);
			chatIntent.putExtra("chatid", chatid);
			chatIntent.putExtra("chattype", chattype);
			startActivity(chatIntent);
		}
	}
		
	public Object getUiScreen() {
		return context;
	} 

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		ChatModel chatModel = listData.get(arg2);
		if(chatModel.getChattype()==ScheduleListActivity.CHATTYPE_SCHEDULE){
			Intent intent = new Intent(context.getApplicationContext(),ScheduleListActivity.class);
			startActivity(intent);
		}else if(chatModel.getGrouptype()==1){
			Intent intent = new Intent(context,PlatformGroupActivity.class);
			// Pid is the 10 characters after the first one, so this needs a chat id of at least 11
			// characters. For example, "p1234567890" gives "1234567890".
			intent.putExtra("pid", chatModel.getChatid().substring(1,11));
			startActivity(intent);
		}else if(chatModel.getGrouptype()==0){
			Intent intent = new Intent(context,PlatformChatListActivity.class);
			startActivity(intent);
		}else if(chatModel.getGrouptype()==PlatformChatListActivity.GROUPTYPE_PLATFORM){
			// Needs a numeric chat id. Otherwise parseInt throws.
			Platform platform = PlatFormDao.getInstance().getService(Integer.parseInt(chatModel.getChatid()));
			Intent intent = new Intent(context.getApplicationContext(),PlatformChatActivity.class);
			intent.putExtra("pid", platform.getPid());
			intent.putExtra("subject", platform.getTitle());
			intent.putExtra("desc", platform.getDesc());
			intent.putExtra("imagePath", platform.getImgpath());
			startActivity(intent);
		}else{
			// When migration succeeds, the chat opens as an ordinary type-0 chat keyed by the
			// creator id. Otherwise it opens in YhwyChatActivity with the original chat id.
			if (chatModel.getChattype() == 7) {
				boolean migrated = controller.migrateYHWY(chatModel.getChatid());
				if (migrated) {
					// Status is updated only when the user lacks purview 6.
					if(!app.getLoginInfo().containsPurview(6)){
						controller.updateYhbyStatus(String.valueOf(chatModel.getCreatorid()));
					}
					controller.loadData(searchParam);
					Intent intent = new Intent(context.getApplicationContext(), ChatActivity.class);
					intent.putExtra("subject", chatModel.getSubject());
					intent.putExtra("chatid", String.valueOf(chatModel.getCreatorid()));
					intent.putExtra("chattype",0);
					startActivity(intent);
				} else {
					Intent intent = new Intent(context.getApplicationContext(), YhwyChatActivity.class);
					intent.putExtra("subject", chatModel.getSubject());
					intent.putExtra("chatid", chatModel.getChatid());
					startActivity(intent);
				}
			} else if(chatModel.getChattype()==8){
				// Unread is cleared locally so the badge drops before the broadcast screen opens.
				if (chatModel.getUnReadCount()>0) {
					chatModel.setUnReadCount(0);
					conversationAdapter.notifyDataSetChanged();
				}
				Intent intent = new Intent(context,BroadcastActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(context.getApplicationContext(),ChatActivity.class);
				intent.putExtra("subject", chatModel.getSubject());
				intent.putExtra("chatid", chatModel.getChatid());
				System.out.println("1 chattype===>"+chatModel.getChattype());
				intent.putExtra("chattype", chatModel.getChattype());
				intent.putExtra("chattime", chatModel.getChattime());
				startActivity(intent);
			}
		}
				
	}

	@Override
	public void notifyUserStatus(@SuppressWarnings("rawtypes") Map changeUsers) {
		int count = listData.size();
		for (int i = 0; i < count; i++) {
			ChatModel chat = listData.get(i);
			// Needs numeric chat ids on type-0 rows. One matching row is enough to schedule a
			// redraw.
			if (chat != null && chat.getChattype() == 0 && changeUsers.containsKey(Integer.valueOf(chat.getChatid()))) {
				loadChatHandler.sendEmptyMessage(0);
				break;
			}
		}
	}
	
	public void notifyDataSetChanged(List<ChatModel> result) {
		Message message = loadChatHandler.obtainMessage();
		message.what = 1;
		message.obj = result;
		loadChatHandler.sendMessage(message);
	}

	public void notifySearchDataSetChanged(List<ChatModel> userResult,List<ChatModel> contentResult) {
		Message message = loadChatHandler.obtainMessage();
		message.what = 10;
		List<List<ChatModel>> list = new ArrayList<List<ChatModel>>();
		list.add(userResult);
		list.add(contentResult);
		message.obj = list;
		loadChatHandler.sendMessage(message);
	}
	/**
	 * Only packs the arguments and posts them, so listData is touched only on the handler thread.
	 */
	@Override
	public synchronized void onChatArrived(String chatid,  String content,
			int chattime, int contenttype , int groupTimespan) {
		DBLog.HXlog("", "onChatArrived chatid=====>>" + chatid+"content:"+ content );
		Message message = loadChatHandler.obtainMessage();
		message.what = 2;
		message.getData().putString("chatid", chatid);
		message.getData().putString("content", content);
		message.getData().putInt("chattime", chattime);
		message.getData().putInt("contenttype", contenttype);
		message.getData().putInt("grouptimespan", groupTimespan);
		loadChatHandler.sendMessage(message);
	}

	@Override
	public void onUpdateGroupTitle(String groupid, String title, String content,
			int chattime, int contenttype) {
		Message message = loadChatHandler.obtainMessage();
		message.what = 6;
		message.getData().putString("chatid", groupid);
		message.getData().putString("content", content);
		message.getData().putInt("chattime", chattime);
		message.getData().putInt("contenttype", contenttype);
		message.getData().putString("title", title);
		loadChatHandler.sendMessage(message);
	}

	@Override
	public void onGroupQuit(String groupid) {
		Message message = loadChatHandler.obtainMessage();
		message.what = 7;
		message.getData().putString("chatid", groupid);
		loadChatHandler.sendMessage(message);
	}

	
	/**
	 * On API 16 and above this platform observer is used, because onChange(boolean, Uri) gives the
	 * changed URI. Dispatch works on the path: "read" is checked first, then "delete", then
	 * "clear". An empty path means broadcasts changed.
	 */
	private static class ListenerChatRead extends ContentObserver{

		private Handler handler;
		public ListenerChatRead(Handler handler) {
			super(handler);
			this.handler = handler;
		} 
		
		@Override
		public void onChange(boolean selfChange, Uri uri) {

			String path = uri.getEncodedPath();
			if(!TextUtils.isEmpty(path)){
				if (path.contains("read")) {
					String chatid = uri.getLastPathSegment();
					Message message = handler.obtainMessage();
					message.what = 3;
					message.obj = chatid;
					handler.sendMessage(message);
				}else if(path.contains("delete")){
					String chatid = uri.getLastPathSegment();
					Message message = handler.obtainMessage();
					message.what = 4;
					message.obj = chatid;
					handler.sendMessage(message);
				}else if(path.contains("clear")){
					Message message = handler.obtainMessage();
					message.what = 5;
					handler.sendMessage(message);
				}
			}else{
				Message message = handler.obtainMessage();
				message.what = 9;
				handler.sendMessage(message);
			}
			
		}
	}
	
	/**
	 * Observer used below API 16. It dispatches URIs exactly like ListenerChatRead, so the two
	 * must be kept in step.
	 */
	private static class ChatChangeListener implements MessageContentObserver {
		private Handler handler;
		public ChatChangeListener(Handler handler) {
			this.handler = handler;
		}
		@Override
		public void onMessageChange(Uri uri) {
			String path = uri.getEncodedPath();
			if(!TextUtils.isEmpty(path)){
				if (path.contains("read")) {
					String chatid = uri.getLastPathSegment();
					Message message = handler.obtainMessage();
					message.what = 3;
					message.obj = chatid;
					handler.sendMessage(message);
				}else if(path.contains("delete")){
					String chatid = uri.getLastPathSegment();
					Message message = handler.obtainMessage();
					message.what = 4;
					message.obj = chatid;
					handler.sendMessage(message);
				}else if(path.contains("clear")){
					Message message = handler.obtainMessage();
					message.what = 5;
					handler.sendMessage(message);
				}
			}else{
				Message message = handler.obtainMessage();
				message.what = 9;
				handler.sendMessage(message);
			}
		}
	};
	
	/**
	 * Runs on the looper of the thread that created it, which is the UI thread in
	 * initConversationListView. Controller and observer callbacks post here, so every change to
	 * listData and the adapter happens on that thread. Codes: 1 replaces the list, 2 a chat
	 * arrived, 3 read, 4 delete, 5 clear, 6 group title, 7 group quit, 8 pin change, 9 broadcast
	 * row, 10 search results. Any other code, such as 0 from notifyUserStatus, only runs the
	 * shared tail that retitles and redraws.
	 */
	static class LoadChatHandler extends Handler {
		
		private ConversationFragment conversationFragment;
		public LoadChatHandler(ConversationFragment conversationFragment) {
			this.conversationFragment = conversationFragment;
		} 
		
		@Override
		public synchronized void handleMessage(Message msg) {
			int what = msg.what;
			if (what == 1) {
				conversationFragment.listData.clear();
				@SuppressWarnings("unchecked")
				List<ChatModel> result = (List<ChatModel>) msg.obj;
				conversationFragment.listData.addAll(result);
				// 广播行不在会话表中，重新加载后补上
				sendEmptyMessage(9);
			} else if (what == 2) {
				boolean isExist = false;
				String chatid = msg.getData().getString("chatid");
				System.out.println("contatc test chatid=========>>>" + chatid);
				String content = msg.getData().getString("content");
				int chattime = msg.getData().getInt("chattime");
				int contenttype = msg.getData().getInt("contenttype");
				int groupTimespan = msg.getData().getInt("grouptimespan");
				
				// Updates an existing row in place. A full reload is also requested when the row
				// is not first and is either pinned or sits below an unpinned row, which means its
				// position may have to change.
				for(int i = 0; i < conversationFragment.listData.size(); i++) {
					ChatModel chatItem = conversationFragment.listData.get(i);
					if (chatItem != null && chatItem.getChatid() != null ) {
						if (chatItem.getChatid().equals(chatid)) {
							chatItem.setChattime(chattime);
							chatItem.setContent(content);
							chatItem.setContenttype(contenttype);
							int unReadCount = conversationFragment.controller.
									getChatNewMessageCount(chatItem.getChatid());
							chatItem.setUnReadCount(unReadCount);
							if(groupTimespan != 0)
								chatItem.setCreateTime(groupTimespan);
							isExist = true;
							if(i != 0){
								if(chatItem.getIsTop() == 1){
									conversationFragment.refresh();
								} else if(conversationFragment.listData.get(i-1).getIsTop()==0){
									conversationFragment.refresh();
								}
							}
							break;
						}
					}
				}
					
				// A chat not yet listed is fetched and put at index 0. If getChat returns null,
				// nothing is added.
				if(!isExist) {
					ChatModel chatItem = conversationFragment.controller.getChat(chatid);
					if (chatItem != null) {
						conversationFragment.listData.add(0, chatItem);
					}
				}
				sortTopConversation();
				conversationFragment.refresh();

				//当加载数据超过100条的时候删除多余的数据
				if(conversationFragment.listData.size()>100){
					for(int i = conversationFragment.listData.size()-1;i>99;i--){
						conversationFragment.listData.remove(i);
					}
				}			
			} else if (what == 3) {

				String chatid = msg.obj.toString();
				// Read notifications for chat ids starting with "g" are ignored here.
				if (!chatid.startsWith("g")) {
					
					for(int i =0; i < conversationFragment.listData.size(); i++) {
						ChatModel chatItem = conversationFragment.listData.get(i);
						if (chatItem != null && chatItem.getChatid() != null ) {
							if (chatItem.getChatid().equals(chatid)) {
								// This one chat id takes its unread count from getWXGroupNewsCount
								// instead of the per-chat count.
								if(chatid.equals("0000000000000000000")){
									int unReadCount = conversationFragment.controller.
											getWXGroupNewsCount();
									chatItem.setUnReadCount(unReadCount);
								}else{
									int unReadCount = conversationFragment.controller.getChatNewMessageCount(chatItem.getChatid());
									chatItem.setUnReadCount(unReadCount);
								}
								break;
							}
						}
						
					}
				}
			} else if (what == 4) {
				String chatid = msg.obj.toString();
				for (int i = 0; i < conversationFragment.listData.size(); i++) {
					ChatModel chatModel = conversationFragment.listData.get(i);
					if (chatModel.getChatid().equals(chatid)) {
						conversationFragment.controller.loadData(conversationFragment.searchParam);
						break;
					}
				}
			} else if (what == 5) {
				conversationFragment.listData.clear();
			} else if (what == 6) {
				String chatid = msg.getData().getString("chatid");
				String content = msg.getData().getString("content");
				int chattime = msg.getData().getInt("chattime");
				int contenttype = msg.getData().getInt("contenttype");
				String title = msg.getData().getString("title");
				for (int i = 0; i < conversationFragment.listData.size(); i++) {
					ChatModel chatModel = conversationFragment.listData.get(i);
					if (chatModel.getChatid().equals(chatid)) {
						if(chattime != 0){
							chatModel.setChattime(chattime);
							chatModel.setContent(content);
							chatModel.setContenttype(contenttype);
						}
						
						chatModel.setSubject(title);
						break;
					}
				}
			} else if(what == 7) {
				conversationFragment.controller.loadData(conversationFragment.searchParam);
			} else if(what == 8) {
				String chatid = msg.getData().getString("chatid");
				int top = msg.getData().getInt("top");

				for(int i = 0;i<conversationFragment.listData.size();i++){
					ChatModel chatItem = conversationFragment.listData.get(i);
					
					if(chatItem.getChatid().equals(chatid)){
						chatItem.setIsTop(top);
						// Pinning moves the row to index 0. Unpinning reinserts it just before the
						// first unpinned row, so it leads the unpinned section.
						if(top==1){
							conversationFragment.listData.remove(chatItem);
							conversationFragment.listData.add(0,chatItem);
						}else{
							conversationFragment.listData.remove(chatItem);
							for(int j = 0;j<conversationFragment.listData.size();j++){
								if(conversationFragment.listData.get(j).getIsTop()==0){
									conversationFragment.listData.add(j,chatItem);
									break;
								}
							}
						}
						break;
					} 
				}
			} else if(what == 9){

				int newCount = ChatDAO.getInstance().getNewBroadcastCount(
						ECloudApp.i().getLoginInfo().getUserid());
				ArrayList<Broadcast> broadcastList = new ArrayList<Broadcast>();

				ChatDAO.getInstance().loadBroadcasts(ECloudApp.i().getLoginInfo().getUserid(),
						1, 0, broadcastList);	
				// Nothing to show when there are no broadcasts. The early return also skips the
				// retitle and redraw at the end of handleMessage.
				if(broadcastList.size()==0){
					return;
				}
				Broadcast broadcast = broadcastList.get(0);
				boolean isExist = false;


				ChatModel chatItem = null;
				int i;
				// Only one chat-type-8 row is kept. An existing one is refreshed from the newest
				// broadcast and taken out of the list, then reinserted below so its position
				// follows its new time.
				for(i = 0; i < conversationFragment.listData.size(); i++) {
					chatItem = conversationFragment.listData.get(i);
					if (chatItem != null) {
						int chattype = chatItem.getChattype();
						if (chattype == 8) {
							chatItem.setChattime(broadcast.SendTime);
							chatItem.setContent(broadcast.Title);
							chatItem.setChatid(broadcast.SendUser);
							chatItem.setUnReadCount(newCount);
							conversationFragment.listData.remove(chatItem);
							isExist = true;
							break;
						}
					}
				}
					
				if(!isExist) {
					chatItem = new ChatModel();
					chatItem.setSubject(ECloudApp.i().getResources().getString(R.string.broadcast_lable));
					chatItem.setChattime(broadcast.SendTime);
					chatItem.setContent(broadcast.Title);
					chatItem.setContenttype(0);
					chatItem.setChattype(8);
					chatItem.setChatid(broadcast.SendUser);
					chatItem.setUnReadCount(newCount);
					
				}
				// Inserts before the first unpinned row with an older chattime. Pinned rows are
				// never passed over this way. If no such row exists, the loop ends with i equal to
				// size and the row is appended.
				for(i = 0; i < conversationFragment.listData.size(); i++) {
					if (conversationFragment.listData.get(i) != null &&
							 conversationFragment.listData.get(i).getIsTop() == 0) {
						if (conversationFragment.listData.get(i).getChattime() < chatItem.getChattime()) {
							conversationFragment.listData.add(i, chatItem);
							break;
						} 
					}
				}
				if (i == conversationFragment.listData.size()) {
					conversationFragment.listData.add(chatItem);
				}
				
			}else if(what ==10){
				conversationFragment.listView_search.setVisibility(View.VISIBLE);
				List<List<ChatModel>> listAll = (List<List<ChatModel>>) msg.obj;
				List<ChatModel> userResult = listAll.get(0);
				List<ChatModel> contentResult = listAll.get(1);
				List<String> groupList = new ArrayList<String>();
				ArrayList<ArrayList<ChatModel>> userChildren = new ArrayList<ArrayList<ChatModel>>();
				ArrayList<ArrayList<ChatModel>> contentChildren = new ArrayList<ArrayList<ChatModel>>();
				ArrayList<ArrayList<ArrayList<ChatModel>>> childList = new ArrayList<ArrayList<ArrayList<ChatModel>>>();
				
				if(userResult!=null && userResult.size()>0){ 
					groupList.add(conversationFragment.context.getString(R.string.main_lable_conversation));
					// Groups result rows by chat id. Groups come out in HashMap order, not in the
					// order the controller returned them.
					HashMap<String, ArrayList<ChatModel>> map = new HashMap<String, ArrayList<ChatModel>>();
					String chatId;
					for (ChatModel item : userResult) {
						chatId = item.getChatid();
						if (map.containsKey(chatId)) {
							map.get(chatId).add(item);
						} else {
							ArrayList<ChatModel> list = new ArrayList<ChatModel>();
							list.add(item);
							map.put(chatId, list);
						}
					}
					userChildren.addAll(map.values());
					childList.add(userChildren);
				}
				
				if(contentResult!=null && contentResult.size()>0){
					groupList.add(conversationFragment.context.getString(R.string.txt_setting_record_title_1));
					HashMap<String, ArrayList<ChatModel>> map = new HashMap<String, ArrayList<ChatModel>>();
					String chatId;
					for (ChatModel item : contentResult) {
						chatId = item.getChatid();
						if (map.containsKey(chatId)) {
							map.get(chatId).add(item);
						} else {
							ArrayList<ChatModel> list = new ArrayList<ChatModel>();
							list.add(item);
							map.put(chatId, list);
						}
					}
					contentChildren.addAll(map.values());
					childList.add(contentChildren);
				}

				if(groupList.size()>0){
					conversationFragment.tv_search_blank.setVisibility(View.GONE);
					conversationFragment.searchListAdapter = new SearchExpandableListViewAdapter(conversationFragment.context,groupList,childList,
							conversationFragment.controller,conversationFragment.searchParam,conversationFragment.listView_search);
					conversationFragment.listView_search.setAdapter(conversationFragment.searchListAdapter);
					int groupCount = groupList.size();
					// Every group is expanded so matches are visible without a tap.
					for (int i = 0; i < groupCount; i++) {
						conversationFragment.listView_search.expandGroup(i);
					}
				}else{
					// 没有结果：上次搜索的结果列表藏起来，只显示“无结果”
					conversationFragment.listView_search.setVisibility(View.GONE);
					conversationFragment.tv_search_blank.setVisibility(View.VISIBLE);
				}
			}
			
			conversationFragment.setTitle();
			conversationFragment.conversationAdapter.notifyDataSetChanged();
			
			// After a full reload, presence is pulled again for the chats now listed.
			if(what ==1){
				Log.i("conversationFragment","重新加载数据后发送状态拉取请求");
				conversationFragment.pullStatus(true,true);
			}
		}
		
		/**
		 * Moves pinned rows to the front and keeps their relative order. Removing at i and
		 * reinserting at sortIndex (never above i) keeps the list size, so i+1 is still the next
		 * unvisited row. For example, [A, B*, C, D*] becomes [B*, D*, A, C].
		 */
		private void sortTopConversation(){
			int sortIndex = 0;
			for(int i=0;i<conversationFragment.listData.size();i++){
				ChatModel chatItem = conversationFragment.listData.get(i);
				if (chatItem != null && chatItem.getIsTop() == 1) {
					conversationFragment.listData.remove(chatItem);
					conversationFragment.listData.add(sortIndex,chatItem);
					sortIndex++;
				} 
			}
		}
	}

	
	@Override
	public void onListViewTouch() {
		hiddenSearchMask();
	}
	
	public void hiddenSearchMask() {
		if (searchText != null) {
			// Focus is cleared and the keyboard hidden only if focus could be taken. The mask is
			// hidden either way.
			if(searchText.requestFocus()){ 
				searchText.clearFocus();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0); // 隐藏软键盘
			}
			ivSearchMask.setVisibility(View.GONE);
		}
	}
	
	private void showSearchMask() {
		
		if(searchText.requestFocus()){ 
			// The mask appears and animates only when it is hidden and the box is empty, so
			// repeated touches do not restart the animation.
			if (ivSearchMask.getVisibility() == View.GONE) {
				if(TextUtils.isEmpty(searchText.getText())){
					ivSearchMask.setVisibility(View.VISIBLE);
					Animation mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.search_mask_alpha);
					ivSearchMask.startAnimation(mAnimation);
				}
			}
		}
	}
	
	/**
	 * Builds the list handed to the status puller as pairs of [chat id, own user id]. For example,
	 * type-0 rows "12" and "34" with user 7 give {12, 7, 34, 7}. The array is sized at two slots
	 * for every type-0 row, but only the first 100 rows are read, and ids longer than 10
	 * characters are skipped, so any unfilled trailing slots stay 0.
	 */
	public void pullStatus(boolean bPull,boolean bLoop){
		int idListAmout = 0;
		for(int i = 0;i<listData.size();i++){
			if(listData.get(i).getChattype()==0){
				idListAmout++;
				idListAmout++;
			}
		}
		if(idListAmout>0){
			int[] idList = new int[idListAmout];
			int pullTotal = listData.size();
			if(pullTotal>100){
				pullTotal = 100;
			}
			idListAmout = 0;
			for(int i = 0;i<pullTotal;i++){
				// A chat id that does not parse as an int stops filling at that row. Pairs already
				// written are kept, and the rest of the array stays 0.
				try{
					if(listData.get(i).getChattype()==0 && listData.get(i).getChatid().length() <=10){
						idList[idListAmout] = Integer.parseInt(listData.get(i).getChatid());
						idListAmout++;
						idList[idListAmout] = ECloudApp.i().getLoginInfo().getUserid();
						idListAmout++;
					}	
				}catch (Exception ex){
					ex.printStackTrace();
					break;
				}
			}
			// bPull sends a request now. The status thread, when present, is handed the same list
			// whether or not bPull is set.
			if(bPull)
				controller.pullStatus(3,idList);
			if(app.GetStatusThread()!=null)
				app.GetStatusThread().SetPullStatus(3,idList);
		}	
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		ChatModel chat = listData.get(position);
		
		int userid = app.getLoginInfo().getUserid();
		broadcastController = new BroadcastController(getActivity(),userid);
		// Chat type 8 gets its own dialog with a single delete option. All other types use the
		// controller dialog.
		if (chat.getChattype() == 8) {

			View viewDialog = View.inflate(context, R.layout.im_dialog_list, null);
			final Dialog dialog = new Dialog(context, R.style.white_dialog);
			dialog.setCancelable(true);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.addContentView(viewDialog, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
			dialog.show();

			TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
			title.setText(chat.getSubject());
			ListView listview = (ListView) viewDialog.findViewById(R.id.dialog_content_listview);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);
			adapter.add(context.getResources().getString(R.string.chat_options_lable_delete));

			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int optionPosition, long id) {
					if (optionPosition == 0) {
						// Deletes every broadcast and drops this row, the one chat-type-8 row, found
						// again: the list may have changed since the long-press.
						for (int i = 0; i < listData.size(); i++) {
							if (listData.get(i).getChattype() == 8) {
								listData.remove(i);
								break;
							}
						}
						broadcastController.deleteBroadcasts();
						conversationAdapter.notifyDataSetChanged();
					}
					dialog.dismiss();
				}
			});

		} else {
			controller.showContextDialog(chat);
		}

		return true;
	}
	
	@Override
	public void refresh() {
		controller.loadData(searchParam);
	}
	
	/**
	 * An app that needs upgrading goes to UpgradeActivity instead of logging in again.
	 */
	public void login_app(View v){
		if (ECloudApp.i().isNeedUpgrade()) {
			AnimationUtil.setLayout(R.anim.in_from_right, R.anim.out_to_left);
			Intent i = new Intent(context, UpgradeActivity.class);
			startActivity(i);
		} else {
			reloginController.login();
		}
	}
	
	/**
	 * Clears unread counts only on the rows in memory, then retitles.
	 */
	@Override
	public void markAllRead() {
		for (ChatModel model : listData) {
			model.setUnReadCount(0);
		}
		setTitle();
		conversationAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Called when the fragment detaches.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the support library's private child fragment manager, so a later attach does
			// not reuse one bound to the old activity. If the field is missing, the error is
			// printed and detach goes on.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**连接变化广播*/
	private BroadcastReceiver userStatusBroadCast = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only connection actions get past this check. The registered login action also
			// returns here.
			if(intent ==null || 
					(!intent.getAction().equals(CommunicationService.BROADCAST_DISCONNECT)&&
					!intent.getAction().equals(CommunicationService.BROADCAST_RECONNECT)&&
					!intent.getAction().equals(CommunicationService.BROADCAST_ONLINE)&&
					!intent.getAction().equals(CommunicationService.BROADCAST_CONNECT)&&
					!intent.getAction().equals(CommunicationService.BROADCAST_UPGRADER))){
				
				return;
			}
			conversationAdapter.notifyDataSetChanged();
			showNetWarn();
			if(intent.getAction().equals(CommunicationService.BROADCAST_DISCONNECT)){
				DBLog.writeLoseMesage("onReceive() 收到断开广播");
				showOverloadWarn();
			}
		}
		
	};
	
	/**
	 * The warning bar shows only while disconnected. The message depends on the first match in
	 * this order: upgrade needed, repeat login, forbidden, plain disconnect. The button stays
	 * hidden during upgrade or repeat login while a connection attempt is in progress.
	 */
	private void showNetWarn(){
		if(!app.isConnect()){
			netwarnlayout.setVisibility(View.VISIBLE);
			loginButton.setVisibility(View.GONE);
			if(app.isNeedUpgrade()){
				notifytitle.setText(R.string.upgrader_notify_title);
				if(!app.isConnecting()){
					loginButton.setText(context.getResources().getString(R.string.upgrade));
					loginButton.setVisibility(View.VISIBLE);
				}
			}else if(app.isRepeatLogin()){
				if(!app.isConnecting()){
					notifytitle.setText(R.string.relogin_notify_title);
					loginButton.setVisibility(View.VISIBLE);
					loginButton.setText(R.string.relogin);
				}
			}else{
				loginButton.setVisibility(View.GONE);
				if(app.isForbidden()){
					netwarnlayout.setVisibility(View.VISIBLE);
					notifytitle.setText(R.string.forbidden_notify_title);
					loginButton.setVisibility(View.VISIBLE);
					loginButton.setText(R.string.relogin);
				}else{
					notifytitle.setText(R.string.disconnection_notify_title);
					loginButton.setVisibility(View.VISIBLE);
					loginButton.setText(R.string.relogin);
				}
			}
		}else{
			netwarnlayout.setVisibility(View.GONE);
		}
	}
	
	private void showOverloadWarn(){
		DBLog.writeLoseMesage("showOverloadWarn() ECloudApp.i().getForbidden() = "+ ECloudApp.i().isForbidden());
		// The overload and forbidden checks are independent. When both hold, the forbidden text is
		// set last and wins. Neither shows without a network.
		if(ECloudApp.i().isServerOverload() && !NetworkUtil.getNetworkType().equals("none")){
				netwarnlayout.setVisibility(View.VISIBLE);
				notifytitle.setText(R.string.server_overload_hint);
				loginButton.setVisibility(View.VISIBLE);
				loginButton.setText(R.string.relogin);
		}if(ECloudApp.i().isForbidden() && !NetworkUtil.getNetworkType().equals("none")){				
			    DBLog.writeLoseMesage("showOverloadWarn() 显示禁用");
				netwarnlayout.setVisibility(View.VISIBLE);
				notifytitle.setText(R.string.forbidden_notify_title);
				loginButton.setVisibility(View.VISIBLE);
				loginButton.setText(R.string.relogin);
				// The forbidden state also clears the stored login type.
				ECloudApp.i().clearUserLogintype();
				conversationAdapter.notifyDataSetChanged();
		}
	}

}
