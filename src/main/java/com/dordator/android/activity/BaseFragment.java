/*
 * Base fragment offering shared helpers: carrying the global login info across saved state,
 * CustomAlertDialog-based dialogs, a session-expiry flow that logs out and opens LoginActivity,
 * and SharedPreferences read and write helpers. All dialogs are built by createAlertDialog, and
 * the wait dialog is the one instance held in a field so that later calls can dismiss it. Error
 * results go through dealErrorMsg, which either starts the relogin flow or shows the message in a
 * dialog. On detach the support Fragment's child fragment manager is cleared by reflection.
 */
package com.dordator.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.R;
import com.dordator.android.account.MyAccountManager;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.HttpUtils;
import com.dordator.android.view.CustomAlertDialog;
import com.mirero.ecloud.manager.IMManager;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment {

    /**
     * The single wait dialog currently tracked; every showWaitDialog overload replaces it after
     * dismissing the old one.
     */
    private CustomAlertDialog waitDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Copies the login info saved by onSaveInstanceState back into the static
        // Constants.loginInfo, because static fields do not outlive process recreation.
        if (savedInstanceState != null) {
            LoginInfo loginInfo = (LoginInfo) savedInstanceState.get("loginInfo");
            Constants.loginInfo = loginInfo;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same "loginInfo" key that onCreateView reads back.
        outState.putSerializable("loginInfo", Constants.loginInfo);
    }

    protected void hideInput(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);//强制隐藏键盘
        }
    }

    protected void showInput(View v) {
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both showSoftInput and toggleSoftInput are called with SHOW_FORCED to bring the keyboard
        // up.
        inputManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Clears cookies, stores the logged-out flag, clears the stored current user's tokens, then
     * opens LoginActivity with that user as the "LoginUser" extra and finishes the host activity.
     */
    public void relogin() {
        HttpUtils.clearCookie();
        saveData("sp_is_login_out", true);
        LoginDao loginDao = new LoginDao(getActivity());
        LoginInfo info = loginDao.getCurrentUser();
        // getCurrentUser may return null; clearLoginInfo then does nothing and the extra is null.
        clearLoginInfo(info);
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("LoginUser", info);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Empties the token and cookie fields, saves the change through LoginDao and also makes it the
     * global login info.
     */
    private void clearLoginInfo(LoginInfo loginInfo) {
        if (loginInfo != null) {
            loginInfo.isCurrentUser = 0;
            loginInfo.token = "";
            loginInfo.tokenExpire = "";
            loginInfo.cookie = "";
            loginInfo.cookieExpire = "";
            LoginDao loginDao = new LoginDao(getActivity());
            loginDao.update(loginInfo);
            Constants.loginInfo = loginInfo;
        }
    }

    protected void dealErrorMsg(String errorTitle, RequestBaseResult baseResult, boolean isFinish) {
        // Errors 100000, 100001, 100005 and 100008 show the server message, and confirming it logs
        // out and runs relogin; any other code just shows the message.
        switch (baseResult.error) {
            // 这些错误码需要重新登录
            case 100000:
            case 100001:
            case 100005:
            case 100008:
                showAlertDialog(false, getString(R.string.text_tishi), baseResult.msg, new String[]{getString(R.string.text_ok)}, new CustomAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {
                        // The IM logout is skipped when COMPANY is "1"; exceptions from it and
                        // from account removal are swallowed so that relogin always runs.
                        if (!GlobalPamas.COMPANY.equals("1")) {
                            try {
                                IMManager.getInstance().imLogout(Constants.loginInfo.userName, true);
                                ((HuaXiaMOAApplication) getActivity().getApplication()).getLoginInfo().setUserid(0);
                            } catch (Exception e) {
                            }
                        }
                        try {
                            MyAccountManager sessionManager = new MyAccountManager();
                            sessionManager.removeAccounts(getActivity());
                        } catch (Exception e) {
                        }
                        relogin();
                    }

                    @Override
                    public void neutralButtonClick() {

                    }

                    @Override
                    public void negativeButtonClick() {

                    }
                });
                break;
            default:
                //httpCode处理
                switch (baseResult.httpCode) {
                    case 500: {
                        baseResult.msg = getActivity().getString(R.string.text_httpCode_500);
                    }
                    break;
                }

                if (!TextUtils.isEmpty(errorTitle)) {
                    String content = baseResult.msg;
                    // With isFinish the dialog closes the host activity on OK; otherwise it only
                    // shows errorTitle and the message.
                    if (isFinish) {
                        showConfirmFinishDialog(content);
                    } else {
                        showConfirmDialog(errorTitle, content);
                    }
                } else {
                    String content = baseResult.msg;
                    if (isFinish) {
                        showConfirmFinishDialog(content);
                    } else {
                        showConfirmDialog(errorTitle, content);
                    }
                }
                break;
        }
    }

    protected final void showListDialog(String title, String[] items,
                                        DialogInterface.OnClickListener onClickListener) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setItems(items, onClickListener) // 设置显示的选项
                .create();
        dialog.show();
    }

    protected final CustomAlertDialog showWaitDialog() {
        return showWaitDialog(getString(R.string.text_msg_loading));
    }

    protected final CustomAlertDialog showWaitDialog(String message) {
        // Closes any wait dialog already showing so only one is tracked at a time.
        dismissDialog();
        waitDialog = createAlertDialog(true, "", message, null, null).createDialog();
        // The dialog is not shown while the host activity is finishing, but it is still returned
        // and stored.
        if (!getActivity().isFinishing() && !waitDialog.isShowing()) {
            waitDialog.show();
        }

        return waitDialog;
    }

    protected final CustomAlertDialog showWaitDialog(final DialogInterface.OnClickListener listener) {
        return showWaitDialog(getString(R.string.text_msg_loading), listener);
    }

    protected final CustomAlertDialog showWaitDialog(String message, final DialogInterface.OnClickListener listener) {
        String[] buttonNames = { getString(R.string.text_cancel)};

        dismissDialog();
        waitDialog = createAlertDialog(true, "", message, buttonNames, new CustomAlertDialog.DialogButtonClickListener() {
            @Override
            public void positiveButtonClick() {
                if (listener != null) {
                    // The cancel button calls the listener with the wait dialog and 0.
                    listener.onClick(waitDialog, 0);
                }
            }

            @Override
            public void neutralButtonClick() {

            }

            @Override
            public void negativeButtonClick() {

            }
        }).createDialog();
        if (!getActivity().isFinishing() && !waitDialog.isShowing()) {
            waitDialog.show();
        }
        return waitDialog;
    }

    protected final void dismissDialog() {
        // The field is cleared only when the dialog was showing; a dialog that never showed stays
        // referenced.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    protected final void showConfirmDialog(String message) {
        String title = getString(R.string.text_tishi);
        String[] buttonNames = {  getString(R.string.text_ok)};
        showAlertDialog(false, title, message, buttonNames, new CustomAlertDialog.DialogButtonClickListener() {
            @Override
            public void positiveButtonClick() {

            }

            @Override
            public void neutralButtonClick() {

            }

            @Override
            public void negativeButtonClick() {

            }
        });
    }

    protected final void showConfirmDialog(String title, String message) {
        String[] buttonNames = {  getString(R.string.text_ok)};
        showAlertDialog(false, title, message, buttonNames, new CustomAlertDialog.DialogButtonClickListener() {
            @Override
            public void positiveButtonClick() {

            }

            @Override
            public void neutralButtonClick() {

            }

            @Override
            public void negativeButtonClick() {

            }
        });
    }

    public void phoneCall(String number) {
        // Keeps the text after the last '/' and removes hyphens; for example "tel/12-34" becomes
        // "1234".
        final String phoneNumber = number.substring(number.lastIndexOf("/") + 1).replace("-", "");
        String[] buttonNames = {getActivity().getString(R.string.text_cancel), getActivity().getString(R.string.text_ok)};
        showAlertDialog(false, null, getActivity().getString(R.string.text_boda) + ":" + phoneNumber, buttonNames, new CustomAlertDialog.DialogButtonClickListener() {
            @Override
            public void positiveButtonClick() {

            }

            @Override
            public void neutralButtonClick() {
                // The call is placed only from the neutral callback; the positive callback does
                // nothing.
                gotoCALL(phoneNumber);
            }

            @Override
            public void negativeButtonClick() {

            }
        });
    }

    protected void gotoCALL(String number) {
        // ACTION_CALL dials at once without a confirmation screen and needs the CALL_PHONE
        // permission.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + number);
        intent.setData(data);
        startActivity(intent);
    }

    protected final void showConfirmFinishDialog(String message) {
        String title = getString(R.string.text_tishi);
        String[] buttonNames = { getString(R.string.text_ok)};
        showAlertDialog(false, title, message, buttonNames, new CustomAlertDialog.DialogButtonClickListener() {
            @Override
            public void positiveButtonClick() {
                getActivity().finish();
            }

            @Override
            public void neutralButtonClick() {

            }

            @Override
            public void negativeButtonClick() {

            }
        });
    }

    protected final void showExitDialog() {
        String title = getString(R.string.text_tishi);
        // The message is the quit text followed by the app name inside angle brackets and a
        // full-width question mark.
        String message = getString(R.string.text_is_quit) + "<" + getString(R.string.app_name) + ">？";
        String[] buttonNames = {getString(R.string.text_cancel), getString(R.string.text_ok)};
        showAlertDialog(false, title, message, buttonNames, new CustomAlertDialog.DialogButtonClickListener() {
            @Override
            public void positiveButtonClick() {

            }

            @Override
            public void neutralButtonClick() {
                // Confirming hands over to the host activity's own back handling.
                getActivity().onBackPressed();
            }

            @Override
            public void negativeButtonClick() {

            }
        });
    }

    protected final void showAlertDialog(boolean isLoading, @Nullable String title, String message, @Nullable String[] buttonNames, CustomAlertDialog.DialogButtonClickListener listener) {
        createAlertDialog(isLoading, title, message, buttonNames, listener).createDialog().show();
    }

    /**
     * Builds every dialog in this class as non-cancelable; title and buttonNames may be null.
     */
    private CustomAlertDialog.Builder createAlertDialog(boolean isLoading, @Nullable String title, String message, @Nullable String[] buttonNames, CustomAlertDialog.DialogButtonClickListener listener) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getActivity());

        builder.setMessage(message);
        builder.setTitle(title);
        builder.setIsLoading(isLoading);
        builder.setCancelable(false);
        builder.addButton(buttonNames, listener);
        return builder;
    }

    public final SharedPreferences getSP() {
        // Uses the application context, so the preferences stay reachable even when the fragment
        // is detached.
        return HuaXiaMOAApplication.getAppContext().getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE);
    }

    public final void saveData(String key, String value) {
        // commit writes to disk synchronously on the calling thread.
        getSP().edit().putString(key, value).commit();
    }

    public final void saveData(String key, int value) {
        getSP().edit().putInt(key, value).commit();
    }

    public final void saveData(String key, boolean value) {
        getSP().edit().putBoolean(key, value).commit();
    }

    public final void saveData(String key, float value) {
        getSP().edit().putFloat(key, value).commit();
    }

    public final void saveData(String key, long value) {
        getSP().edit().putLong(key, value).commit();
    }

    public final String getSaveStringData(String key, String defValue) {
        // Each getter returns defValue when the key has never been saved.
        return getSP().getString(key, defValue);
    }

    public final int getSaveIntData(String key, int defValue) {
        return getSP().getInt(key, defValue);
    }

    public final boolean getSaveBooleanData(String key, boolean defValue) {
        return getSP().getBoolean(key, defValue);
    }

    public final float getSaveFloatData(String key, float defValue) {
        return getSP().getFloat(key, defValue);
    }

    public final long getSaveLongData(String key, long defValue) {
        return getSP().getLong(key, defValue);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 通过反射清空子Fragment管理器
        try {
            // Sets the support Fragment's private mChildFragmentManager field to null; if the
            // field is missing or access is refused, detach ends with a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
