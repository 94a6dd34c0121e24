/*
 * Builds a flat, indented department tree for a side drawer and reports the tapped department to
 * the host activity. addChildren walks DeptDao depth-first from parent id 0, filters each level
 * through the application's DeptPermissionManager, and records each department's depth in levels,
 * parallel to depts. The highlight and scroll position live in static GlobalPamas fields, so they
 * outlast this fragment instance. A click_position of -1 means nothing has been tapped yet, and
 * the row whose id equals userDeptID is highlighted instead.
 */
package com.dordator.android.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.DBmodel.Dept;
import com.dordator.android.R;
import com.dordator.android.activity.AddressBookActivity;
import com.dordator.android.activity.BaseFragment;
import com.dordator.android.activity.MainActivity;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.dbDao.DeptDao;
import com.dordator.android.interfac.OnFragmentPassValuesListener;
import com.dordator.android.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录右侧抽屉：全公司部门树（按层级缩进，只含可见部门）。点中的部门交给所在 Activity 的
 * onPassValues，并关闭抽屉。没点过时（GlobalPamas.click_position 为 -1）突出显示用户所在部门。
 */
@SuppressLint("ValidFragment")
public class FragmentSlidingContact extends BaseFragment {

	/**
	 * Set only by the one-argument constructor; the no-argument constructor leaves it 0.
	 */
	private int userDeptID;
	private ListView listView;
	private List<Dept> depts = new ArrayList<Dept>();
	/**
	 * Entry i holds the depth of depts entry i. getView reads both lists with the same position,
	 * so they must stay in step.
	 */
	private List<Integer> levels = new ArrayList<Integer>();

	public FragmentSlidingContact() {
	}

	public FragmentSlidingContact(int userDeptID) {
		this.userDeptID = userDeptID;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_sliding_list, null);
		((TextView) view.findViewById(R.id.tv_sliding_title)).setText(getString(R.string.sliding_contact_title));
		listView = (ListView) view.findViewById(R.id.lv_sliding);

		addChildren(new DeptDao(getActivity()), 0, 0);
		final DeptAdapter adapter = new DeptAdapter();
		listView.setAdapter(adapter);
		// Restores the first visible row recorded the last time scrolling stopped.
		listView.setSelection(GlobalPamas.scroll_right_position);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView v, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					GlobalPamas.scroll_right_position = listView.getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Stored as a list position, not a department id.
				GlobalPamas.click_position = position;
				adapter.notifyDataSetChanged();
				// The host receives the department only if it implements
				// OnFragmentPassValuesListener. The drawer is closed only for MainActivity or
				// AddressBookActivity.
				if (getActivity() instanceof OnFragmentPassValuesListener) {
					((OnFragmentPassValuesListener) getActivity()).onPassValues(depts.get(position));
				}
				if (getActivity() instanceof MainActivity) {
					((MainActivity) getActivity()).close();
				} else if (getActivity() instanceof AddressBookActivity) {
					((AddressBookActivity) getActivity()).close();
				}
			}
		});
		return view;
	}

	/**
	 * 深度优先展开 parentID 下的可见部门
	 */
	private void addChildren(DeptDao deptDao, int parentID, int level) {
		List<Dept> children = HuaXiaMOAApplication.applicationContext.getDeptPermissionManager()
				.filterDeptList(deptDao.getUserDeptAllChildDept(parentID));
		for (Dept dept : children) {
			depts.add(dept);
			levels.add(level);
			// Each child's whole subtree is appended right after it, giving an order such as A(0),
			// A1(1), A1a(2), B(0).
			addChildren(deptDao, dept.id, level + 1);
		}
	}

	private boolean isCurrent(int position) {
		if (GlobalPamas.click_position == -1) {
			return depts.get(position).id == userDeptID;
		}
		return GlobalPamas.click_position == position;
	}

	class DeptAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return depts.size();
		}

		@Override
		public Object getItem(int position) {
			return depts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sliding_dept, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv_sliding_dept);
			tv.setText(depts.get(position).descript);
			// Indent is 16dp plus 16dp per level, so level 2 gets 48dp. Right padding is kept, and
			// top and bottom padding are set to 0.
			tv.setPadding(Utils.dip2px(parent.getContext(), 16 + 16 * levels.get(position)), 0, tv.getPaddingRight(), 0);
			// The transparent branch also clears a highlight left on a recycled row.
			tv.setBackgroundColor(isCurrent(position) ? Color.parseColor("#E3EEFB") : Color.TRANSPARENT);
			return convertView;
		}
	}
}
