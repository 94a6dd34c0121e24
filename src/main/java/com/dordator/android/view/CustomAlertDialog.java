/*
 * Builds a dialog from one inflated layout with an optional title, message, loading animation,
 * input field and up to three buttons. The Builder collects the settings. createDialog() fills the
 * views and wires each visible button to dismiss the dialog and pass its index to whichever
 * listener was set last. The message and loading fields are assigned only in createDialog(), so
 * updateMessage() and startAnim() work only on dialogs it built.
 */
package com.dordator.android.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.android.R;

/**
 * 通用提示框。按钮按传入顺序排列：第1个回调 positive，第2个 neutral，第3个 negative；
 * 点击任一按钮先关闭对话框再回调。
 */
public class CustomAlertDialog extends Dialog {

    /**
     * Assigned by the Builder after construction and null until createDialog() sets them.
     */
    private TextView tv_message;
    private ImageView iv_loading;

    private CustomAlertDialog(Context context) {
        super(context);
        // A window feature request must come before content is set, and createDialog() calls
        // setContentView only after construction.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the inflated layout's own drawing
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * 更新消息文字（如加载进度）
     */
    public void updateMessage(String message) {
        tv_message.setText(message);
    }

    /**
     * 显示并开始加载动画
     */
    public void startAnim() {
        iv_loading.setVisibility(View.VISIBLE);
        Drawable bg = iv_loading.getBackground();
        // The frame animation starts only when the background is an AnimationDrawable; any other
        // background just becomes visible.
        if (bg instanceof AnimationDrawable) {
            ((AnimationDrawable) bg).start();
        }
    }

    public interface DialogButtonClickListener {
        void positiveButtonClick();

        void neutralButtonClick();

        void negativeButtonClick();
    }

    /**
     * 带输入框的按钮回调，参数为输入框内容
     */
    public interface DialogETButtonClickListener {
        void etpositiveButtonClick(String et_message);

        void etneutralButtonClick(String et_message);

        void etnegativeButtonClick(String et_message);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private boolean isLoading;
        private boolean cancelable = true;
        private boolean isET;
        private String[] buttonNames;
        private DialogButtonClickListener listener;
        private DialogETButtonClickListener etListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setIsLoading(boolean isLoading) {
            this.isLoading = isLoading;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * @param buttonNames 为 null 或空时没有按钮
         */
        public Builder addButton(String[] buttonNames, DialogButtonClickListener listener) {
            // Clearing the input-field listener makes this listener the one that receives clicks;
            // isET keeps any value set by an earlier addETButton call.
            this.buttonNames = buttonNames;
            this.listener = listener;
            this.etListener = null;
            return this;
        }

        /**
         * @param isET 是否显示输入框
         */
        public Builder addETButton(boolean isET, String[] buttonNames, DialogETButtonClickListener listener) {
            this.isET = isET;
            this.buttonNames = buttonNames;
            this.etListener = listener;
            // onButton checks the plain listener first, so it must be cleared for clicks to reach
            // etListener.
            this.listener = null;
            return this;
        }

        public CustomAlertDialog createDialog() {
            final CustomAlertDialog dialog = new CustomAlertDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_alert, null);
            dialog.setContentView(view);
            dialog.setCancelable(cancelable);
            // The same flag controls outside touches, so a non-cancelable dialog ignores both the
            // back key and taps outside it.
            dialog.setCanceledOnTouchOutside(cancelable);

            TextView tv_title = (TextView) view.findViewById(R.id.custom_dialog_title);
            tv_title.setText(title);
            tv_title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

            dialog.tv_message = (TextView) view.findViewById(R.id.custom_dialog_message);
            dialog.tv_message.setText(message);
            dialog.iv_loading = (ImageView) view.findViewById(R.id.custom_dialog_loading);
            if (isLoading) {
                dialog.startAnim();
            } else {
                dialog.iv_loading.setVisibility(View.GONE);
            }

            final EditText et = (EditText) view.findViewById(R.id.custom_dialog_et);
            et.setVisibility(isET ? View.VISIBLE : View.GONE);

            View buttons = view.findViewById(R.id.custom_dialog_buttons);
            int[] ids = {R.id.custom_dialog_btn1, R.id.custom_dialog_btn2, R.id.custom_dialog_btn3};
            // Names beyond three are ignored, so four names show three buttons; a null or empty
            // array hides the whole button row.
            int count = buttonNames == null ? 0 : Math.min(buttonNames.length, ids.length);
            buttons.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            for (int i = 0; i < ids.length; i++) {
                Button btn = (Button) view.findViewById(ids[i]);
                // Button slots past count are hidden rather than removed, so the layout keeps all
                // three ids.
                if (i >= count) {
                    btn.setVisibility(View.GONE);
                    continue;
                }
                btn.setText(buttonNames[i]);
                final int index = i;
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is already dismissed when the listener runs. The input text
                        // is read from the field even when the field is hidden.
                        dialog.dismiss();
                        onButton(index, et.getText().toString());
                    }
                });
            }
            return dialog;
        }

        /**
         * Index 0 maps to positive, 1 to neutral, and anything else to negative, so with two
         * buttons the second calls neutralButtonClick. With neither listener set, a click only
         * dismisses.
         */
        private void onButton(int index, String etText) {
            if (listener != null) {
                if (index == 0) {
                    listener.positiveButtonClick();
                } else if (index == 1) {
                    listener.neutralButtonClick();
                } else {
                    listener.negativeButtonClick();
                }
            } else if (etListener != null) {
                if (index == 0) {
                    etListener.etpositiveButtonClick(etText);
                } else if (index == 1) {
                    etListener.etneutralButtonClick(etText);
                } else {
                    etListener.etnegativeButtonClick(etText);
                }
            }
        }
    }
}
