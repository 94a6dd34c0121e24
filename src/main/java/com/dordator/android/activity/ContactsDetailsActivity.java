/*
 * Shows one contact's details, received as a serialized Contact, and offers actions on that
 * contact: adding or removing it as a favorite, calling, texting, instant-message chat, starting a
 * meeting and saving it to the phone's address book. onCreate builds the DAOs first, then initview
 * binds the views, setData fills them from the contact, and setLinstener attaches the long-press
 * copy popup and the desk-phone dialog. That order matters because setData reads the DAO and
 * writes to the bound views. Favorite changes go to the server through ContactsCommonLogic
 * callbacks, which then update the local store and the star button, while collect_contact lets the
 * back handler report a removal through the result code.
 */
package com.dordator.android.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordator.android.DBmodel.Common;
import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.Logic.ContactsCommonLogic;
import com.dordator.android.Logic.ImageDownloadLogic;
import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.CommonDao;
import com.dordator.android.dbDao.DeptDao;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.AddContacts;
import com.dordator.android.utility.BitmapCache;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.CopyUtil;
import com.dordator.android.utility.ImageUtils;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.CustomAlertDialog;
import com.mirero.ecloud.manager.IMManager;

import java.util.ArrayList;
import java.util.List;

public class ContactsDetailsActivity extends BaseActivity
{

    /**
     * Also the tag under which this screen's image downloads are cancelled in onDestroy.
     */
    public final String TAG = "ContactsDetailsActivity";

    private TextView tv_title;
    private LinearLayout ll_back;

    private Button contact_collect;//收藏
    private Button contact_sendMessage;//发消息
    private Button contact_sendCall;//打电话
    private Button contact_sendZXMessage;//发送华信消息
    private Button contact_launchingMeeting;//发起会议
    private Button contact_workPhoneCall;//打座机电话

    private ImageView contact_perIcon;//头像
    private ImageView contact_detailSex;//性别
    private TextView contact_detailName;//姓名
    private TextView contact_detailJob, contact_detailDept, contact_detailStatus;//职务，部门，工作状态
    private TextView contact_officeAdress;//单位地址
    private TextView contact_personalNumber, contact_personalEmail;//手机号码，邮箱
    /**
     * Stays null when the "asd" extra is missing; onClick then ignores every click, while the
     * hardware back key still works through onKeyDown.
     */
    private Contact contact;

    private CommonDao mCommonDao;
    private DeptDao mDeptDao;
    /**
     * The logged-in user's id as text, used as the suffix of the "value" preference key that holds
     * the favorites sync value.
     */
    private String currentUserID;

    /**
     * Set to 2 when a favorite add is posted and to 1 when a removal succeeds; onKeyDown reports a
     * result only for 1.
     */
    private int collect_contact = 0;//是否收藏联系人

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_contact_details);
		mCommonDao = new CommonDao(this);
        mDeptDao = new DeptDao(this);

        initview();

        setData();

        setLinstener();

        isNeedLogin = false;
        // Concatenating with an empty string turns the returned id into a string; it is read only
        // later, in the favorite callbacks.
        currentUserID = LoginInfo.getCurrentUserID(this) + "";


    }


    /**
     * Binds views only; it must run before setData and setLinstener, which both dereference these
     * fields.
     */
    void initview() {
        tv_title = (TextView) findViewById(R.id.head_tv_title);
        tv_title.setText(getString(R.string.contacts_title));
        tv_title.setVisibility(View.VISIBLE);
        ll_back = (LinearLayout) findViewById(R.id.head_bt_back);
        ll_back.setVisibility(View.VISIBLE);

        contact_collect = (Button) findViewById(R.id.contact_collect);
        contact_sendMessage = (Button) findViewById(R.id.contact_message);
        contact_sendCall = (Button) findViewById(R.id.contact_call);
        contact_sendZXMessage = (Button) findViewById(R.id.contact_send_zxmessage_button);
        contact_launchingMeeting = (Button) findViewById(R.id.contact_send_meeting_button);
        contact_workPhoneCall = (Button)findViewById(R.id.contact_Workphonecall);

        contact_perIcon = (ImageView) findViewById(R.id.contact_icon);
        contact_detailSex = (ImageView) findViewById(R.id.contact_sex);
        contact_detailName = (TextView) findViewById(R.id.contact_name);

        contact_detailJob = (TextView) findViewById(R.id.contact_job);
        contact_detailDept = (TextView) findViewById(R.id.contact_dept);
        contact_detailStatus = (TextView) findViewById(R.id.contact_status);
        contact_officeAdress = (TextView) findViewById(R.id.contact_address);
        contact_personalNumber = (TextView) findViewById(R.id.contact_mobile);
        contact_personalEmail = (TextView) findViewById(R.id.linkman_personal_email);

    }

    @Override
    protected void onClick(int id) {
        if (null != contact) {
            switch (id) {
                case R.id.contact_icon:
                    // The full-size viewer opens only for a non-blank avatar, and the whole
                    // Contact travels as the "icon" extra.
                    if(contact.avatar != null && !contact.avatar.trim().equals("")) {
                        Intent icon = new Intent(this,IconBGActivity.class);
                        icon.putExtra("icon",contact);
                        startActivity(icon);
                        overridePendingTransition(R.anim.icon_big_in, R.anim.icon_in_out);
                    }
                    break;
                case R.id.contact_dept://部门
                    intentDeptListView();
                    break;
                case R.id.contact_collect:
                    // The favorite state is read again from the local database on every tap, so
                    // the toggle follows the stored rows rather than the button image. A removal
                    // sends the stored row's detail_common_id as the id.
                    Boolean collected = mCommonDao.queryBool(contact.id);
                    if (collected) {
                        Common common = mCommonDao.getCommon(contact.id);
                        deleteCommon(common.detail_common_id,common);
                    }
                    else {
                        // The flag is set before the post is even answered, and the back handler
                        // does not report this value.
                        collect_contact = 2;
                        postAndUpdate(mCommonDao.data(contact,0));
                    }
                    break;
                case R.id.contact_call://打电话
                    phoneCall(contact.mobile);
                    break;
                case R.id.contact_message:
                    gotoSMS(contact.mobile);
                    break;
                case R.id.contact_send_zxmessage_button://华信消息
                    // When GlobalPamas.COMPANY is "1", chat opens only if the "is_open_hxIM"
                    // preference is true (default false); otherwise a dialog points the user to
                    // the settings. Any other value launches chat directly with the contact's
                    // zx_id as a one-element string array.
                    if (GlobalPamas.COMPANY.equals("1")) {
                        boolean hximStatus = getSaveBooleanData("is_open_hxIM", false);
                        if (hximStatus) {
                            IMManager.getInstance().launchChat(new String[]{contact.zx_id + ""});
                        } else {
                            showConfirmDialog("如需启用[发送华信消息]，请通过[设置]-[华信IM]开启此功能");
                        }
                    }
                    else {
                        IMManager.getInstance().launchChat(new String[]{contact.zx_id + ""});
                    }
                    break;
                case R.id.contact_send_meeting_button://发起会议

                    // The participant list holds only this contact's person_id_mdm, and its zx_id
                    // is passed as the second argument.
                    List<String> userNames = new ArrayList<String>();
                    userNames.add(contact.person_id_mdm);
                    createMeeting(userNames,contact.zx_id+"");
                    break;
                case R.id.linkman_personal_save_phone_button://保存联系人到手机
                    // Without WRITE_CONTACTS the permission is requested with request code 1 and
                    // this tap ends without saving anything.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS},1);
                        return;
                    }
                    else {
                        AddContacts addContacts = new AddContacts("ContactsDetailsActivity",this,contact);
                        // queryContacts returns the message text that the dialog then shows.
                        String reminder = addContacts.queryContacts();
                        showConfirmDialog(null,reminder);
                    }
                    break;
                case R.id.head_bt_back:
                    // The header back button goes through onKeyDown, so it shares the result-code
                    // logic with the hardware back key.
                    onKeyDown(KeyEvent.KEYCODE_BACK,null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resets the search and change flags in GlobalPamas and stores the contact's dept_id there. It
     * then opens MainActivity with the "detail2deptlist" extra and finishes this screen.
     */
    private void intentDeptListView() {
        GlobalPamas.is_search_on = false;
        GlobalPamas.changeId = 0;
        GlobalPamas.change_common = 0;
        GlobalPamas.deptID = contact.dept_id;
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("detail2deptlist", "detail2deptlist");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.icon_in_out, R.anim.icon_big_out);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is always consumed and always finishes the screen. Result code 10 is set
        // only when a favorite removal succeeded, and all other keys go to the base class.
        boolean consumed = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(collect_contact == 1) {
                setResult(10);
            }
            finish();
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared bitmap cache and cancels the image requests tagged with TAG that
        // this screen started.
        if (BitmapCache.getInstance() != null) {
            BitmapCache.getInstance().release();
        }
        ImageDownloadLogic.cancelRequest(TAG);
    }


    /**
     * Reads the contact from the "asd" extra; if it is null, every view keeps its layout defaults.
     */
    public void setData() {
        contact = (Contact) getIntent().getSerializableExtra("asd");
        if (null != contact) {
            Boolean collected = mCommonDao.queryBool(contact.id);
            if (collected) {
                contact_collect.setBackgroundResource(R.drawable.already_collect);
            } else {
                contact_collect.setBackgroundResource(R.drawable.collect);
            }
            // Text fields are treated as missing both when empty and when they hold the literal
            // string "null"; the same test recurs below. For gender, 0 picks the boy avatar, 1 the
            // girl avatar, and any other value the neutral one.
            if (!TextUtils.isEmpty(contact.avatar) && !contact.avatar.equals("null")) {
                ImageUtils.contactloadPathIcon(this, contact.avatar, contact_perIcon,contact.gender);
            } else {
                if (contact.gender == 0) {
                    contact_perIcon.setImageResource(R.drawable.default_yuan_boy);
                } else if (contact.gender == 1) {
                    contact_perIcon.setImageResource(R.drawable.default_yuan_girl);
                } else {
                    contact_perIcon.setImageResource(R.drawable.default_yuan_no_sex);
                }
            }
            if (contact.gender == 0) {
                contact_detailSex.setImageResource(R.drawable.male);
            } else if (contact.gender == 1) {
                contact_detailSex.setImageResource(R.drawable.female);
            } else {
                // INVISIBLE keeps the icon's space in the layout, unlike GONE.
                contact_detailSex.setVisibility(View.INVISIBLE);
            }
            String name = Utils.jointName(contact.last_name,contact.first_name);
            // Every occurrence of "null" is removed from the joined name, including one coming
            // from a missing name part.
            contact_detailName.setText(name.replace("null", ""));

            if (!TextUtils.isEmpty(contact.title) && !contact.title.equals("null")) {
                contact_detailJob.setText(contact.title);
            }
            else {
                contact_detailJob.setText("");
            }
            // A present department name is shown as a full path by setDeptList; otherwise the row
            // is removed with GONE.
            if (!TextUtils.isEmpty(contact.dept_name) && !contact.dept_name.equals("null")) {
                setDeptList();
            }
            else {
                contact_detailDept.setText("");
                contact_detailDept.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(contact.sign) && !contact.sign.equals("null")) {
                contact_detailStatus.setText(contact.sign);
            }
            else {
                contact_detailStatus.setText(getString(R.string.contact_zanwu_msg));
            }
            if (!TextUtils.isEmpty(contact.addr) && !contact.addr.equals("null")) {
                contact_officeAdress.setText(contact.addr);
            }
            else {
                contact_officeAdress.setText(getString(R.string.contact_zanwu_msg));
            }
            if (null != contact.mobile) {
                // The blank test trims the number, but the "null" comparison uses it untrimmed.
                // Hiding the SMS and call buttons keeps them from acting on an empty number.
                if (TextUtils.isEmpty(contact.mobile.trim()) || contact.mobile.equals("null")) {
                    contact_sendMessage.setVisibility(View.INVISIBLE);
                    contact_sendCall.setVisibility(View.INVISIBLE);
                    contact_personalNumber.setText(getString(R.string.contact_zanwu));
                }
                else {
                    contact_sendMessage.setVisibility(View.VISIBLE);
                    contact_sendCall.setVisibility(View.VISIBLE);
                    contact_personalNumber.setVisibility(View.VISIBLE);
                    contact_personalNumber.setText(contact.mobile);
                }

            } else {
                contact_sendMessage.setVisibility(View.INVISIBLE);
                contact_sendCall.setVisibility(View.INVISIBLE);
                contact_personalNumber.setText(getString(R.string.contact_zanwu));
            }

            // The placeholder text is set while the view is INVISIBLE, so it does not show unless
            // the view is made visible again.
            if (null == contact.email) {
                contact_personalEmail.setVisibility(View.INVISIBLE);
                contact_personalEmail.setText(getString(R.string.contact_zanwu));
            }
            else if(TextUtils.isEmpty(contact.email.trim()) || contact.email.equals("null")) {
                contact_personalEmail.setVisibility(View.INVISIBLE);
                contact_personalEmail.setText(getString(R.string.contact_zanwu));
            }
            else {
                contact_personalEmail.setVisibility(View.VISIBLE);
                contact_personalEmail.setText(contact.email);
            }

            // When the viewed contact is the logged-in user, the chat and meeting buttons are
            // hidden.
            if(Constants.loginInfo.userID == contact.id) {
                contact_sendZXMessage.setVisibility(View.GONE);
                contact_launchingMeeting.setVisibility(View.GONE);
            }
            else {
                contact_sendZXMessage.setVisibility(View.VISIBLE);
                contact_launchingMeeting.setVisibility(View.VISIBLE);
            }

            // This runs after the previous block, so it overrides it: a job_level outside the
            // inclusive range level_Min to level_Max hides both buttons. For example, with bounds
            // 1 and 5, a level of 7 hides them and a level of 5 keeps them.
            if (contact.job_level > GlobalPamas.level_Max || contact.job_level < GlobalPamas.level_Min) {
                contact_sendZXMessage.setVisibility(View.GONE);
                contact_launchingMeeting.setVisibility(View.GONE);
            }
        }
    }

    //设置组织架构部门名称
    private void setDeptList() {
        // Only parent_id is taken from the contact's own department row, and the name comes from
        // contact.dept_name. If that row is not found, the department text is left unchanged.
        Dept currentDept = mDeptDao.getUserDept(contact.dept_id);
        if(null != currentDept) {
            int currentDeptID = currentDept.parent_id;
            StringBuffer deptList = new StringBuffer(contact.dept_name);
            boolean hasParent = true;
            // The walk goes up through parent_id until a lookup returns null, each time prefixing
            // the ancestor's descript and ">". Example: Sales (parent 20) with Region (20, parent
            // 10) and Corp (10, parent 0), where 0 is not found, gives "Corp>Region>Sales".
            while (hasParent) {
                currentDept = mDeptDao.getUserDept(currentDeptID);
                if (currentDept == null) {
                    // The text is written only once, when the root has been passed, and any "null"
                    // text from missing descriptions is removed.
                    contact_detailDept.setText(deptList.toString().replace("null", ""));
                    hasParent = false;
                } else {
                    currentDeptID = currentDept.parent_id;
                    deptList.insert(0, currentDept.descript + ">");
                }
            }
        }
    }

    /**
     * 弹出pop
     */
    private void showPopUp(View v, final TextView msgView) {
        View layout = LayoutInflater.from(this).inflate(R.layout.popup_window, null);
        final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 要为popWindow设置一个背景才有效
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // The popup is placed one view-height above the view's top-left corner; a view at y=600
        // with height 48 puts it at y=552.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                location[0], location[1] - v.getHeight());
        Log.log(TAG, "popupWindow高度" + v.getHeight());

        Button btnCopy = (Button) layout.findViewById(R.id.popup_copy_button);
        btnCopy.setVisibility(View.VISIBLE);
        btnCopy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The popup is dismissed first, then the trimmed text of msgView is copied, not
                // the text of the view that was pressed.
                CopyUtil.setClipBoard(ContactsDetailsActivity.this, msgView.getText().toString().trim());// 复制
            }

        });

    }

    public void setLinstener()
    {
        contact_personalEmail.setOnLongClickListener(new View.OnLongClickListener()
        {

            @Override
            public boolean onLongClick(View v)
            {
                showPopUp(v, contact_personalEmail);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        contact_workPhoneCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation shows the desk number contact.tel, and only the positive button
                // dials it; the other two buttons do nothing.
                showAlertDialog(false, null, getString(R.string.text_boda)+":"+contact.tel,
                        new String[]{getString(R.string.text_ok),getString(R.string.text_cancel)},new CustomAlertDialog.DialogButtonClickListener() {
                            @Override
                            public void positiveButtonClick() {
                                gotoCALL(contact.tel);
                            }

                            @Override
                            public void neutralButtonClick() {
                            }

                            @Override
                            public void negativeButtonClick() {
                            }
                        });

            }
        });

    }

    /**
     * Runs two server steps in sequence: postCommon, then on success getUpdateCommon with the sync
     * value saved for this user, or a fixed default string if none is saved. The star button
     * changes only after both steps succeed, and a failure in either step shows the add-error
     * dialog.
     */
    public void postAndUpdate(Common common) {
        ContactsCommonLogic cLogic = new ContactsCommonLogic(this) {
            @Override
            public void requestPostError(RequestBaseResult result) {
                super.requestPostError(result);
                showConfirmDialog(null,getString(R.string.contact_add_error));
            }

            @Override
            public void requestPostOk(Common entity) {
                super.requestPostOk(entity);
                String date = getSaveStringData("value"+currentUserID,"20150129181818");
                getUpdateCommon(date);
            }

            @Override
            public void requestUpdateOk(String date) {
                super.requestUpdateOk(date);
                // The new sync value is stored under the per-user key, so the next update starts
                // from it.
                saveData("value"+currentUserID, date);
                contact_collect.setBackgroundResource(R.drawable.already_collect);
                showConfirmDialog(null,getString(R.string.contact_add_ok));
            }

            @Override
            public void requestUpdateError(RequestBaseResult result) {
                super.requestUpdateError(result);
                showConfirmDialog(null,getString(R.string.contact_add_error));
            }
        };
        cLogic.postCommon(common);
    }

    /**
     * id is the server-side favorite id, and the same id removes the local row once the server
     * confirms. On error nothing local changes.
     */
    public void deleteCommon(final int id, Common common) {
        ContactsCommonLogic cLogic = new ContactsCommonLogic(this) {
            @Override
            public void requestDeleteError(RequestBaseResult result) {
                super.requestDeleteError(result);
                showConfirmDialog(null,getString(R.string.contact_dlt_error));
            }

            @Override
            public void requestDeleteOk() {
                super.requestDeleteOk();
                // Marks that a favorite was removed, so that leaving with back sets result code 10
                // for the caller.
                collect_contact = 1;
                mCommonDao.delete(id);
                contact_collect.setBackgroundResource(R.drawable.collect);
                showConfirmDialog(null,getString(R.string.contact_dlt_ok));
            }
        };
        cLogic.deleteCommon(id,common);
    }

}
