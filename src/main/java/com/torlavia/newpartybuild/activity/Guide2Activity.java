package com.torlavia.newpartybuild.activity;

import android.content.Intent;
import android.view.View;

import butterknife.OnClick;

import com.torlavia.newpartybuild.R;
import com.torlavia.newpartybuild.base.BaseActivity;

/**
 * The first-start guide: a picture and a button that opens the login screen.
 */
public class Guide2Activity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    /**
     * Guide2Activity_ViewBinding binds this to btn_start. The guide closes so that Back from login
     * does not return here.
     */
    @OnClick(R.id.btn_start)
    public void start(View view) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
