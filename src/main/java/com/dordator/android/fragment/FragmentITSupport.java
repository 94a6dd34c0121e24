/*
 * Shows an IT support page with a header image and caption sized from the screen width, and two
 * entries: one places a phone call and one opens a support web page. Both entries share one click
 * listener that drops repeat taps on the same entry within 500 ms and sends a click statistic
 * before acting.
 */
package com.dordator.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordator.android.Logic.ClickStatistixsLogic;
import com.dordator.android.R;
import com.dordator.android.activity.BaseFragment;
import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.utility.Utils;

/**
 * IT支持Fragment
 *
 */
public class FragmentITSupport extends BaseFragment {
    View view;
    private ImageView iv_bj;
    private TextView tv_bj;
    private RelativeLayout rl_bd;
    private RelativeLayout rl_submit;

    /**
     * Id and time of the last handled click, shared by both entries for the repeat-tap check.
     */
    private int preMainRes = 0;
    private long preMillis = 0;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_itsupport, null);
        init();
        return view;
    }

    private void init() {
        // Screen width in dip is converted back to pixels; the image gets two thirds of it and the
        // caption a third of that, so a px of 1080 gives 720 and 240, with integer division
        // dropping remainders.
        int width = Utils.getScreenWidthDip(getActivity());
        int px = Utils.dip2px(getActivity(), width);
        int tempHeight = px * 2 / 3;
        int tempTextPxHeight = tempHeight / 3;
        TextView tv = (TextView) view.findViewById(R.id.head_tv_title);
        tv.setText(getString(R.string.itsupport_title));
        LinearLayout head_bt_back = (LinearLayout) view.findViewById(R.id.head_bt_back);
        head_bt_back.setVisibility(View.GONE);

        iv_bj = (ImageView) view.findViewById(R.id.itsupport_ivbj);
        tv_bj = (TextView) view.findViewById(R.id.itsupport_tvbj);

        rl_bd = (RelativeLayout) view.findViewById(R.id.itsupport_bd);
        rl_submit = (RelativeLayout) view.findViewById(R.id.itsupport_submit);

        ViewGroup.LayoutParams linearParams = iv_bj.getLayoutParams();
        linearParams.height = tempHeight;
        ViewGroup.LayoutParams linearParamstv = tv_bj.getLayoutParams();
        linearParamstv.height = tempTextPxHeight;

        // The changed params are set back so the views take the new heights.
        iv_bj.setLayoutParams(linearParams);
        tv_bj.setLayoutParams(linearParamstv);

        rl_bd.setOnClickListener(clickListener);
        rl_submit.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            long curTime = System.currentTimeMillis();
            // ignore repeated clicks on the same item within 500 ms
            if (preMainRes != v.getId() || curTime - preMillis >= 500) {
                preMainRes = v.getId();
                preMillis = curTime;
                switch (v.getId()) {
                    case R.id.itsupport_bd:
                        // The statistic is sent first; requestClickStat swallows its own errors,
                        // so a failed statistic does not stop the call.
                        requestClickStat("itsupport2");
                        phoneCall("400-000-0000");
                        break;

                    case R.id.itsupport_submit:
                        requestClickStat("itsupport1");
                        // The URL comes from runtime app config; TextUtils.isEmpty treats both
                        // null and "" as empty and then uses the fixed fallback.
                        String url = HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().itSupportURL1;
                        if (TextUtils.isEmpty(url)) {
                            url = "http://crm.example/mobile/queryOrder";
                        }
                        // An empty title is passed as moduleName.
                        intentHTMLView(url, "");
                        break;
                }
            }
        }
    };

    /**
     * Any Exception from building or sending the statistic is printed and ignored.
     */
    private void requestClickStat(String key) {
        try {
            ClickStatistixsLogic logic = new ClickStatistixsLogic();
            logic.requestClickStat(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void intentHTMLView(String url, String title) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), HtmlViewActivity.class);
        intent.putExtra("gotoURL", url);
        intent.putExtra("moduleName", title);
        startActivity(intent);
    }

}
