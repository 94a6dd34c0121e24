// Stand-in for the Zoom meeting SDK's ZoomSDKInitializeListener (us.zoom.sdk).
package us.zoom.sdk;

public interface ZoomSDKInitializeListener {
    void onZoomSDKInitializeResult(int errorCode, int internalErrorCode);
}
