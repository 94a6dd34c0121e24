// Stand-in for the Zoom meeting SDK's StartMeetingOptions (us.zoom.sdk).
package us.zoom.sdk;

public class StartMeetingOptions {
    public boolean no_driving_mode;
}
