/*
 * Exposes MyAuthenticator to the account framework. It is created once in onCreate, and onBind
 * returns its binder only for the authenticator intent action, or null for any other bind.
 */
package com.dordator.android.account;

import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MyAuthenticateService extends Service {

	MyAuthenticator mAuthenticator;
	@Override
	public void onCreate() {
		super.onCreate();
		mAuthenticator = new MyAuthenticator(getApplicationContext());
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		IBinder ret = null;
        if (AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent.getAction()))
            ret = mAuthenticator.getIBinder();
        return ret;
	}

}
