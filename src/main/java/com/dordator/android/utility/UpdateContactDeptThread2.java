/*
 * Downloads incremental contact and department changes as JSON and writes them to the local
 * database, then separately refreshes saved common entries from the updated contacts. update
 * builds its URL from the last saved update time, parses the reply with Gson, hands the four lists
 * to the DAOs and stores the server's new time. Results reach a main-thread Handler as message 104
 * on failure and 105 when updateCommon ends.
 */
package com.dordator.android.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.dordator.android.DBmodel.Common;
import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.CommonDao;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.UpdateContactDao;
import com.dordator.android.dbDao.UpdateDeptDao;
import com.dordator.android.model.UpdatedAll;
import com.google.gson.Gson;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class UpdateContactDeptThread2
{
    private final String TAG = "UpdateContactDeptThread";

    /**
     * Bound to the main looper, so messages sent from a background thread are handled on the UI
     * thread.
     */
    Handler handler;
    private Context mContext;

    public UpdateContactDeptThread2(Context context)
    {
        mContext=context;
        handler=new Handler(Looper.getMainLooper());
    }

    //更新通讯录模块
    public void update()
    {
        // The stored time is the sync cursor: before any successful run it falls back to
        // GlobalPamas.DEFALUT_TIME, and it is appended directly to the update URL.
        String timeAll=getSaveStringData("update_contact_time",GlobalPamas.DEFALUT_TIME);
        Log.log(TAG, Utils
                .getCurrentTime2()+"更新联系人下载开始,timeAll="+timeAll);
        String update_contacts_url=GlobalPamas.ContactUpDate_URL+timeAll;
        try
        {
            HttpEntity entity = ConnectUtils.getHttpEntity(mContext,update_contacts_url);//下载联系人更新的JSON
            String json = EntityUtils.toString(entity, "UTF-8");
            // Character count shown in megabytes, e.g. 2,097,152 characters logs 2.0.
            Log.log(TAG, "2更新联系人下载成功,长度为："+json.length()/1024f/1024f+"M");
            Log.log(TAG, "开始时间="+Utils.getCurrentTime2());

            UpdateContactDao dao=new UpdateContactDao(mContext);
            UpdateDeptDao deptDao=new UpdateDeptDao(mContext);
            dao.deleteSamedate();//先根据更新时间相同删除，再添加
            deptDao.deleteSamedate();

            //json解析
            //3.插入数据库
            Gson gson = new Gson();
            UpdatedAll allData=gson.fromJson(json, UpdatedAll.class);
            // A null section or list here throws, which ends in the catch block and leaves the
            // saved time unchanged.
            List<Contact> updatePersons=allData.updates.persons;
            List<Dept> updateDepts=allData.updates.depts;
            int upP=updatePersons.size();
            int upD=updateDepts.size();
            Log.log(TAG, "4插入upadate的Contact表："+upP+"__插入update的Dept表成功添加数据："+upD);
            List<Contact> isDeletePersons=allData.deletes.persons;
            List<Dept> isDeleteDepts=allData.deletes.depts;
            int delP=isDeletePersons.size();
            int delD=isDeleteDepts.size();
            Log.log(TAG, "4插入delete的Contact表："+delP+"__插入delete的Dept表成功添加数据："+delD);

            // Each DAO call gets a start offset and this total, in the order contacts updated,
            // contacts deleted, depts updated, depts deleted; e.g. upP=3, delP=2, upD=5, delD=1
            // gives sum=11 and offsets 0, 3, 5 and 10.
            int sum=upP+upD+delP+delD;
            dao.upContact(updatePersons, 0, sum, new Handler(Looper.getMainLooper()));
            dao.dlContact(isDeletePersons, upP, sum,handler);
            deptDao.upDept(updateDepts, delP + upP, sum,handler);
            deptDao.dlDept(isDeleteDepts, upP + delP + upD, sum,handler);

            Log.log(TAG, "6删除Contact表与Dept表");

            // Saved only after all four DAO calls return, so a failure above keeps the old time
            // and the next run requests the same changes again.
            saveData("update_contact_time", allData.time);
            Log.log(TAG, "结束时间=" + Utils.getCurrentTime2());
            Log.log(TAG, "7保存更新时间:" + allData.time);
        }
        catch (Exception e)
        {
            if (handler != null)
            {
                handler.sendEmptyMessage(104);
            }
            Log.log(TAG,"更新失败"+e);
        }
    }

    //根据contact的id在common表中更新对应数据
    public void updateCommon(){
        CommonDao dao=new CommonDao(mContext);
        ContactDao daoContact=new ContactDao(mContext);
        List<Common> list= dao.queryCommon();

        if (list!=null){
            for (int i=0;i<list.size();i++){
                int userid=list.get(i).id;
                int common_id=list.get(i).detail_common_id;
                int rowId=list.get(i)._id;

                Contact user= daoContact.queryUserIdData(userid);
                //获得更新后的common数据,并存入
                Common data= dao.data(user, common_id);
                // The rebuilt Common must carry the existing row key so that updateDate is given
                // that row.
                data._id=rowId;
                dao.updateDate(data);
                Log.log(TAG, "id为" + userid+"的人更新:"+user.all_name);
                Log.log(TAG, "id为" + userid+"的人common中更新:"+data.all_name);
            }
        }else {
            Log.log(TAG, "list为null" + "更新时list为null");
        }
        // Sent whether or not the list was null.
        if (handler != null)
        {
            handler.sendEmptyMessage(105);
        }
    }

    /**
     * 存储更新的时间与编号
     */
    public final SharedPreferences getSP()
    {
        // Every getter and setter below uses this one private preferences file.
        return mContext.getSharedPreferences("huaxiaSP",Context.MODE_PRIVATE);
    }

    public final void saveData(String key, String value)
    {
        // commit writes synchronously; its boolean result is ignored here and in the other
        // overloads.
        getSP().edit().putString(key, value).commit();
    }

    public final void saveData(String key, int value)
    {
        getSP().edit().putInt(key, value).commit();
    }

    public final void saveData(String key, boolean value)
    {
        getSP().edit().putBoolean(key, value).commit();
    }

    public final void saveData(String key, float value)
    {
        getSP().edit().putFloat(key, value).commit();
    }

    public final void saveData(String key, long value)
    {
        getSP().edit().putLong(key, value).commit();
    }

    public final String getSaveStringData(String key, String value)
    {
        // The second argument is the default returned when the key was never saved, as in the
        // other getters.
        return getSP().getString(key, value);
    }

    public final int getSaveIntData(String key, int value)
    {
        return getSP().getInt(key, value);
    }

    public final boolean getSaveBooleanData(String key, boolean value)
    {
        return getSP().getBoolean(key, value);
    }

    public final float getSaveFloatData(String key, float value)
    {
        return getSP().getFloat(key, value);
    }

    public final long getSaveLongData(String key, long value)
    {
        return getSP().getLong(key, value);
    }
}
