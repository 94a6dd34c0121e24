/*
 * Apache HttpClient request whose method name is PROPFIND and which, being entity-enclosing, can
 * carry a request body.
 */
package com.dordator.android.calendar.caldav.http;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;

public class HttpPropFind extends HttpEntityEnclosingRequestBase implements HttpUriRequest {
	public String getMethod() {
		return "PROPFIND";
	}
}
