/*
 * Builds a dialog with a title, content and up to two buttons. Builder collects the texts and
 * callbacks, and build() passes the builder itself to the private constructor. onCreate, which
 * runs when the dialog is first shown, reads it to fill im_choose_dialog. Each button with a label
 * gets a BaseDialogClickListener; a button with a null label is hidden even if a callback was set.
 */
package com.mirero.ecloud.im.collection;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 有标题、内容、确认和取消两个按钮的选择对话框，用 Builder 建立。没有设置的按钮不显示。
 */
public class ChooseDialog extends BaseDialog {

	/**
	 * The builder is kept by reference and read in onCreate, so setter calls made after build()
	 * but before the first show still take effect.
	 */
	private final Builder builder;

	private ChooseDialog(Builder builder) {
		super(builder.context);
		this.builder = builder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_choose_dialog);
		// The back key can close the dialog without running either callback.
		setCancelable(true);
		((TextView) findViewById(R.id.tv_dialog_title)).setText(builder.title);
		((TextView) findViewById(R.id.tv_dialog_content)).setText(builder.content);
		Button positive = (Button) findViewById(R.id.btn_dialog_positive);
		Button negative = (Button) findViewById(R.id.btn_dialog_negative);
		// A label with a null callback still shows the button; clicking it then only dismisses.
		if (builder.positiveText != null) {
			positive.setText(builder.positiveText);
			positive.setOnClickListener(new BaseDialogClickListener(this, builder.positive));
		} else {
			positive.setVisibility(View.GONE);
		}
		if (builder.negativeText != null) {
			negative.setText(builder.negativeText);
			negative.setOnClickListener(new BaseDialogClickListener(this, builder.negative));
		} else {
			negative.setVisibility(View.GONE);
		}
	}

	public static class Builder {
		private final Context context;
		/**
		 * Title and content default to "" so unset ones show as empty text.
		 */
		private String title = "";
		private String content = "";
		private String positiveText;
		private BaseDialogClickListener.OnActionListener positive;
		private String negativeText;
		private BaseDialogClickListener.OnCancelListener negative;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContent(String content) {
			this.content = content;
			return this;
		}

		public Builder setPositiveBtn(String text, BaseDialogClickListener.OnActionListener listener) {
			this.positiveText = text;
			this.positive = listener;
			return this;
		}

		public Builder setNegativeBtn(String text, BaseDialogClickListener.OnCancelListener listener) {
			this.negativeText = text;
			this.negative = listener;
			return this;
		}

		public ChooseDialog build() {
			return new ChooseDialog(this);
		}
	}
}
