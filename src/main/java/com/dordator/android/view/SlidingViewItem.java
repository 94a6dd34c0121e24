/*
 * A two-child ViewGroup that lays its content full width and its menu just past the right edge,
 * then reveals the menu by scrolling its own content horizontally. SlidingListView forwards touch
 * events to onRequireTouchEvent. That method drags the scroll offset, and on release animates it
 * fully open or closed with a Scroller, and computeScroll advances the animation each frame. The
 * slide listener hears the start, open and closed states.
 */
package com.dordator.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 可左滑的列表项：内容占满宽度，右侧菜单（如置顶、删除）在左滑后露出。
 * 触摸事件由 SlidingListView 通过 onRequireTouchEvent 转交。
 */
public class SlidingViewItem extends ViewGroup {

    /** 关闭 */
    public static final int SLIDE_STATUS_OFF = 0;
    /** 开始滑动 */
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    /** 菜单已露出 */
    public static final int SLIDE_STATUS_ON = 2;

    public interface OnSlideListener {
        void onSlide(View view, int status);
    }

    /**
     * Holds the animation started by smoothScrollTo; computeScroll reads it on each frame.
     */
    private final Scroller scroller;
    private View contentView;
    private View menuView;
    private OnSlideListener onSlideListener;
    /**
     * Updated at the end of every event, including DOWN, so each MOVE delta is measured from the
     * previous event.
     */
    private float lastX, lastY;

    public SlidingViewItem(Context context) {
        this(context, null);
    }

    public SlidingViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public void setContentView(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        // Index 0 keeps the content first, whether it is set before or after the menu.
        addView(view, 0);
    }

    public void setMenuView(View view) {
        if (menuView != null) {
            removeView(menuView);
        }
        menuView = view;
        addView(view);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        onSlideListener = listener;
    }

    private int menuWidth() {
        // Uses the measured width, which is 0 before the first measure, and a width of 0 keeps the
        // item from opening.
        return menuView == null ? 0 : menuView.getMeasuredWidth();
    }

    /**
     * 收起菜单
     */
    public void shrink() {
        // An item that is already closed sends no notification.
        if (getScrollX() != 0) {
            smoothScrollTo(0);
            notifySlide(SLIDE_STATUS_OFF);
        }
    }

    /**
     * 横向拖动；松手时露出超过3/4则完全打开，否则收起
     */
    public void onRequireTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Halts any running animation so the drag starts from the current offset.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                notifySlide(SLIDE_STATUS_START_SCROLL);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                float dy = y - lastY;
                // Moves that are mostly vertical leave the offset unchanged.
                if (Math.abs(dx) >= Math.abs(dy)) {
                    // Dragging left makes dx negative and increases scrollX; the result is clamped
                    // to 0..menu width.
                    int target = (int) (getScrollX() - dx);
                    scrollTo(Math.max(0, Math.min(target, menuWidth())), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int w = menuWidth();
                // With a 200 px menu, a release at 150 opens it fully and a release at 149 closes
                // it; with no menu it always closes.
                boolean open = w > 0 && getScrollX() >= w * 0.75f;
                smoothScrollTo(open ? w : 0);
                notifySlide(open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
    }

    private void notifySlide(int status) {
        if (onSlideListener != null) {
            onSlideListener.onSlide(this, status);
        }
    }

    private void smoothScrollTo(int destX) {
        int scrollX = getScrollX();
        // The duration is 3 ms per pixel, so closing from 200 px takes 600 ms.
        scroller.startScroll(scrollX, 0, destX - scrollX, 0, Math.abs(destX - scrollX) * 3);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Called while drawing; postInvalidate requests the next frame until the scroller
        // finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (contentView != null) {
            LayoutParams lp = contentView.getLayoutParams();
            // The content gets the exact width, and its height comes from its layout params, or
            // wrap content when it has none.
            contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
            height = contentView.getMeasuredHeight();
        }
        if (menuView != null) {
            // The menu picks its own width, and its height is forced to the content's height.
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // The item's height equals the content's height, and is zero when there is no content.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        if (contentView != null) {
            contentView.layout(0, 0, width, contentView.getMeasuredHeight());
        }
        if (menuView != null) {
            // The menu starts at x = width, outside the visible bounds until a positive scrollX
            // brings it in.
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
        }
    }
}
