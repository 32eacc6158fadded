/*
 * Loads a list of tab entries from the title service and shows each one as a SimpleCardFragment
 * page in a ViewPager with a sliding tab bar. getTitleInfo sends the request, and parseData checks
 * for status 1000 and builds the pages inside BaseApps.exeCurThread. The finished adapter is then
 * passed as a Message to the Handler created in initView, which attaches it to the pager and tabs.
 * indexMap is filled alongside the pages and lets changeCurrentViewPage pick a tab from a link's
 * fastEntryCode or flag parameter.
 */
package com.torlavia.newpartybuild.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import butterknife.BindView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.torlavia.newpartybuild.R;
import com.torlavia.newpartybuild.base.BaseApps;
import com.torlavia.newpartybuild.base.BaseFragment;
import com.torlavia.newpartybuild.bean.Title;
import com.torlavia.newpartybuild.net.NetUrl;
import com.torlavia.newpartybuild.net.UrlUtil;
import com.flyco.tablayout.SlidingTabLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds one tab per entry returned by the title service for the type in its arguments ("type",
 * advice without arguments) and can jump to a tab from a link URL.
 */
public class PlatformFragment extends BaseFragment {
    @BindView(R.id.vp)ViewPager vp;
    @BindView(R.id.tl) SlidingTabLayout tl;

    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Kept parallel to mFragments: entry i holds the name shown on tab i and the URL loaded by
     * page i.
     */
    private List<Title> mTitleList;
    /**
     * Maps a page URL's fastEntryCode, or the whole URL when it has no fastEntryCode, to that
     * page's index. When two entries share a key, the later index wins.
     */
    private Map<String,Integer> indexMap = new HashMap<>();

    private Handler handler = null;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_platform;
    }

    @Override
    protected void initView() {
        mTitleList = new ArrayList<>();
        // handleMessage runs on the looper of the thread that calls initView. Because this handler
        // is what attaches the adapter, the pager stays empty until the title list has been
        // parsed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                MyPagerAdapter myPagerAdapter = (MyPagerAdapter) msg.obj;
                // The offscreen limit equals the page count, so once created, every page is kept;
                // with 5 tabs, all 5 fragments stay alive.
                vp.setOffscreenPageLimit(mFragments.size());
                vp.setAdapter(myPagerAdapter);
                tl.setViewPager(vp);
            }
        };
    }

    @Override
    protected void initData() {
        getTitleInfo();
    }

    private void getTitleInfo() {
        // type comes from the arguments and falls back to advice when there are no arguments or no
        // type key. The session, tenant, user id and user code come from SPUtils.
        OkGo.<String>get(NetUrl.getTitle)
                .tag(this)
                .headers("djSessionId",SPUtils.getInstance().getString("djSessionId"))
                .params("type", getArguments() == null ? "advice" : getArguments().getString("type", "advice"))
                .params("tenantCode", SPUtils.getInstance().getString("TENANT_CODE"))
                .params("userId",SPUtils.getInstance().getString("USER_ID"))
                .params("userCode",SPUtils.getInstance().getString("USER_CODE"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        parseData(response.body());
                    }
                });
    }

    private void parseData(String body) {
        try {
            final JSONObject object = JSONObject.parseObject(body);
            // A missing status yields null and throws on unboxing, and a body that is not JSON
            // throws in parseObject; the catch below handles both.
            int status = object.getInteger("status");
            if (1000 == status) {
                ((BaseApps)getActivity().getApplication()).exeCurThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONArray array = object.getJSONObject("data").getJSONArray("dataList");
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject dataObj = array.getJSONObject(i);
                            Title title = new Title();
                            title.setName(dataObj.getString("name"));
                            title.setValue(dataObj.getString("url"));
                            mTitleList.add(title);
                            // Only the first page gets setShowDialog(true); with three entries,
                            // index 0 gets it and indexes 1 and 2 do not.
                            SimpleCardFragment simpleCardFragment = SimpleCardFragment.getInstance(dataObj.getString("url"));
                            if (i == 0) simpleCardFragment.setShowDialog(true);
                            mFragments.add(simpleCardFragment);
                            // url：找对应fastEntryCode，然后在加载里对应
                            String tempFastEntryCode = UrlUtil.getParamValueForName(dataObj.getString("url"),"fastEntryCode");
                            // A URL containing fastEntryCode=abc is stored under abc; a URL
                            // without that parameter is stored under its full text.
                            if (!TextUtils.isEmpty(tempFastEntryCode)) {
                                indexMap.put(tempFastEntryCode, i);
                            } else {
                                indexMap.put(dataObj.getString("url"), i);
                            }
                        }
                        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
                        Message msg = new Message();
                        msg.obj = myPagerAdapter;
                        handler.sendMessage(msg);
                    }

                });
            } else {
                ToastUtils.showShort(object.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks a page for a link: first by fastEntryCode, then, if that code is unknown, by the flag
     * parameter with every # removed, and otherwise page 0. For example, flag=news# becomes news
     * and matches a page whose URL had fastEntryCode=news. If vp is unbound, it is looked up by
     * R.id.vp in the activity's layout.
     */
    public void changeCurrentViewPage(String url) {
        if (vp == null) {
            if (getActivity().findViewById(R.id.vp) != null) {
                try {
                    vp = getActivity().findViewById(R.id.vp);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
        String tempFastEntryCode = UrlUtil.getParamValueForName(url,"fastEntryCode");
        // A link without fastEntryCode always opens page 0. The flag parameter is consulted only
        // when a fastEntryCode is present but unmatched.
        if (!TextUtils.isEmpty(tempFastEntryCode)) {
            if (indexMap.containsKey(tempFastEntryCode)) {
                vp.setCurrentItem(indexMap.get(tempFastEntryCode));
            } else {
                // 未匹配到 fastEntryCode 时改按 flag 参数查找
                String flag = UrlUtil.getParamValueForName(url,"flag");
                if (flag.contains("#")) {
                    flag = flag.replaceAll("#", "");
                }
                if (indexMap.containsKey(flag)) {
                    vp.setCurrentItem(indexMap.get(flag));
                } else {
                    vp.setCurrentItem(0);
                }
            }
        } else {
            vp.setCurrentItem(0);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any title request still running under this fragment's tag, so its callback does
        // not run after destruction.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Reads mFragments and mTitleList directly, and is created only after the parsing loop has
     * filled both lists.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Relies on mTitleList having the same length and order as mFragments.
            return mTitleList.get(position).getName();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
