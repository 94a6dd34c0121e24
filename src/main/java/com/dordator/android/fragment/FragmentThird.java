/*
 * Runs the address-book screen. It has a header with a search box and two radio tabs, and a child
 * frame, contact_frame, that shows a department list (FragmentAll), the common contacts
 * (FragmentCommon) or a search view (FragmentContactSearch). onCreateView binds the views and gets
 * the child manager, picks the first child in initDate, then wires the search box. Static
 * GlobalPamas fields (changeId, change_common, is_search_on, deptID, addressBook) decide which
 * child appears. Tab changes, search and cancel write those fields. Each keyword searched is
 * stored per user through ContactHistoryDao.
 */
package com.dordator.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordator.android.DBmodel.ContactHistory;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.R;
import com.dordator.android.activity.AddressBookActivity;
import com.dordator.android.webview.WebViewConstant;
import com.dordator.android.activity.BaseFragment;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.ContactHistoryDao;
import com.dordator.android.utility.Log;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录主界面
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class FragmentThird extends BaseFragment {
	// Passed to FragmentContactSearch.newInstance: search() uses the history mode with a null
	// keyword, and searchfromAll uses the result mode with the trimmed keyword.
	public static final int CASE_SEARCH_HISTORY = 1;// 搜索历史记录
	public static final int CASE_SEARCH_RESULT = 2;// 搜索结果
	private final String TAG = "FragmentThird";
	private View view;
	private EditText editText;// 搜索框
	private String keyword;
	private Button contact_cancel_button;
	private Button contact_delete_button;
	private LinearLayout contact_ll_search_hint;
	private TextView tv_title;
	private ImageView btn_zoom;
	private Dept deptsEntity;
	// Set only by the int constructor. When it is non-zero, initDate opens that department, the
	// common list or the search view instead of the default department list.
	public int deptID;
	private RadioGroup contact_radioGroup;
	private RadioButton contact_radiobuttton_common;// 常用联系人
	private RadioButton contact_radiobtn_all;// 通讯录
	private int lastDeptID;
	private FragmentManager manager;
	private RelativeLayout contact_title;
	private LinearLayout ll_oa_contact, ll_contact_back;
	private FragmentContactSearch searchResult;
	private ContactHistoryDao mHistoryDao;
	// Set by the String constructor. "zoom" changes the picker title, and both "zoom" and "im"
	// change what the back bar does.
	private String passType = "";

	public FragmentThird(){

	}

	public FragmentThird(int deptID){
		this.deptID = deptID;
	}

	public FragmentThird(String type) {
		this.passType = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_third, null);
		// Created before the listeners are wired so that searchfromAll can record history.
		mHistoryDao = new ContactHistoryDao(getActivity());

		// initView must run first because it assigns manager, which initDate and every later
		// transaction use.
		initView();
		initDate();
		setLinstener();
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Sets the private mChildFragmentManager field of the support Fragment to null by
		// reflection. If that field is absent, the NoSuchFieldException is rethrown and detaching
		// crashes.
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	// Takes a department from outside and runs initDate again. It opens that department only when
	// search is off and the view, and so manager, already exists.
	public void onPassValues(Dept d) {
		deptsEntity = d;
		initDate();
	}

	// The branches are tested in order and the first match wins. With deptID 5, changeId 1,
	// change_common 1 and search off, the second branch fails on changeId and the third opens the
	// common list. With deptID 0 and changeId 0, initMeDept runs.
	private void initDate() {
		if (deptsEntity != null & !GlobalPamas.is_search_on && manager != null) {
			manager.beginTransaction().addToBackStack(null);
			manager.beginTransaction()
					.replace(R.id.contact_frame, FragmentAll.newInstance(deptsEntity.id)).commit();
		} else if (deptID != 0 && (GlobalPamas.changeId != 1 && !GlobalPamas.is_search_on)) {
			manager.beginTransaction()
					.replace(R.id.contact_frame, FragmentAll.newInstance(deptID)).commit();
		} else if (deptID != 0 && (GlobalPamas.change_common == 1 && !GlobalPamas.is_search_on)) {
			// The group listener is already attached, so if this tab was not checked, checking it
			// also runs the common-tab case of that listener, which commits its own
			// FragmentCommon.
			contact_radiobuttton_common.setChecked(true);
			manager.beginTransaction().replace(R.id.contact_frame, new FragmentCommon()).commit();

		} else if (deptID != 0 && GlobalPamas.is_search_on) {
			search();
		} else if (GlobalPamas.changeId == 1 && !GlobalPamas.is_search_on) {
			manager.beginTransaction().replace(R.id.contact_frame, new FragmentCommon()).commit();
			contact_radioGroup.check(R.id.linkman_radiobuttton_common);
		} else {
			initMeDept();
		}
	}

	/**
	 * 通讯录我的部门
	 *
	 */

	public void initMeDept() {
		// FragmentAll is built without a department id here, unlike the branches that pass one.
		manager.beginTransaction().replace(R.id.contact_frame, new FragmentAll()).commit();
	}

	/**
	 * 初始化控件
	 */
	void initView() {
		contact_ll_search_hint=(LinearLayout) view.findViewById(R.id.contact_ll_search_hint);
		tv_title = (TextView) view.findViewById(R.id.id_tv_title);
		editText = (EditText) view.findViewById(R.id.linkman_history_track_record_auto);
		contact_radioGroup = (RadioGroup) view.findViewById(R.id.linkman_radioGroup);
		contact_title = (RelativeLayout) view.findViewById(R.id.linkman_title);
		btn_zoom = (ImageView) view.findViewById(R.id.btn_zoom);
		contact_radiobtn_all = (RadioButton) view.findViewById(R.id.linkman_radiobtn_all);
		contact_radiobuttton_common = (RadioButton) view.findViewById(R.id.linkman_radiobuttton_common);
		contact_delete_button = (Button) view.findViewById(R.id.linkman_history_track_record_quxiaoshuru_button);
		contact_cancel_button = (Button) view.findViewById(R.id.linkman_history_track_record_quexiao_button);
		ll_oa_contact = (LinearLayout) view.findViewById(R.id.ll_oa_contact);
		ll_contact_back = (LinearLayout) view.findViewById(R.id.ll_contact_back);
		// Uses the child manager so that each list lives inside this fragment's contact_frame
		// rather than in the activity.
		manager = getChildFragmentManager();
		btn_zoom.setVisibility(View.VISIBLE);

		// When addressBook is "pass_addressbook", the screen works as a contact picker: it shows
		// the ll_oa_contact bar with its own back row and hides the normal title.
		if (GlobalPamas.addressBook.equals("pass_addressbook")) {
			if (passType.equals("zoom")) {
				tv_title.setText(getString(R.string.zoom_title));
			} else {
				tv_title.setText(getString(R.string.third_title));
			}

			ll_oa_contact.setVisibility(View.VISIBLE);
			contact_title.setVisibility(View.GONE);
			ll_contact_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For a plain picker, the activity sets a result code only when GlobalPamas.oa
					// is "oa". For "zoom" or "im", the global selection is cleared. The activity
					// finishes in every case.
					if (!passType.equals("zoom") && !passType.equals("im")) {
						if (GlobalPamas.oa.equals("oa")) {
							getActivity().setResult(WebViewConstant.INTENT_SELECTCONTACT_RESULTCODE);
						}
					} else {
						clearChooseContactData();
					}
					getActivity().finish();
				}
			});

		} else {
			contact_title.setVisibility(View.VISIBLE);
			ll_oa_contact.setVisibility(View.GONE);
		}
		contact_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.linkman_radiobtn_all:
					GlobalPamas.changeId = 0;
					GlobalPamas.change_common = 0;
					contact_radiobtn_all.setChecked(true);
					manager.beginTransaction().addToBackStack(null);
					// lastDeptID starts at 0 and is set from GlobalPamas.deptID when the common tab is
					// chosen. For example, leaving dept 12 for the common tab and coming back
					// reopens dept 12.
					if (lastDeptID != -1) {
						manager.beginTransaction()
								.replace(R.id.contact_frame, FragmentAll.newInstance(lastDeptID)).commit();
					} else {
						manager.beginTransaction().replace(R.id.contact_frame, new FragmentAll()).commit();
					}
					break;
				case R.id.linkman_radiobuttton_common:
					GlobalPamas.changeId = 1;
					GlobalPamas.change_common = 1;
					contact_radiobuttton_common.setChecked(true);
					manager.beginTransaction().addToBackStack(null);
					lastDeptID = GlobalPamas.deptID;
					manager.beginTransaction().replace(R.id.contact_frame, new FragmentCommon()).commit();
					break;
				}
			}
		});
		btn_zoom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The zoom button opens another AddressBookActivity in zoom mode, and this screen
				// stays underneath.
				Intent intent = new Intent(getActivity(),AddressBookActivity.class);
				intent.putExtra("pass_addressbook", AddressBookActivity.PASS_ZOOM);
				startActivity(intent);
			}
		});
	}

	// Resets the picker's global selection. The three lists are replaced with new empty ones, so
	// later readers find empty lists, not null.
	private void clearChooseContactData(){
		GlobalPamas.AB_IS_SLT_USER = false;
		GlobalPamas.addressBook = "";
		GlobalPamas.names = null;
		GlobalPamas.ids = null;
		GlobalPamas.userNames = null;
		GlobalPamas.names = new ArrayList<>();
		GlobalPamas.userNames = new ArrayList<>();
		GlobalPamas.ids = new ArrayList<>();
	}

	public void setLinstener() {

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// IME_NULL covers the Enter key of a hardware keyboard. Only this branch hides the
				// soft keyboard, and the DONE branch searches with it left open.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					keyword = editText.getText().toString().trim();
					searchfromAll(keyword);
					handled = true;
				} else if (actionId == EditorInfo.IME_ACTION_DONE) {
					keyword = editText.getText().toString().trim();
					searchfromAll(keyword);
					handled = true;
				}
				return handled;
			}
		});
		editText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// onTouch runs for every touch event, down, move and up, so each one sets search
				// mode and commits a new history fragment. Returning false lets the EditText still
				// take focus and place the cursor.
				GlobalPamas.is_search_on = true;
				search();
				return false;
			}
		});
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// The clear button is shown only while the trimmed text is non-empty. Clearing the
				// text hides it again through this same watcher.
				if (!editText.getText().toString().trim().equals("")) {
					contact_delete_button.setVisibility(View.VISIBLE);
				} else {
					contact_delete_button.setVisibility(View.GONE);
				}

			}
		});
		contact_delete_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				editText.setText("");
			}
		});
		contact_cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cancelSearch();
			}
		});
	}

	public void searchfromAll(String keyword) {
		// Skips the empty keyword and the literal text "null". For example, "  li " arrives here
		// as "li". If user 7 already has "li" in history, only its time is updated; otherwise a
		// new record is saved.
		if (!keyword.equals("") && !keyword.equals("null")) {
			searchResult = FragmentContactSearch.newInstance(CASE_SEARCH_RESULT, keyword);
			GlobalPamas.key = keyword;
			long nowLongTime = System.currentTimeMillis();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = sdf.format(nowLongTime);
			int userID = LoginInfo.getCurrentUserID(getActivity());
			List<ContactHistory> list = mHistoryDao.querySearchKeyWordExist_contact(userID, keyword);
			if (list.size() > 0) {
				mHistoryDao.updateContactHistoryTime(time, userID, keyword);
				Log.log(TAG, "searchfromAll()的updateContactHistoryTime（）中修该time==" + time);
			} else {
				saveSearchKeyWordContact(keyword, time);
			}
			// The result fragment goes into this fragment's child manager, as the history and the
			// lists that cancel restores do.
			manager.beginTransaction()
					.replace(R.id.contact_frame, searchResult).commit();
		} else {
			Log.log(TAG, "FragmentThird中keyword 为null或空字符串");
		}
	}

	public void search() {
		// Both title bars are hidden during search, and the cancel button takes their place.
		if (GlobalPamas.addressBook.equals("pass_addressbook")) {
			ll_oa_contact.setVisibility(View.GONE);
		}
			contact_title.setVisibility(View.GONE);
		contact_ll_search_hint.setVisibility(View.GONE);
		contact_cancel_button.setVisibility(View.VISIBLE);
		if(GlobalPamas.change_common==1){
			contact_radiobuttton_common.setChecked(true);
		}

		// Opens the history view with no keyword, so the search view lists earlier searches.
		searchResult = FragmentContactSearch.newInstance(CASE_SEARCH_HISTORY, null);
		manager.beginTransaction().replace(R.id.contact_frame, searchResult).commit();
	}

	// A new record starts with count 1 and the given time. A found record only has its count
	// incremented and keeps its stored time. searchfromAll calls this only after its own lookup
	// found nothing, so the increment depends on querySearchkey matching where that lookup did
	// not.
	public void saveSearchKeyWordContact(String keyword, String time) {
		int userID = LoginInfo.getCurrentUserID(getActivity());
		ContactHistory msh = mHistoryDao.querySearchkey(userID, keyword);
		if (msh == null) {
			msh = new ContactHistory();
			msh.count = 1;
			msh.keyword = keyword;
			msh.time = time;
			msh.userID = userID;
		} else {
			msh.count++;
		}
		mHistoryDao.saveContactSearchHistory(msh);
	}

	// Restores the header that search() hid and leaves search mode before choosing which list to
	// show again.
	public void cancelSearch() {
		if (GlobalPamas.addressBook.equals("pass_addressbook")) {
			ll_oa_contact.setVisibility(View.VISIBLE);
		}
		else{
			contact_title.setVisibility(View.VISIBLE);
		}
		contact_ll_search_hint.setVisibility(View.VISIBLE);
		GlobalPamas.is_search_on = false;
		contact_cancel_button.setVisibility(View.GONE);
		// Any exception while hiding the keyboard is swallowed, for example when no view has focus
		// and getCurrentFocus returns null.
		try {
			InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
		// If changeId is not 1, the department in GlobalPamas.deptID is shown. If changeId is 1,
		// change_common picks the list: 0 gives the department and 1 gives the common list. Any
		// other value leaves the search view in place.
		if (GlobalPamas.changeId != 1) {
			int deptID = GlobalPamas.deptID;
			manager.beginTransaction()
					.replace(R.id.contact_frame, FragmentAll.newInstance(deptID))
					.commit();
		} else {
			if (GlobalPamas.change_common == 0) {
				int deptID = GlobalPamas.deptID;
				manager.beginTransaction()
						.replace(R.id.contact_frame, FragmentAll.newInstance(deptID))
						.commit();
			} else if (GlobalPamas.change_common == 1) {
				manager.beginTransaction()
						.replace(R.id.contact_frame, new FragmentCommon())
						.commit();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 10 requires the child in contact_frame to be a FragmentCommon. The cast
		// fails if another list is showing.
		if (resultCode == 10) {

			FragmentCommon fc = (FragmentCommon) manager.findFragmentById(R.id.contact_frame);
			fc.updateList();
		}
	}
}
