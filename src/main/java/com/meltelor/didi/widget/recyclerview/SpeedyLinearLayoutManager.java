/*
 * Makes smoothScrollToPosition run through a LinearSmoothScroller whose time per pixel is set by
 * screen density, so the scroll pace is decided here rather than by the scroller's default. The
 * scroller asks this layout manager for the direction to the target and is started with the
 * requested position. Both constructors only pass their arguments on to LinearLayoutManager.
 */
package com.meltelor.didi.widget.recyclerview;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

/**
 * 放慢调用{@link LinearLayoutManager#smoothScrollToPosition(RecyclerView, RecyclerView.State, int)}时的滑动速度
 */
public class SpeedyLinearLayoutManager extends LinearLayoutManager {

    public SpeedyLinearLayoutManager(Context context) {
        super(context);
    }

    public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return SpeedyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            /**
             * 返回值是滑完1px需要多长时间（单位是毫秒），这里通过调节相应的值，来实现减速效果
             */
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // At 480 dpi this gives 6 / 480 = 0.0125 ms per pixel, so 1000 px of travel takes
                // about 12.5 ms; a higher density means less time per pixel.
                return 6f / displayMetrics.densityDpi;
            }

        };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }


}
