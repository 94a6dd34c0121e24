/*
 * Runs an incremental contact and department sync on its own thread. It reads the last sync time
 * from the huaxiaSP preferences and downloads the changes since then. It applies updates and
 * deletions through ContactDao and DeptDao, stores the server's new time, and refreshes the saved
 * Common rows from the updated contacts. The optional Handler receives 104 on failure and 105 once
 * updateCommon finishes. The saveData and getSave*Data helpers all wrap that same preferences
 * file.
 */
package com.dordator.android.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.dordator.android.DBmodel.Common;
import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.CommonDao;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.DeptDao;
import com.dordator.android.model.UpdatedAll;
import com.google.gson.Gson;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class UpdateContactDeptThread extends Thread {
	private final String TAG = "UpdateContactDeptThread";
	private Context mContext;
	private Handler handler;
	private CommonDao commonDao;
	private ContactDao contactDao;
	private List<Common> list;

	public UpdateContactDeptThread(Context context,Handler handler) {
		super();
		this.mContext = context;
		this.handler=handler;

	}

	@Override
	public void run() {
		update();
	}


	public void update() {
		// Before the first successful sync the key is absent, so the default time is used.
		String timeAll = getSaveStringData("update_contact_time", GlobalPamas.DEFALUT_TIME);
		Log.log( TAG, Utils.getCurrentTime2()+"更新联系人下载开始,timeAll="+ timeAll );
		String update_contacts_url = GlobalPamas.ContactUpDate_URL+timeAll;
		HttpEntity entity;
		try {
			entity = ConnectUtils.getHttpEntity(mContext, update_contacts_url);

				String json = EntityUtils.toString(entity,"UTF-8");
			Log.log( TAG, "2更新联系人下载成功,长度为："+((float)json.length()/1024/1024)+"M");
			Log.log(TAG,"开始时间="+Utils.getCurrentTime2());
			ContactDao cDao = new ContactDao( mContext );
			DeptDao dDao = new DeptDao( mContext );

			cDao.deleteSamedate();
			dDao.deleteSamedate();
			Gson gson = new Gson();
			UpdatedAll updatedAll = gson.fromJson(json, UpdatedAll.class);
			List<Contact> update_Contacts = updatedAll.updates.persons;
			List<Dept> update_Depts = updatedAll.updates.depts;
			//            4. 存放更新的联系人数量
			int upC = update_Contacts.size();
			int upD = update_Depts.size();
			Log.log( TAG, "4插入upadate的Contact表：" + upC+"__插入update的Dept表成功添加数据：" + upD );
			List<Contact> delete_Contacts = updatedAll.deletes.persons;
			List<Dept> delete_Depts = updatedAll.deletes.depts;
			int delC = delete_Contacts.size();
			int delD = delete_Depts.size();
			Log.log( TAG, "4插入delete的Contact表：" + delC+"__插入delete的Dept表成功添加数据：" + delD );
			// Each DAO call gets a starting offset and the total, so progress counts run across
			// all four lists in call order. For example, upC=3, delC=2, upD=1 and delD=1 give
			// offsets 0, 3, 5 and 6 of a sum of 7. The offsets follow the call order, so delC
			// comes before upD.
			int sum = upC + upD + delC + delD;
			//6.增加修改删除联系人、删除&插入dept
			cDao.upContact(update_Contacts, 0, sum, handler);
			cDao.dlContact(delete_Contacts, upC, sum, handler);
			dDao.upDept(update_Depts, upC + delC, sum, handler);
			dDao.dlDept(delete_Depts, upC + delC + upD, sum, handler);
			Log.log( TAG, "6删除Contact表与Dept表" );

			// The new time is saved only after all four DAO calls succeed; a failure keeps the old
			// time, so the next run asks for the same range again.
			String currentTime = updatedAll.time;
			saveData( "update_contact_time", currentTime );
			Log.log(TAG,"结束时间="+Utils.getCurrentTime2());
			Log.log( TAG, "7保存更新时间:" + currentTime );
			updateCommon();
		} catch (Exception e) {
			if (handler!=null){
				handler.sendEmptyMessage(104);
			}
			Log.log( TAG, "更新失败" + e );
		}

	}

	/**
	 * 获取sp对象
	 *
	 * @return 用于存储数据
	 */
	public final SharedPreferences getSP() {
		return mContext.getSharedPreferences(
				"huaxiaSP", Context.MODE_PRIVATE);

	}

	/**
	 * 保存SP中存储的数据
	 */
	public final void saveData(String spName, String string) {
		// commit writes synchronously on the calling thread, which here is the worker thread.
		getSP().edit().putString(spName, string).commit();
	}

	public final void saveData(String spName, int i) {
		getSP().edit().putInt(spName, i).commit();
	}

	public final void saveData(String spName, boolean b) {

		getSP().edit().putBoolean(spName, b).commit();

	}

	public final void saveData(String spName, float f) {
		getSP().edit().putFloat(spName, f).commit();
	}

	public final void saveData(String spName, long i) {
		getSP().edit().putLong(spName, i).commit();
	}

	/**
	 * 获取SP中存储的String类型的数据
	 *
	 * @param spName 节点名称
	 * @return 该节点对应的值
	 */
	public final String getSaveStringData(String spName, String defValue) {
		return getSP().getString(spName, defValue);
	}

	/**
	 * 获取SP中存储的int类型的数据
	 *
	 * @param spName 节点名称
	 * @return 该节点对应的值
	 */
	public final int getSaveIntData(String spName, int defValue) {
		return getSP().getInt(spName, defValue);
	}


	/**
	 * 获取SP中存储的boolean类型的数据
	 *
	 * @param spName 节点名称
	 * @return 该节点对应的值
	 */
	public final boolean getSaveBooleanData(String spName, boolean defValue) {
		return getSP().getBoolean(spName, defValue);
	}

	public final float getSaveFloatData(String spName, float defValue) {
		return getSP().getFloat(spName, defValue);
	}

	public final long getSaveLongData(String spName, long defValue) {
		return getSP().getLong(spName, defValue);
	}

	/**
	 * Rebuilds each stored Common from the contact with the same user id and keeps the original
	 * row _id so the update replaces that row. 105 is sent whether or not the list was null.
	 */
	public void updateCommon(){
		commonDao =new CommonDao(mContext);
		contactDao=new ContactDao(mContext);
		list=commonDao.queryCommon();
		if(list!=null) {
			for (int i = 0; i < list.size(); i++) {
				int userid = list.get(i).id;
				int common_id = list.get(i).detail_common_id;
				int rowId=list.get(i)._id;
				Contact contact = contactDao.queryUserIdData(userid);
				Common common=commonDao.data(contact, common_id);
				common._id=rowId;
				commonDao.updateDate(common);
				Log.log(TAG,"id为"+userid+"的人更新:"+contact.all_name);
				Log.log(TAG,"id为"+userid+"的人common中更新:"+common.all_name);
			}
		}
		else{
			Log.log(TAG,"list为null更新时list为null");
		}
		if (handler!=null){
			handler.sendEmptyMessage(105);
		}
	}
}
