/*
 * Hosts a tabbed pager of the admin and user pages, adding the admin page and showing the segment
 * tabs only when the stored IS_ADMIN flag is true. initView fills the fragment list, and initData
 * then wraps that list in a TabPagerAdapter and links the pager and tab bar so that selecting
 * either one moves the other. Reselecting a tab posts a RefreshPage event on the default EventBus,
 * with a page number equal to the tab position offset by Constant.ADMIN_PAGE.
 */
package com.torlavia.newpartybuild.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import com.blankj.utilcode.util.SPUtils;
import com.torlavia.newpartybuild.R;
import com.torlavia.newpartybuild.adapter.TabPagerAdapter;
import com.torlavia.newpartybuild.base.BaseFragment;
import com.torlavia.newpartybuild.base.Constant;
import com.torlavia.newpartybuild.event.RefreshPage;
import com.torlavia.newpartybuild.utils.LoadingUtils;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MineFragment extends BaseFragment {
    @BindView(R.id.tab_vp)ViewPager mPager;
    /**
     * Created in initView and always added last to fragments, so it is the only page when the user
     * is not an admin.
     */
    private UserFragment userFragment = null;
    @BindView(R.id.tl)SegmentTabLayout mTabLayout;
    private Handler handler = null;
    /**
     * Pages handed to the pager adapter in tab order. initView must fill this list before initData
     * builds the adapter, or the pager starts empty.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void initView() {
        AdminFragment adminFragment = new AdminFragment();
        userFragment = new UserFragment();
        // The order of the fragments list must match the titles: the admin page is index 0 only when
        // IS_ADMIN is set.
        if (SPUtils.getInstance().getBoolean("IS_ADMIN")) {
            String[] titles = {"管理员", "个人"};
            fragments.add(adminFragment);
            mTabLayout.setTabData(titles);
        } else {
            // A non-admin gets a single page, so the tab bar is hidden and no tab data is set.
            // setFirstInit(true) is called on the user page only in this branch.
            mTabLayout.setVisibility(View.GONE);
            userFragment.setFirstInit(true);
        }
        // Added after the optional admin page, so it sits at index 1 for admins and at index 0
        // otherwise.
        fragments.add(userFragment);
    }

    public void showProgress() {
        LoadingUtils.showProgress(getContext());
    }
    public void dismissProgress() {
        LoadingUtils.dismiss();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initData() {
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager(),fragments);
        mPager.setAdapter(pagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Keeps the tab bar in step when the user swipes the pager.
                mTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tab taps move the pager, and onPageSelected moves the tabs, so the two views
                // stay in sync in both directions.
                mPager.setCurrentItem(position);
            }

            // The posted page number is position plus Constant.ADMIN_PAGE, so tab 1 gives
            // ADMIN_PAGE + 1. Subscribers compare against page constants counted from ADMIN_PAGE.
            // This only fires when the tab bar is visible, that is, for admins.
            @Override
            public void onTabReselect(int position) {
                // fragment 重复点击刷新
                EventBus.getDefault().post(new RefreshPage(position + Constant.ADMIN_PAGE));
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opens on the first page once the base class has handled view creation; for a non-admin
        // that page is the user page.
        mPager.setCurrentItem(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
