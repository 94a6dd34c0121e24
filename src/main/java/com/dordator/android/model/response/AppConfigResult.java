/*
 * Response wrapper adding a list of AppConfig entries to the base fields.
 */
package com.dordator.android.model.response;

import com.dordator.android.model.AppConfig;

import java.util.List;

public class AppConfigResult extends RequestBaseResult {

    public List<AppConfig> list;

}
