/*
 * Base for the IM dialogs, applying the white_dialog style, plus a shared button click handler.
 * BaseDialogClickListener holds either a confirm or a cancel callback, dismisses the dialog first
 * and then runs the callback it holds; with neither it only dismisses.
 */
package com.mirero.ecloud.im.collection;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.mirero.ecloud.R;

/**
 * IM 的白底对话框基类；按钮的点击先关闭对话框，再回调调用方的动作。
 */
public class BaseDialog extends Dialog {

	protected BaseDialog(Context context) {
		super(context, R.style.white_dialog);
	}

	/** 对话框按钮的点击处理：关闭对话框后回调确认或取消动作 */
	public static class BaseDialogClickListener implements View.OnClickListener {

		/** 确认类按钮的动作 */
		public interface OnActionListener {
			void onClick();
		}

		/** 取消类按钮的动作 */
		public interface OnCancelListener {
			/**
			 * Same shape as OnActionListener; having two types lets the two constructors be told
			 * apart by argument type.
			 */
			void onClick();
		}

		private final Dialog dialog;
		private final OnActionListener action;
		private final OnCancelListener cancel;

		public BaseDialogClickListener(Dialog dialog, OnActionListener action) {
			this.dialog = dialog;
			this.action = action;
			this.cancel = null;
		}

		public BaseDialogClickListener(Dialog dialog, OnCancelListener cancel) {
			this.dialog = dialog;
			this.action = null;
			this.cancel = cancel;
		}

		@Override
		public void onClick(View v) {
			// Dismissing before the callback means the callback runs with the dialog already
			// closed, so it can finish the host activity or open another screen.
			dialog.dismiss();
			if (action != null) {
				action.onClick();
			} else if (cancel != null) {
				cancel.onClick();
			}
		}
	}
}
