/*
 * Shows the current user's frequent contacts. updateList reads the saved Common entries, looks up
 * each id in the contact table, and refills the persons list that the adapter was built over.
 * showDetails is a static helper that FragmentContactSearch also uses: it filters by job level and
 * starts the detail activity from the parent fragment when there is one.
 */
package com.dordator.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.DBmodel.Common;
import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.R;
import com.dordator.android.activity.BaseFragment;
import com.dordator.android.activity.ContactsDetailsActivity;
import com.dordator.android.adapter.FragmentAllAdapter;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.CommonDao;
import com.dordator.android.dbDao.ContactDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用联系人：当前用户收藏的联系人（资料取自通讯录）。详情页移除收藏后，FragmentThird 收到结果10再调用 updateList。
 */
public class FragmentCommon extends BaseFragment {

	private ListView listView;
	private TextView tv_empty;
	/**
	 * The adapter holds this same list, so it must be changed in place. Assigning a new list would
	 * leave the adapter showing the old rows.
	 */
	private List<Contact> persons = new ArrayList<Contact>();
	private FragmentAllAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_contact_list, null);
		listView = (ListView) view.findViewById(R.id.lv_contact_list);
		tv_empty = (TextView) view.findViewById(R.id.tv_contact_list_empty);
		tv_empty.setText(getString(R.string.common_empty));
		// An empty department list is passed, so the adapter is given only people.
		adapter = new FragmentAllAdapter(getActivity(), new ArrayList<Dept>(), persons, listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				showDetails(FragmentCommon.this, persons.get(position));
			}
		});
		// Called after the adapter exists, because updateList calls notifyDataSetChanged on it.
		updateList();
		return view;
	}

	/**
	 * 重新读取常用联系人
	 */
	public void updateList() {
		// Cleared first so that repeated calls do not add the same contacts again.
		persons.clear();
		List<Common> commons = new CommonDao(getActivity()).queryCommon();
		ContactDao contactDao = new ContactDao(getActivity());
		// A null result from queryCommon is treated the same as having no entries.
		if (commons != null) {
			for (Common common : commons) {
				Contact contact = contactDao.queryUserIdData(common.id);
				// 已从通讯录删除的人不再显示
				if (contact != null) {
					persons.add(contact);
				}
			}
		}
		tv_empty.setVisibility(persons.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 打开联系人详情：只有职级在 level_Min 到 level_Max 之间的人可以查看。
	 * 由上层 Fragment（FragmentThird）启动，详情页的结果回到它的 onActivityResult。
	 */
	static void showDetails(Fragment from, Contact user) {
		// Both bounds are inclusive, and a contact outside them is ignored without any message.
		// Example: with level_Min 1 and level_Max 5, a contact at level 6 opens nothing.
		if (user.job_level > GlobalPamas.level_Max || user.job_level < GlobalPamas.level_Min) {
			return;
		}
		Intent intent = new Intent(from.getActivity(), ContactsDetailsActivity.class);
		// The Contact travels under the "asd" key, which the detail activity has to read using the
		// same key.
		intent.putExtra("asd", user);
		// For a nested fragment, starting from the parent sends request code 1's result to the
		// parent's onActivityResult instead of this fragment's.
		Fragment parent = from.getParentFragment();
		(parent != null ? parent : from).startActivityForResult(intent, 1);
	}
}
