// Stand-in for the Zoom meeting SDK's MeetingEvent codes (us.zoom.sdk), only those the stand-in answers with.
package us.zoom.sdk;

public interface MeetingEvent {
    int MEETING_CONNECT_FAILED = 0;
}
