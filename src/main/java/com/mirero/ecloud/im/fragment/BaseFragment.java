/*
 * Shared base for IM tab fragments. onAttach caches the context and the logged-in user's id and
 * code. A subclass that wants the data-ready broadcast assigns mDatabaseCopyed in its onCreate;
 * onActivityCreated registers it once and onDestroy unregisters it. initHeader must be called with
 * the inflated view before any header setter, since those use the fields it fills. It routes back,
 * function and title clicks to onBackPressed, call() and titleCall(), and adds the ear icon and
 * progress spinner beside the title.
 */
package com.mirero.ecloud.im.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.utils.AnimationUtil;

/**
 * IM 页签的基类：当前 IM 用户、公共标题栏（include_im_header）、放音方式图标、登录后数据就绪的进度提示，
 * 以及数据就绪广播（子类在 onCreate 中设置 mDatabaseCopyed，这里在 onActivityCreated 中注册）。
 */
public abstract class BaseFragment extends Fragment {

	/** 数据就绪的最后一步 */
	protected static final int COPY_DONE = 6;

	protected Context context;
	protected ECloudApp app;
	protected int userid;
	protected String usercode;

	protected BroadcastReceiver mDatabaseCopyed;
	/**
	 * Tracks registration so onDestroy unregisters only a receiver that was registered and a
	 * repeated onActivityCreated does not register it twice.
	 */
	private boolean copyedRegistered;

	protected Button backButton;
	protected TextView topTitle;
	protected Button funTextButton;
	protected ImageButton funImageButton;
	private ImageView earLogo;
	private ProgressBar copyProgress;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		app = ECloudApp.i();
		// Read once per attach; a later change of login is not seen until the fragment is attached
		// again.
		userid = app.getLoginInfo().getUserid();
		usercode = app.getLoginInfo().getUsercode();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A receiver assigned after this point is never registered.
		if (mDatabaseCopyed != null && !copyedRegistered) {
			context.registerReceiver(mDatabaseCopyed, new IntentFilter(CommunicationService.BROADCAST_DATA_READY));
			copyedRegistered = true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering in onDestroy keeps the receiver alive while the fragment's view is
		// destroyed and re-created.
		if (copyedRegistered) {
			context.unregisterReceiver(mDatabaseCopyed);
			copyedRegistered = false;
		}
	}

	/** 取标题栏的控件、挂上点击处理，并在标题旁放上放音方式图标和进度圈 */
	protected void initHeader(View view) {
		backButton = (Button) view.findViewById(R.id.btn_back);
		topTitle = (TextView) view.findViewById(R.id.top_title);
		funTextButton = (Button) view.findViewById(R.id.fun_text_button);
		funImageButton = (ImageButton) view.findViewById(R.id.fun_image_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		View.OnClickListener fun = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call();
			}
		};
		funTextButton.setOnClickListener(fun);
		funImageButton.setOnClickListener(fun);
		topTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleCall();
			}
		});

		// The added views are placed with RelativeLayout rules relative to top_title, so they only
		// line up when the title's parent is a RelativeLayout.
		ViewGroup header = (ViewGroup) topTitle.getParent();
		earLogo = new ImageView(context);
		earLogo.setId(R.id.im_ear_logo);
		earLogo.setImageResource(R.drawable.im_ear_logo);
		earLogo.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.RIGHT_OF, R.id.top_title);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		header.addView(earLogo, lp);

		// Small spinner left of the title, hidden until ShowCopyTip reports a step in progress.
		copyProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		copyProgress.setId(R.id.im_copy_progress);
		copyProgress.setVisibility(View.GONE);
		lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.LEFT_OF, R.id.top_title);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		header.addView(copyProgress, lp);
	}

	/** 标题栏功能键；由子类决定做什么 */
	protected void call() {
		Log.i("BaseFragment", "function button");
	}

	/** 点标题；子类可滚回列表顶部等 */
	protected void titleCall() {
		Log.i("BaseFragment", "title");
	}

	public void setTopTitle(String title) {
		topTitle.setText(title);
	}

	public void setTitleRightButtonSrc(int resId) {
		funTextButton.setVisibility(View.GONE);
		funImageButton.setImageResource(resId);
		funImageButton.setVisibility(View.VISIBLE);
	}

	public void hiddenBackButton() {
		backButton.setVisibility(View.GONE);
	}

	/** 放音方式图标：不在听筒模式（audioincall）时显示 */
	public void showEarLogo() {
		earLogo.setVisibility(View.VISIBLE);
	}

	public void hiddenEarLogo() {
		earLogo.setVisibility(View.GONE);
	}

	/** 登录后数据就绪的进度：0..5 显示进度圈，6（完成）或负数（没有进行）时隐藏 */
	public void ShowCopyTip(int step) {
		// Ignored until initHeader has created the spinner; for example step 3 shows it, while 6
		// or -1 hide it.
		if (copyProgress == null) {
			return;
		}
		copyProgress.setVisibility(step >= 0 && step < COPY_DONE ? View.VISIBLE : View.GONE);
	}

	/** 跳转时用上 AnimationUtil 记下的进出动画 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Skipped when the fragment is no longer attached, since no activity is left to animate.
		if (getActivity() != null) {
			AnimationUtil.apply(getActivity());
		}
	}
}
