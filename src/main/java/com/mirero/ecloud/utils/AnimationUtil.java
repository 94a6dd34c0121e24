/*
 * Keeps one pending enter/exit animation pair in static fields. setLayout records the pair, and
 * apply uses it on an activity and clears it, so it is used only once.
 */
package com.mirero.ecloud.utils;

import android.app.Activity;

/**
 * 记下下一次界面跳转要用的进出动画，由跳转后的界面取用一次。
 */
public final class AnimationUtil {

	private static int enterAnim;
	private static int exitAnim;

	private AnimationUtil() {
	}

	public static synchronized void setLayout(int enter, int exit) {
		enterAnim = enter;
		exitAnim = exit;
	}

	/** 把记下的动画用到 activity 上并清掉；没有记下时什么也不做 */
	public static synchronized void apply(Activity activity) {
		// A pair of zeros means nothing is pending, so animation id 0 cannot be recorded.
		if (enterAnim != 0 || exitAnim != 0) {
			activity.overridePendingTransition(enterAnim, exitAnim);
			enterAnim = 0;
			exitAnim = 0;
		}
	}
}
