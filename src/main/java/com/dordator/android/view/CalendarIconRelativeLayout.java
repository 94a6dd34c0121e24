/*
 * Custom view showing a calendar icon with today's day of month over it, drawn in the highlighted
 * icon with blue text or the normal icon with black text depending on the XML highlight attribute.
 */
package com.dordator.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordator.android.R;

import java.util.Calendar;

public class CalendarIconRelativeLayout extends RelativeLayout {

    private TextView tv_today;
    private ImageView iv_calendar;
    private boolean highlight;
    public CalendarIconRelativeLayout(Context context) {
        super(context);
    }

    public CalendarIconRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_calendar_icon, this);
        // highlight must be read before setUpView, which picks the icon and text color from it;
        // without the attribute it is false.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CalendarIconRelativeLayout, 0, 0);
        try {
            highlight = ta.getBoolean(R.styleable.CalendarIconRelativeLayout_highlight, false);
            setUpView();

        } finally {
            // Recycled in finally so the TypedArray is released even if reading throws.
            ta.recycle();
        }
        setUpView();
        setTodayText();
    }

    private void setTodayText(){
        Calendar calendar=Calendar.getInstance();
        // Day of month from a calendar in the default time zone, e.g. the 7th shows "7"; it is set
        // only at construction and not refreshed afterwards.
        String text=calendar.get(Calendar.DAY_OF_MONTH)+"";
        tv_today.setText(text);
    }

    private void setUpView(){
        tv_today = (TextView) findViewById(R.id.tv_today);
        iv_calendar = (ImageView) findViewById(R.id.iv_calendar);
        if(highlight){
            iv_calendar.setImageResource(R.drawable.ic_schedule_today_highlight);
            tv_today.setTextColor(getContext().getResources().getColor(R.color.schedule_title_text_blue));
        }else{
            iv_calendar.setImageResource(R.drawable.ic_schedule_today_normal);
            tv_today.setTextColor(getContext().getResources().getColor(R.color.schedule_title_text_black));
        }
    }
}
