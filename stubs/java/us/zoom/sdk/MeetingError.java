// Stand-in for the Zoom meeting SDK's MeetingError codes (us.zoom.sdk), only those the stand-in answers with.
package us.zoom.sdk;

public interface MeetingError {
    int MEETING_ERROR_SUCCESS = 0;
    int MEETING_ERROR_INCORRECT_MEETING_NUMBER = 1;
    int MEETING_ERROR_NETWORK_UNAVAILABLE = 3;
    int MEETING_ERROR_INVALID_ARGUMENTS = 99;
}
