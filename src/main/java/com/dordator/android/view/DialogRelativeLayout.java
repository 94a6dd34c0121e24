/*
 * Loading overlay view: inflates a dialog layout with a message and an animated spinner image, and
 * lets callers show or hide the main layout and change the message text.
 */
package com.dordator.android.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordator.android.R;

public class DialogRelativeLayout extends RelativeLayout {

    private TextView tv_message;
    private ImageView iv_loading;
    private RelativeLayout layout_main;
    private AnimationDrawable loadingAnimation;
    public DialogRelativeLayout(Context context) {
        super(context);

    }

    public DialogRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_dialog_loading, this);
        setUpView();
    }

    private void setUpView() {
        layout_main = (RelativeLayout)findViewById(R.id.layout_main);
        tv_message = (TextView) findViewById(R.id.tv_message);
        iv_loading = (ImageView)findViewById(R.id.iv_loading);
        // The image background must be an AnimationDrawable or this cast throws; the animation is
        // started once here, and show and hide only toggle the visibility of layout_main.
        loadingAnimation = (AnimationDrawable)iv_loading.getBackground();
        loadingAnimation.start();
    }

    public void show(){
        layout_main.setVisibility(View.VISIBLE);
    }

    public void hide(){
        layout_main.setVisibility(View.GONE);
    }

    public void setLoadingText(String text){
        tv_message.setText(text);
    }
}
