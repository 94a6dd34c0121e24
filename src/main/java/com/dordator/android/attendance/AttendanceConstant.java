/*
 * Shared-preference key prefixes for attendance; the sign-in sound key gets the user name
 * appended.
 */
package com.dordator.android.attendance;

public class AttendanceConstant {
    // 声音
    public static final String SP_KEY_SIGN_IN_SOUND = "attendance_sign_in_sound_";

    public static final String SP_KEY_MENGCENG_HAS_SHOW = "attendance_meng_ceng_has_show_";

}
