/*
 * Base for IM screens: onCreate caches the app singleton and the logged-in user's id and code, and
 * initHeader, called after setContentView, wires the shared title bar. Its back button and the
 * system back key both call back(), and either function button calls call(), so subclasses
 * override those two. Subclasses can switch which function button shows and fill a list off the
 * main thread with loadList, and every startActivity applies the stored transition animation.
 */
package com.mirero.ecloud;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.utils.AnimationUtil;

import java.util.List;

/**
 * IM 界面的基类：当前 IM 用户，以及公共标题栏（include_im_header：返回键、标题、右侧文字或图片功能键）。
 * 返回键和系统返回键走 back()，功能键走 call()。
 */
public abstract class BaseActivity extends Activity {

	protected ECloudApp app;
	protected int userid;
	protected String usercode;

	protected Button backButton;
	protected TextView topTitle;
	protected Button funTextButton;
	protected ImageButton funImageButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// User id and code are read once at creation, so a screen keeps the values it started
		// with.
		app = ECloudApp.i();
		userid = app.getLoginInfo().getUserid();
		usercode = app.getLoginInfo().getUsercode();
		Log.i(getTAG(), "onCreate userid=" + userid);
	}

	/** 日志标签 */
	protected abstract String getTAG();

	/** 取标题栏的控件并挂上点击处理；setContentView 之后调用 */
	protected void initHeader() {
		// Assumes the current layout includes the shared header; setTopTitle and the
		// function-button methods need this to have run first.
		backButton = (Button) findViewById(R.id.btn_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		funTextButton = (Button) findViewById(R.id.fun_text_button);
		funImageButton = (ImageButton) findViewById(R.id.fun_image_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		View.OnClickListener fun = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call();
			}
		};
		// One listener serves both function buttons; setFunctionText and setTitleRightButtonSrc
		// keep only one of them visible.
		funTextButton.setOnClickListener(fun);
		funImageButton.setOnClickListener(fun);
	}

	/** 返回：默认关闭界面 */
	protected void back() {
		finish();
	}

	/** 标题栏功能键；由子类决定做什么 */
	protected void call() {
		Log.i(getTAG(), "function button");
	}

	@Override
	public void onBackPressed() {
		back();
	}

	public void setTopTitle(String title) {
		topTitle.setText(title);
	}

	public void setTopTitle(int resId) {
		topTitle.setText(resId);
	}

	/** 右侧显示文字功能键 */
	public void setFunctionText(String text) {
		funImageButton.setVisibility(View.GONE);
		funTextButton.setText(text);
		funTextButton.setVisibility(View.VISIBLE);
	}

	/** 右侧显示图片功能键 */
	public void setTitleRightButtonSrc(int resId) {
		funTextButton.setVisibility(View.GONE);
		funImageButton.setImageResource(resId);
		funImageButton.setVisibility(View.VISIBLE);
	}

	public void hiddenFunctionButton() {
		funTextButton.setVisibility(View.GONE);
		funImageButton.setVisibility(View.GONE);
	}

	public void hiddenBackButton() {
		backButton.setVisibility(View.GONE);
	}

	public void displayToastShort(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** loadList 在后台执行的查询 */
	protected interface ListQuery<T> {
		List<T> load();
	}

	/**
	 * 列表界面（im_message_list）：在后台执行 query，取回后换掉 list 的内容、刷新 adapter，列表为空时显示 tv_empty
	 */
	protected <T> void loadList(final List<T> list, final BaseAdapter adapter, final ListQuery<T> query) {
		// Runs on the thread pool so that several loads can proceed in parallel rather than queued
		// one after another.
		new AsyncTask<Void, Void, List<T>>() {
			@Override
			protected List<T> doInBackground(Void... params) {
				return query.load();
			}

			@Override
			protected void onPostExecute(List<T> result) {
				// The caller's list is refilled in place on the UI thread, so an adapter holding
				// the same list sees the new items; the layout must contain tv_empty.
				list.clear();
				list.addAll(result);
				adapter.notifyDataSetChanged();
				findViewById(R.id.tv_empty).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** 跳转时用上 AnimationUtil 记下的进出动画 */
	@Override
	public void startActivity(Intent intent) {
		// Every start from this screen or a subclass goes through here, so the stored transition
		// is applied to each one.
		super.startActivity(intent);
		AnimationUtil.apply(this);
	}
}
