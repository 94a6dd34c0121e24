package com.dordator.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.DBmodel.Message;
import com.dordator.android.DBmodel.UnreadMessage;
import com.dordator.android.Logic.AnniversaryLogic;
import com.dordator.android.Logic.GetMailInfoLogic;
import com.dordator.android.Logic.ImageDownloadLogic;
import com.dordator.android.Logic.MessagesLogic;
import com.dordator.android.R;
import com.dordator.android.activity.BaseFragment;
import com.dordator.android.activity.GestureLockActivity;
import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.activity.OAorMailListActivity;
import com.dordator.android.activity.ToDoToReadActivity;
import com.dordator.android.adapter.SlideAdapter;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.dbDao.DesktopDao;
import com.dordator.android.dbDao.MessageOperateDao;
import com.dordator.android.dbDao.UnreadMessageOperateDao;
import com.dordator.android.model.AnniversaryEntity;
import com.dordator.android.model.GestureLockEntity;
import com.dordator.android.model.MessageReminder;
import com.dordator.android.model.response.MailInfoResult;
import com.dordator.android.model.response.MessagesResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.ImageUtils;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.MessageUtil;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.SlidingListView;
import com.dordator.android.view.SlidingViewItem;
import com.google.gson.Gson;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/**
 * 消息列表页
 */
public class FragmentMessageList extends BaseFragment implements SlidingListView.IXListViewListener, AdapterView.OnItemClickListener {
	public static final  String TAG             = "FragmentMessageList";
	private static final int    TYPE_REFRESH_UP = 1; //刷新
	private static final int    TYPE_INIT_DATAS = 2; //初始化
	private static final int    TYPE_DELETE     = 4; //删除
	private static final int    TYPE_TOPSET     = 5; //置顶取消置顶
	private static final int   TYPE_REFRESH_ERR= 6; //刷新失败



	//手势密码进入方式
	public final int     INTENT_LOCK_REQUESTCODE = 101;

	private SlidingListView          mListView;
	private SlidingViewItem         mLastSlideViewWithStatusOn;
	private List<MessageReminder>   mMessageItems    = new ArrayList<MessageReminder>();
	private List<MessageReminder>   topMessageItems  = new ArrayList<MessageReminder>();

	private int            loadMessage    = 0;//消息加载标志
	private int            loadMail       = 0;//邮件加载标志
	private int            loadAnniversary       = 0;//周年庆资源加载标志

	private SlideAdapter           slideAdapter;
	private UnreadMessageOperateDao unreadMSGDao;
	private MessageOperateDao		msgDao;
	private Context                mcontext;
	private Message                todo;//待读
	private List<UnreadMessage>    unreadMSGTops;//置顶未读
	private List<UnreadMessage>    unreadMSGs;//其他未读

	private  GetMailInfoLogic mailLogic;
	private  MessagesLogic    msgLogic;
	private AnniversaryEntity anniversaryEntity=null;

	private int userID;
	//未读消息总数
	private int unreadTotal         = 0;
	//手势密码开启模块
	private int[] module_on         = null;
	//全局点击消息实体
	public MessageReminder megReminder = new MessageReminder();
	private int slide_status;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message_xlist, null);
		mcontext = getActivity();
		init(view);
		return view;
	}

	private void init(View view) {
		unreadMSGDao = new UnreadMessageOperateDao(getActivity());
		msgDao = new MessageOperateDao(getActivity());
		userID = LoginInfo.getCurrentUserID(getActivity());
		mListView = (SlidingListView) view.findViewById(R.id.msgrm_SlidingListView);
		mListView.setRefreshTime(Utils.convertDateString(getSaveStringData("msg_push_time" + userID, "")));
        //不开启上拉加载
		mListView.setPullLoadEnable(false);
        //开启滑动
		mListView.setEnableSliding(true);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
		new geneDatasThread(TYPE_INIT_DATAS,"").start();
		mListView.autoRefresh();
		getAnniversary();
	}

	public void autoRefresh(){
		mListView.autoRefresh();
	}

	/**
	 * 获取手势密码开启模块
	 */
	private void getGesturelock() {
		if (!getSaveStringData("gesturelock", "-1").equals("-1")) {
			String module_list = getSaveStringData("module_list_lock", "");
			if (!module_list.equals("")) {
				GestureLockEntity gestureLockEntity = new Gson().fromJson(module_list, GestureLockEntity.class);
				module_on = gestureLockEntity.module_list;
			}
		} else {
			module_on = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getGesturelock();
        //刷新数据
		mListView.autoRefresh();
	}

	/**
	 * 整理数据
	 */
	private synchronized void geneItems() {
		try {
			//只执行一次：模块122的未读消息只保留第一条，其余删除
			if(!getSaveBooleanData("fix_redmine_1099",false)){
				List<UnreadMessage> allUnreadMessage = unreadMSGDao.queryAllUnreadMessage(122, this.userID, 0);
				//获取数量大于1的
				if(null!=allUnreadMessage&&allUnreadMessage.size()>1){
					for (int i = 0; i < allUnreadMessage.size(); i++) {
						//如果是第一条跳过
						if (i == 0) {
							continue;
						}
						UnreadMessage unreadMessage = allUnreadMessage.get(i);
							unreadMSGDao.deleteUnreadMessage(unreadMessage);
					}
				}
				saveData("fix_redmine_1099",true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		autoOnTop();
		todo = msgDao.getToDoMessage(userID);
		unreadMSGTops = unreadMSGDao.getUnreadMessageNone(userID, true);
		unreadMSGs = unreadMSGDao.getUnreadMessageNone(userID, false);
	}

	/**
	 * 自动置顶，只自动一次
	 */
	private void autoOnTop(){
		List<UnreadMessage> allUnreadMessage = unreadMSGDao.getUnreadMessageNone(userID, false);
		boolean autoOn1 = getSaveBooleanData("message_auto_ontop_1", false);
		boolean autoOn122 = getSaveBooleanData("message_auto_ontop_122", false);
		if(!autoOn1||!autoOn122){
			for (int i = 0; i < allUnreadMessage.size(); i++) {
				UnreadMessage unreadMessage=allUnreadMessage.get(i);
				if(unreadMessage.bizModuleID==1){
					if(!autoOn1){
						unreadMessage.orderInTop=1;
						unreadMSGDao.updateUnreadMessage(unreadMessage);
						saveData("message_auto_ontop_1", true);
					}
				}
				if(unreadMessage.bizModuleID==122){
					if(!autoOn122){
						unreadMessage.orderInTop=1;
						unreadMSGDao.updateUnreadMessage(unreadMessage);
						saveData("message_auto_ontop_122", true);
					}
				}
			}
		}
	}

	/**
	 * 组装Item
	 */
	public synchronized void recombinDatas() {
		unreadTotal = 0;
		topMessageItems.clear();
		mMessageItems.clear();
		int todoTotal = msgDao.getUnreadToDoCount(userID);
        unreadTotal += todoTotal;
        if (todo == null) {
            MessageReminder mr = new MessageReminder();
            mr.content =  mcontext.getString(R.string.ToDo_msgNull);
            mr.title =  mcontext.getString(R.string.ToDo_msgNull);
            mr.moduleName =  mcontext.getString(R.string.ToDoToRead_title);
            mr.orderInTop = 1;
            mr.todoType = 1;
            mr.updateTime =  "";
            mr.sendTime =  "";
            mr.count = 0;
            topMessageItems.add(mr);
        } else {
            MessageReminder mr = new MessageReminder();
            mr.bizModuleID = todo.biz_module_id;
            mr.content = todo.content;
            mr.gotoURL = todo.goto_url;
            mr.moduleIcon = todo.moduleIcon;
            mr.moduleName =  mcontext.getString(R.string.ToDoToRead_title);
            mr.orderInTop = 1;
            mr.title = todo.title;
            mr.updateTime = todo.msg_time;
            mr.sendTime = todo.msg_time;
            mr.typeID = todo.typeID;
            mr.count = todoTotal;
            mr.toUserID = todo.receiver_person_id;
            mr.todoType = todo.todo_type;
            topMessageItems.add(mr);
        }
		List<MessageReminder> tempTops=new ArrayList<MessageReminder>();
		for (int i = 0; i < unreadMSGTops.size(); i++) {
			MessageReminder temp = new MessageReminder();
			UnreadMessage unreadMSG = new UnreadMessage(getActivity());
			unreadMSG = unreadMSGTops.get(i);

			Log.log(TAG, "置顶区模块名=" + unreadMSG.getModuleName());

			temp.bizModuleID = unreadMSG.bizModuleID;
			temp.content = unreadMSG.content;
			temp.count = unreadMSG.count;
			temp.gotoURL = unreadMSG.gotoURL;
			temp.moduleIcon = unreadMSG.moduleIcon;
			temp.moduleName = unreadMSG.getModuleName();
			temp.orderInTop = unreadMSG.orderInTop;
			temp.title = unreadMSG.title;
			temp.updateTime = unreadMSG.updateTime;
			temp.sendTime = unreadMSG.sendTime;
			temp.typeID = unreadMSG.typeID;
			temp.toUserID = unreadMSG.toUserID;
			temp.todoType = unreadMSG.todoType;
			tempTops.add(temp);
			
			if (unreadMSG.typeID == 101) {
                unreadTotal += unreadMSG.count > 0 ? 1 : 0;
            } else {
                unreadTotal += unreadMSG.count;
            }
		}
		TreeSet<MessageReminder> set=new TreeSet<>(new Comparator<MessageReminder>() {
			@Override
			public int compare(MessageReminder o1, MessageReminder o2) {
				int c = o2.updateTime.compareToIgnoreCase(o1.updateTime);
				//同一时间的不同模块都保留
				return c != 0 ? c : o1.bizModuleID - o2.bizModuleID;
			}
		});
		set.clear();
		set.addAll(tempTops);
		//排序添加到指定数据集
		topMessageItems.addAll(set);

		//添加周年庆Item
		if(anniversaryEntity!=null&&anniversaryEntity.msg.equals("ok")){
			MessageReminder messageReminder=new MessageReminder();
			messageReminder.gotoURL=anniversaryEntity.anniversaryurl2;
			messageReminder.moduleIcon=anniversaryEntity.anniversaryurl1;
			messageReminder.todoType=9;
			topMessageItems.add(messageReminder);
		}
		tempTops.clear();

		List<MessageReminder> tempNors=new ArrayList<MessageReminder>();
		for (int i = 0; i < unreadMSGs.size(); i++) {
			MessageReminder temp = new MessageReminder();
			UnreadMessage unreadMSG = new UnreadMessage(getActivity());
			unreadMSG = unreadMSGs.get(i);
			temp.bizModuleID = unreadMSG.bizModuleID;
			temp.content = unreadMSG.content;
			temp.count = unreadMSG.count;
			temp.gotoURL = unreadMSG.gotoURL;
			temp.moduleIcon = unreadMSG.moduleIcon;
			temp.moduleName = unreadMSG.getModuleName();
			temp.orderInTop = unreadMSG.orderInTop;
			temp.title = unreadMSG.title;
			temp.updateTime = unreadMSG.updateTime;
			temp.sendTime = unreadMSG.sendTime;
			temp.typeID = unreadMSG.typeID;
			temp.toUserID = unreadMSG.toUserID;
			temp.todoType = unreadMSG.todoType;
			tempNors.add(temp);
			if (unreadMSG.typeID == 101) {
                unreadTotal += unreadMSG.count > 0 ? 1 : 0;
            } else {
                unreadTotal += unreadMSG.count;
            }
		}
		set.clear();
		set.addAll(tempNors);
		mMessageItems.addAll(set);
		tempNors.clear();
	}

	/**
	 * 更新标题未读消息条数
	 */
	private void updateTitle() {
		if (getParentFragment() instanceof FragmentFirst) {
			FragmentFirst parent = (FragmentFirst) getParentFragment();
			parent.updateTitle(unreadTotal);
		}
	}

	/**
	 * onLoad
	 */
	private void onLoad(String time,boolean isSuccess) {
		if(isVisible()){
		if(isSuccess){
			//刷新成功
			mListView.refreshSuccess();
		}else{
			//刷新失败，显示以前保存的时间
			time=Utils.convertDateString(getSaveStringData("msg_push_time" + userID, GlobalPamas.MESSAGE_TIME));
			mListView.refreshFailed();
		}
		mListView.setRefreshTime(time);
		new FinishRefresh().execute();
		}
	}

	/**
	 * 刷新回调
	 */
	@Override
	public synchronized void onRefresh() {
		Log.log(TAG, "消息列表,回调刷新");
		loadMail = 0;
		loadMessage = 0;
		getMessages();
		getMailInfo();
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * 设置滑动监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (slide_status != SlidingViewItem.SLIDE_STATUS_OFF) {
			if (mLastSlideViewWithStatusOn != null) {
				mLastSlideViewWithStatusOn.shrink();
			}
		} else if (position != 0) {
			Intent it = new Intent();
			if (position <= topMessageItems.size()) {
				megReminder = topMessageItems.get(position - 1);
			} else {
				megReminder = mMessageItems.get(position - topMessageItems.size() - 1);
			}
			boolean locked = false;
			//判断点击的模块是否需要手势密码验证
			if (module_on != null
					&& !Utils.isTimeExceedM(new BaseFragment().getSaveLongData("gesturelock_time", -1L), 10)) {
				for (int i : module_on) {
					if (-1 == i && megReminder.todoType != 0) {
						locked = true;
						break;
					}
					if (megReminder.bizModuleID == i) {
						locked = true;
						break;
					}
				}
			}
			if (locked) {
				it.setClass(getActivity(), GestureLockActivity.class);
				it.putExtra("gesturelock_sort", 104);
				getParentFragment().startActivityForResult(it, INTENT_LOCK_REQUESTCODE);
			} else {
				intentActivity();
			}
		}
	}

	/**
	 * 消息点击跳转
	 */
    public void intentActivity() {
        Intent it = new Intent();
        if (megReminder.todoType != 0) {
            if (Constants.isMoni) {
                it.setClass(getActivity(), ToDoToReadActivity.class);
                getParentFragment().startActivityForResult(it, 1);
            } else {
                DesktopDao mDesktopDao = new DesktopDao(getActivity());
                if (mDesktopDao.queryDeskPeacock()) {
                    showConfirmDialog("", getActivity().getString(R.string.text_to_peacock));
                } else {
                    it.setClass(getActivity(), ToDoToReadActivity.class);
                    getParentFragment().startActivityForResult(it, 1);
                }
            }
        } else {
            switch (megReminder.typeID) {
                case 1:
                    it.setClass(getActivity(), HtmlViewActivity.class);
                    it.putExtra("moduleName", megReminder.moduleName);
                    it.putExtra("bizModuleID", megReminder.bizModuleID);
                    it.putExtra("gotoURL", megReminder.gotoURL);
                    it.putExtra("todo_intent_flag", 4);
                    getParentFragment().startActivityForResult(it, 2);
                    break;
				case 101:
					it.setClass(getActivity(), HtmlViewActivity.class);
					it.putExtra("moduleName", megReminder.moduleName);
					it.putExtra("bizModuleID", megReminder.bizModuleID);
					it.putExtra("typeID", megReminder.typeID);
					it.putExtra("todoType", megReminder.todoType);
					it.putExtra("toUserID", megReminder.toUserID);
					it.putExtra("gotoURL", megReminder.gotoURL);
					it.putExtra("todo_intent_flag", 4);
					getParentFragment().startActivityForResult(it, 2);
					break;
                default:
                    it.setClass(getActivity(), OAorMailListActivity.class);
                    it.putExtra("typeID", megReminder.typeID);
                    it.putExtra("bizModuleID", megReminder.bizModuleID);
                    it.putExtra("moduleName", megReminder.moduleName);
                    it.putExtra("toUserID", megReminder.toUserID);
                    getParentFragment().startActivityForResult(it, 1);
                    break;
            }
        }
    }

	@Override
	public void onScrollListener(int position) {

	}

	@Override
	public void onScrollListenerBottom() {

	}

	/**
	 * 获取消息列表
	 */
	public void getMessages() {
		msgLogic = new MessagesLogic() {
			@Override
			public void updateUIBySucess(MessagesResult result) {
				Log.log(TAG, "消息列表, 刷新成功" + result.time);
				//保存
                MessageUtil.saveMessage(getActivity(), result, handler, Constants.SAVE_MESSAGE, Constants.SAVE_MESSAGE_ERR);
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				handler.sendEmptyMessage(Constants.SAVE_MESSAGE_ERR);
				dealErrorMsg("", result, false);
			}
		};
		String date = getSaveStringData("msg_push_time" + userID, GlobalPamas.MESSAGE_TIME);
		msgLogic.byDate(date);
	}

    //消息刷新数据异步线程
    public class geneDatasThread extends Thread {
        private int type;
		private String time;
        public geneDatasThread(int type,String time) {
            super();
            this.type = type;
			this.time = time;
        }

        @Override
        public void run() {
            geneItems();
            if(type==TYPE_REFRESH_UP){
            	android.os.Message msg=new android.os.Message();
				msg.what=TYPE_REFRESH_UP;
				msg.obj=time;
            	handler.sendMessage(msg);
            }else{
				handler.sendEmptyMessage(type);
			}
        }
    }

    //消息回调
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            Log.log(TAG, "消息列表,线程执行完毕，回传刷新界面");
            Log.log(TAG, "消息列表,回传消息值" + msg.what+"=="+msg.obj);
            switch (msg.what) {
                case Constants.SAVE_MESSAGE:
                    //处理消息
                    loadMessage = 1;
                    saveData("msg_push_time" + userID, msg.obj.toString());
                    Log.log(TAG, "保存消息成功==" + msg.obj.toString());
                    refreshMessageResult(msg.obj.toString());
                    break;
                case Constants.SAVE_MESSAGE_ERR:
                    //处理消息
                    loadMessage = -1;
                    refreshMessageResult(null);
                    break;
                case TYPE_REFRESH_UP:
                   	//刷新数据
					recombinDatas();
                    //更新标题
                    updateTitle();
					slideAdapter.notifyDataChange(topMessageItems,
							mMessageItems);
                    //刷新停止
                    onLoad(Utils.convertDateString(msg.obj.toString()),true);
                    break;
				case TYPE_DELETE:
				case TYPE_TOPSET:
					//刷新数据
					recombinDatas();
					//更新标题
					updateTitle();
					slideAdapter.notifyDataChange(topMessageItems,
							mMessageItems);
					break;
				case TYPE_INIT_DATAS:
					//刷新数据
					recombinDatas();
					//更新标题
					updateTitle();
					slideAdapter = new SlideAdapter(getActivity(), topMessageItems, mMessageItems);
					mListView.setAdapter(slideAdapter);
					slideAdapter.setOnItemDeleteListener(new onDeleteListen());
					slideAdapter.setOnItemSetTopListener(new onSetTopListen());
					slideAdapter.setOnSlideListener(new onSlideListener());
					break;
				case TYPE_REFRESH_ERR:
					//刷新数据
					recombinDatas();
					//更新标题
					updateTitle();
                    slideAdapter.notifyDataChange(topMessageItems, mMessageItems);
					//刷新停止
					onLoad("",false);
					break;
				default:
                    break;
            }
            return true;
        }
    });


	/**
	 * 刷新消息结果判断
	 */
	private void refreshMessageResult(String time){
		if(time==null){
			time=new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.CHINA).format(new java.util.Date());
		}
		if(isVisible()){
			if(loadMessage!=0&&loadMail!=0&&loadAnniversary!=0){
				new geneDatasThread(getRefreshType(),time).start();
			}
		}
	}
	private int getRefreshType(){
		if(loadMessage==-1&&loadMail==-1){
			return TYPE_REFRESH_ERR;
		}else{
			return TYPE_REFRESH_UP;
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		Log.log(TAG, "View隐藏");
		msgLogic.cancelRequestNewMessage();
		mailLogic.cancelRequestMail();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        // 取消相关请求
        ImageDownloadLogic.cancelRequest(TAG);
	}

	/**
	 * 获取邮件数量
	 */
	public void getMailInfo() {

		mailLogic = new GetMailInfoLogic() {
			@Override
			public void updateUIBySucess(MailInfoResult result) {
				//刷新成功
				loadMail = 1;
				refreshMessageResult(null);
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				//刷新失败
				loadMail = -1;
				refreshMessageResult(null);
			}
		};
		mailLogic.get(getActivity(), userID);

	}

	/**
	 * 获取周年庆模块配置
	 */
	public void getAnniversary() {

		if(HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().inRushHour()){
			loadAnniversary = -1;
			refreshMessageResult(null);
		}else{
			AnniversaryLogic logic=new AnniversaryLogic() {
				@Override
				public void updateUIByError(RequestBaseResult result) {
					loadAnniversary = -1;
					refreshMessageResult(null);
				}

				@Override
				public void updateUIBySucess(String result) {
					try {
						anniversaryEntity= new Gson().fromJson(result, AnniversaryEntity.class);
						if(anniversaryEntity.msg.equals("ok")){
							//考虑图片缓存是否存在
							String imgUrlMD5 = Utils.encryptByMD5(anniversaryEntity.anniversaryurl1);
							String strImgPath = "/sdcard/huaxiaOaCache/ad/" + imgUrlMD5;
							int status = ImageUtils.downloadURLImage(strImgPath, anniversaryEntity.anniversaryurl1, true);
							switch (status) {
								case 0:
									loadAnniversary=-1;
									break;
								case 1:
									loadAnniversary=1;
									break;
								case 2:
									loadAnniversary=1;
									break;
								default:
									break;
							}
						}else{
							loadAnniversary=-1;
						}
					}catch (Exception e){
						e.printStackTrace();
						loadAnniversary=-1;
					}
					refreshMessageResult(null);
				}
			};
			logic.getAnniversary();
		}
	}



	/*******************************
	 * 滑动布局
	 **********************************/
	/**
	 * 滑动监听
	 */
	private class onSlideListener implements SlidingViewItem.OnSlideListener {
		@Override
		public void onSlide(View view, int status) {
			if (mLastSlideViewWithStatusOn != null
					&& mLastSlideViewWithStatusOn != view) {
				mLastSlideViewWithStatusOn.shrink();
			}
			slide_status=status;
			if (status == SlidingViewItem.SLIDE_STATUS_ON) {
				mLastSlideViewWithStatusOn = (SlidingViewItem) view;
			}
		}
	}

	/**
	 * 延时停止刷新
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mListView.stopRefresh();
		}
	}

	/**
	 * 置顶监听
	 */
	public class onSetTopListen implements SlideAdapter.OnSetTopListener {

		@Override
		public void onTop(View view, int position, MessageReminder item) {
			MessageReminder mr;
			if (position < topMessageItems.size()) {
				mr = topMessageItems.get(position);
			} else {
				mr = mMessageItems.get(position - topMessageItems.size());
			}
			UnreadMessage unreadMSG = null;
			try {
				unreadMSG = unreadMSGDao.queryUnreadMessage(mr.bizModuleID, mr.toUserID,mr.todoType);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (unreadMSG != null) {
				unreadMSG.orderInTop = 1;
				unreadMSG.updateTime = Utils.getCurrentTime();
				unreadMSGDao.updateUnreadMessage(unreadMSG);
			} else {
				Toast.makeText(getActivity(), getString(R.string.text_Stick_failed), Toast.LENGTH_SHORT).show();
			}
			new geneDatasThread(TYPE_TOPSET,"").start();
		}

		@Override
		public void onUnTop(View view, int position, MessageReminder item) {
			MessageReminder mr;
			if (position < topMessageItems.size()) {
				mr = topMessageItems.get(position);
			} else {
				mr = mMessageItems.get(position - topMessageItems.size());
			}
			UnreadMessage unreadMSG = null;
			try {
				unreadMSG = unreadMSGDao.queryUnreadMessage(mr.bizModuleID, mr.toUserID, mr.todoType);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (unreadMSG != null) {
				unreadMSG.orderInTop = 0;
				unreadMSG.updateTime = Utils.getCurrentTime();
				unreadMSGDao.updateUnreadMessage(unreadMSG);
			} else {
				Toast.makeText(getActivity(), getString(R.string.text_unStick_failed), Toast.LENGTH_SHORT).show();
			}
			new geneDatasThread(TYPE_TOPSET,"").start();
		}

	}

	/**
	 * 点击删除监听
	 */
	private class onDeleteListen implements SlideAdapter.OnDeleteListener {
		@Override
		public void onDelete(View view, int position, MessageReminder mr) {
			MessageReminder deleted;
			if (position < topMessageItems.size()) {
				deleted = topMessageItems.get(position);
			} else {
				deleted = mMessageItems.get(position - topMessageItems.size());
			}
			try {
				unreadMSGDao.deleteUnreadMessage(deleted.bizModuleID, deleted.toUserID,deleted.todoType);
				msgDao.deleteMessage(deleted.bizModuleID, deleted.toUserID);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			new geneDatasThread(TYPE_DELETE,"").start();
		}
	}



}
