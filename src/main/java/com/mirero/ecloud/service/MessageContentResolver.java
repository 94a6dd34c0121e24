/*
 * Keeps observers per URI. On notifyChange, it calls every observer whose registered URI text is a
 * prefix of the changed URI's text; ChatDAO.notifyChange is what feeds it.
 */
package com.mirero.ecloud.service;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 把聊天数据的变化分发给按 URI 注册的 MessageContentObserver（URI 本身及其子路径）。
 */
public class MessageContentResolver {

	private final Map<Uri, List<MessageContentObserver>> observers = new HashMap<Uri, List<MessageContentObserver>>();

	public synchronized void registerContentObserver(Uri uri, MessageContentObserver observer) {
		List<MessageContentObserver> list = observers.get(uri);
		if (list == null) {
			list = new ArrayList<MessageContentObserver>();
			observers.put(uri, list);
		}
		list.add(observer);
	}

	/**
	 * Drops every observer registered under this URI at once.
	 */
	public synchronized void unregisterContentObserver(Uri uri) {
		observers.remove(uri);
	}

	public void notifyChange(Uri uri) {
		List<MessageContentObserver> targets = new ArrayList<MessageContentObserver>();
		String changed = uri.toString();
		synchronized (this) {
			for (Map.Entry<Uri, List<MessageContentObserver>> e : observers.entrySet()) {
				if (changed.startsWith(e.getKey().toString())) {
					targets.addAll(e.getValue());
				}
			}
		}
		// Callbacks run outside the lock on the caller's thread, so an observer may register or
		// unregister from inside one; an observer registered under two matching URIs is called
		// twice.
		for (MessageContentObserver o : targets) {
			o.onMessageChange(uri);
		}
	}
}
