package com.mirero.ecloud.ui;

/**
 * 聊天记录列表界面。
 */
public interface ChatRecordScreen extends Screen {
}
