package com.torlavia.newpartybuild.activity;

import android.os.Bundle;
import android.view.View;

import com.torlavia.newpartybuild.R;
import com.torlavia.newpartybuild.base.BaseActivity;
import com.torlavia.newpartybuild.fragment.PlatformFragment;

/**
 * The titled tabs of the extra "type" from the title service, shown by a PlatformFragment.
 */
public class TitleActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_title;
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
        Bundle args = new Bundle();
        // If the extra is missing, type is passed on as null.
        args.putString("type", getIntent().getStringExtra("type"));
        PlatformFragment fragment = new PlatformFragment();
        fragment.setArguments(args);
        // The type travels in the fragment's arguments, which the fragment manager keeps with the
        // fragment.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commit();
    }
}
