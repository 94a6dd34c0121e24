/*
 * Lets the user pick a chat member to reply to and returns that member's username to the calling
 * activity. onCreate reads chatid and chattype from the intent, builds the list, then loads
 * members in a background LoadMember task through ChatDAO. The list always starts with a made-up
 * entry standing for all members and leaves out the current user. Tapping an entry or pressing
 * back both finish with RESULT_OK; back returns an empty username.
 */
package com.mirero.ecloud.im.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.adapter.ChatReplyAdapter;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.store.ChatDAO;

import java.util.ArrayList;

/**
 * 
* @ClassName: ChatReplyActivity 
* @Description: 回复
 */
public class ChatReplyActivity extends BaseActivity {
    
    /**
     * 日志
     */
    public static final String TAG = "ChatReplyActivity";
    
    /**
     * 回复对象列表
     */
    private ListView replyView;
    
    /**
     * 列表适配器
     */
    private ChatReplyAdapter replyAdapter;
    
    /**
     * Backs the adapter; entry 0 is the all-members placeholder once loading finishes.
     */
    private ArrayList<ChatMemberModel> listData = new ArrayList<ChatMemberModel>();
    
    private String chatid;

    private int chattype;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat_reply);
		chatid = getIntent().getStringExtra("chatid");
		// chattype defaults to 0, which takes the loadChatMember path.
		chattype = getIntent().getIntExtra("chattype", 0);
		initHeaderView();
		initView();
		
		new LoadMember().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
    
	  /**
     * 
     * @Title: back
     * @Description: 点击界面返回键触发的操作
     * @return: void
     */
    @Override
    protected void back() {
    		Intent intent = new Intent();
    		// Back still reports RESULT_OK, with an empty username.
    		intent.putExtra("username", "");
    		setResult(RESULT_OK,intent);
    		finish();
    }

	private void initHeaderView(){
		initHeader();
		setTopTitle(getResources().getString(R.string.selectReplyer));
		hiddenFunctionButton();
	}
	
	private void initView(){
		replyView = (ListView)findViewById(R.id.im_chat_reply_list_lv);
		replyAdapter = new ChatReplyAdapter(this, listData);
		replyView.setAdapter(replyAdapter);
		replyView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 returns the all_member string as the username.
				ChatMemberModel model = listData.get(position);
				Intent intent = new Intent();
				intent.putExtra("username", model.getUsername());
	    		setResult(RESULT_OK,intent);
				finish();
			}
			
		});
		
	}
	
	/* (non-Javadoc)
	 * @see com.mirero.ecloud.BaseActivity#getTAG()
	 */
	@Override
	protected String getTAG() {
		return TAG;
	}

	private class LoadMember extends AsyncTask<Void, Void, ArrayList<ChatMemberModel>>{

		@Override
		protected ArrayList<ChatMemberModel> doInBackground(Void... params) {
			ArrayList<ChatMemberModel> data = null;
			// 会话类型 2 的成员单独加载
			if(chattype != 2){
				data = ChatDAO.getInstance().loadChatMember(chatid);
			}else{
				data = new ArrayList<ChatMemberModel>();
				ChatDAO.getInstance().loadFGroupMember(chatid, data);
			}
			return data;
		}

		@Override
		protected void onPostExecute(ArrayList<ChatMemberModel> result) {
			super.onPostExecute(result);
			// A null result leaves the list as it was, with no all-members entry.
			if (result != null){
				listData.clear();
				//创建代表全体成员的虚拟用户
				ChatMemberModel allMembers = new ChatMemberModel();
				allMembers.setSex(1);
				allMembers.setUsername(getResources().getString(R.string.all_member));
				listData.add(allMembers);
				for (ChatMemberModel model : result) {
					// Skips the current user so they cannot pick themselves.
					if (model.getUserid() == userid) {
						continue;
					}
					listData.add(model);
				}
				replyAdapter.notifyDataSetChanged();
			}
		}
	}
}
