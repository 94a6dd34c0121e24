/*
 * Builds and shows CustomAlertDialog instances with setCancelable(false), so the dialog cannot be
 * cancelled and is left only through its buttons.
 */
package com.dordator.android.utility;

import android.content.Context;

import com.dordator.android.R;
import com.dordator.android.view.CustomAlertDialog;

public class UIUtil {
	
	/**
	 * 确认提示框，只含一个确定按钮
	 * @param context
	 * @param message
	 */
	public static void showConfirmDialog(Context context,String message){
		// No title and a single OK button whose listener does nothing for any button.
		UIUtil.showAlertDialog(context, false, null, message, new String[] { context.getString(R.string.text_ok) }, new CustomAlertDialog.DialogButtonClickListener() {
			
			@Override
			public void positiveButtonClick() {}
			
			@Override
			public void neutralButtonClick() {}
			
			@Override
			public void negativeButtonClick() {}
		});
	}
	
	
	/**
	 * 显示提示框
	 * 
	 * @param context
	 * @param title
	 * @param message
	 */
	public static void showAlertDialog(Context context, boolean isLoading, String title, String message, String[] buttons,
			CustomAlertDialog.DialogButtonClickListener listener) {
		// Built and shown at once; callers who need to adjust the builder before createDialog can
		// use createAlertDialog directly.
		CustomAlertDialog.Builder builder = createAlertDialog(context, isLoading, title, message, buttons, listener);
		CustomAlertDialog dialog = builder.createDialog();
		dialog.show();
	}
	
	public static CustomAlertDialog.Builder createAlertDialog(Context context, boolean isLoading, String title, String message, String[] buttons,CustomAlertDialog.DialogButtonClickListener listener) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setIsLoading(isLoading);
		builder.setCancelable(false);
		builder.addButton(buttons, listener);
		return builder;
	}
}
