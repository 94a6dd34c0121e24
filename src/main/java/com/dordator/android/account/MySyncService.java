/*
 * Hosts the sync adapter for the system. One SyncAdapter is held in a static field, created under
 * a lock on the first onCreate, and its binder is returned from every bind.
 */
package com.dordator.android.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MySyncService extends Service {


	private static final Object sLock = new Object();
	@Override
	public void onCreate() {
		synchronized (sLock) {
			if (sSyncAdapter == null) {
				sSyncAdapter = new SyncAdapter(this, true);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return sSyncAdapter.getSyncAdapterBinder();
	}
	
	private static SyncAdapter sSyncAdapter = null;
}
