/*
 * The same class serves both the listing call (time and list) and the add call (id), so callers
 * read only the fields their call returns.
 */
package com.dordator.android.model.response;

import java.util.List;

/**
 * 常用联系人接口返回：列表（time 之前变动过的，is_delete 为 1 表示已删除）或新增后的常用联系人 id
 */
@SuppressWarnings("serial")
public class FrequentContactResult extends RequestBaseResult {

    public int id;

    public String time;

    public List<FrequentContact> list;

    public static class FrequentContact {
        /** 常用联系人id */
        public int id;
        /** 联系人（用户）id */
        public int user_id;
        public int is_delete;
    }
}
