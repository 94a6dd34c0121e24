/*
 * Response holding a list of cookie entries in a field also named cookie.
 */
package com.dordator.android.model.response;

import com.dordator.android.model.cookie;

import java.util.List;

@SuppressWarnings("serial")
public class RefreshCookieResult extends RequestBaseResult {

    public List<cookie> cookie;

}
