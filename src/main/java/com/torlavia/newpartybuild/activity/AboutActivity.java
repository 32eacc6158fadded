/*
 * Shows the installed package's version name in tv_version, formatted through the about_version
 * string, and closes on the back button.
 */
package com.torlavia.newpartybuild.activity;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.torlavia.newpartybuild.R;
import com.torlavia.newpartybuild.base.BaseActivity;

/**
 * The app's name and the version name of its package.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        try {
            // Flags 0 ask for the plain PackageInfo. If the lookup fails, tv_version keeps its
            // layout text and only a stack trace is printed.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.about_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
