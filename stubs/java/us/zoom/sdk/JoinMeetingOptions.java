// Stand-in for the Zoom meeting SDK's JoinMeetingOptions (us.zoom.sdk).
package us.zoom.sdk;

public class JoinMeetingOptions {
    public boolean no_driving_mode;
}
