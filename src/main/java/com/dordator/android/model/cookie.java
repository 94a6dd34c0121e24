/*
 * A serializable name/value pair; there is one per entry of LoginResult.cookie.
 */
package com.dordator.android.model;

import java.io.Serializable;

/**
 * 登录、刷新接口返回的一条cookie，保存时拼成 key=value;
 */
@SuppressWarnings("serial")
public class cookie implements Serializable {

    public String key;

    public String value;
}
