/*
 * Narrows the service list to one pid. accept keeps only services whose pid equals the pid extra,
 * and isOwnRow marks read the group-type-1 row for that pid instead of the summary row.
 */
package com.mirero.ecloud.ec.activity;

import com.mirero.ecloud.ec.model.Platform;
import com.mirero.ecloud.model.ChatModel;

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

	/** 服务号分组行：group_type 1，chatid 为 "p" 加 pid */
	@Override
	protected boolean isOwnRow(ChatModel chat) {
		// Characters 1 to 10 are compared with the extra, so a chatid such as "p0123456789"
		// matches pid "0123456789". Chatids shorter than 11 characters never match.
		return chat.getGrouptype() == 1 && chat.getChatid().length() >= 11
				&& chat.getChatid().substring(1, 11).equals(getIntent().getStringExtra("pid"));
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
