/*
 * Backs the address-book ListView with one index space: positions below persons.size() are
 * contacts and the rest are sub-departments. For example, with 3 persons and 2 depts, position 4
 * is depts.get(1). Two view types keep recycled rows of each layout apart. When
 * GlobalPamas.addressBook is "pass_addressbook" and the context is an AddressBookActivity, person
 * rows show a check image from activity.isChosen and toggle through activity.choose; otherwise row
 * clicks are left to the ListView.
 */
package com.dordator.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.R;
import com.dordator.android.activity.AddressBookActivity;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.utility.ImageUtils;
import com.dordator.android.utility.Utils;

import java.util.List;

/**
 * 通讯录列表：先列人员，再列子部门（position < 人员数 为人员）。
 * 从选人页面（GlobalPamas.addressBook 为 "pass_addressbook"）进入时，人员行带勾选框，点击即选中/取消。
 */
public class FragmentAllAdapter extends BaseAdapter {

	private static final int TYPE_PERSON = 0;
	private static final int TYPE_DEPT = 1;

	private Context context;
	/**
	 * Both lists are held by reference; changes made by their owner show after
	 * notifyDataSetChanged.
	 */
	private List<Dept> depts;
	private List<Contact> persons;
	private ListView listView;

	public FragmentAllAdapter(Context context, List<Dept> depts, List<Contact> persons, ListView listView) {
		this.context = context;
		this.depts = depts;
		this.persons = persons;
		this.listView = listView;
	}

	/**
	 * 列表回到顶部
	 */
	public void init() {
		listView.setSelection(0);
	}

	@Override
	public int getCount() {
		return persons.size() + depts.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < persons.size()) {
			return persons.get(position);
		}
		return depts.get(position - persons.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, so that a recycled convertView always
		// has the layout of its row type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < persons.size() ? TYPE_PERSON : TYPE_DEPT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Department rows set only the name; because the view types match, a recycled view here is
		// always the department layout.
		if (getItemViewType(position) == TYPE_DEPT) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_dept, parent, false);
			}
			Dept dept = (Dept) getItem(position);
			((TextView) convertView.findViewById(R.id.tv_dept_name)).setText(dept.descript);
			return convertView;
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_person, parent, false);
		}
		final Contact contact = (Contact) getItem(position);
		// all_name is preferred; when it is empty, Utils.jointName builds the name from last_name
		// and first_name.
		String name = TextUtils.isEmpty(contact.all_name) ? Utils.jointName(contact.last_name, contact.first_name)
				: contact.all_name;
		((TextView) convertView.findViewById(R.id.tv_contact_name)).setText(name);
		((TextView) convertView.findViewById(R.id.tv_contact_title))
				.setText(TextUtils.isEmpty(contact.title) || contact.title.equals("null") ? "" : contact.title);

		ImageView icon = (ImageView) convertView.findViewById(R.id.iv_contact_icon);
		// A non-empty avatar other than the literal "null" is loaded through ImageUtils with the
		// gender passed along; otherwise a bundled image is chosen, gender 1 giving one image and
		// any other value the other.
		if (!TextUtils.isEmpty(contact.avatar) && !contact.avatar.equals("null")) {
			ImageUtils.contactloadPathIcon(context, contact.avatar, icon, contact.gender);
		} else if (contact.gender == 1) {
			icon.setImageResource(R.drawable.default_yuan_girl);
		} else {
			icon.setImageResource(R.drawable.default_yuan_boy);
		}

		ImageView check = (ImageView) convertView.findViewById(R.id.iv_add_contact);
		if (GlobalPamas.addressBook.equals("pass_addressbook") && context instanceof AddressBookActivity) {
			final AddressBookActivity activity = (AddressBookActivity) context;
			check.setVisibility(View.VISIBLE);
			check.setImageResource(activity.isChosen(contact.id) ? R.drawable.bt_choose_t : R.drawable.bt_choose_f);
			// The listener is set again on every bind, so the captured contact matches this
			// position after the row is recycled.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.choose(contact);
					// Redraws all rows so each check image follows the chosen state after the
					// toggle.
					notifyDataSetChanged();
				}
			});
		} else {
			check.setVisibility(View.GONE);
			// 普通浏览时由 ListView 的 OnItemClickListener 处理点击
			convertView.setOnClickListener(null);
			// Clickability is reset explicitly because setOnClickListener, even with null, marks
			// the view clickable, and a recycled row may still carry the picker listener from an
			// earlier bind.
			convertView.setClickable(false);
		}
		return convertView;
	}
}
