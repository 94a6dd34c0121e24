/*
 * Reuses the database Message entity for each item rather than a separate response type.
 */
package com.dordator.android.model.response;

import com.dordator.android.DBmodel.Message;

import java.util.List;

/**
 * 消息接口返回：messages 为消息（字段同 DBmodel.Message），time 为服务器时间（下次按此时间增量获取）
 */
@SuppressWarnings("serial")
public class MessagesResult extends RequestBaseResult {

    public String time;

    public List<Message> messages;
}
