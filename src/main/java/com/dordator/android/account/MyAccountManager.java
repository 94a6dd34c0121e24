/*
 * Manages the app's sync account in the system AccountManager and starts calendar syncs through
 * ContentResolver. Each method looks accounts up by the type string resource and acts only on the
 * first match. checkSystemAccount adds the account when it is missing. Otherwise it requests a
 * sync at most once per hour, using a timestamp kept in shared preferences. addAccount also
 * registers a half-hourly periodic sync, so the system schedules syncs on its own as well.
 */
package com.dordator.android.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.dordator.android.R;
import com.dordator.android.utility.Log;

public class MyAccountManager {
    private static final String TAG = "MyAccountManager";
    static final boolean MY_ACCOUNT_ENABLE = true;


    // 检查系统是否存在同步账户
    public boolean hasAccount(Context context) {
        AccountManager mAccountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = mAccountManager.getAccountsByType(context.getResources().getString(R.string.sync_account_type));
        return accounts.length > 0;
    }

    // 自动添加同步账户
    public void autoAddAccount(Context context) {
            addAccount(context, "示例企业");
    }

    // 请求同步
    public void requestSync(Context context) {
        AccountManager mAccountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = mAccountManager.getAccountsByType(context.getResources().getString(R.string.sync_account_type));
        if (accounts.length > 0) {
            // Only accounts[0] is synced; with no account nothing happens, and none is created
            // here.
            ContentResolver.requestSync(accounts[0], context.getResources().getString(R.string.sync_account_provider), new Bundle());
        }
    }

    // 检查手机同步账户是否存在，如果没有就添加
    public void checkSystemAccount(Context context) {
        AccountManager mAccountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = mAccountManager.getAccountsByType(context.getResources().getString(R.string.sync_account_type));
        if (accounts.length > 0) {
            // 账户存在时，距上次同步超过一小时则重新同步日历日程
            SharedPreferences sp = context.getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE);
            // The default of 0 makes the delta huge on first run, so the first call always
            // requests a sync.
            long lastSyncTime = sp.getLong("account_last_sync_time", 0);
            long curTime = System.currentTimeMillis();
            long deltaTimeSeconds = (curTime - lastSyncTime) / 1000;
            // Strictly more than an hour: a last sync 3000 seconds ago is skipped, 3601 seconds
            // triggers a request, and exactly 3600 is still skipped.
            if (deltaTimeSeconds > 3600) {
                Log.log(TAG, "需要同步日历日程...deltaTimeSeconds = " + deltaTimeSeconds);
                ContentResolver.requestSync(accounts[0], context.getResources().getString(R.string.sync_account_provider), new Bundle());
                // The time is stored when the sync is requested, not when it completes, so a
                // failed sync still blocks another request for an hour.
                sp.edit().putLong("account_last_sync_time", curTime).apply();
            } else {
                Log.log(TAG, "不需要同步日历日程...deltaTimeSeconds = " + deltaTimeSeconds);
            }
        } else { // 账户不存在，则添加
            addAccount(context, "示例企业");
        }
    }

    public void removeAccounts(Context context) {
        AccountManager mAccountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = mAccountManager.getAccountsByType(context.getResources().getString(R.string.sync_account_type));
        if (accounts.length > 0) {
            // Removes only the first account, and the empty callback ignores the result. new
            // Handler() needs the calling thread to have a Looper.
            mAccountManager.removeAccount(accounts[0], new AccountManagerCallback<Boolean>() {
                @Override
                public void run(AccountManagerFuture<Boolean> future) {
                }
            }, new Handler());
        }
    }

    public void addAccount(Context context, String userNamePrefix) {
        AccountManager mAccountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account account = new Account(userNamePrefix, context.getResources().getString(R.string.sync_account_type));
        // The boolean result is not checked, so the sync settings below are applied whether or not
        // the account was newly added.
        mAccountManager.addAccountExplicitly(account, null, new Bundle());
        // The period is in seconds: 30*60 = 1800, one sync every half hour.
        ContentResolver.addPeriodicSync(account, context.getResources().getString(R.string.sync_account_provider), new Bundle(), 30*60);
        ContentResolver.setSyncAutomatically(account, context.getResources().getString(R.string.sync_account_provider), true);
    }
}
