package com.dordator.android.model;

/**
 * 收藏/常用数据的 JSON 解析目标（CommonJsonUtils.parseJsonByGson）。没有调用者读取其字段，故无成员。
 */
public class CollectCommon {
}
