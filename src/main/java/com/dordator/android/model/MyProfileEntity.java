/*
 * Profile response for one person. It adds name parts and a fullName, email, mobile, phone and
 * address, signature and title, job level, department ids and name, birthday, avatar and large
 * avatar URLs, status and deletion flags, ordering, a nested gesture lock entity and an isOpenHx
 * flag to the error and message fields inherited from RequestBaseResult.
 */
package com.dordator.android.model;

import com.dordator.android.model.response.RequestBaseResult;

public class MyProfileEntity extends RequestBaseResult{

    public String first_name;

    public String last_name;

    public String email;

    public String rn;

    public String person_id_mdm;

    public String person_code_mdm;

    public int gender;

    public String mobile;

    public String tel;

    public String addr;

    public String sign;

    public String title;

    public int job_level;

    public int dept_id;

    public String dept_id_mdm;

    public String birthday;

    public int zx_id;

    public String update_time;

    public String avatar;

    public String avatar_big;

    public String fullName;

    public int id;

    public int is_delete;

    public int status;

    public String title_id;

    public int unavailable;

    public String dept_name;

    public int orderby;

    public GestureLockEntity gesture;

    public int isOpenHx;
}
