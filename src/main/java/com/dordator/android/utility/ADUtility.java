/*
 * Picks one ad of a requested type to show, from a server list, by filtering on type, ordering by
 * the sort value and returning the first ad whose checks all pass. The checks cover who may see it
 * (a logged-in user or anyone), its start and end window, the minimum interval since it was last
 * shown, a daily show limit and, for logged-in ads, targeting by department chain or user id.
 * Per-ad state lives in SharedPreferences under "adtime" plus the id (last show time, read here)
 * and "adshow" plus the id (today's count). The day's count of each ad checked is also copied into
 * GlobalPamas.adShowNum. Type 1 ads also start background downloads of their images into a local
 * cache directory.
 */
package com.dordator.android.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.DeptDao;
import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.model.ADImageEntity;
import com.dordator.android.model.ADImageListEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ADUtility {

  /**
   * Returns null when the list is empty, no ad has the type, or none qualifies. Because
   * GlobalPamas.adShowNum is overwritten for each ad whose window is open, afterwards it holds the
   * count of the last such ad checked.
   */
  public ADImageEntity analyzeAD(ADImageListEntity adList, Context mcontext,
      SharedPreferences sp, int type) {

    ADImageEntity adImageEntity;
    if (adList.adlist.size() > 0) {
      ArrayList<ADImageEntity> typeAds = new ArrayList<ADImageEntity>();
      for (ADImageEntity item : adList.adlist) {
        if (item.type == type) {
          typeAds.add(item);
        }
      }

      ArrayList<ADImageEntity> sortedAds = new ArrayList<ADImageEntity>();

      for (int i = 0; i < typeAds.size(); i++) {
        adImageEntity = typeAds.get(i);
        // Every type 1 ad is fetched here, whether or not it is later chosen.
        if (type == 1) {
          wifiDownAD(mcontext, adImageEntity);
        }
        if (i == 0) {
          sortedAds.add(adImageEntity);
        } else {
          int sort = adImageEntity.sort;
          int lastSort = sortedAds.get(sortedAds.size() - 1).sort;
          // This is an insertion sort on the sort value. An entry not smaller than the last kept
          // one is appended. Otherwise it goes before the first kept entry with a strictly greater
          // value, which always exists because the last kept entry is larger. Equal values keep
          // list order; sorts 2, 5, 3 come out as 2, 3, 5.
          if (sort >= lastSort) {
            sortedAds.add(adImageEntity);
          } else {
            int sortedCount = sortedAds.size();
            for (int j = 0; j < sortedCount; j++) {
              int keptSort = sortedAds.get(j).sort;
              if (keptSort > sort) {
                sortedAds.add(j, adImageEntity);// 在j插入当前数据
                break;
              }
            }
          }
        }
      }

      // Stays false when no current user is stored; a stored user counts as logged in only when
      // the auto-login flag is 1.
      boolean islogin = false;
      LoginInfo loginInfo = new LoginDao(mcontext).getCurrentUser();
      if (loginInfo != null) {
        if (loginInfo.isAutoLogin == 1) {// 自动登录
          islogin = true;
        } else {
          islogin = false;
        }
      }

      for (int i = 0; i < sortedAds.size(); i++) {

        ADImageEntity entity = sortedAds.get(i);
        // "1" needs a logged-in user and "0" allows anyone; an ad with any other value is never
        // returned.
        if (entity.islogin.equals("1")) { // 登录可见

          if (islogin) {
            // 判断是否在展示时间内
            long nowTime = Utils.getTimeLong();// 现在时间
            long start_time = Utils.getTimeLong(entity.start_time);
            long end_time = Utils.getTimeLong(entity.end_time);
            // Both bounds are exclusive, so an ad whose start equals the current time is not yet
            // eligible.
            if ((nowTime > start_time) && (end_time > nowTime)) {
              // 广告次数
              GlobalPamas.adShowNum = getAdShowNumIn24Hours(sp, entity.id);
              long lastShowTime = sp.getLong("adtime" + entity.id, 0);

              // 时间间隔
              boolean isTimeExceed;
              // A time_lag of 0 turns the interval check off; otherwise Utils.isTimeExceedH
              // compares the stored last show time, which is 0 if none was recorded, with
              // time_lag.
              if (entity.time_lag == 0) {
                isTimeExceed = true;
              } else {
                isTimeExceed = Utils.isTimeExceedH(lastShowTime, entity.time_lag);

              }
              // 展现次数
              boolean isNumAllowed;
              // A shownum of 0 means no limit; with shownum 3 the ad passes while today's count is
              // 0, 1 or 2.
              if (entity.shownum == 0) {
                isNumAllowed = true;
              } else {

                if (entity.shownum > GlobalPamas.adShowNum) {
                  isNumAllowed = true;
                } else {
                  isNumAllowed = false;
                }
              }

              if (isNumAllowed && isTimeExceed) {
                // An isall of "1" targets everyone; otherwise the ad matches when any listed dept
                // id is in the user's department chain or the user id is listed, and a null array
                // counts as no match.
                if (entity.isall.equals("1")) {
                  return entity;
                } else {
                  // 判断部门和人员
                  boolean isDeptid;
                  if (entity.deptid == null) {
                    isDeptid = false;
                  } else {
                    isDeptid = isDeptid(entity.deptid, mcontext);
                  }

                  boolean isPersonid;
                  if (entity.personid == null) {
                    isPersonid = false;
                  } else {
                    isPersonid = isPersonid(entity.personid);
                  }
                  if (isDeptid || isPersonid) {
                    return entity;
                  }
                }
              }
            }
          }

        } else if (entity.islogin.equals("0")) {// 游客可见
          // 判断是否在展示时间内
          long nowTime = Utils.getTimeLong();// 现在时间
          long start_time = Utils.getTimeLong(entity.start_time);
          long end_time = Utils.getTimeLong(entity.end_time);
          // The visitor branch repeats the window, interval and count checks but has no targeting
          // step.
          if ((nowTime > start_time) && (end_time > nowTime)) {
            // 广告次数
            GlobalPamas.adShowNum = getAdShowNumIn24Hours(sp, entity.id);


            long lastShowTime = sp.getLong("adtime" + entity.id, 0);// 上次时间
            // 时间间隔
            boolean isTimeExceed;
            if (entity.time_lag == 0) {
              isTimeExceed = true;
            } else {
              isTimeExceed = Utils.isTimeExceedH(lastShowTime, entity.time_lag);
            }
            // 展现次数
            boolean isNumAllowed;
            if (entity.shownum == 0) {
              isNumAllowed = true;
            } else {
              isNumAllowed = entity.shownum > GlobalPamas.adShowNum;
            }

            if (isNumAllowed && isTimeExceed) {
              return entity;
            }

          }

        }
        // sortedAds holds as many entries as typeAds, so this ends the search after the last
        // candidate.
        if (i == typeAds.size() - 1) {
          return null;
        }
      }
    }
    return null;
  }

  /**
   * 判断是否含有当前登录者 的部门id
   */
  private boolean isDeptid(int[] deptids, Context mcontext) {
    // Builds the user's department id plus every ancestor by following parent_id until getUserDept
    // returns null. For dept 7 with parent 3, dept 3 with parent 1, dept 1 with parent 0 and no
    // dept 0 record, the list is 7, 3, 1, 0.
    ContactDao contactDao = new ContactDao(mcontext);
    DeptDao deptDao = new DeptDao(mcontext);
    List<Integer> userDepts = new ArrayList<Integer>();
    Contact contact = contactDao.queryUserIdData(Constants.loginInfo.userID);
    Dept userdept = deptDao.getUserDept(contact.dept_id);
    int parent_id = userdept.parent_id;
    userDepts.add(userdept.id);
    userDepts.add(userdept.parent_id);
    boolean isgo = true;
    while (isgo) {
      userdept = deptDao.getUserDept(parent_id);
      if (userdept == null) {
        isgo = false;
      } else {
        userDepts.add(userdept.parent_id);
        parent_id = userdept.parent_id;
      }
    }
    for (int i = 0; i < deptids.length; i++) {
      int deptid = deptids[i];
      if (userDepts.contains(deptid)) {
        return true;
      }
    }
    return false;
  }

  private boolean isPersonid(int[] personids) {

    // Needs Constants.loginInfo to be set; matching is plain equality with the user id.
    int userID = Constants.loginInfo.userID;
    for (int i = 0; i < personids.length; i++) {
      int personid = personids[i];
      if (personid == userID) {
        return true;
      }
    }

    return false;
  }

  /**
   * wifi自动下载广告图片到本地
   */
  private void wifiDownAD(Context context, final ADImageEntity msg) {
    // The image is cached under the MD5 of its URL in a fixed directory, so an existing file means
    // no download is started.
    final String adImgUrl = msg.ad_img_src;
    String adImgUrlMD5 = Utils.encryptByMD5(adImgUrl);
    final String adImgPath = "/sdcard/huaxiaOaCache/ad/" + adImgUrlMD5;
    File file = new File(adImgPath);
    if (!file.exists()) {
      File dirFile = new File("/sdcard/huaxiaOaCache/ad/");
      if (!dirFile.exists() || !dirFile.isDirectory()) {
        // mkdir makes only the last level, so the parent cache directory must already exist for
        // the folder to be created.
        dirFile.mkdir();
      }
      // 在图库里不显示这个目录的图片
      File nomedia = new File(dirFile, ".nomedia");
      if (!nomedia.exists()) {
        try {
          nomedia.createNewFile();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      // The download runs on a background thread and this method returns at once, so the file may
      // not exist yet when the ad is returned.
      new AsyncTask<Void, Void, Void>() {

        @Override
        protected Void doInBackground(Void... params) {
          Downloader downloader = new Downloader();
          downloader.downloadWithoutHandler(context, adImgPath, adImgUrl);
          return null;
        }
      }.execute();
    }
  }

  /**
   * 获取广告展现次数
   */
  private int getAdShowNumIn24Hours(SharedPreferences sp, int adId) {
    // Counts per calendar day through DateUtil.isSameDay, not over a rolling 24 hours. If the last
    // show fell on another day, or none was recorded (time 0), the stored count is reset to 0 with
    // a synchronous commit and 0 is returned.
    long lastShowTime = sp.getLong("adtime" + adId, 0);// 上次时间
    long currentTime = System.currentTimeMillis();
    boolean isSameDay = DateUtil.isSameDay(new Date(lastShowTime), new Date(currentTime));
    int showNum = 0;
    if (isSameDay) {
      showNum = sp.getInt("adshow" + adId, 0);
    } else {
      sp.edit().putInt("adshow" + adId, showNum).commit();
    }
    return showNum;
  }
}
