/*
 * Overlay with three states: hidden, a centred spinner, or a centred no-data text. setErrorType is
 * the one place the state changes; it shows only the child that matches and hides the whole
 * overlay in the hidden state. Taps reach the listener from setOnLayoutClickListener only in the
 * no-data state, which is how a list screen retries its load.
 */
package com.meltelor.didi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltelor.didi.R;

/**
 * 列表上方的状态层: 加载中, 无数据 (点击重新加载) 或隐藏.
 */
public class StatusView extends FrameLayout {

    public static final int STATE_HIDDEN = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_NO_DATA = 2;

    private final ProgressBar progressBar;
    private final TextView noDataText;
    private int errorType = STATE_HIDDEN;
    /**
     * This is kept apart from setOnClickListener because the view's own click listener does the
     * state check, and replacing it would skip that check.
     */
    private OnClickListener layoutClickListener;

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        noDataText = new TextView(context);
        noDataText.setText(R.string.status_no_data);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(noDataText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Only the no-data state takes taps, so a tap while loading starts no second load.
        setOnClickListener(v -> {
            if (this.errorType == STATE_NO_DATA && layoutClickListener != null) {
                layoutClickListener.onClick(v);
            }
        });
        // The overlay starts GONE until a screen sets a state.
        setErrorType(STATE_HIDDEN);
    }

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
        // Any other value, for example 3, leaves the overlay visible with both children gone.
        setVisibility(errorType == STATE_HIDDEN ? GONE : VISIBLE);
        progressBar.setVisibility(errorType == STATE_LOADING ? VISIBLE : GONE);
        noDataText.setVisibility(errorType == STATE_NO_DATA ? VISIBLE : GONE);
    }

    public void setOnLayoutClickListener(OnClickListener listener) {
        layoutClickListener = listener;
    }
}
