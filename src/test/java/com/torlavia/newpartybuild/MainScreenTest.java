/*
 * Opens MainActivity after a real login against PartyServer and checks its tab pages. It checks
 * which fragment shows, which url each web view loads, which RefreshPage events reselecting a tab
 * posts, and how the badge and relogin links behave. The test registers itself on the default
 * EventBus in setUp, so onRefresh collects every requested page index. tearDown unregisters it,
 * resets the outage and destroys any activity still alive. Loaded urls are read from the
 * android.webkit.WebView that the SDK WebView returns from getView.
 */
package com.torlavia.newpartybuild;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;
import com.torlavia.newpartybuild.activity.LoginActivity;
import com.torlavia.newpartybuild.activity.MainActivity;
import com.torlavia.newpartybuild.activity.QRCodeActivity;
import com.torlavia.newpartybuild.base.BaseApps;
import com.torlavia.newpartybuild.base.Constant;
import com.torlavia.newpartybuild.event.RefreshPage;
import com.torlavia.newpartybuild.fragment.AdminFragment;
import com.torlavia.newpartybuild.fragment.HomeFragment;
import com.torlavia.newpartybuild.fragment.MineFragment;
import com.torlavia.newpartybuild.fragment.OrgFragment;
import com.torlavia.newpartybuild.fragment.PlatformFragment;
import com.torlavia.newpartybuild.fragment.UserFragment;
import com.torlavia.newpartybuild.net.NetUrl;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import partyserver.PartyServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Page indexes from RefreshPage events, in posting order; reselecting org and then home gives
     * [1, 0].
     */
    private final List<Integer> refreshed = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.startServer();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        PartyServer.setOutage(0);
        // Tests that destroy the activity themselves set controller to null, so it is not
        // destroyed a second time.
        if (controller != null) controller.destroy();
    }

    @Subscribe
    public void onRefresh(RefreshPage page) {
        refreshed.add(page.getPage());
    }

    private void open(String tenant, String user, String password) {
        TestSupport.login(tenant, user, password);
        start();
    }

    /** Opens the main screen as the login screen does. */
    private void start() {
        // Sends isUpdate=true, the extra the login screen sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isUpdate", true);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        // Runs pending main-thread work so the tab fragments are attached before any assertion.
        shadowOf(getMainLooper()).idle();
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The first attached fragment of the given type, or null; it works for both the activity's
     * manager and a fragment's child manager.
     */
    private static <T extends Fragment> T page(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private <T extends Fragment> T page(Class<T> type) {
        return page(main.getSupportFragmentManager(), type);
    }

    private static String loaded(Fragment f, int id) {
        WebView wv = f.getView().findViewById(id);
        // The last url loaded into the system view behind the web view, or null before any load.
        return shadowOf((android.webkit.WebView) wv.getView()).getLastLoadedUrl();
    }

    /** The platform's first tab page. */
    private Fragment card() {
        // The tag a FragmentPagerAdapter gives position 0 of the R.id.vp pager. The result stays
        // null until the adapter has created that page.
        return main.getmPlatformFragment().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":0");
    }

    private static View view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    @Test
    public void tabsShowTheirPageKeepTheOthersAndReselectAsksForRefresh() {
        open("bjsf", "zhangsan", "123456");
        assertSame(main, BaseApps.getInstance().getMainActivity());
        assertFalse(page(HomeFragment.class).isHidden());
        assertTrue(main.findViewById(R.id.tab_home).isSelected());

        HomeFragment home = page(HomeFragment.class);
        tap(R.id.tab_org);
        assertTrue(home.isHidden());
        assertFalse(page(OrgFragment.class).isHidden());
        assertSame(home, page(HomeFragment.class));
        // Switching tabs hides the old fragment and keeps the same instance, posting no refresh;
        // only tapping the already selected tab posts one.
        assertTrue(refreshed.isEmpty());
        tap(R.id.tab_org);
        assertEquals("[1]", refreshed.toString());

        // The activity's performClick brings up the platform tab and hides org.
        main.performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(page(PlatformFragment.class).isHidden());
        assertTrue(page(OrgFragment.class).isHidden());
        assertTrue(main.findViewById(R.id.tab_platform).isSelected());
        tap(R.id.tab_home);
        tap(R.id.tab_home);
        // Org is page 1 and home is page 0.
        assertEquals("[1, 0]", refreshed.toString());

        TextView badge = main.findViewById(R.id.tv_badge);
        // A positive count is shown as the number, and 0 hides the badge.
        main.setBadge(5);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("5", badge.getText().toString());
        main.setBadge(0);
        assertEquals(View.GONE, badge.getVisibility());

        controller.destroy();
        controller = null;
        // Destroying the activity clears the application's reference to it.
        assertNull(BaseApps.getInstance().getMainActivity());
    }

    @Test
    public void homeLoadsTheUsersPageWithTheSessionCookie() {
        open("bjsf", "zhangsan", "123456");
        HomeFragment home = page(HomeFragment.class);
        // userId 1001 and userCode come from the zhangsan login.
        String url = NetUrl.HOME + "?userId=1001&sourceType=android&userCode=zhangsan";
        assertEquals(url, loaded(home, R.id.wv_home));
        // The cookie stored for the page url carries the session id saved at login.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("djSessionId=" + SPUtils.getInstance().getString("djSessionId")));
        assertEquals("京司智慧党建", ((TextView) view(home, R.id.tv_title)).getText().toString());

        view(home, R.id.ib_qr).performClick();
        assertEquals(QRCodeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Forces the error text visible to check that a HOME_PAGE refresh hides it again.
        view(home, R.id.net_error).setVisibility(View.VISIBLE);
        EventBus.getDefault().post(new RefreshPage(Constant.HOME_PAGE));
        assertEquals(View.GONE, view(home, R.id.net_error).getVisibility());
    }

    @Test
    public void orgPageLoadsOnlyAfterItsProbeAnswers200() {
        TestSupport.login("bjsf", "zhangsan", "123456");
        // Outage is set after login, so only the org probe fails: the error text appears and
        // nothing is loaded.
        PartyServer.setOutage(-1);
        start();
        OrgFragment org = page(OrgFragment.class);
        TestSupport.waitFor(() -> view(org, R.id.net_error).getVisibility() == View.VISIBLE);
        assertNull(loaded(org, R.id.wv_org));

        PartyServer.setOutage(0);
        tap(R.id.tab_org);
        // The second tap on the selected tab requests a refresh, which probes again now that the
        // server answers and loads the page.
        tap(R.id.tab_org);
        TestSupport.waitFor(() -> loaded(org, R.id.wv_org) != null);
        assertEquals(NetUrl.ORG + "?userId=1001&fastEntryCode=party_org&tenantCode=bjsf", loaded(org, R.id.wv_org));
        assertEquals(View.GONE, view(org, R.id.net_error).getVisibility());
    }

    @Test
    public void orgPageShowsTheErrorTextForADeadSession() {
        TestSupport.login("bjsf", "zhangsan", "123456");
        // A rejected session makes the org probe fail as well.
        SPUtils.getInstance().put("djSessionId", "dead");
        start();
        OrgFragment org = page(OrgFragment.class);
        TestSupport.waitFor(() -> view(org, R.id.net_error).getVisibility() == View.VISIBLE);
        assertNull(loaded(org, R.id.wv_org));
    }

    @Test
    public void platformHasATabPerTitleAndSelectsOneByLink() {
        open("bjsf", "zhangsan", "123456");
        tap(R.id.tab_platform);
        PlatformFragment platform = main.getmPlatformFragment();
        ViewPager vp = (ViewPager) view(platform, R.id.vp);
        TestSupport.waitFor(() -> vp.getAdapter() != null);
        // The tab layout's first child holds one view per title; the service returns three.
        ViewGroup strip = (ViewGroup) ((ViewGroup) view(platform, R.id.tl)).getChildAt(0);
        assertEquals(3, strip.getChildCount());
        assertEquals("学习园地", ((TextView) strip.getChildAt(1)).getText().toString());
        TestSupport.waitFor(() -> card() != null && card().getView() != null && loaded(card(), R.id.wv) != null);
        // The first tab loads the page for fastEntryCode party_news.
        assertEquals(NetUrl.BASE_URL + "app/partyPreach/showAdviceList?fastEntryCode=party_news", loaded(card(), R.id.wv));

        String link = NetUrl.BASE_URL + "app/home/showPartyPreach?";
        // Both a flag of party_study%23 and a fastEntryCode of party_study select tab 1. A
        // fastEntryCode of none, or a link with neither parameter, falls back to tab 0.
        platform.changeCurrentViewPage(link + "fastEntryCode=none&flag=party_study%23");
        assertEquals(1, vp.getCurrentItem());
        platform.changeCurrentViewPage(link + "fastEntryCode=none");
        assertEquals(0, vp.getCurrentItem());
        platform.changeCurrentViewPage(link + "fastEntryCode=party_study");
        assertEquals(1, vp.getCurrentItem());
        platform.changeCurrentViewPage(link + "id=1");
        assertEquals(0, vp.getCurrentItem());
    }

    @Test
    public void platformShowsTheServicesMessageForAnotherStatus() {
        TestSupport.login("bjsf", "zhangsan", "123456");
        SPUtils.getInstance().put("djSessionId", "dead");
        start();
        // With a rejected session the service's message is shown and the pager gets no adapter.
        TestSupport.waitFor(() -> "登录已失效，请重新登录".equals(TestSupport.latestToast()));
        assertNull(((ViewPager) view(main.getmPlatformFragment(), R.id.vp)).getAdapter());
    }

    @Test
    public void mineGivesAnAdminTheAdminAndPersonalTabs() {
        open("bjsf", "admin", "123456");
        tap(R.id.tab_mine);
        MineFragment mine = page(MineFragment.class);
        ViewGroup tabs = (ViewGroup) view(mine, R.id.tl);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("管理员", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("个人", ((TextView) tabs.getChildAt(1)).getText().toString());
        UserFragment user = page(mine.getChildFragmentManager(), UserFragment.class);
        // The personal page loads nothing until its tab is selected.
        assertNull(loaded(user, R.id.wv));

        // Clicking the selected admin tab posts 3 and switching to the personal tab posts nothing.
        // Clicking the now selected personal tab posts 4.
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ((ViewPager) view(mine, R.id.tab_vp)).getCurrentItem());
        assertEquals(NetUrl.USER + "?userId=1000", loaded(user, R.id.wv));
        tabs.getChildAt(1).performClick();
        assertEquals("[3, 4]", refreshed.toString());
    }

    @Test
    public void mineGivesOthersOnlyThePersonalPage() {
        open("bjsf", "zhangsan", "123456");
        tap(R.id.tab_mine);
        MineFragment mine = page(MineFragment.class);
        assertEquals(View.GONE, view(mine, R.id.tl).getVisibility());
        // A non-admin gets a hidden tab strip and a pager with one page.
        assertEquals(1, ((ViewPager) view(mine, R.id.tab_vp)).getAdapter().getCount());
        assertEquals(NetUrl.USER + "?userId=1001", loaded(page(mine.getChildFragmentManager(), UserFragment.class), R.id.wv));
    }

    @Test
    public void adminPagePutsTheMessageCountOnTheBadgeOnEveryResume() {
        open("bjsf", "admin", "123456");
        tap(R.id.tab_mine);
        AdminFragment admin = page(page(MineFragment.class).getChildFragmentManager(), AdminFragment.class);
        assertEquals(NetUrl.ADMIN + "?userId=1000", loaded(admin, R.id.wv));
        TextView badge = main.findViewById(R.id.tv_badge);
        // The count 3 arrives from the server after the admin page opens.
        TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());

        main.setBadge(0);
        // Pausing and resuming fetches the count again, so the badge reappears after being
        // cleared.
        controller.pause().resume();
        TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());
    }

    @Test
    public void reloginLinkOnEveryPageClearsTheSessionAndOpensLogin() {
        open("bjsf", "admin", "123456");
        tap(R.id.tab_mine);
        tap(R.id.tab_platform);
        OrgFragment org = page(OrgFragment.class);
        TestSupport.waitFor(() -> loaded(org, R.id.wv_org) != null);
        MineFragment mine = page(MineFragment.class);
        FragmentManager child = mine.getChildFragmentManager();
        UserFragment user = page(child, UserFragment.class);
        ((ViewPager) view(mine, R.id.tab_vp)).setCurrentItem(1);
        TestSupport.waitFor(() -> card() != null && card().getView() != null && loaded(user, R.id.wv) != null);
        // Each page paired with its web view id; the loop hands the relogin url to each page's
        // WebViewClient in turn.
        Object[][] pages = {{page(HomeFragment.class), R.id.wv_home}, {org, R.id.wv_org},
                {page(child, AdminFragment.class), R.id.wv}, {user, R.id.wv}, {card(), R.id.wv}};
        String url = NetUrl.ORG;
        for (Object[] p : pages) {
            // Restores the cookie and the auto-login flag before every page, so each page's own
            // handling is checked.
            CookieManager.getInstance().setCookie(url, "djSessionId=live");
            SPUtils.getInstance().put("IS_AUTO_LOGIN", true);
            WebView wv = ((Fragment) p[0]).getView().findViewById((Integer) p[1]);
            android.webkit.WebView system = (android.webkit.WebView) wv.getView();
            // Returning true means the page handled the relogin url itself instead of loading it.
            assertTrue(shadowOf(system).getWebViewClient().shouldOverrideUrlLoading(system, NetUrl.RELOGIN));
            String cookie = CookieManager.getInstance().getCookie(url);
            assertTrue(p[0] + " " + cookie, cookie == null || !cookie.contains("djSessionId"));
            assertFalse(SPUtils.getInstance().contains("IS_AUTO_LOGIN"));
            // getNextStartedActivity pops the login start, so each round sees only the start made
            // by its own page.
            Intent login = shadowOf(main).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals("reLogin", login.getStringExtra("flag"));
        }
        // The relogin handling also finishes the main screen.
        assertTrue(main.isFinishing());
    }
}
