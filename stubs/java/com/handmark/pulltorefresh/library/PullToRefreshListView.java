// Stand-in for Android-PullToRefresh's PullToRefreshListView (com.handmark.pulltorefresh.library): a ListView whose first row is the pull header and last row the pull footer.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The attrs argument is ignored and a plain ListView is built here, unlike the library,
        // which hands attrs to its own internal ListView subclass.
        ListView lv = new ListView(context);
        lv.setId(android.R.id.list);
        // 包在 FrameLayout 里，提示条隐藏时行高为 0
        FrameLayout header = new FrameLayout(context);
        header.addView(headerLayout);
        lv.addHeaderView(header, null, false);
        FrameLayout footer = new FrameLayout(context);
        footer.addView(footerLayout);
        lv.addFooterView(footer, null, false);
        return lv;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView lv = getRefreshableView();
        if (lv.getChildCount() == 0) {
            return true;
        }
        View first = lv.getChildAt(0);
        return lv.getFirstVisiblePosition() == 0 && first.getTop() >= lv.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView lv = getRefreshableView();
        if (lv.getChildCount() == 0) {
            return true;
        }
        View last = lv.getChildAt(lv.getChildCount() - 1);
        return lv.getLastVisiblePosition() == lv.getCount() - 1
                && last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
    }
}
