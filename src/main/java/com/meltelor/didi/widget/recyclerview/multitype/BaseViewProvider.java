/*
 * Base class for one item type: it inflates the given layout into a RecyclerViewHolder and calls a
 * hook once for each new holder. Filling the holder from a model of type T is left to bindData.
 */
package com.meltelor.didi.widget.recyclerview.multitype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 提供单个类型 Item View 的绑定;
 */
public abstract class BaseViewProvider<T> {

    private LayoutInflater inflater;
    private int layoutId;
    protected Context context;

    public BaseViewProvider(Context context, int layoutId) {
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.context = context;
    }

    public RecyclerViewHolder createViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the item view itself; the parent is
        // passed only so the layout's params are resolved against it.
        View view = inflater.inflate(layoutId, parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        // Runs once per created holder and before any bindData on it, so listeners set here are
        // not added again on rebinds.
        onViewHolderCreated(holder);
        return holder;
    }

    /**
     * 点击等事件放在此处绑定，直接绑定在 holder，避免每次一 onBindViewHolder 就需要再去添加事件相关的监听
     */
    public void onViewHolderCreated(RecyclerViewHolder holder) {

    }

    public abstract void bindData(RecyclerViewHolder holder, T item);

}
