// Stand-in for the carousel library's LoopRotarySwitchView (com.dalong.library, not served here): lays its children
// on a ring, turns them one step every auto-rotation period and reports taps; only the members HomeFragment calls.
package com.dalong.library.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalong.library.listener.OnItemClickListener;

/**
 * Turns its ring only on the auto-rotation timer; no touch handler is overridden here, so the
 * library view's finger-drag rotation has no counterpart in this stub.
 */
public class LoopRotarySwitchView extends RelativeLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float r;
    private boolean autoRotation;
    private long autoRotationTime;
    private int step;
    private OnItemClickListener listener;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            step++;
            place();
            handler.postDelayed(this, autoRotationTime);
        }
    };

    private final OnClickListener tap = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(indexOfChild(v), v);
            }
        }
    };

    public LoopRotarySwitchView(Context context) {
        this(context, null);
    }

    public LoopRotarySwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopRotarySwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setChildrenDrawingOrderEnabled(true);
    }

    public LoopRotarySwitchView setR(float r) {
        this.r = r;
        place();
        return this;
    }

    public LoopRotarySwitchView setAutoRotation(boolean autoRotation) {
        this.autoRotation = autoRotation;
        restart();
        return this;
    }

    public LoopRotarySwitchView setAutoRotationTime(long autoRotationTime) {
        this.autoRotationTime = autoRotationTime;
        restart();
        return this;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setOnClickListener(tap);
    }

    private void restart() {
        handler.removeCallbacks(turn);
        if (autoRotation && autoRotationTime > 0 && getWindowToken() != null) {
            handler.postDelayed(turn, autoRotationTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int right, int bottom) {
        super.onLayout(changed, l, t, right, bottom);
        place();
    }

    // Puts child i at angle 2*pi*(i - step)/n on the ring: sideways by R*sin, smaller towards the back
    private void place() {
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            double angle = 2 * Math.PI * (i - step) / n;
            float scale = (float) (0.75 + 0.25 * Math.cos(angle));
            child.setTranslationX((getWidth() - child.getWidth()) / 2f - child.getLeft() + (float) (r * Math.sin(angle)));
            child.setTranslationY((getHeight() - child.getHeight()) / 2f - child.getTop());
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
        invalidate();
    }

    // Draws the back children first, so the front one is on top
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        for (int j = 0; j < childCount; j++) {
            int rank = 0;
            for (int k = 0; k < childCount; k++) {
                float a = getChildAt(k).getScaleX(), b = getChildAt(j).getScaleX();
                if (a < b || (a == b && k < j)) {
                    rank++;
                }
            }
            if (rank == i) {
                return j;
            }
        }
        return i;
    }
}
