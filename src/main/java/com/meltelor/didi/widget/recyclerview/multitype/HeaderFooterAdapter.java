/*
 * Adapter that keeps header, data and footer models in one list and maps each model's class to a
 * view provider through a MultiTypePool. The view type of a position is the pool's index for the
 * model's class. Creating a holder turns that index back into a provider, while binding looks the
 * provider up by the model's class. A header sits at index 0 and a footer at the last index, each
 * added at most once. addAll and clearItems work around them, so the footer stays last.
 */
package com.meltelor.didi.widget.recyclerview.multitype;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 能添加 HeaderView 和 FooterView 的 RecyclerView 的 Adapter.
 */

public class HeaderFooterAdapter extends RecyclerView.Adapter {

    private List<Object> items = new ArrayList<>();
    private boolean hasHeader = false;
    private boolean hasFooter = false;

    private MultiTypePool typePool = new MultiTypePool();

    @Override
    public int getItemCount() {
        assert this.items != null;
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        assert this.items != null;
        Object item = items.get(position);
        return typePool.indexOf(item.getClass());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createItemViewHolder, which returns a
        // RecyclerViewHolder.
        bindViewHolder((RecyclerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * 注册单个类型对应的 ItemView 绑定辅助类；
     *
     * @param modelClass       数据类
     * @param viewProvider     Item View 绑定辅助类
     */
    public void register(Class<?> modelClass, BaseViewProvider viewProvider) {
        typePool.register(modelClass, viewProvider);
    }

    /**
     * 设置类似 HeaderView 的效果
     */
    public void addHeader(Object model, BaseViewProvider viewProvider) {
        // Only the first header is kept; later calls return without registering or inserting
        // anything.
        if (hasHeader) {
            return;
        }
        this.typePool.register(model.getClass(), viewProvider);
        this.items.add(0, model);
        this.hasHeader = true;
        notifyDataSetChanged();
    }

    /**
     * 设置类似 FooterView 的效果
     */
    public void addFooter(Object model, BaseViewProvider viewProvider) {
        // Same one-time rule as the header; the footer is appended, so data added later through
        // addAll lands in front of it.
        if (hasFooter) {
            return;
        }
        this.typePool.register(model.getClass(), viewProvider);
        this.items.add(model);
        this.hasFooter = true;
        notifyDataSetChanged();
    }

    public RecyclerViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewProvider viewProvider = getProvider(viewType);
        return viewProvider.createViewHolder(parent);
    }

    public void bindViewHolder(RecyclerViewHolder holder, int position) {
        assert this.items != null;
        Object item = this.items.get(position);
        // The provider is found by the item's class rather than by the holder's view type; both
        // come from the same class registration.
        BaseViewProvider viewProvider = getProvider(item.getClass());
        viewProvider.bindData(holder, item);
    }

    /**
     * 根据 ViewType 获取对应的 ItemView 处理类;
     */
    public BaseViewProvider getProvider(int viewType) {
        return typePool.getProvider(viewType);
    }

    /**
     * 根据数据类获取对应的 ItemView 处理类;
     */
    public <T extends BaseViewProvider> T getProvider(Class<?> modelClass) {
        return typePool.getProviderByClass(modelClass);
    }

    public void addAll(List<?> items) {
        if (hasFooter) {
            // Inserts in front of the footer: with header, one item and footer (size 3), the new
            // items start at index 2.
            this.items.addAll(this.items.size() - 1, items);
        } else {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void clearItems() {
        int itemCount = this.items.size();

        // With header, three items and footer (size 5): from = 1 and to = 3, so indices 3, 2 and 1
        // are removed and header and footer stay. Removing from the end keeps lower indices from
        // shifting mid-loop; with nothing between header and footer the loop does not run.
        int from = hasHeader ? 1 : 0;
        int to = (hasFooter ? itemCount - 1 : itemCount) - 1;

        for (int i = to; i >= from; i--) {
            this.items.remove(i);
        }
        notifyDataSetChanged();
    }

}
