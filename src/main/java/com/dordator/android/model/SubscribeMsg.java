package com.dordator.android.model;

/**
 * 消息订阅（BaseGlobalPamas.subMsg 持有的当前订阅）
 */
public class SubscribeMsg {
}
