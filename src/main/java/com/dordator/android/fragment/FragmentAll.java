/*
 * Browses a department tree. One department's people and child departments show in a list, under a
 * breadcrumb of its ancestors and a back control that goes up to the parent. Most navigation
 * (start-up, breadcrumb taps, back) makes fresh lists and a fresh adapter, then starts
 * LoadDeptThread. That thread queries the DAOs, applies the permission manager and posts message
 * 100 to the handler, which fills the lists and picks the scroll position. Tapping a department
 * row instead loads on the click thread itself. The current department, its parent, the saved
 * scroll position and the address-book mode live in GlobalPamas and are shared with other screens.
 */
package com.dordator.android.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.Logic.ImageDownloadLogic;
import com.dordator.android.R;
import com.dordator.android.activity.AddressBookActivity;
import com.dordator.android.activity.BaseFragment;
import com.dordator.android.activity.ContactsDetailsActivity;
import com.dordator.android.activity.MainActivity;
import com.dordator.android.adapter.FragmentAllAdapter;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.DeptDao;
import com.dordator.android.utility.BitmapCache;
import com.dordator.android.view.ContactBreadItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentAll extends BaseFragment {

	// 显示的数据
	private List<Dept> userChildDepts;// 子节点
	/**
	 * These lists are shared with the current adapter. Every navigation path replaces both lists
	 * and the adapter together, so the handler's in-place refill reaches what the list view shows.
	 */
	private List<Contact> userPersons;// 子人员

	private View view;
	private DeptDao mDeptDao;
	private ContactDao mContactDao;

	private TextView contact_currenDepart;
	private RelativeLayout rl_sliding;
	private RelativeLayout rl_default;
	private RelativeLayout rl_back;
	private ImageView contact_back;
	private ListView listView;
	private FragmentAllAdapter adapter;

	private HorizontalScrollView scrollview_bread;// 面包
	private LinearLayout layout_bread;
	/**
	 * Set only by the back control. It tells the handler to select the row of the department just
	 * left, and is cleared after each message.
	 */
	private boolean isUpDept = false;
	private int deptID;

	public static final String TAG = "FragmentAll";
	/**
	 * Title of the department left by the back control. It is matched against the descript of the
	 * parent's child departments.
	 */
	private String previousDeptName;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				Map<String, ArrayList> map = (Map<String, ArrayList>) msg.obj;

				// Refills the existing lists rather than replacing them, so the adapter that holds
				// them picks up the new rows on notifyDataSetChanged.
				userPersons.clear();
				userPersons.addAll(map.get("person"));
				userChildDepts.clear();
				userChildDepts.addAll(map.get("dept"));
				adapter.notifyDataSetChanged();
				// The empty-state layout shows only when the department has neither people nor
				// child departments.
				if ((userPersons.size() + userChildDepts.size()) < 1) {
					rl_default.setVisibility(View.VISIBLE);
				} else {
					rl_default.setVisibility(View.GONE);
				}

				// Rows are people first, then departments. With 3 people and 2 departments, rows 0
				// to 2 are people and rows 3 to 4 are departments, so firstDeptPosition is 3. The click
				// listener relies on this split.
				firstDeptPosition = userPersons.size();
				int dept_position = userPersons.size();
				// Going back: rows are persons first, so the department left sits at persons count
				// plus its index. With 3 persons and a match at index 1, row 4 is selected and
				// also saved as the scroll position. If no child matches, nothing is selected.
				if (isUpDept) {

					for (int i = 0; i < userChildDepts.size(); i++) {
						if (userChildDepts.get(i).descript
								.equals(previousDeptName)) {
							dept_position += i;
							// 假如下一层的位置，跟主页的一样，那么将保存到在主页的位置
							GlobalPamas.scroll_position = dept_position;

							// 假如是从通讯录初始化进来的，定位到顶
							if (GlobalPamas.addressBook
									.equals("pass_addressbook")) {
								adapter.init();
							}

							listView.setSelection(dept_position);
							isUpDept = false;
							// Returning skips the final reset, so the flag is cleared just above
							// instead.
							return;
						}
					}
					break;
				}

				// In address-book mode the list starts at the top. Otherwise the position saved by
				// the scroll listener is restored.
				if (GlobalPamas.addressBook.equals("pass_addressbook")) {
					adapter.init();
					listView.setSelection(isUpDept ? dept_position : 0);
				} else {
					listView.setSelection(isUpDept ? dept_position
							: GlobalPamas.scroll_position);
				}

				break;

			default:
				break;
			}
			isUpDept = false;
		}
	};

	/**
	 * A deptID of 0 tells onCreateView to fall back to the logged-in user's department.
	 */
	public static FragmentAll newInstance(int deptID) {
		Bundle bundle = new Bundle();
		FragmentAll fragment = new FragmentAll();
		bundle.putInt("deptID", deptID);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_contact_all, null);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Without arguments deptID keeps its default 0, which leads to initData.
			deptID = bundle.getInt("deptID");
		}
		mDeptDao = new DeptDao(getActivity());
		mContactDao = new ContactDao(getActivity());
		// Views must be found before setData, initData, setListener and initBread, all of which
		// use them.
		initviews();

		if (deptID != 0) {
			setData(deptID);
		} else {
			initData();
		}

		setListener();
		initBread(deptID);
		return view;
	}

	/**
	 * Walks parent_id from the department up to the root, where parent_id is 0. The walk collects
	 * the current department first, then adds crumbs root-first. For Team(7) under Division(3)
	 * under Root(1), the crumbs read Root, Division, Team, and i == 0 flags Team as last. If any
	 * ancestor is missing, the method returns and no crumbs are added. The parameter shadows the
	 * field, so reassigning it here changes only the local value.
	 */
	private void initBread(int deptID) {

		if (deptID == 0) {
			String userID = LoginInfo.getCurrentUserID(getActivity()) + "";
			deptID = mContactDao.getUserDept(userID);
		}

		int dept_id = 0;
		Dept userDept = mDeptDao.getUserDept(deptID);

		if (userDept != null) {
			List<Dept> bread = new ArrayList<>();
			bread.add(userDept);

			dept_id = userDept.parent_id;

			while (dept_id != 0) {
				Dept mDept = mDeptDao.getUserDept(dept_id);
				if (mDept == null) {
					return;
				}
				bread.add(mDept);
				dept_id = mDept.parent_id;
			}

			for (int i = bread.size() - 1; i >= 0; i--) {
				final Dept item = bread.get(i);
				ContactBreadItem mContactBreadItem = new ContactBreadItem(
						getActivity());
				mContactBreadItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A crumb tap swaps in empty lists and a new adapter before the thread
						// starts, so the handler fills the lists now shown.
						userChildDepts = new ArrayList<Dept>();
						userPersons = new ArrayList<Contact>();
						adapter = new FragmentAllAdapter(getActivity(),
								userChildDepts, userPersons, listView);
						listView.setAdapter(adapter);

						resetBread(item.id);
						new LoadDeptThread(item.id).start();
					}
				});
				mContactBreadItem.setDeptName(item.descript, i == 0);
				layout_bread.addView(mContactBreadItem);

			}

			// After 100 ms, scrolls the breadcrumb fully right so the current department's crumb
			// is visible.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scrollview_bread.fullScroll(View.FOCUS_RIGHT);
				}
			}, 100);
		}
	}

	/**
	 * Rebuilds the whole breadcrumb from deptID up to the root and records deptID as the current
	 * department: its title, its parent for the back arrow, and back disabled at the root.
	 */
	private void resetBread(int deptID) {
		// Recorded before the walk, so it changes even if a missing ancestor stops the method
		// early. In that case the crumbs stay cleared and the title is unchanged.
		GlobalPamas.deptID = deptID;
		layout_bread.removeAllViews();

		int dept_id = deptID;
		List<Dept> bread = new ArrayList<>();
		while (dept_id != 0) {
			Dept mDept = mDeptDao.getUserDept(dept_id);
			if (mDept == null) {
				return;
			}
			bread.add(mDept);
			dept_id = mDept.parent_id;
		}
		if (!bread.isEmpty()) {
			Dept current = bread.get(0);
			contact_currenDepart.setText(current.descript);
			GlobalPamas.deptParentID = current.parent_id;
			// At the root the back control is disabled and shows the bantch image instead of the
			// previous-screen image.
			rl_back.setEnabled(current.parent_id != 0);
			contact_back.setBackgroundResource(current.parent_id == 0 ? R.drawable.bantch : R.drawable.previous_screen);
		}

		for (int i = bread.size() - 1; i >= 0; i--) {
			final Dept item = bread.get(i);
			ContactBreadItem mContactBreadItem = new ContactBreadItem(
					getActivity());
			mContactBreadItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					userChildDepts = new ArrayList<Dept>();
					userPersons = new ArrayList<Contact>();
					adapter = new FragmentAllAdapter(getActivity(),
							userChildDepts, userPersons, listView);
					listView.setAdapter(adapter);

					resetBread(item.id);
					new LoadDeptThread(item.id).start();
				}
			});
			mContactBreadItem.setDeptName(item.descript, i == 0);
			layout_bread.addView(mContactBreadItem);

		}

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				scrollview_bread.fullScroll(View.FOCUS_RIGHT);
			}
		}, 100);
	}

	/**
	 * The department must exist: unlike initData, there is no null check before its fields are
	 * read.
	 */
	public void setData(int userDeptID) {
		contact_back.setVisibility(View.VISIBLE);
		Dept userDept = mDeptDao.getUserDept(userDeptID);
		GlobalPamas.deptParentID = userDept.parent_id;
		contact_currenDepart.setText(userDept.descript);
		GlobalPamas.deptID = userDeptID;
		if (userDept.parent_id == 0) {
			contact_back.setBackgroundResource(R.drawable.bantch);
			// At the root both the title and the back control are disabled.
			contact_currenDepart.setEnabled(false);
			rl_back.setEnabled(false);
		} else {
			contact_back.setBackgroundResource(R.drawable.previous_screen);
		}
		userChildDepts = new ArrayList<Dept>();
		userPersons = new ArrayList<Contact>();
		adapter = new FragmentAllAdapter(getActivity(), userChildDepts,
				userPersons, listView);
		listView.setAdapter(adapter);

		// 启动线程，查询数据
		new LoadDeptThread(userDeptID).start();
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// Resolves the user's department through the contact table first. If that department is
		// not in the department table, no lists or adapter are created and nothing loads.
		contact_back.setVisibility(View.VISIBLE);
		String userID = LoginInfo.getCurrentUserID(getActivity()) + "";
		// 更具用户id 获取查找用户所在部门的id
		int userDeptID = mContactDao.getUserDept(userID);
		Dept userDept = mDeptDao.getUserDept(userDeptID);
		if (userDept != null) {
			GlobalPamas.deptParentID = userDept.parent_id;
			GlobalPamas.deptID = userDeptID;
			contact_currenDepart.setText(userDept.descript);
			if (userDept.parent_id == 0) {
				contact_back.setBackgroundResource(R.drawable.bantch);
				contact_currenDepart.setEnabled(false);
				rl_back.setEnabled(false);
			} else {
				contact_back.setBackgroundResource(R.drawable.previous_screen);
			}
			userChildDepts = new ArrayList<Dept>();
			userPersons = new ArrayList<Contact>();
			adapter = new FragmentAllAdapter(getActivity(), userChildDepts,
					userPersons, listView);
			listView.setAdapter(adapter);

			// 启动线程，查询数据
			new LoadDeptThread(userDeptID).start();

		}
	}
	/**
	 * Row index of the first department row; lower rows are people. The handler and the
	 * department-row click update it.
	 */
	private int firstDeptPosition;

	public void setListener() {
		// 返回键
		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			    rl_default.setVisibility(View.GONE);
				GlobalPamas.scroll_position = 0;
				// Ignores a back tap within 200 ms of the previous one; preMillis of 0 means there
				// was no previous tap. The empty state and the saved scroll position are reset
				// even for an ignored tap.
				if(preMillis != 0 && SystemClock.elapsedRealtime() - preMillis < 200)
					return;
				isUpDept = true;
				//获取当前部门名称
				previousDeptName = contact_currenDepart.getText().toString();
				int deptParentID = GlobalPamas.deptParentID;
				// The parent id comes from GlobalPamas. Back is disabled at the root, so a tap
				// here normally has a nonzero parent to look up.
				Dept userParentDept = mDeptDao.getUserDept(deptParentID);
				contact_currenDepart.setText(userParentDept.descript + "");
				GlobalPamas.deptID = deptParentID;
				// 获取上上级的父节点
				GlobalPamas.deptParentID = userParentDept.parent_id;
				// Rebuilds the crumbs for the parent. It also sets the title and parent id again,
				// matching the lines above.
				resetBread(deptParentID);
				if (userParentDept.parent_id == 0) {
					contact_back.setBackgroundResource(R.drawable.bantch);
					rl_back.setEnabled(false);
				} else {
					contact_back
							.setBackgroundResource(R.drawable.previous_screen);
				}
				// 获取以上的父节点.
				userChildDepts = new ArrayList<Dept>();
				userPersons = new ArrayList<Contact>();
				adapter = new FragmentAllAdapter(getActivity(), userChildDepts,
						userPersons, listView);
				listView.setAdapter(adapter);
				// 启动线程，查询数据
				new LoadDeptThread(deptParentID).start();
				preMainRes = view.getId();
				preMillis = SystemClock.elapsedRealtime();
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 假如是从通讯录初始化进来的，listview不保存位置
				if (GlobalPamas.addressBook.equals("pass_addressbook")) {

				} else {
					// Outside address-book mode, saves the first visible row each time scrolling
					// stops, so the handler can restore it later.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						int position = listView.getFirstVisiblePosition();
						GlobalPamas.scroll_position = position;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				List<Dept> userDepts = new ArrayList<Dept>();
				// This local shadows the field, so the field keeps the previous list after a
				// department tap.
				List<Contact> userPersons = new ArrayList<Contact>();
				// 点击部门。查看部门下的人员和部门
				if (position >= firstDeptPosition) {
					contact_back.setBackgroundResource(R.drawable.previous_screen);
					Dept userDept = (Dept) adapter.getItem(position);
					if(HuaXiaMOAApplication.applicationContext.getDeptPermissionManager().canShowDeptPerson(userDept.id)){
						userPersons = mContactDao.getUserDeptAllPerson(userDept.id);
					}
					userDepts = mDeptDao.getUserDeptAllChildDept(userDept.id);
					userDepts = HuaXiaMOAApplication.applicationContext.getDeptPermissionManager().filterDeptList(userDepts);
					contact_currenDepart.setText(userDept.descript);
					GlobalPamas.deptID = userDept.id;
					GlobalPamas.deptParentID = userDept.parent_id;
					adapter = new FragmentAllAdapter(getActivity(), userDepts,
							userPersons, listView);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					//把listview的位置置顶
					adapter.init();
					
					 if ((userPersons.size() + userDepts.size()) < 1) {
         			    	rl_default.setVisibility(View.VISIBLE);
				       }else{
					       rl_default.setVisibility(View.GONE);
				        }
					// Keeps the person/department split in step with the new adapter's rows.
					firstDeptPosition = userPersons.size();
                     resetBread(userDept.id);
                    
				} else {
					// In address-book mode, person rows do nothing.
					if (GlobalPamas.addressBook.equals("pass_addressbook")) {
						return;
					}

					Contact user = (Contact) adapter.getItem(position);
					// Opens details only when job_level lies within the inclusive range level_Min
					// to level_Max. With a range of 1 to 5, level 6 is ignored.
					if (user.job_level <= GlobalPamas.level_Max
							&& user.job_level >= GlobalPamas.level_Min) {
						adapter.notifyDataSetChanged();
						Intent intent = new Intent(getActivity(),
								ContactsDetailsActivity.class);
						intent.putExtra("asd", user);
						startActivity(intent);
					}
					
				}
				// Re-enables back whenever the department now shown is not the root.
				if (GlobalPamas.deptParentID != 0) {
					rl_back.setEnabled(true);
				}
			}

		});

		rl_sliding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg) {

				// Asks the host activity to open its panel; any other host does nothing.
				if (getActivity() instanceof AddressBookActivity) {
					AddressBookActivity activity = (AddressBookActivity) getActivity();
					activity.open();
				} else if (getActivity() instanceof MainActivity) {
					MainActivity activity = (MainActivity) getActivity();
					activity.open();
				}

			}
		});
	}

	void initviews() {

		rl_back = (RelativeLayout) view.findViewById(R.id.rl_back);
		contact_back = (ImageView) view.findViewById(R.id.linkman_back);
		listView = (ListView) view
				.findViewById(R.id.linkman_listview_all_common);
		contact_currenDepart = (TextView) view
				.findViewById(R.id.contact_currendepart);
		rl_sliding = (RelativeLayout) view.findViewById(R.id.rl_sliding);
		rl_default = (RelativeLayout) view.findViewById(R.id.rl_default);

		// Publishes this list view through GlobalPamas.Lv_all for use outside this fragment.
		GlobalPamas.Lv_all = listView;

		scrollview_bread = (HorizontalScrollView) view
				.findViewById(R.id.scrollview_bread);
		layout_bread = (LinearLayout) view.findViewById(R.id.layout_bread);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// 释放资源
		BitmapCache mBitmapCache = BitmapCache.getInstance();
		if (mBitmapCache != null) {
			mBitmapCache.release();
		}
		ImageDownloadLogic.cancelRequest(TAG);

	}

	private int preMainRes = R.id.rl_back;
	private long preMillis = 0;

	class LoadDeptThread extends Thread {

		/**
		 * Fixed at construction, so each thread loads exactly the department requested when it was
		 * started.
		 */
		private int deptID;

		public LoadDeptThread(int deptID) {
			this.deptID = deptID;
		}

		@Override
		public synchronized void run() {
			super.run();

			Map<String, ArrayList> mMap = new HashMap<String, ArrayList>();
			ArrayList<Contact> userPersonList = new ArrayList<Contact>();
			// People are listed only when the permission manager allows it for this department;
			// otherwise the list stays empty. Child departments are always filtered through the
			// same manager.
			if(HuaXiaMOAApplication.applicationContext.getDeptPermissionManager().canShowDeptPerson(this.deptID)){
				userPersonList  = mContactDao
						.getUserDeptAllPerson(this.deptID);
			}
				
			ArrayList<Dept> userChildDeptList = mDeptDao
					.getUserDeptAllChildDept(this.deptID);
			userChildDeptList = HuaXiaMOAApplication.applicationContext.getDeptPermissionManager().filterDeptList(userChildDeptList);

			// The map keys and what 100 must match the ones the handler reads.
			Message msg = handler.obtainMessage();
			mMap.put("person", userPersonList);
			mMap.put("dept", userChildDeptList);
			msg.what = 100;
			msg.obj = mMap;
			handler.sendMessage(msg);
		}
	}

}
