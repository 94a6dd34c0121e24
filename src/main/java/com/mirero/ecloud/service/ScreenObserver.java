package com.mirero.ecloud.service;

/**
 * 手机锁屏监听器。会话列表只声明了这个类型的字段而没有使用它，所以这里没有成员。
 */
public class ScreenObserver {
}
