/*
 * A list fragment that receives a mode and a keyword through its arguments from newInstance.
 * onCreateView reads them and fills the list either with the current user's saved contact-search
 * keywords or with a contact search. Tapping a history row hands its keyword to the parent
 * FragmentThird; tapping a result opens details through FragmentCommon.showDetails. Search results
 * are first filtered through DeptPermissionManager by department.
 */
package com.dordator.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.ContactHistory;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.R;
import com.dordator.android.activity.BaseFragment;
import com.dordator.android.adapter.FragmentAllAdapter;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.ContactHistoryDao;
import com.dordator.android.utility.DeptPermissionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人搜索：CASE_SEARCH_HISTORY(1) 列出搜索历史，点一条即按它搜索；
 * CASE_SEARCH_RESULT(2) 列出姓名、全拼、手机或部门与关键字匹配、且所在部门可见的人员。
 */
public class FragmentContactSearch extends BaseFragment {

	private int type;
	private String keyword;
	private ListView listView;
	private TextView tv_empty;

	public static FragmentContactSearch newInstance(int type, String keyword) {
		// Keeping the values in the arguments Bundle means the system can restore them when it
		// recreates the fragment.
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("keyword", keyword);
		FragmentContactSearch fragment = new FragmentContactSearch();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_contact_list, null);
		// The fragment relies on being created through newInstance; without arguments,
		// getArguments returns null here.
		type = getArguments().getInt("type");
		keyword = getArguments().getString("keyword");
		listView = (ListView) view.findViewById(R.id.lv_contact_list);
		tv_empty = (TextView) view.findViewById(R.id.tv_contact_list_empty);
		// Any type other than the history case shows search results.
		if (type == FragmentThird.CASE_SEARCH_HISTORY) {
			showHistory();
		} else {
			showResult();
		}
		return view;
	}

	private void showHistory() {
		// The list is final so the click listener can index into it by position.
		final List<String> keywords = new ArrayList<String>();
		int userID = LoginInfo.getCurrentUserID(getActivity());
		// Keywords are listed in the order that queryContactHistory returns them.
		for (ContactHistory history : new ContactHistoryDao(getActivity()).queryContactHistory(userID)) {
			keywords.add(history.keyword);
		}
		tv_empty.setText(getString(R.string.search_history_empty));
		tv_empty.setVisibility(keywords.isEmpty() ? View.VISIBLE : View.GONE);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_search_history, keywords));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Under any other parent fragment, tapping a history row does nothing.
				if (getParentFragment() instanceof FragmentThird) {
					((FragmentThird) getParentFragment()).searchfromAll(keywords.get(position));
				}
			}
		});
	}

	private void showResult() {
		final List<Contact> persons = new ArrayList<Contact>();
		DeptPermissionManager permission = HuaXiaMOAApplication.applicationContext.getDeptPermissionManager();
		for (Contact contact : new ContactDao(getActivity()).getContactSearchResultPerson(keyword)) {
			// Contacts whose department may not be shown are left out before the list is
			// displayed.
			if (permission.canShowDeptPerson(contact.dept_id)) {
				persons.add(contact);
			}
		}
		tv_empty.setText(getString(R.string.search_no_result));
		tv_empty.setVisibility(persons.isEmpty() ? View.VISIBLE : View.GONE);
		// The adapter gets no departments, so only the filtered people are shown.
		listView.setAdapter(new FragmentAllAdapter(getActivity(), new ArrayList<Dept>(), persons, listView));
		// 供 MainActivity 按行更新选中状态
		GlobalPamas.Lv_search = listView;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position indexes the filtered persons list, the same list that was given to the
				// adapter.
				FragmentCommon.showDetails(FragmentContactSearch.this, persons.get(position));
			}
		});
	}
}
