/*
 * Hosts the attendance screen, with a sign-in tab and a statistics tab sharing one container.
 * onCreate first runs a virtual-environment check and an emulator check; if either reports a
 * nonzero code it shows a dialog, uploads today's log file in the background and sets up no
 * fragment. Otherwise it writes the statistics URL, title and type id into its own intent, adds
 * only the sign-in fragment, and checks the minimum version configured for the attendance desktop
 * entry. curFragmentIndex records the visible tab, and both the back button and the back key use
 * it to finish or return to sign-in. The web fragment is added to the container on the first
 * switch to statistics.
 */
package com.dordator.android.attendance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.dordator.android.DBmodel.Desktop;
import com.dordator.android.LogManager.LogManager;
import com.dordator.android.R;
import com.dordator.android.activity.BaseFragmentActivity;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.dbDao.DesktopDao;
import com.dordator.android.utility.AttendanceFileUpload;
import com.dordator.android.utility.CheckEmulator;
import com.dordator.android.utility.CheckVirtual;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.CustomAlertDialog;
import com.dordator.android.webview.WebViewFragment;

import java.util.List;

import org.json.JSONObject;

/**
 * 考勤打卡activity
 */
public class AttendanceMainActivity extends BaseFragmentActivity implements View.OnClickListener {

    private String TAG = "AttendanceMainActivity";

    private LinearLayout layout_sign_in;
    private LinearLayout layout_statistics;

    private ImageView iv_tab_sign_in;
    private ImageView iv_tab_statistics;

    private TextView tv_tab_sign_in;
    private TextView tv_tab_statistics;

    /**
     * Both fragments are created only on the non-emulator path in onCreate, and the tab switch
     * methods use both.
     */
    SignInFragment signInFragment;
    WebViewFragment webViewFragment;
    /**
     * Makes sure webViewFragment is added to the container only once; later switches just hide and
     * show.
     */
    boolean hasAddWebFragment;

    /**
     * 0 while the sign-in tab is shown, 1 while statistics is shown.
     */
    int curFragmentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化地图
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_attendance_main);


        layout_sign_in = (LinearLayout) findViewById(R.id.layout_sign_in);
        layout_statistics = (LinearLayout) findViewById(R.id.layout_statistics);

        iv_tab_sign_in = (ImageView) findViewById(R.id.iv_tab_sign_in);
        iv_tab_statistics = (ImageView) findViewById(R.id.iv_tab_statistics);

        tv_tab_sign_in = (TextView) findViewById(R.id.tv_tab_sign_in);
        tv_tab_statistics = (TextView) findViewById(R.id.tv_tab_statistics);

        // 设置点击事件
        layout_sign_in.setOnClickListener(this);
        layout_statistics.setOnClickListener(this);

        // 模拟器或者虚拟机则不让签到，给出提示
        if (isVirtualOrEmulator()) {
            // Besides the dialog shown inside isVirtualOrEmulator, today's log is uploaded, and
            // the rest of the setup is skipped.
            uploadLog();
        } else {
            String url = HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().ATTENDANCE_STATISTICS;

            // The extras go into this activity's own intent before the WebViewFragment is created;
            // the URL comes from the runtime app config.
            getIntent().putExtra("gotoURL", url);
            getIntent().putExtra("title", "考勤打卡统计");
            getIntent().putExtra("typeID", 101);

            signInFragment = new SignInFragment();
            webViewFragment = new WebViewFragment();

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment, signInFragment);
            fragmentTransaction.commit();
            // Sign-in is the first visible tab, matching the index used by the back handling.
            curFragmentIndex = 0;

            LinearLayout btn_back = (LinearLayout) findViewById(R.id.main_bt_back);
            btn_back.setVisibility(View.VISIBLE);
            // Same rule as onKeyDown: finish from sign-in, or go back to sign-in from statistics.
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (curFragmentIndex == 0) {
                        finish();
                    } else if (curFragmentIndex == 1) {
                        showSignInFragment();
                    }
                }
            });

            // 不需要登录
            isNeedLogin = false;
            // check Version
            this.checkVersion();
        }
    }

    /**
     * Uses only the first attendance desktop entry; a lowest_version of "*" means no minimum is
     * enforced.
     */
    private void checkVersion() {
        List<Desktop> list = new DesktopDao(this).getAttendanceDesk();
        // With no entry there is nothing to compare, so no dialog is shown.
        if (list == null || list.size() == 0) {
            return;
        }
        Desktop desktop = list.get(0);
        if (!desktop.lowest_version.equals("*")) {
            try {
                if (compareLowestVersion(desktop.lowest_version)) {
                    // In the dialog, the positive callback finishes the activity, the neutral
                    // callback opens the download page and then finishes, and the negative
                    // callback does nothing.
                    showAlertDialog(false, null, getString(R.string.version_too_low), new String[]{getString(R.string.text_cancel),
                            getString(R.string.text_update_go)}, new CustomAlertDialog.DialogButtonClickListener() {
                        @Override
                        public void positiveButtonClick() {
                            finish();
                        }

                        @Override
                        public void neutralButtonClick() {
                            Uri uri = Uri.parse(GlobalPamas.DOWNLOAD_PAGE_URL);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void negativeButtonClick() {

                        }
                    });

                }
            } catch (Exception e) {
                // A failed comparison, such as a version part that is not an integer like "2.a",
                // gets the same too-low dialog.
                e.printStackTrace();
                showAlertDialog(false, null, getString(R.string.version_too_low), new String[]{getString(R.string.text_cancel),
                        getString(R.string.text_update_go)}, new CustomAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {
                        finish();
                    }

                    @Override
                    public void neutralButtonClick() {
                        Uri uri = Uri.parse(GlobalPamas.DOWNLOAD_PAGE_URL);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void negativeButtonClick() {

                    }
                });
            }
        }
    }

    /**
     * Compares part by part, a missing part counting as 0, and returns true only if the first
     * differing part is lower on the client. E.g. client "2.1.0" against "2.3" gives true; client
     * "2.3" against "2.3.1" gives true; client "1.0.1" against "1.0" gives false.
     */
    public boolean compareLowestVersion(String moduleVersion) throws Exception {
        boolean isLower = false;
        String[] moduleVersionArray = moduleVersion.split("\\.");
        String[] clientVersionArray = Utils.getVersionName().split("\\.");
        // Runs up to the length of the longer version, so "2.0" against "2" compares equal and
        // returns false.
        for (int i = 0; i < Math.max(clientVersionArray.length, moduleVersionArray.length); i++) {
            // Integer.parseInt throws on any non-numeric part, and the exception goes to the
            // caller.
            int moduleVersionNum = i < moduleVersionArray.length ? Integer.parseInt(moduleVersionArray[i]) : 0;
            int clientVersionNum = i < clientVersionArray.length ? Integer.parseInt(clientVersionArray[i]) : 0;
            if (clientVersionNum == moduleVersionNum) {
                continue; //相等继续比较
            }
            // Equal parts were skipped above, so this is in effect a strict less-than on the first
            // differing part.
            if (clientVersionNum <= moduleVersionNum) {
                isLower = true;
            }
            break; //只要不相等，就不用在继续比较
        }
        return isLower;
    }

    /**
     * 直接上传文件
     */
    @SuppressLint("StaticFieldLeak")
    private void uploadLog() {
        // Runs the upload off the main thread.
        new AsyncTask<Void, Void, Boolean>() {
            String info;
            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean result;
                JSONObject resultObject;
                AttendanceFileUpload upload = new AttendanceFileUpload();
                String response;
                try {
                    // Today's log file from LogManager is uploaded under the name
                    // userName-fileName; any exception, including a response that is not valid
                    // JSON, makes the result false.
                    String path = LogManager.getInstance().getTodayFilePath();
                    String fileName = LogManager.getInstance().getTodayFileName();
                    String userName = Constants.loginInfo.userName;
                    String newFileName = userName + "-" + fileName;
                    response = upload.upload2(path, newFileName);
                    resultObject = new JSONObject(response);
                    String error = resultObject.optString("error");
                    if ("true".equals(error)) {
                        result = true;
                    } else {
                        result = false;
                        info = resultObject.optString("info");
                    }
                } catch (Exception e) {
                    info = "上传异常";
                    e.printStackTrace();
                    result = false;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
            }
        }.execute();
    }

    /**
     * @return true 表示是虚拟机或模拟器
     */
    private boolean isVirtualOrEmulator() {
        // The emulator check runs only when the virtual check returns 0; whichever check fires
        // puts its nonzero code into the message, and OK calls reloginAndFinishAll.
        boolean result = false;
        int isVirtual = CheckVirtual.isRunInVirtual(this);
        if (isVirtual != 0) {
            showAlertDialog(false, null, "检测到异常(" + isVirtual + ")，建议您重试。", new String[]{"确定"}, new CustomAlertDialog.DialogButtonClickListener() {
                @Override
                public void positiveButtonClick() {
                    reloginAndFinishAll();
                }

                @Override
                public void neutralButtonClick() {

                }

                @Override
                public void negativeButtonClick() {

                }
            });
            result = true;
        } else {
            int isEmulator = CheckEmulator.isEmulator(AttendanceMainActivity.this);
            if (isEmulator != 0) {
                showAlertDialog(false, null, "检测到异常(" + isEmulator + ")，建议您重试。", new String[]{"确定"}, new CustomAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {
                        reloginAndFinishAll();
                    }

                    @Override
                    public void neutralButtonClick() {

                    }

                    @Override
                    public void negativeButtonClick() {

                    }
                });
                result = true;
            }
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        // Tab clicks switch the visible fragment; any other view id is ignored.
        switch (v.getId()) {
            // 切换为签到层
            case R.id.layout_sign_in:
                showSignInFragment();
                break;

            // 切换为统计层
            case R.id.layout_statistics:
                showStatisticsFragment();
                break;

            default:
                break;
        }
    }

    /**
     * Updates the tab icons and colors, then hides the web fragment and shows sign-in in one
     * transaction.
     */
    private void showSignInFragment() {
        curFragmentIndex = 0;

        iv_tab_sign_in.setImageResource(R.drawable.attendance_tab_sign_in);
        tv_tab_sign_in.setTextColor(getResources().getColor(R.color.attendance_blue));

        iv_tab_statistics.setImageResource(R.drawable.attendance_tab_statistics_disable);
        tv_tab_statistics.setTextColor(getResources().getColor(R.color.attendance_tab_disable));

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.hide(webViewFragment);
        fragmentTransaction.show(signInFragment);
        fragmentTransaction.commit();
    }

    private void showStatisticsFragment() {
        curFragmentIndex = 1;

        iv_tab_sign_in.setImageResource(R.drawable.attendance_tab_sign_in_disable);
        tv_tab_sign_in.setTextColor(getResources().getColor(R.color.attendance_tab_disable));

        iv_tab_statistics.setImageResource(R.drawable.attendance_tab_statistics);
        tv_tab_statistics.setTextColor(getResources().getColor(R.color.attendance_blue));

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // The web fragment is added on the first switch only, and hasAddWebFragment keeps it from
        // being added twice.
        if (!hasAddWebFragment) {
            fragmentTransaction.add(R.id.fragment, webViewFragment);
            hasAddWebFragment = true;
        }

        fragmentTransaction.hide(signInFragment);
        fragmentTransaction.show(webViewFragment);

        fragmentTransaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same rule as the back button; the method returns false for
        // every key and never calls super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (curFragmentIndex == 0) {
                finish();
            } else if (curFragmentIndex == 1) {
                showSignInFragment();
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the default handling, every result is also passed to signInFragment.
        signInFragment.onActivityResult(requestCode, resultCode, data);

    }
}
