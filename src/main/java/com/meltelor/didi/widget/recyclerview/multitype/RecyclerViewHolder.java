/*
 * Wraps an item view and caches child lookups by id in a SparseArray, so repeated getView calls
 * during binding skip findViewById. setText and setOnClickListeners both go through that cache.
 */
package com.meltelor.didi.widget.recyclerview.multitype;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * ViewHolder 帮助类；
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private View rootView;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findViewCached(int viewId) {
        View view = views.get(viewId);
        // A null lookup is stored too, so an id missing from the layout is searched again on every
        // call.
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: the caller's target type decides T, and a mismatch throws
        // ClassCastException where the result is assigned, for example setText on an id that is
        // not a TextView.
        return (T) view;
    }

    public <T extends View> T getView(int viewId) {
        return findViewCached(viewId);
    }

    /**
     * 为多个 View 设置统一的 OnClickListener;
     *
     * @param listener View 点击事件
     * @param views    需绑定的 Views Id
     */
    public void setOnClickListeners(View.OnClickListener listener, int... views) {
        if (views == null) return;
        for (int viewId : views) {
            getView(viewId).setOnClickListener(listener);
        }
    }

    public void setText(int viewId, String text) {
        TextView textView = getView(viewId);
        textView.setText(text);
    }

}
