/*
 * Apache HttpClient request that sends the REPORT method name and, like PROPFIND here, can carry a
 * request body.
 */
package com.dordator.android.calendar.caldav.http;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;

public class HttpReport extends HttpEntityEnclosingRequestBase implements HttpUriRequest {
	public String getMethod() {
		return "REPORT";
	}
}
