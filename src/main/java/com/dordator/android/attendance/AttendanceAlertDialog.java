/*
 * Builds the attendance pop-up dialogs: a sign-in success card, a sign-in forbidden notice that
 * can lead to the remark web page, and a blocking can-not-use notice. Each Builder method inflates
 * its own layout into a new dialog with the R.style.dialog theme, wires its buttons and returns it
 * unshown, so the caller must call show(). The success dialog reads and writes the per-user sound
 * preference in "huaxiaSP" and reads the attendance config held by the application; the forbidden
 * dialog builds the remark URL from the application's config data.
 */
package com.dordator.android.attendance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.android.R;
import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.model.response.AttendanceConfigResult;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.UIUtil;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.AutoResizeTextView;

public class AttendanceAlertDialog extends Dialog {
    /**
     * Private, so themed instances come only from Builder.
     */
    private AttendanceAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public AttendanceAlertDialog(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {
        private Context context;
        /**
         * Nothing in this class changes it, so the success and forbidden dialogs are cancelable;
         * the can-not-use dialog ignores it.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Same as the five-argument form with no close callback.
         */
        public AttendanceAlertDialog createSignInSuccessDialog(String time, String location, final String curNum, String remainingNum) {
            return createSignInSuccessDialog(time, location, curNum, remainingNum, null);
        }


        public AttendanceAlertDialog createSignInSuccessDialog(String time, String location, final String curNum, String remainingNum, final Runnable onCloseRunnable) {
            final AttendanceAlertDialog dialog = new AttendanceAlertDialog(context, R.style.dialog);

            View view = View.inflate(context, R.layout.dialog_attendance_sign_in_success, null);
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
            final TextView tv_location = (TextView) view.findViewById(R.id.tv_location);
            AutoResizeTextView tv_device = (AutoResizeTextView) view.findViewById(R.id.tv_device);
            ImageView iv_saved = (ImageView) view.findViewById(R.id.iv_saved);
            LinearLayout layout_record_num = (LinearLayout) view.findViewById(R.id.layout_record_num);
            TextView tv_current_num = (TextView) view.findViewById(R.id.tv_current_num);
            TextView tv_remaining_num = (TextView) view.findViewById(R.id.tv_remaining_num);
            final ImageView setting_switch = (ImageView) view.findViewById(R.id.setting_switch);
            // Shows the count row only when 3 or fewer remain, e.g. "2" shows it and "5" hides it;
            // a non-numeric value throws, is logged, and leaves the row as the layout defines it.
            try{
                int remain = Integer.parseInt(remainingNum);
                if (remain <= 3){
                    layout_record_num.setVisibility(View.VISIBLE);
                }else{
                    layout_record_num.setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            //设置声音
            SharedPreferences sp = context.getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE);
            // The key is the sound prefix plus the logged-in user name, so each user has their own
            // setting, defaulting to on.
            String spkey = AttendanceConstant.SP_KEY_SIGN_IN_SOUND + Constants.loginInfo.userName;
            boolean signInSound = sp.getBoolean(spkey, true);
            if (signInSound){
                setting_switch.setImageResource(R.drawable.attendance_switch_on);
               try {
                   // Sound and vibration fire here while the dialog is built, not when it is
                   // shown; the player stops and releases itself in the completion listener.
                   MediaPlayer mp = MediaPlayer.create(context, R.raw.sign_in_success);
                   mp.start();
                   mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                       @Override
                       public void onCompletion(MediaPlayer mp) {
                           if (mp != null) {
                               mp.stop();
                               mp.release();
                           }
                       }
                   });
               }catch(Exception e){
                   e.printStackTrace();
               }
            }else{
                setting_switch.setImageResource(R.drawable.attendance_switch_off);
            }
            //设置震动
            Vibrator vibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
            // Vibrates for 200 ms each time a success dialog is built, whatever the sound setting.
            vibrator.vibrate(200);

            setting_switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click re-reads the stored value instead of keeping a local flag, so the
                    // icon and the preference stay in step across clicks; commit writes
                    // synchronously.
                    SharedPreferences sp = context.getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE);
                    String spkey = AttendanceConstant.SP_KEY_SIGN_IN_SOUND + Constants.loginInfo.userName;
                    boolean signInSound = sp.getBoolean(spkey, true);
                    if (signInSound){
                        setting_switch.setImageResource(R.drawable.attendance_switch_off);
                    }else{
                        setting_switch.setImageResource(R.drawable.attendance_switch_on);
                    }
                    sp.edit().putBoolean(spkey, !signInSound).commit();
                }
            });
            Button btn_close = (Button) view.findViewById(R.id.btn_close);

            tv_time.setText(time);
            tv_location.setText(location);
            tv_device.setText(getDeviceInfo(context), TextView.BufferType.NORMAL);
            tv_current_num.setText(curNum);
            tv_remaining_num.setText(remainingNum);
            // The dialog is dismissed before the optional close callback runs.
            btn_close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    if (onCloseRunnable != null) {
                        onCloseRunnable.run();
                    }
                }
            });

            // Only the first config entry is consulted: "0" makes the device icon INVISIBLE,
            // keeping its space, and any other value shows it; with no config the layout default
            // stays.
            AttendanceConfigResult configResult = HuaXiaMOAApplication.applicationContext.getAttendanceRuntimeData().getConfigResult();
            if (configResult != null && configResult.configlist != null && configResult.configlist.size() > 0) {
                String showDeviceIcon = configResult.configlist.get(0).getIsShowDeviceIcon();
                if ("0".equals(showDeviceIcon)) {
                    iv_saved.setVisibility(View.INVISIBLE);
                } else {
                    iv_saved.setVisibility(View.VISIBLE);
                }
            }

            dialog.setCancelable(cancelable);
            return dialog;
        }

        public AttendanceAlertDialog createSignInForbiddenDialog(final int position) {
            final AttendanceAlertDialog dialog = new AttendanceAlertDialog(context, R.style.dialog);

            View view = View.inflate(context, R.layout.dialog_attendance_sign_in_forbidden, null);
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            Button btn_close = (Button) view.findViewById(R.id.btn_close);
            Button btn_add_mark = (Button) view.findViewById(R.id.btn_add_mark);

            // Positions above 1 get an explanatory dialog instead. For 0 or 1 the remark URL
            // carries num = position + 1 and sign 1 for position 0, else 2, so position 1 gives
            // num=2&sign=2.
            btn_add_mark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //最后一次打卡，不可以添加备注
                    if (position > 1) {
                        dialog.dismiss();
                        UIUtil.showConfirmDialog(context, context.getString(R.string.attendance_add_mark_in_last_record));
                    } else { //可以添加备注
                        String numParam = "" + (position + 1);
                        String signParam = "2";
                        if (position == 0) {
                            signParam = "1";
                        }
                        // Each value keeps "unknown" only if its own call is not reached; if
                        // getIMEI succeeds and getDevice throws, the real IMEI is still sent.
                        String imei = "unknown";
                        String device = "unknown";
                        try {
                            imei = Utils.getIMEI(context);
                            device = Utils.getDevice();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String url = HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().ATTENDANCE_MAKR + "?num=" + numParam + "&sign=" + signParam + "&phone_type=" + device + "&phone_sign=" + imei;

                        // context must be an Activity, since it is cast to start HtmlViewActivity
                        // for a result under SignInFragment.REQUEST_MARK_PAGE; the dialog is
                        // dismissed after the launch.
                        Intent intent = new Intent(context, HtmlViewActivity.class);
                        intent.putExtra("gotoURL", url);
                        intent.putExtra("isgetsetting", false);
                        ((Activity) context).startActivityForResult(intent, SignInFragment.REQUEST_MARK_PAGE);
                        dialog.dismiss();
                    }
                }
            });

            btn_close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setCancelable(cancelable);
            return dialog;
        }

        /**
         * Not cancelable whatever the builder says, and the button only runs the caller's
         * listener, so that listener must dismiss the dialog itself.
         */
        public AttendanceAlertDialog createCanNotUseDialog(View.OnClickListener onClickListener) {
            final AttendanceAlertDialog dialog = new AttendanceAlertDialog(context, R.style.dialog);

            View view = View.inflate(context, R.layout.dialog_attendance_can_not_use, null);
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            Button btn_ok = (Button) view.findViewById(R.id.btn_ok);

            btn_ok.setOnClickListener(onClickListener);

            dialog.setCancelable(false);
            return dialog;
        }

        /**
         * Builds "model (...last six IMEI characters)", e.g. IMEI 123456789012345 on model X gives
         * "X (...012345)"; IMEIs of six or fewer characters are kept whole. On any exception it
         * returns the device name alone, which stays "Android" if getIMEI itself threw.
         */
        private String getDeviceInfo(Context context) {
            String device = "Android";
            String deviceInfo;
            try {
                String imei = Utils.getIMEI(context);
                device = Utils.getDevice();
                if (imei.length() > 6) {
                    imei = imei.substring(imei.length() - 6);
                }
                deviceInfo = device + " (..." + imei + ")";
            } catch (Exception e) {
                e.printStackTrace();
                deviceInfo = device;
            }
            return deviceInfo;
        }
    }

}
