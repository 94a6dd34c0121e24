/*
 * Response carrying a token, a uid, and meeting URLs, capacity and id, all as strings.
 */
package com.dordator.android.model.response;

public class ZoomMeetingResult extends RequestBaseResult {

    public String token;

    public String uid;

    public String joinUrl;
    public String appJoin;

    public String start_url;
    public String join_url;
    public String meeting_capacity;
    public String meeting_id;
}
