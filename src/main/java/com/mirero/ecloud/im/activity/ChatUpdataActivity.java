/*
 * Edits a group's name and returns the new name to the caller. The field is prefilled with the
 * current subject, and a watcher keeps its weighted length within MAX_COUNT, counting ASCII as
 * half a character and others as one, rounded. call (the header's right button) checks the name
 * and sends it through UpdateChatController only when it differs from the old subject. The
 * controller reports back through onUpdateFinish or onError. onUpdateFinish stores the name in
 * ChatDAO and OrganizationDAO before returning it. Both callbacks post their UI work with
 * runOnUiThread.
 */
package com.mirero.ecloud.im.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.controller.UpdateChatController;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.ui.UpdateChatScreen;

/**
 * 
 * @ClassName: ChatUpdataActivity
 * @Description: 修改群名称界面
 */
public class ChatUpdataActivity extends BaseActivity implements UpdateChatScreen {

    /**
     * 日志标签
     */
    public static final String TAG = "ChatUpdataActivity";

    /**
     * Limit in weighted units: 30 ASCII or 15 other characters.
     */
    private static final int MAX_COUNT = 15;

    /**
     * 群组名输入框
     */
    private EditText chat_name_view;

    private TextView fontCountTv;

    private ProgressDialog progressDialog;

    private String groupid;

    private String subject;

    /**
     * 业务控制器
     */
    private UpdateChatController controller;

    /*
     * (non-Javadoc)
     * 
     * @see com.mirero.ecloud.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.im_chat_update_name_screen);
	Intent intent = getIntent();
	groupid = intent.getStringExtra("groupid");
	subject = intent.getStringExtra("subject");
	initView();

	// The controller is bound to this group and user here and released in onDestroy.
	controller = new UpdateChatController(this, this);
	controller.initialize(groupid, userid);
    }

    /**
     * 界面初始化
     */
    private void initView() {
	initHeader();
	setTitleRightButtonSrc(R.drawable.btn_chack_n);
	setTopTitle(getResources().getString(R.string.chat_update_name_lable));
	chat_name_view = (EditText) findViewById(R.id.chat_name_et);
	fontCountTv = (TextView) findViewById(R.id.fontcount_textview);
	chat_name_view.setSelection(chat_name_view.getText().length(), chat_name_view.getText().length());
	chat_name_view.setText(subject);
	// The watcher is attached after the prefill, so an over-long existing subject is not trimmed.
	chat_name_view.addTextChangedListener(mTextWatcher);
	// Puts the cursor at the end of the prefilled name.
	chat_name_view.setSelection(chat_name_view.length());
	showInputCount();
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

	private int editStart;

	private int editEnd;

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {

	    editStart = chat_name_view.getSelectionStart();
	    editEnd = chat_name_view.getSelectionEnd();

	    // Detached while deleting so that s.delete does not call afterTextChanged again from
	    // inside itself.
	    chat_name_view.removeTextChangedListener(mTextWatcher);
	    // 超出字数上限时，从光标处向前删除
	    while (calculateLength(s.toString()) > MAX_COUNT && editStart > 0) {

		// Each pass removes one character before the cursor until the weighted length fits within
		// MAX_COUNT, or the cursor reaches the start (a prefilled name may stay over the limit).
		s.delete(editStart - 1, editEnd);
		editStart--;
		editEnd--;
	    }
	    // Puts the cursor back where the deletions stopped.
	    chat_name_view.setSelection(editStart);
	    chat_name_view.addTextChangedListener(mTextWatcher);
	    showInputCount();
	}

    };

    /*
     * (non-Javadoc)
     * 
     * @see com.mirero.ecloud.BaseActivity#call()
     */
    @Override
    protected void call() {
	// 隐藏键盘
	InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(chat_name_view.getWindowToken(), 0);

	String groupname = chat_name_view.getText().toString().trim();
	// The name is trimmed first, so an all-space name is rejected too.
	if (groupname.length() == 0) {
	    this.displayToastShort("请输入群组标题");
	    return;
	}

	// An unchanged name skips the request and leaves through back().
	if (!groupname.equals(subject)) {
	    // Non-cancelable; dismissed in onUpdateFinish or onError.
	    progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.updateTheme), false, false);
	    controller.sendUpdateSubject(groupname);
	} else {
	    back();
	}
    }

    /**
     * 设置已输入字数
     */
    private void showInputCount() {
	// Shows e.g. "8/15字" using the rounded weighted length.
	fontCountTv.setText(String.valueOf((getInputCount())) + "/" + MAX_COUNT + "字");
    }

    /**
     * 获取输入的字数
     * 
     * @return long 输入的字数
     */
    private long getInputCount() {
	return calculateLength(chat_name_view.getText().toString());
    }

    /**
     * 计算输入内容的字数，其中英文算半个字数，中文算一个字数
     * 
     * @param text
     * @return 四舍五入后的字数
     */
    private long calculateLength(CharSequence text) {
	double len = 0;
	for (int i = 0; i < text.length(); i++) {
	    int code = text.charAt(i);
	    // Codes 1 to 126 count half; code 0 and everything from 127 up count as one.
	    if (code > 0 && code < 127) {
		len += 0.5;
	    } else {
		len++;
	    }
	}
	// Halves round up: "a" gives 1, "ab中" gives 0.5 + 0.5 + 1 = 2.
	return Math.round(len);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mirero.ecloud.BaseActivity#back()
     */
    @Override
    protected void back() {
	// Returns the subject as it stands, which is the original unless an update has finished; only
	// the extras reach the caller through setResult.
	Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
	intent.putExtra("subject", subject);

	setResult(RESULT_OK, intent);
	InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(chat_name_view.getWindowToken(), 0);
	finish();
    }

    @Override
    public Object getUiScreen() {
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
	controller.destroy();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mirero.ecloud.ui.UpdateChatScreen#onUpdateFinish(java.lang.String)
     */
    @Override
    public void onUpdateFinish(final String groupname) {
	// The local stores are updated on the calling thread before the UI work is posted.
	ChatDAO.getInstance().updateChatSubject(groupname, 0, groupid, userid);
	OrganizationDAO.getInstance().updateCommonGroupName(userid, groupid, groupname);
	runOnUiThread(new Runnable() {

	    @Override
	    public void run() {
		if (progressDialog != null) {
		    progressDialog.dismiss();
		}
		Intent intent = new Intent();
		intent.putExtra("subject", groupname);
		setResult(RESULT_OK, intent);
		// Records the saved name as the current subject before finishing.
		subject = chat_name_view.getText().toString().trim();
		finish();
	    }
	});
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mirero.ecloud.ui.UpdateChatScreen#onError(java.lang.String)
     */
    @Override
    public void onError(final String errMsg) {
	runOnUiThread(new Runnable() {

	    @Override
	    public void run() {
		if (progressDialog != null) {
		    progressDialog.dismiss();
		}
		Toast.makeText(ChatUpdataActivity.this, errMsg, Toast.LENGTH_SHORT).show();
	    }
	});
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
