// Stand-in for the Zoom meeting SDK's MeetingService (us.zoom.sdk): with no meeting server it reports a failed connection to its listeners.
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MeetingService {

    private final List<MeetingServiceListener> listeners = new ArrayList<MeetingServiceListener>();

    MeetingService() {
    }

    public synchronized void addListener(MeetingServiceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(MeetingServiceListener listener) {
        listeners.remove(listener);
    }

    /**
     * The userType and options arguments are ignored in this stub, whereas the SDK applies them to
     * the meeting it starts.
     */
    public int startMeeting(Context context, String userId, String zoomToken, int userType,
                            String meetingNo, String displayName, StartMeetingOptions options) {
        if (context == null || TextUtils.isEmpty(userId) || TextUtils.isEmpty(zoomToken)
                || TextUtils.isEmpty(displayName)) {
            return MeetingError.MEETING_ERROR_INVALID_ARGUMENTS;
        }
        return connect(meetingNo);
    }

    /**
     * The password and options arguments are ignored here, whereas the SDK sends the password and
     * applies the options when joining.
     */
    public int joinMeeting(Context context, String meetingNo, String displayName, String password,
                           JoinMeetingOptions options) {
        if (context == null || TextUtils.isEmpty(displayName)) {
            return MeetingError.MEETING_ERROR_INVALID_ARGUMENTS;
        }
        return connect(meetingNo);
    }

    /**
     * 会议号须为数字；请求被接受后，因没有会议服务器，向监听者报告连接失败
     */
    private int connect(String meetingNo) {
        if (TextUtils.isEmpty(meetingNo) || !TextUtils.isDigitsOnly(meetingNo)) {
            return MeetingError.MEETING_ERROR_INCORRECT_MEETING_NUMBER;
        }
        final List<MeetingServiceListener> targets;
        synchronized (this) {
            targets = new ArrayList<MeetingServiceListener>(listeners);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (MeetingServiceListener l : targets) {
                    l.onMeetingEvent(MeetingEvent.MEETING_CONNECT_FAILED,
                            MeetingError.MEETING_ERROR_NETWORK_UNAVAILABLE, 0);
                }
            }
        });
        return MeetingError.MEETING_ERROR_SUCCESS;
    }
}
