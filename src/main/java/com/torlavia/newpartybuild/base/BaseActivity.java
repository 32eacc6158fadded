/*
 * Fixes the order of onCreate for every screen: content view, ButterKnife binding, then initView
 * and initData. Both hooks can therefore use bound fields. onDestroy releases the binding.
 */
package com.torlavia.newpartybuild.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Sets the layout, binds its views, then runs initView and initData.
 */
public abstract class BaseActivity extends FragmentActivity {

    protected Context mContext;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The layout must be set before binding, because ButterKnife searches the views it
        // inflated.
        setContentView(getLayoutResId());
        unbinder = ButterKnife.bind(this);
        initView();
        initData();
    }

    protected abstract int getLayoutResId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bound fields are null once this runs, so a subclass's onDestroy must use them before
        // calling super.
        unbinder.unbind();
    }
}
