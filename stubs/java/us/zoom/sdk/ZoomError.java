// Stand-in for the Zoom meeting SDK's ZoomError codes (us.zoom.sdk).
package us.zoom.sdk;

public interface ZoomError {
    int ZOOM_ERROR_SUCCESS = 0;
    int ZOOM_ERROR_INVALID_ARGUMENTS = 1;
}
