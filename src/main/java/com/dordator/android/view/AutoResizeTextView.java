/*
 * A single-line text view that steps its font down until the text fits the available width. The
 * size read at construction is the ceiling. fit() reruns on every text change and on every width
 * change, starting from that ceiling each time, so shorter text grows back.
 */
package com.dordator.android.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 单行文字放不下时缩小字号（不小于 8sp），放得下时用布局给出的字号
 */
public class AutoResizeTextView extends TextView {

    private float maxTextSize;
    private float minTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captures the size set from layout attributes; later setTextSize calls in fit() never
        // change this ceiling.
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
                context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fit(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            fit(w);
        }
    }

    private void fit(int width) {
        // 构造中父类设置文字时尚未取得字号
        if (maxTextSize == 0 || width <= 0) {
            return;
        }
        // Compound padding covers both the padding and any compound drawables, leaving only the
        // width text can use.
        int avail = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        String text = getText().toString();
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        // Steps down one pixel at a time, for example 40, 39, 38 until the text fits. It stops at
        // the first size not above the 8sp floor even if the text is still too wide.
        while (size > minTextSize && paint.measureText(text) > avail) {
            size -= 1;
            paint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
