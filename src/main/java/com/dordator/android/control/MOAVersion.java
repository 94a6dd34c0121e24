/*
 * Compares the installed version name with the server's lowest and latest versions. It then shows
 * a forced-upgrade dialog, an optional-upgrade dialog, or nothing; a manual check instead confirms
 * that the app is up to date. The lowest version is tested first, so an install below both
 * versions sees only the forced dialog. Both upgrade dialogs open the download page through
 * download().
 */
package com.dordator.android.control;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dordator.android.R;
import com.dordator.android.activity.BaseActivity;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.model.response.CheckVersionResult;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.CustomAlertDialog;

/**
 * 版本判断：低于最低版本必须升级，低于最新版本提示升级（可暂不升级），否则已是最新版本
 */
public class MOAVersion {
	private static final String TAG = "MOAVersion";

	private BaseActivity activity;
	private CheckVersionResult result;

	public MOAVersion(BaseActivity activity, CheckVersionResult result) {
		this.activity = activity;
		this.result = result;
	}

	/**
	 * 自动检查
	 */
	public void check() {
		judge(false);
	}

	/**
	 * 手动检查：已是最新版本时提示用户
	 */
	public void manualCheck() {
		judge(true);
	}

	private void judge(boolean showNewest) {
		String current = Utils.getVersionName();
		Log.log(TAG, "当前版本" + current + "，最新版本" + result.version + "，最低版本" + result.lowest_version);
		// An empty lowest_version skips the forced check entirely.
		if (!TextUtils.isEmpty(result.lowest_version) && compare(current, result.lowest_version) < 0) {
			// 必须升级：取消则退出
			activity.showAlertDialog(false, null, activity.getString(R.string.version_too_low),
					new String[]{activity.getString(R.string.text_cancel), activity.getString(R.string.upgrade)},
					new CustomAlertDialog.DialogButtonClickListener() {
						@Override
						public void positiveButtonClick() {
							// In the forced dialog both handled buttons finish the activity, so
							// the app does not continue on a version below the minimum.
							activity.finish();
						}

						@Override
						public void neutralButtonClick() {
							download();
							activity.finish();
						}

						@Override
						public void negativeButtonClick() {
						}
					});
		} else if (!TextUtils.isEmpty(result.version) && compare(current, result.version) < 0) {
			activity.showAlertDialog(false, activity.getString(R.string.version_new_found, result.version), result.desc,
					new String[]{activity.getString(R.string.version_not_now), activity.getString(R.string.upgrade)},
					new CustomAlertDialog.DialogButtonClickListener() {
						@Override
						public void positiveButtonClick() {
							TemporarilynotUpgrade();
						}

						@Override
						public void neutralButtonClick() {
							// Unlike the forced case, the activity stays open after the download
							// page is launched, and TemporarilynotUpgrade runs for both buttons.
							download();
							TemporarilynotUpgrade();
						}

						@Override
						public void negativeButtonClick() {
						}
					});
		} else {
			if (showNewest) {
				activity.showConfirmDialog(activity.getString(R.string.version_is_newest));
			}
			isNewestVersion();
		}
	}

	/**
	 * 打开下载地址
	 */
	private void download() {
		// Falls back to the fixed download page when the server sent no URL.
		String url = TextUtils.isEmpty(result.url) ? GlobalPamas.DOWNLOAD_PAGE_URL : result.url;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(intent);
	}

	/**
	 * 逐段比较版本号（1.10.0 大于 1.9），缺少的段按 0，非数字段按 0
	 */
	static int compare(String v1, String v2) {
		// split takes a regex, hence the escaped dot. Example: compare("1.10.0", "1.9") matches 1
		// with 1, then finds 10 greater than 9 and returns 1. compare("2.0", "2.0.0") pads the
		// missing part with 0 and returns 0.
		String[] a = v1.split("\\.");
		String[] b = v2.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? toInt(a[i]) : 0;
			int y = i < b.length ? toInt(b[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private static int toInt(String s) {
		try {
			// trim lets " 3" parse. A part such as "2-beta" fails to parse and counts as 0, so
			// "1.2-beta" compares equal to "1.0".
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 暂时不升级（包括已去下载后继续使用）
	 */
	public void TemporarilynotUpgrade() {
	}

	/**
	 * 已经是最新版本
	 */
	public void isNewestVersion() {
	}
}
