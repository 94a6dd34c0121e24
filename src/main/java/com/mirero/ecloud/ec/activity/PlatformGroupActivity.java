package com.mirero.ecloud.ec.activity;

import com.mirero.ecloud.ec.model.Platform;

/**
 * 一个服务号分组（extra pid）下的服务号会话；其余同服务号列表。
 */
public class PlatformGroupActivity extends PlatformChatListActivity {

	public static final String TAG = "PlatformGroupActivity";

	@Override
	protected boolean accept(Platform platform) {
		String pid = getIntent().getStringExtra("pid");
		return platform != null && pid != null && pid.equals(platform.getPid());
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
