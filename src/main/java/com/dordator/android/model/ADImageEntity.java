/*
 * Serializable holder for one image advertisement: its link and open mode, the image address,
 * description, display time and count, skip flag, ordering, visibility targeting fields, and start
 * and end times.
 */
package com.dordator.android.model;

import java.io.Serializable;

public class ADImageEntity implements Serializable {

    //id 是数据ID。 type 是代表打开，跳转的模式。
    //ad_url 是要打开，跳转的地址。ad_img_src 是要展示的图片地址。skip是否能跳过。shownum 展示次数。
    //ad_desc 图片描述。stand_time 展示时间。
    public int id;

    public int type;

    public String ad_url;

    public String ad_img_src;

    public String ad_desc;

    public int stand_time;

    public int time_lag;

    public int sort;

    public int shownum;

    public int skip;

    //是否登录后可见
    public String islogin;

    public int[] deptid;

    public int[] personid;

    public String isall;

    public String start_time;

    public String end_time;

}
