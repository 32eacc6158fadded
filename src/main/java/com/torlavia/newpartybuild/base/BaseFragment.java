/*
 * Fragment base with lazy loading. onCreateView inflates and binds the layout and runs initView
 * and initData each time a view is made. loadData runs once per view, and only when the view
 * exists and the user-visible hint is true. onDestroyView resets both flags, so a recreated view
 * loads again.
 */
package com.torlavia.newpartybuild.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Inflates the layout, binds its views, runs initView and initData, and calls loadData once when
 * the fragment is both created and visible to the user.
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    private Unbinder unbinder;
    /**
     * Keeps loadData from running on a visible hint that arrives before there is a view to fill.
     */
    private boolean isViewCreated;
    private boolean isLoaded;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(getLayoutResource(), container, false);
        unbinder = ButterKnife.bind(this, view);
        initView();
        initData();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        tryLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLoad();
    }

    private void tryLoad() {
        // Example: a pager calls setUserVisibleHint(true) first, so tryLoad waits. onViewCreated
        // then sets isViewCreated and loads. A later true hint does nothing, because isLoaded is
        // already set.
        if (isViewCreated && getUserVisibleHint() && !isLoaded) {
            isLoaded = true;
            loadData();
        }
    }

    protected abstract int getLayoutResource();

    protected abstract void initView();

    protected abstract void initData();

    protected void loadData() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
        isLoaded = false;
        // The flags are reset before unbinding, so a hint arriving between onDestroyView and the
        // next onViewCreated cannot load.
        unbinder.unbind();
    }
}
