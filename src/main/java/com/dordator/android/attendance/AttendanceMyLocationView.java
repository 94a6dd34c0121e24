/*
 * A RelativeLayout that inflates view_attendance_my_location into itself, showing the avatar for
 * the current position. Both constructors inflate and then look up iv_avatar, so the two setters
 * work right after construction.
 */
package com.dordator.android.attendance;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dordator.android.R;

public class AttendanceMyLocationView extends RelativeLayout {

    /**
     * Set by setupView after inflation; both setters write straight into it.
     */
    ImageView iv_avatar;

    public AttendanceMyLocationView(Context context) {
        super(context);
        // Inflating with this as the root attaches the layout's views under this view.
        LayoutInflater.from(context).inflate(R.layout.view_attendance_my_location, this);
        setupView();
    }

    public AttendanceMyLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_attendance_my_location, this);
        setupView();
    }

    private void setupView() {
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
    }

    // 设置头像
    public void setAvatarBitmap(Bitmap bitmap) {
        iv_avatar.setImageBitmap(bitmap);
    }

    // 设置头像资源
    public void setAvatarResource(int resId) {
        iv_avatar.setImageResource(resId);
    }
}
