/*
 * Carries the session: the user id and name, an access token and the cookies, each with its own
 * expiry value kept as a string.
 */
package com.dordator.android.model.response;

import com.dordator.android.model.cookie;

import java.util.List;

/**
 * 登录（及模拟登录）接口返回
 */
@SuppressWarnings("serial")
public class LoginResult extends RequestBaseResult {

    public int user_id;

    public String username;

    public String access_token;

    public String token_expires_in;

    public List<cookie> cookie;

    public String cookie_expires_in;
}
