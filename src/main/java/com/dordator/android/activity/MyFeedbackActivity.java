/*
 * Collects the feedback text the logged-in user types and writes it to a UTF-8 text file in the
 * app cache directory. A background thread then passes that file to AttendanceFileUpload.upload2.
 * The header's right-hand text starts submit(). The worker tries to delete the file whatever the
 * outcome, then posts the result to the main-thread handler, which closes the wait dialog and
 * shows either a finishing confirmation or a network error.
 */
package com.dordator.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dordator.android.R;
import com.dordator.android.utility.AttendanceFileUpload;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 意见反馈：写成文本文件，经日志上传接口交给服务器
 */
public class MyFeedbackActivity extends BaseActivity {

	public final String TAG = "MyFeedbackActivity";
	private EditText et_content;
	/**
	 * Bound to the main looper so the worker thread can post dialog changes back to the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_feedback);
		setHeadTitle(getString(R.string.me_feedback_title));
		setHeadBackBtn();
		setHeadRightText(getString(R.string.me_feedback_submit));
		et_content = (EditText) findViewById(R.id.feedback_content);
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		final String content = et_content.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			showConfirmDialog(getString(R.string.me_feedback_hint));
			return;
		}
		showWaitDialog("");
		// The name joins the user name and the current time in milliseconds, so repeated
		// submissions by one user get different files; the same name is also passed to the upload.
		final String name = "feedback_" + Constants.loginInfo.userName + "_" + System.currentTimeMillis() + ".txt";
		final File file = new File(getCacheDir(), name);
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					FileOutputStream out = new FileOutputStream(file);
					out.write(content.getBytes("UTF-8"));
					out.close();
					new AttendanceFileUpload().upload2(file.getPath(), name);
					ok = true;
				} catch (Exception e) {
					Log.log(TAG, e);
				}
				// Deletion is attempted after both success and failure, so the cache file is not
				// kept for a retry.
				file.delete();
				// Copied into a final local because the anonymous Runnable can only capture
				// effectively final variables.
				final boolean done = ok;
				handler.post(new Runnable() {
					@Override
					public void run() {
						dismissDialog();
						if (done) {
							showConfirmFinishDialog(getString(R.string.text_oa_submitsuccess));
						} else {
							showConfirmDialog(getString(R.string.text_ERROR_NETWORK));
						}
					}
				});
			}
		}.start();
	}
}
