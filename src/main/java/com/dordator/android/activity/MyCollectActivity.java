/*
 * Lists the pages the current user has bookmarked, read from the local MyCollectDao table. The
 * list is reloaded on every resume and after each delete. The collects field holds the rows behind
 * the current adapter, so both click handlers index into the same list the screen shows. A tap
 * opens the page in HtmlViewActivity with its title and source; a long press asks before deleting.
 */
package com.dordator.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.DBmodel.MyCollectEntity;
import com.dordator.android.R;
import com.dordator.android.dbDao.MyCollectDao;
import com.dordator.android.utility.Constants;
import com.dordator.android.view.CustomAlertDialog;

import java.util.List;

/**
 * 我的收藏：网页里收藏的页面，点击打开，长按删除
 */
public class MyCollectActivity extends BaseActivity {

	private ListView listView;
	private MyCollectDao dao;
	private List<MyCollectEntity> collects;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collect);
		setHeadTitle(getString(R.string.me_collect_title));
		setHeadBackBtn();
		dao = new MyCollectDao(this);
		listView = (ListView) findViewById(R.id.collect_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyCollectEntity c = collects.get(position);
				Intent intent = new Intent(MyCollectActivity.this, HtmlViewActivity.class);
				intent.putExtra("gotoURL", c.detailUrl);
				intent.putExtra(Constants.MYCOLLECT_TITLE, c.title);
				intent.putExtra(Constants.MYCOLLECT_SOURCE, c.source);
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final MyCollectEntity c = collects.get(position);
				// Deletion is wired to neutralButtonClick; the other two callbacks do nothing.
				showAlertDialog(false, null, getString(R.string.me_collect_delete), new String[]{
						getString(R.string.text_cancel), getString(R.string.text_ok)},
						new CustomAlertDialog.DialogButtonClickListener() {
							@Override
							public void positiveButtonClick() {
							}

							@Override
							public void neutralButtonClick() {
								dao.deleteCollect(c._id);
								// Reloading builds a new adapter from the database, so the removed
								// row disappears and positions stay in step with collects.
								load();
							}

							@Override
							public void negativeButtonClick() {
							}
						});
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		load();
	}

	private void load() {
		// Rows are queried by the current user's ID, so each user sees only their own bookmarks.
		collects = dao.queryCollects(String.valueOf(LoginInfo.getCurrentUserID(this)));
		// The empty view shows only when the query returns no rows.
		findViewById(R.id.collect_empty).setVisibility(collects.isEmpty() ? View.VISIBLE : View.GONE);
		listView.setAdapter(new ArrayAdapter<MyCollectEntity>(this, android.R.layout.simple_list_item_2,
				android.R.id.text1, collects) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The base adapter fills text1 from toString; it is overwritten below with the
				// title, and text2 is filled by hand.
				View v = super.getView(position, convertView, parent);
				MyCollectEntity c = getItem(position);
				((TextView) v.findViewById(android.R.id.text1)).setText(c.title);
				((TextView) v.findViewById(android.R.id.text2)).setText(
						(c.source == null ? "" : c.source + "  ") + c.collectionTime);
				return v;
			}
		});
	}
}
