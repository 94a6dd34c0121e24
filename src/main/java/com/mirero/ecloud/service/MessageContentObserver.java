/*
 * Callback that MessageContentResolver invokes with the URI that changed.
 */
package com.mirero.ecloud.service;

import android.net.Uri;

/**
 * 低版本系统上代替 ContentObserver 的消息变化监听。
 */
public interface MessageContentObserver {

	void onMessageChange(Uri uri);
}
