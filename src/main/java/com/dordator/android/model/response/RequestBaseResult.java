/*
 * Serializable base type that every response class here extends. It carries an HTTP status, error
 * and message fields, and a toString covering all six values for logging.
 */
package com.dordator.android.model.response;

import java.io.Serializable;

public class RequestBaseResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts at 200, so a result keeps that status unless a deserializer or caller overwrites it.
     */
    public int httpCode = 200;

    public int error;

    public String msg;

    public String content;

    public int ecode;

    public String emsg;

    @Override
    public String toString() {
        return "RequestBaseResult{" +
                "httpCode=" + httpCode +
                ", error=" + error +
                ", msg='" + msg + '\'' +
                ", content='" + content + '\'' +
                ", ecode=" + ecode +
                ", emsg='" + emsg + '\'' +
                '}';
    }
}
