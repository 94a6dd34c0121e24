/*
 * Authenticator for the sync account, which keeps no password or token. Credential and token
 * requests answer with an unsupported-operation error bundle, feature checks answer false, and
 * editing properties throws. Adding an account from system settings only launches the app and
 * carries the authenticator response along, so the account can be created after login.
 */
package com.dordator.android.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 同步账户的认证器：账户只用于日历同步，由应用登录后自动添加（MyAccountManager），不保存密码也不发令牌
 */
public class MyAuthenticator extends AbstractAccountAuthenticator {

	private final Context context;

	public MyAuthenticator(Context context) {
		super(context);
		this.context = context;
	}

	// 从系统设置添加账户时打开应用，登录后由应用添加账户
	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) {
		// The app's own launch intent is returned under KEY_INTENT, so the system opens the app
		// instead of an account form.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		return unsupported();
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		return unsupported();
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		// No token types exist, so there is no label to give.
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		return unsupported();
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return bundle;
	}

	/**
	 * Shared by confirmCredentials, getAuthToken and updateCredentials. KEY_ERROR_CODE set to
	 * ERROR_CODE_UNSUPPORTED_OPERATION reports a failed call to AccountManager instead of a
	 * result.
	 */
	private Bundle unsupported() {
		Bundle bundle = new Bundle();
		bundle.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
		bundle.putString(AccountManager.KEY_ERROR_MESSAGE, "同步账户没有密码和令牌");
		return bundle;
	}
}
