/*
 * Checked exception that carries only a text message and adds no state of its own.
 */
package com.dordator.android.calendar.caldav;

/**
 * 自定义异常类
 *
 */
public class CaldavProtocolException extends Exception {
    private static final long serialVersionUID = -8237099919427898671L;
	
    public CaldavProtocolException(String message) {
        super(message);
    }
}
