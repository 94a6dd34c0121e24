/*
 * Custom view for one item of a department breadcrumb: it inflates a fixed layout and shows a
 * department name, styling the last item differently from the ones before it.
 */
package com.dordator.android.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.android.R;

public class ContactBreadItem extends LinearLayout {
    TextView tv_dept_name;
    ImageView iv_divider;
    View view_blank;
    public ContactBreadItem(Context context) {
        super(context);
        init(context);
    }

    public ContactBreadItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContactBreadItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors share this so the child views exist whichever one is used.
     */
    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_contact_bread_item, this);
        setUpView();
    }

    private void setUpView(){
        tv_dept_name=(TextView)findViewById(R.id.tv_dept_name);
        iv_divider=(ImageView)findViewById(R.id.iv_divider);
        view_blank=findViewById(R.id.view_blank);
    }

    /**
     * last marks the final crumb: grey text, divider hidden and blank spacer shown; an earlier
     * crumb gets blue text and a visible divider with the spacer hidden.
     */
    public void setDeptName(String deptName, boolean last){
        tv_dept_name.setText(deptName);
        if(last){
            tv_dept_name.setTextColor(Color.parseColor("#666666"));
            iv_divider.setVisibility(GONE);
            view_blank.setVisibility(VISIBLE);
        }else{
            tv_dept_name.setTextColor(Color.parseColor("#3990E0"));
            iv_divider.setVisibility(VISIBLE);
            view_blank.setVisibility(GONE);
        }
    }
}
