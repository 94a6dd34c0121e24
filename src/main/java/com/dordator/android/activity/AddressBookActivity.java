/*
 * Picks people from the address book and hands the selection to the consumer named by the
 * pass_addressbook extra: a Zoom meeting, an IM chat or a waiting web page. The selection lives in
 * the static GlobalPamas lists, which onCreate resets and onDestroy replaces with empty ones. The
 * chosen map keeps the Contact objects in pick order for the IM request. Members passed in userids
 * count as chosen but cannot be toggled.
 */
package com.dordator.android.activity;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.fragment.FragmentSlidingContact;
import com.dordator.android.fragment.FragmentThird;
import com.dordator.android.interfac.OnFragmentPassValuesListener;
import com.dordator.android.utility.Constants;
import com.dordator.android.webview.WebViewConstant;
import com.mirero.ecloud.manager.IMManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从通讯录选人。pass_addressbook 为 1004 时选 Zoom 会议的参会人，1005 时选之信会话成员
 * （userids 为会话中已有的成员，不能取消；chatid 为要加人的会话），Constants.PASS_V_OA（1001）时为网页选人（结果码 222）。选中的人记在 GlobalPamas.ids（人员ID）、
 * names（姓名）、userNames（登录名）中，离开页面时清空。
 */
public class AddressBookActivity extends BaseFragmentActivity implements OnFragmentPassValuesListener {

	public static final int PASS_ZOOM = 1004;
	public static final int PASS_IM = 1005;

	/**
	 * PASS_ZOOM, PASS_IM or Constants.PASS_V_OA; any other value falls into the Zoom branch of
	 * confirm.
	 */
	private int passType;
	private DrawerLayout dl_address_book;
	private FragmentThird fragmentThird;
	private TextView tv_names;
	private Button btn_ok;
	/** 选中的人员，按选中顺序 */
	private Map<Integer, Contact> chosen = new LinkedHashMap<Integer, Contact>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_book);
		// Defaults to Zoom when the extra is missing.
		passType = getIntent().getIntExtra("pass_addressbook", PASS_ZOOM);

		// These global flags put the shared address-book state into picking mode. They are set
		// before the fragments are added below and reset in onDestroy.
		GlobalPamas.addressBook = "pass_addressbook";
		GlobalPamas.oa = passType == Constants.PASS_V_OA ? Constants.PASS_S_OA : "";
		GlobalPamas.AB_IS_SLT_USER = true;
		GlobalPamas.names = new ArrayList<String>();
		GlobalPamas.userNames = new ArrayList<String>();
		GlobalPamas.ids = new ArrayList<Integer>();
		// Null when the caller passes no userids; isChosen, choose and the member count each check
		// for that.
		GlobalPamas.listNoCheck = getIntent().getIntegerArrayListExtra("userids");
		GlobalPamas.is_search_on = false;
		GlobalPamas.changeId = 0;
		GlobalPamas.change_common = 0;

		dl_address_book = (DrawerLayout) findViewById(R.id.dl_address_book);
		// The right-hand department drawer is locked closed, so it opens only through open() and
		// not by swiping.
		dl_address_book.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		tv_names = (TextView) findViewById(R.id.tv_ab_names);
		btn_ok = (Button) findViewById(R.id.btn_ab_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		updateChosen();

		// Tells FragmentThird which picker it serves: "im", the OA code, or "zoom" for everything
		// else.
		fragmentThird = new FragmentThird(passType == PASS_IM ? "im" : passType == Constants.PASS_V_OA ? Constants.PASS_S_OA : "zoom");
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fl_address_book, fragmentThird)
				.add(R.id.ll_address_right, new FragmentSlidingContact(GlobalPamas.userDeptID))
				.commit();
	}

	/**
	 * 是否已选中（会话中已有的成员也算选中）
	 */
	public boolean isChosen(int userID) {
		return GlobalPamas.ids.contains(userID)
				|| (GlobalPamas.listNoCheck != null && GlobalPamas.listNoCheck.contains(userID));
	}

	/**
	 * 选中或取消一个人
	 */
	public void choose(Contact contact) {
		// Existing chat members are fixed, so tapping them does nothing.
		if (GlobalPamas.listNoCheck != null && GlobalPamas.listNoCheck.contains(contact.id)) {
			return;
		}
		// The three lists are always added to and removed from together, so one index from ids is
		// also valid for names and userNames.
		int index = GlobalPamas.ids.indexOf(contact.id);
		if (index >= 0) {
			GlobalPamas.ids.remove(index);
			GlobalPamas.names.remove(index);
			GlobalPamas.userNames.remove(index);
			chosen.remove(contact.id);
		} else {
			// The limit applies only in IM mode, and fixed members count toward it. For example,
			// with a ZxMaxNum of 10 and 3 fixed members, 7 picks block an eighth.
			int members = GlobalPamas.ids.size() + (GlobalPamas.listNoCheck == null ? 0 : GlobalPamas.listNoCheck.size());
			if (passType == PASS_IM && members >= GlobalPamas.ZxMaxNum) {
				Toast.makeText(this, getString(R.string.text_zx_limit), Toast.LENGTH_SHORT).show();
				return;
			}
			GlobalPamas.ids.add(contact.id);
			GlobalPamas.names.add(contact.all_name);
			GlobalPamas.userNames.add(contact.person_id_mdm);
			chosen.put(contact.id, contact);
		}
		updateChosen();
	}

	private void updateChosen() {
		tv_names.setText(TextUtils.join("、", GlobalPamas.names));
		// The count on the button leaves out the fixed members in listNoCheck.
		btn_ok.setText(getString(R.string.text_ok) + "(" + GlobalPamas.ids.size() + ")");
	}

	private void confirm() {
		// Confirming with nothing newly picked is refused, even when fixed members exist.
		if (GlobalPamas.ids.isEmpty()) {
			Toast.makeText(this, getString(R.string.ab_choose_none), Toast.LENGTH_SHORT).show();
			return;
		}
		if (passType == PASS_IM) {
			List<String> zxIds = new ArrayList<String>();
			List<String> names = new ArrayList<String>();
			for (Contact contact : chosen.values()) {
				zxIds.add(String.valueOf(contact.zx_id));
				names.add(contact.all_name);
			}
			// 一个人打开单聊；几个人建群，带 chatid 时加入那个会话
			String chatid = getIntent().getStringExtra("chatid");
			// Without a chatid, a single pick opens a one-to-one chat. With a chatid or several
			// picks, launchGroup gets that chatid (possibly null) and names in the same order as
			// the IDs.
			if (chatid == null && zxIds.size() == 1) {
				IMManager.getInstance().launchChat(zxIds.toArray(new String[zxIds.size()]));
			} else {
				IMManager.getInstance().launchGroup(chatid, zxIds.toArray(new String[zxIds.size()]),
						names.toArray(new String[names.size()]));
			}
			finish();
		} else if (passType == Constants.PASS_V_OA) {
			setResult(WebViewConstant.INTENT_SELECTCONTACT_RESULTCODE);
			finish();
		} else {
			// 创建会议；结果对话框里的按钮会关闭本页面
			createMeeting(new ArrayList<String>(GlobalPamas.userNames), null);
		}
	}

	@Override
	public void onPassValues(Dept dept) {
		fragmentThird.onPassValues(dept);
	}

	public void open() {
		dl_address_book.openDrawer(Gravity.RIGHT);
	}

	public void close() {
		dl_address_book.closeDrawer(Gravity.RIGHT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the drawer, then leaves search, and only then finishes the page. The
		// key is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dl_address_book.isDrawerOpen(Gravity.RIGHT)) {
				close();
			} else if (GlobalPamas.is_search_on) {
				fragmentThird.cancelSearch();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开选人页面：通讯录恢复普通浏览
		GlobalPamas.addressBook = "";
		GlobalPamas.AB_IS_SLT_USER = false;
		GlobalPamas.listNoCheck = null;
		GlobalPamas.names = new ArrayList<String>();
		GlobalPamas.userNames = new ArrayList<String>();
		GlobalPamas.ids = new ArrayList<Integer>();
	}
}
