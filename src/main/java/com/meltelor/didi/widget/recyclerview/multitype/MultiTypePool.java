/*
 * Maps model classes to item providers with two parallel lists of equal length. A class's index in
 * them is its RecyclerView view type. An adapter goes from item class to view type with indexOf,
 * and from view type back to a provider with getProvider.
 */
package com.meltelor.didi.widget.recyclerview.multitype;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据类与 ItemView 绑定辅助类的注册表; 注册的顺序就是 ViewType.
 */
public class MultiTypePool {

    private final List<Class<?>> classes = new ArrayList<>();
    private final List<BaseViewProvider> providers = new ArrayList<>();

    /**
     * A class registered again keeps its view type and takes the new provider.
     */
    public void register(Class<?> modelClass, BaseViewProvider provider) {
        // Example: registering A and then B gives A type 0 and B type 1, and registering A again
        // keeps 0.
        int index = classes.indexOf(modelClass);
        if (index >= 0) {
            providers.set(index, provider);
        } else {
            classes.add(modelClass);
            providers.add(provider);
        }
    }

    /**
     * @return the view type of the class, or -1 when it is not registered
     */
    public int indexOf(Class<?> modelClass) {
        return classes.indexOf(modelClass);
    }

    public BaseViewProvider getProvider(int viewType) {
        // A view type that indexOf never returned throws IndexOutOfBoundsException.
        return providers.get(viewType);
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseViewProvider> T getProviderByClass(Class<?> modelClass) {
        // An unregistered class gives -1 here, and providers.get(-1) throws. A wrong T shows up as
        // ClassCastException where the caller assigns the result.
        return (T) providers.get(indexOf(modelClass));
    }
}
