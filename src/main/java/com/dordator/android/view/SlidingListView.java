/*
 * A ListView whose header grows as the user drags down at the top, and starts a refresh when
 * released past its full height. An optional footer starts load-more on a tap or on an upward
 * swipe that ends at the bottom. onTouchEvent fixes each gesture's direction: horizontal gestures
 * over a SlidingViewItem are handed to that item, and vertical ones drive the header. refreshing
 * and loadingMore block repeat requests until stopRefresh() clears both.
 */
package com.dordator.android.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.R;

/**
 * 下拉刷新、可选上拉加载、列表项可左滑（SlidingViewItem）的列表。
 * 下拉头部是第 0 行，数据从第 1 行开始。
 */
public class SlidingListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();

        /** 第一个可见行变化时，参数为该行位置 */
        void onScrollListener(int position);

        /** 滚动停在最底部时 */
        void onScrollListenerBottom();
    }

    /** 下拉距离与头部露出高度之比 */
    private static final float OFFSET_RATIO = 1.8f;

    /**
     * May be null; every callback site checks it first.
     */
    private IXListViewListener listener;
    private final View headerContent;
    private final TextView headerHint, headerTime;
    private final View headerProgress;
    /**
     * The threshold a pull must exceed to start a refresh, and the height the header holds while
     * refreshing.
     */
    private final int headerHeight;
    private final TextView footer;
    private final int touchSlop;

    private boolean enableSliding;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loadingMore;

    private float lastY, downX, downY;
    /** 本次触摸的方向：0 未定，1 横向（滑动列表项），2 纵向 */
    private int direction;
    /**
     * The item under the finger at ACTION_DOWN, set only when sliding is enabled and cleared when
     * the gesture ends.
     */
    private SlidingViewItem touchedItem;
    /**
     * Starts at -1 so the first onScroll always reports a position.
     */
    private int lastFirstVisible = -1;

    public SlidingListView(Context context) {
        this(context, null);
    }

    public SlidingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = getResources().getDimensionPixelSize(R.dimen.sliding_header_height);
        View header = LayoutInflater.from(context).inflate(R.layout.view_sliding_list_header, this, false);
        headerContent = header.findViewById(R.id.sliding_header_content);
        headerHint = (TextView) header.findViewById(R.id.sliding_header_hint);
        headerTime = (TextView) header.findViewById(R.id.sliding_header_time);
        headerProgress = header.findViewById(R.id.sliding_header_progress);
        // Added as a non-selectable header, so it occupies position 0.
        addHeaderView(header, null, false);

        footer = new TextView(context);
        footer.setGravity(android.view.Gravity.CENTER);
        footer.setPadding(0, headerHeight / 4, 0, headerHeight / 4);
        footer.setText(R.string.xlistview_footer_hint_normal);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && listener != null
                        && getLastVisiblePosition() == getCount() - 1) {
                    listener.onScrollListenerBottom();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem != lastFirstVisible) {
                    lastFirstVisible = firstVisibleItem;
                    if (listener != null) {
                        listener.onScrollListener(firstVisibleItem);
                    }
                }
            }
        });
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setEnableSliding(boolean enable) {
        enableSliding = enable;
    }

    /**
     * 是否显示“上拉加载更多”底部（点击或在底部上拉时加载）
     */
    public void setPullLoadEnable(boolean enable) {
        // The guard keeps the footer from being added twice, or removed when it was never added.
        if (enable == pullLoadEnable) {
            return;
        }
        pullLoadEnable = enable;
        if (enable) {
            addFooterView(footer, null, false);
        } else {
            removeFooterView(footer);
        }
    }

    public void setRefreshTime(String time) {
        if (TextUtils.isEmpty(time)) {
            headerTime.setVisibility(GONE);
        } else {
            headerTime.setVisibility(VISIBLE);
            headerTime.setText(getContext().getString(R.string.sliding_header_last_time, time));
        }
    }

    /**
     * 展开头部并开始刷新（正在刷新时不重复）
     */
    public void autoRefresh() {
        // Scrolls to the header before expanding it; startRefresh ignores the call while a refresh
        // is already running.
        setSelection(0);
        startRefresh();
    }

    public void refreshSuccess() {
        // Changes only the progress and text; the header stays open until stopRefresh() collapses
        // it.
        headerProgress.setVisibility(GONE);
        headerHint.setText(R.string.sliding_header_refresh_success);
    }

    public void refreshFailed() {
        headerProgress.setVisibility(GONE);
        headerHint.setText(R.string.sliding_header_refresh_failed);
    }

    /**
     * 结束刷新/加载，收起头部
     */
    public void stopRefresh() {
        // Clearing both flags lets new refresh and load-more requests through.
        refreshing = false;
        loadingMore = false;
        headerProgress.setVisibility(GONE);
        headerHint.setText(R.string.xlistview_header_hint_normal);
        footer.setText(R.string.xlistview_footer_hint_normal);
        setHeaderHeight(0);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        // Holds the header open at full height while the listener works.
        setHeaderHeight(headerHeight);
        headerProgress.setVisibility(VISIBLE);
        headerHint.setText(R.string.xlistview_header_hint_loading);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Load-more is refused while disabled, while already loading, or during a refresh.
        if (!pullLoadEnable || loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        footer.setText(R.string.xlistview_footer_hint_loading);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        // The cast requires the header content's parent to be a LinearLayout. Negative heights
        // clamp to zero, which collapses the header.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        lp.height = Math.max(0, height);
        headerContent.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                downX = ev.getX();
                downY = ev.getY();
                direction = 0;
                touchedItem = null;
                if (enableSliding) {
                    // pointToPosition returns an adapter position; subtracting the first visible
                    // position turns it into a child index.
                    int pos = pointToPosition((int) downX, (int) downY);
                    View child = pos == INVALID_POSITION ? null : getChildAt(pos - getFirstVisiblePosition());
                    if (child instanceof SlidingViewItem) {
                        touchedItem = (SlidingViewItem) child;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The direction is fixed once per gesture. It becomes horizontal only when
                // horizontal travel passes touch slop, exceeds vertical travel and an item is
                // under the finger. Otherwise it becomes vertical once vertical travel passes
                // touch slop.
                if (direction == 0) {
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
                    if (dx > touchSlop && dx > dy && touchedItem != null) {
                        direction = 1;
                    } else if (dy > touchSlop) {
                        direction = 2;
                    }
                }
                if (direction == 1) {
                    // Horizontal gestures go to the item and are consumed, so the list does not
                    // scroll.
                    touchedItem.onRequireTouchEvent(ev);
                    return true;
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Pulling applies at the top when the header is already open or the finger moves
                // down, so an upward push shrinks an open header before the list scrolls. It also
                // applies while the direction is still undecided.
                if (!refreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // For example, a finger moving 36 px down grows the header by 20 px.
                    int height = (int) (getHeaderHeight() + deltaY / OFFSET_RATIO);
                    setHeaderHeight(height);
                    headerHint.setText(height > headerHeight
                            ? R.string.sliding_header_hint_ready : R.string.xlistview_header_hint_normal);
                    // setSelection(0) keeps the header row pinned at the top while it resizes.
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchedItem != null) {
                    // The item receives the release even after a vertical gesture, so it can
                    // settle open or shut.
                    touchedItem.onRequireTouchEvent(ev);
                }
                if (direction == 1) {
                    touchedItem = null;
                    return true;
                }
                // A header released past full height starts a refresh and snaps to full height; a
                // header pulled less than that collapses.
                if (!refreshing && getHeaderHeight() > 0) {
                    if (getHeaderHeight() > headerHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                } else if (direction == 2 && ev.getY() < downY && pullLoadEnable
                        && getLastVisiblePosition() == getCount() - 1) {
                    // An upward vertical swipe that ends with the last row visible starts
                    // load-more.
                    startLoadMore();
                }
                touchedItem = null;
                break;
            default:
                break;
        }
        // ACTION_DOWN reaches the item after the switch so it can stop any animation and record
        // its start position.
        if (touchedItem != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchedItem.onRequireTouchEvent(ev);
        }
        // All events that were not consumed above go to the ListView for normal scrolling and
        // clicks.
        return super.onTouchEvent(ev);
    }
}
