package com.torlavia.newpartybuild.view;

import android.content.Context;

import com.scwang.smartrefresh.layout.header.ClassicsHeader;

/**
 * The pull-to-refresh header of the app's pages.
 */
public class MyClassicsHeader extends ClassicsHeader {

    /**
     * Only creation from code is supported; all behavior is ClassicsHeader's.
     */
    public MyClassicsHeader(Context context) {
        super(context);
    }
}
