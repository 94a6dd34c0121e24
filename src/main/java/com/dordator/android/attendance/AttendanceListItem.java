/*
 * One row of the attendance timeline: it inflates its layout and binds its child views, then
 * updateUI fills it with a record and its zero-based position. A null or unsigned record is drawn
 * as not signed in. A non-null record shows a bus location, a plain location or neither, plus
 * either its remark or an add button. The add button and the blue "更多>" link at the end of a
 * remark both open HtmlViewActivity for a result, using a remark URL built from the application's
 * config that carries the position and, when present, the record id.
 */
package com.dordator.android.attendance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.android.R;
import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.model.AttendanceRecord;
import com.dordator.android.utility.UIUtil;
import com.dordator.android.utility.Utils;

import java.net.URLEncoder;

public class AttendanceListItem extends LinearLayout implements View.OnClickListener {
    Context context;

    boolean showTopTimeline;

    LinearLayout layout_address;
    LinearLayout layout_mark;

    TextView tv_time;
    TextView tv_number;
    TextView tv_address;
    TextView tv_mark;

    ImageView iv_address;
    Button btn_add_mark;

    View view_timeline_dot;
    View view_timeline_top;

    int position;

    AttendanceRecord record;

    public Fragment fragment;

    /**
     * This constructor neither inflates the layout nor binds the child views, so only instances
     * built from XML can take updateUI.
     */
    public AttendanceListItem(Context context) {
        super(context);
        this.context = context;
    }

    public AttendanceListItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_attendance_list_item, this);

        // showTopTimeline must be read before setUpView, which uses it to show or hide the line
        // above the dot.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AttendanceListItem, 0, 0);
        try {
            // recycle() sits in finally so the array is returned even if setUpView throws.
            showTopTimeline = ta.getBoolean(R.styleable.AttendanceListItem_showTopTimeline, false);
            setUpView();
        } finally {
            ta.recycle();
        }
    }

    private void setUpView() {
        layout_address = (LinearLayout) findViewById(R.id.layout_address);
        layout_mark = (LinearLayout) findViewById(R.id.layout_mark);

        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_mark = (TextView) findViewById(R.id.tv_mark);

        iv_address = (ImageView) findViewById(R.id.iv_address);

        btn_add_mark = (Button) findViewById(R.id.btn_add_mark);

        view_timeline_dot = findViewById(R.id.view_timeline_dot);
        view_timeline_top = findViewById(R.id.view_timeline_top);

        if (showTopTimeline) {
            view_timeline_top.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the top segment's space in the layout.
            view_timeline_top.setVisibility(INVISIBLE);
        }

        btn_add_mark.setOnClickListener(this);
    }

    /**
     * Every branch sets the dot, time text, background, colour and boldness, so a second call
     * leaves nothing over from the previous record.
     */
    public void updateUI(AttendanceRecord record, int position) {
        this.record = record;
        this.position = position;

        String numberStr = context.getString(R.string.attendance_record_index);
        // Position is zero-based, so position 0 is shown as record 1.
        tv_number.setText(String.format(numberStr, "" + (position + 1)));

        if (record != null) {
            layout_address.setVisibility(VISIBLE);

            if (!record.isSignedIn()) {
                view_timeline_dot.setBackgroundResource(R.drawable.attendance_list_dot_gray);

                tv_time.setText(context.getResources().getString(R.string.attendance_not_sign_in));
                tv_time.setBackgroundResource(R.drawable.attendance_bg_not_sign_in);
                tv_time.setTextColor(context.getResources().getColor(R.color.attendance_timeline_not_sign_in));
                tv_time.getPaint().setFakeBoldText(false);
            } else {
                view_timeline_dot.setBackgroundResource(R.drawable.attendance_list_dot_blue);

                tv_time.setText(record.getFormatRecordTime());
                tv_time.setBackgroundColor(Color.TRANSPARENT);
                tv_time.setTextColor(context.getResources().getColor(R.color.attendance_timeline_dark));
                tv_time.getPaint().setFakeBoldText(true);
            }

            // A bus location takes priority over the plain location; with neither, the address row
            // is hidden, overriding the VISIBLE set above.
            if (!TextUtils.isEmpty(record.getLocationBus())){
                layout_address.setVisibility(VISIBLE);
                iv_address.setImageResource(R.drawable.attendance_ic_timeline_bus);

                tv_address.setText(record.getLocationBus());
            }else if (!TextUtils.isEmpty(record.getLocation())) {
                layout_address.setVisibility(VISIBLE);
                iv_address.setImageResource(R.drawable.attendance_ic_timeline_location);

                tv_address.setText(record.getLocation());
            } else {
                layout_address.setVisibility(GONE);
            }

            // A record shows either a remark row or the add button, never both.
            if (TextUtils.isEmpty(record.getMark())) {
                layout_mark.setVisibility(GONE);
                btn_add_mark.setVisibility(VISIBLE);
            } else {
                layout_mark.setVisibility(VISIBLE);
                btn_add_mark.setVisibility(GONE);
                String markStr = record.getMark();
                // The clickable span covers the last three characters, exactly the appended "更多>",
                // so only that suffix opens the edit page.
                markStr = markStr + " 更多>";
                SpannableString spanStr = new SpannableString(markStr);
                spanStr.setSpan(new MyClickText(context), markStr.length() - 3, markStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_mark.setText(spanStr);
                // LinkMovementMethod lets the span receive taps, and the transparent highlight
                // removes the tap background.
                tv_mark.setMovementMethod(LinkMovementMethod.getInstance());
                tv_mark.setHighlightColor(Color.TRANSPARENT);
            }
        } else {
            view_timeline_dot.setBackgroundResource(R.drawable.attendance_list_dot_gray);

            tv_time.setText(context.getResources().getString(R.string.attendance_not_sign_in));
            tv_time.setBackgroundResource(R.drawable.attendance_bg_not_sign_in);
            tv_time.setTextColor(context.getResources().getColor(R.color.attendance_timeline_not_sign_in));

            layout_address.setVisibility(GONE);
            layout_mark.setVisibility(GONE);
            btn_add_mark.setVisibility(VISIBLE);
            tv_time.getPaint().setFakeBoldText(false);
        }

    }

    /**
     * Only a null record beyond the second slot is refused with a dialog. Positions 0 and 1 always
     * add, and an existing record at any position adds with its id; e.g. position 2 with no record
     * shows the dialog.
     */
    @Override
    public void onClick(View v) {
        //最后一次打卡，不可以添加备注
        if (position > 1 && record == null) {
            UIUtil.showConfirmDialog(context, context.getString(R.string.attendance_add_mark_in_last_record));
        } else {
            addMark();
        }
    }

    /**
     * 更新备注
     */
    private void updateMark() {
        // Reached only from the remark link, which updateUI attaches only to a non-null record
        // with a remark, so record is set here.
        String numParam = "" + (position + 1);
        String idParam = "" + record.getId();
        String url = HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().ATTENDANCE_MAKR + "?num=" + numParam + "&id="+idParam;
        Intent intent = new Intent(context, HtmlViewActivity.class);
        intent.putExtra("gotoURL", url);
        intent.putExtra("isgetsetting", false);
        ((Activity)context).startActivityForResult(intent, SignInFragment.REQUEST_MARK_PAGE);
    }

    /**
     * 添加备注
     */
    private void addMark() {
        // sign is 1 for the first slot and 2 otherwise, and the device name is URL-encoded for the
        // query.
        String numParam = "" + (position + 1);
        String signParam = "2";
        if (position == 0) {
            signParam = "1";
        }
        String imei = "unknown";
        String device = "unknown";
        // If getIMEI throws, both values stay "unknown"; if only the device lookup or the encoding
        // throws, the real IMEI is kept.
        try{
            imei = Utils.getIMEI(context);
            device = Utils.getDevice();
            device = URLEncoder.encode(device, "utf-8");
        }catch(Exception e){
            e.printStackTrace();
        }
        String url = HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().ATTENDANCE_MAKR + "?num=" + numParam + "&sign=" + signParam + "&phone_type="+device+"&phone_sign="+imei;
        // With a record, its id is appended; e.g. position 1 and id 42 give
        // "?num=2&sign=2&phone_type=…&phone_sign=…&id=42".
        if (record != null){
            url = url + "&id="+record.getId();
        }
        // context must be an Activity, because it is cast to start the page for REQUEST_MARK_PAGE.
        Intent intent = new Intent(context, HtmlViewActivity.class);
        intent.putExtra("gotoURL", url);
        intent.putExtra("isgetsetting", false);
        ((Activity)context).startActivityForResult(intent, SignInFragment.REQUEST_MARK_PAGE);
    }

    /**
     * Non-static inner span, so its click calls updateMark on the enclosing item with that item's
     * current record and position; it draws in attendance blue without an underline.
     */
    class MyClickText extends ClickableSpan {

        private Context context;

        public MyClickText(Context context) {
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(context.getResources().getColor(R.color.attendance_blue));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            updateMark();
        }

    }
}
