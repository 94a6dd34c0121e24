/*
 * Builds a profile page with a header title, the user's avatar, display name and login name, and a
 * column of entries that each open an activity, a web page or an external app. All setup happens
 * in init, which onCreateView calls after creating the ContactDao, because init reads the
 * logged-in user's contact row through it. The avatar is decoded from a cached file named by the
 * contact's avatar field and falls back to a default drawable chosen by gender. The profile entry
 * is started for a result so that onActivityResult can finish the host activity on logout, and the
 * file-helper entry is wired only when COMPANY is not "1".
 */
package com.dordator.android.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.R;
import com.dordator.android.activity.BaseFragment;
import com.dordator.android.activity.CaptureActivity;
import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.activity.MyAboutActivity;
import com.dordator.android.activity.MyCollectActivity;
import com.dordator.android.activity.MyFeedbackActivity;
import com.dordator.android.activity.MyMessageActivity;
import com.dordator.android.activity.MySetActivity;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.CustomAlertDialog;
import com.mirero.ecloud.manager.IMManager;

import java.io.File;

/**
 * 我的Fragment
 *
 */
public class FragmentFourth extends BaseFragment {
    View view;
    private TextView myName;
    private TextView loginName;
    private LinearLayout mAbout;//关于
    private LinearLayout mCollect;//收藏
    private LinearLayout mFeedback;//反馈
    private LinearLayout mPer;//个人资料
    private LinearLayout mHelp;//帮助
    private LinearLayout mSet;//设置
    private LinearLayout mScan;//扫一扫
    private ImageView myIcon;
    /**
     * Created in onCreateView before init, which is its only user.
     */
    private ContactDao dao;
    /**
     * Contact row of the logged-in user, read in init and used again by iconDefault for the
     * gender.
     */
    private Contact entity;
    /**
     * Avatar file path built in init from the cache folder and the contact's avatar name.
     */
    String path;
    private LinearLayout mZxFile, mZoom, openOA, change_pwd;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fourth, null);
        // Must come before init, which queries the contact row through this DAO.
        dao = new ContactDao(getActivity());
        init();
        return view;
    }

    private void init() {
        TextView tv = (TextView) view.findViewById(R.id.head_tv_title);
        tv.setText(getString(R.string.fourth_title));
        LinearLayout head_bt_back = (LinearLayout) view.findViewById(R.id.head_bt_back);
        head_bt_back.setVisibility(View.GONE);
        myIcon = (ImageView) view.findViewById(R.id.my_icon);
        myName = (TextView) view.findViewById(R.id.my_name);
        loginName = (TextView) view.findViewById(R.id.my_loginName);
        // The row is looked up with the userID held in Constants.loginInfo.
        entity = dao.queryUserIdData(Constants.loginInfo.userID);
        // The display name is built by Utils.jointName from the last name and the first name.
        String name = Utils.jointName(entity.last_name, entity.first_name);
        myName.setText(name);
        // A null or blank avatar name, or a file that does not exist, uses the default icon; if
        // the file exists but decodes to null, the view keeps the image its layout gives it.
        if (entity.avatar != null && !entity.avatar.trim().equals("")) {
            path = "/sdcard/huaxiaOaCache/" + entity.avatar;
            File file = new File(path);
            if (file.exists()) {
                Bitmap bit = BitmapFactory.decodeFile(path);
                if (bit != null) {
                    myIcon.setImageBitmap(bit);
                }
            } else {
                iconDefault();
            }
        } else {
            iconDefault();
        }
        // Shows the login name from Constants.loginInfo, not a field of the contact row.
        loginName.setText(Constants.loginInfo.userName);
        mPer = (LinearLayout) view.findViewById(R.id.bt_my);
        mPer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyMessageActivity.class);
                // Request code 12 is matched in onActivityResult, where RESULT_LOGOUT finishes the
                // host activity.
                startActivityForResult(intent, 12);
            }
        });
        mCollect = (LinearLayout) view.findViewById(R.id.bt_collect);
        mCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        MyCollectActivity.class);
                startActivity(intent);
            }
        });
        openOA = (LinearLayout) view.findViewById(R.id.bt_mobileoa);
        openOA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws ActivityNotFoundException when no app handles the custom
                // scheme; the catch then shows a dialog with cancel and download buttons.
                try {
                    Uri uri = Uri.parse("mobileoacfld://");
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    startActivity(intent);
                } catch (Exception e) {
                    showAlertDialog(false, "", getActivity().getString(R.string.open_mobileoa_error), new String[]{getString(R.string.text_cancel), getString(R.string.download)},
                            new CustomAlertDialog.DialogButtonClickListener() {
                                @Override
                                public void positiveButtonClick() {
                                }

                                // Only the neutral button acts: it opens the download page with a
                                // VIEW intent, while the positive and negative buttons do nothing.
                                @Override
                                public void neutralButtonClick() {
                                    Uri uri = Uri.parse("http://oa-download.example");
                                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                                    startActivity(intent);
                                }

                                @Override
                                public void negativeButtonClick() {
                                }
                            });

                }
            }
        });
        mAbout = (LinearLayout) view.findViewById(R.id.bt_about);
        mAbout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyAboutActivity.class);
                startActivity(intent);
            }
        });
        mHelp = (LinearLayout) view.findViewById(R.id.bt_help);
        mHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), HtmlViewActivity.class);
                // When language is 1, "/en" is appended to HELP_URL; any other value uses HELP_URL
                // unchanged.
                if (GlobalPamas.language == 1) {
                    intent.putExtra("gotoURL", GlobalPamas.HELP_URL + "/en");
                } else {
                    intent.putExtra("gotoURL", GlobalPamas.HELP_URL);
                }
                // HtmlViewActivity reads gotoURL, moduleName and the help flag from these extras.
                intent.putExtra("moduleName", getString(R.string.text_help));
                intent.putExtra("help", true);
                startActivity(intent);
            }
        });
        mSet = (LinearLayout) view.findViewById(R.id.bt_set);
        mSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MySetActivity.class);
                startActivity(intent);
            }
        });
        mFeedback = (LinearLayout) view
                .findViewById(R.id.bt_feedback);
        mFeedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(
                    View v) {
                Intent intent = new Intent(getActivity(),
                        MyFeedbackActivity.class);
                startActivity(intent);
            }
        });
        mScan = (LinearLayout) view
                .findViewById(R.id.bt_scan);
        mScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openCameraIntent = new Intent(getActivity(),
                        CaptureActivity.class);
                // Request code 0 is not handled in this fragment's onActivityResult, so the scan
                // result is ignored here.
                startActivityForResult(openCameraIntent, 0);
            }
        });
        mZxFile = (LinearLayout) view
                .findViewById(R.id.bt_zx_file);
        // The file helper entry is wired only when COMPANY differs from "1"; otherwise the row is
        // hidden and has no listener.
        if (!GlobalPamas.COMPANY.equals("1")) {

            mZxFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delegates to the IMManager singleton to open the file helper.
                    IMManager.getInstance().launchFileHelper();
                }
            });
        } else {
            mZxFile.setVisibility(View.GONE);
        }
        mZoom = (LinearLayout) view
                .findViewById(R.id.bt_zoom);
        mZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openZoomIntent = new Intent(getActivity(), HtmlViewActivity.class);
                openZoomIntent.putExtra("gotoURL", GlobalPamas.MY_MEETING_URL);
                openZoomIntent.putExtra("moduleName", getString(R.string.my_zoom));
                // Sends the same typeID 101 as the change password entry below.
                openZoomIntent.putExtra("typeID", 101);
                startActivity(openZoomIntent);
            }
        });
        change_pwd = (LinearLayout) view
                .findViewById(R.id.bt_change_pwd);
        change_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent changePWDIntent = new Intent(getActivity(), HtmlViewActivity.class);
                // The login name is appended directly to CHANGE_PWD_URL, so a user "user1" gets
                // CHANGE_PWD_URL followed by "user1".
                String changePWDURL = GlobalPamas.CHANGE_PWD_URL + Constants.loginInfo.userName;
                changePWDIntent.putExtra("gotoURL", changePWDURL);
                changePWDIntent.putExtra("moduleName", getString(R.string.change_pwd));
                changePWDIntent.putExtra("typeID", 101);
                startActivity(changePWDIntent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the profile screen's RESULT_LOGOUT finishes the host; finish is wrapped so that a
        // failure, such as a null activity after detach, is printed rather than thrown.
        if (requestCode == 12 && resultCode == MyMessageActivity.RESULT_LOGOUT) {
            try {
                getActivity().finish();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private void iconDefault() {
        // Gender 0 picks the boy drawable, 1 picks the girl drawable, and any other value picks
        // the neutral one.
        if (entity.gender==0) {
            myIcon.setImageResource(R.drawable.default_boy);
        } else if (entity.gender==1){
            myIcon.setImageResource(R.drawable.default_girl);
        }else {
            myIcon.setImageResource(R.drawable.default_no_sex);
        }
    }
}
