/*
 * Serializable holder for a push message's title and content text.
 */
package com.dordator.android.model;

import java.io.Serializable;

public class HuaWeiPushMsg implements Serializable {

    public String title;

    public String content;
}
