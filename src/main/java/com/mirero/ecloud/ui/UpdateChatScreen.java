package com.mirero.ecloud.ui;

/**
 * 修改群名称界面。回调可能来自通信线程。
 */
public interface UpdateChatScreen extends Screen {

	/** 服务器确认改名 */
	void onUpdateFinish(String groupname);

	/** 改名失败 */
	void onError(String errMsg);
}
