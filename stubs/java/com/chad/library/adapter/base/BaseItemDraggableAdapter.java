// Stand-in for BaseRecyclerViewAdapterHelper's BaseItemDraggableAdapter; the app never turns dragging on, so none is here.
package com.chad.library.adapter.base;

import android.support.annotation.Nullable;

import java.util.List;

public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    public BaseItemDraggableAdapter(int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }
}
