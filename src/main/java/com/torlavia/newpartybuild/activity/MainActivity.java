package com.torlavia.newpartybuild.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.torlavia.newpartybuild.R;
import com.torlavia.newpartybuild.base.BaseActivity;
import com.torlavia.newpartybuild.base.BaseApps;
import com.torlavia.newpartybuild.event.RefreshPage;
import com.torlavia.newpartybuild.fragment.HomeFragment;
import com.torlavia.newpartybuild.fragment.MineFragment;
import com.torlavia.newpartybuild.fragment.OrgFragment;
import com.torlavia.newpartybuild.fragment.PlatformFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * The main screen after login: four bottom tabs, each showing its page while the others are kept
 * hidden; tapping the current tab again asks its page to refresh.
 */
public class MainActivity extends BaseActivity {

    /**
     * Position of the 平台 tab in tabIds and fragments.
     */
    private static final int PLATFORM_TAB = 2;

    private final Fragment[] fragments = new Fragment[4];
    private final TextView[] tabs = new TextView[4];
    private PlatformFragment mPlatformFragment;
    private TextView badge;
    /**
     * Stays -1 until the first select, so the first select has no page to hide.
     */
    private int current = -1;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        // Registered so other code can reach this screen through BaseApps. onDestroy clears it.
        BaseApps.getInstance().setMainActivity(this);
        badge = findViewById(R.id.tv_badge);
        int[] tabIds = {R.id.tab_home, R.id.tab_org, R.id.tab_platform, R.id.tab_mine};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i] = findViewById(tabIds[i]);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tab already shown posts RefreshPage with its index instead of
                    // selecting it again.
                    if (index == current) {
                        EventBus.getDefault().post(new RefreshPage(index));
                    } else {
                        select(index);
                    }
                }
            });
        }
    }

    @Override
    protected void initData() {
        mPlatformFragment = new PlatformFragment();
        fragments[0] = new HomeFragment();
        fragments[1] = new OrgFragment();
        fragments[2] = mPlatformFragment;
        fragments[3] = new MineFragment();
        // All pages are added once and hidden, so links can reach the platform page at any time.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            ft.add(R.id.fl_content, fragment).hide(fragment);
        }
        ft.commit();
        // select commits a second transaction after this one, so its show finds the pages already
        // added.
        select(0);
    }

    /** Shows the page of the given tab and hides the one shown before. */
    private void select(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            ft.hide(fragments[current]);
            tabs[current].setSelected(false);
        }
        ft.show(fragments[index]).commit();
        tabs[index].setSelected(true);
        current = index;
    }

    public PlatformFragment getmPlatformFragment() {
        return mPlatformFragment;
    }

    /** Taps the 平台 tab. */
    public void performClick() {
        // Goes through the click listener, so if 平台 is already shown this posts a refresh instead
        // of switching.
        tabs[PLATFORM_TAB].performClick();
    }

    /** Shows n on the 我的 tab, or hides the badge when n is 0 or less. */
    public void setBadge(int n) {
        if (n > 0) {
            badge.setText(String.valueOf(n));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // A newer MainActivity may already have registered itself, so the reference is cleared
        // only while it still points here.
        if (BaseApps.getInstance().getMainActivity() == this) {
            BaseApps.getInstance().setMainActivity(null);
        }
        super.onDestroy();
    }
}
