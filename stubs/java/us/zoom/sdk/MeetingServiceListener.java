// Stand-in for the Zoom meeting SDK's MeetingServiceListener (us.zoom.sdk).
package us.zoom.sdk;

public interface MeetingServiceListener {
    void onMeetingEvent(int meetingEvent, int errorCode, int internalErrorCode);
}
