/*
 * Checks where the app's links lead: GotoUtils.gotoWhere by view id, the page client of each
 * embedded web page, WebViewActivity's own navigation, TitleActivity's tabs, the file list, the
 * about screen and the QR scanner. Pages use the smtt WebView, which system() unwraps to the
 * platform WebView so Robolectric's shadow can report the last loaded URL and hand back the
 * installed clients. route() calls shouldOverrideUrlLoading directly, and next() pops the next
 * started intent and checks its target class. An activity started by one link must therefore be
 * popped before the next link's target is checked. Every test starts the test server, and most log
 * in first.
 */
package com.torlavia.newpartybuild;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.tencent.smtt.sdk.CookieManager;
import com.torlavia.newpartybuild.activity.AboutActivity;
import com.torlavia.newpartybuild.activity.FileListActivity;
import com.torlavia.newpartybuild.activity.LoginActivity;
import com.torlavia.newpartybuild.activity.MainActivity;
import com.torlavia.newpartybuild.activity.QRCodeActivity;
import com.torlavia.newpartybuild.activity.TitleActivity;
import com.torlavia.newpartybuild.activity.WebViewActivity;
import com.torlavia.newpartybuild.fragment.AdminFragment;
import com.torlavia.newpartybuild.fragment.HomeFragment;
import com.torlavia.newpartybuild.fragment.MineFragment;
import com.torlavia.newpartybuild.fragment.OrgFragment;
import com.torlavia.newpartybuild.fragment.PlatformFragment;
import com.torlavia.newpartybuild.fragment.UserFragment;
import com.torlavia.newpartybuild.net.NetUrl;
import com.torlavia.newpartybuild.utils.GotoUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RoutingTest {

    /**
     * NEWS has no special route, so pages open it in WebViewActivity; ABOUT routes to
     * AboutActivity.
     */
    private static final String NEWS = NetUrl.BASE_URL + "app/news/detail?id=1";
    private static final String ABOUT = NetUrl.BASE_URL + "app/partyUser/showAbout";

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Fails unless the next started intent targets the expected class; if nothing was started the
     * intent is null and the call throws.
     */
    private static Intent next(Class<?> expected) {
        Intent intent = started();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Starts the activity with one string extra and runs it through setup(), so the returned
     * screen is already resumed.
     */
    private static <T extends Activity> T start(Class<T> type, String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, value);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static WebView system(View root, int id) {
        // The smtt view's getView() gives the platform WebView underneath, which Robolectric's
        // shadow can inspect.
        return (WebView) ((com.tencent.smtt.sdk.WebView) root.findViewById(id)).getView();
    }

    private static WebView web(Activity activity) {
        return system(activity.getWindow().getDecorView(), R.id.wv);
    }

    private static String loaded(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static boolean route(WebView view, String url) {
        // Calls the page's installed client as if the page navigated to the URL; true means the
        // app handled the link itself instead of the view loading it.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** Routes the link "path type" and checks that it opens TitleActivity with that type. */
    private static void opensTitle(WebView page, String link) {
        // The link has the form "path type", e.g. "partyWork/showPartyCompete examin" routes
        // BASE_URL + "app/partyWork/showPartyCompete" and expects TitleActivity with type
        // "examin".
        String[] parts = link.split(" ");
        assertTrue(route(page, NetUrl.BASE_URL + "app/" + parts[0]));
        assertEquals(parts[1], next(TitleActivity.class).getStringExtra("type"));
    }

    private static <T extends Fragment> T page(FragmentManager fm, Class<T> type) {
        // Returns the first fragment of the type the manager holds, or null when there is none.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    @Test
    public void gotoWhereOpensTheScreenOfEachId() {
        // Without the target app installed the call only toasts and starts nothing; once a package
        // of that name is installed, the same call launches it by explicit component.
        GotoUtils.gotoWhere(R.id.goto_xuexi, "https://www.xuexi.cn/");
        idle();
        assertEquals("请安装学习强国", TestSupport.latestToast());
        assertNull(started());
        PackageInfo xuexi = new PackageInfo();
        xuexi.packageName = "cn.xuexi.android";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(xuexi);
        GotoUtils.gotoWhere(R.id.goto_xuexi, "https://www.xuexi.cn/");
        assertEquals("cn.xuexi.android/com.alibaba.android.rimet.biz.SplashActivity", started().getComponent().flattenToString());

        // Both share ids toast when the messaging app is missing; toasts are reset each round so
        // each check sees only its own.
        for (int id : new int[]{R.id.goto_wxFriend, R.id.goto_wxCircleOfFriends}) {
            ShadowToast.reset();
            GotoUtils.gotoWhere(id, NetUrl.BASE_URL + "app/wxFriend");
            idle();
            assertEquals("您还没有安装微信", TestSupport.latestToast());
        }
        GotoUtils.gotoWhere(R.id.goto_about, ABOUT);
        next(AboutActivity.class);
        GotoUtils.gotoWhere(R.id.goto_login, NetUrl.RELOGIN);
        assertEquals("reLogin", next(LoginActivity.class).getStringExtra("flag"));
        // An id with no match falls back to WebViewActivity with the URL as its url extra.
        GotoUtils.gotoWhere(R.id.goto_nomatch, NEWS);
        assertEquals(NEWS, next(WebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void eachPagesLinksReachTheirScreens() {
        TestSupport.login("bjsf", "admin", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.performClick();
        FragmentManager fm = main.getSupportFragmentManager();
        OrgFragment org = page(fm, OrgFragment.class);
        // The org page loads asynchronously after login; waiting until it has loaded a URL means
        // it is set up before links are routed through it.
        TestSupport.waitFor(() -> loaded(system(org.getView(), R.id.wv_org)) != null);
        ViewPager vp = main.findViewById(R.id.vp);
        // Fragment pager adapters tag their pages "android:switcher:<pager id>:<position>", so
        // this finds the platform tab's first page.
        String tag = "android:switcher:" + R.id.vp + ":0";
        FragmentManager cards = main.getmPlatformFragment().getChildFragmentManager();
        TestSupport.waitFor(() -> cards.findFragmentByTag(tag) != null && cards.findFragmentByTag(tag).getView() != null);
        Fragment first = cards.findFragmentByTag(tag);
        // Opening the mine tab creates its child pages, and moving its pager to item 1 makes sure
        // both the admin and user pages exist for the lookups below.
        main.findViewById(R.id.tab_mine).performClick();
        idle();
        FragmentManager mine = page(fm, MineFragment.class).getChildFragmentManager();
        ((ViewPager) main.findViewById(R.id.tab_vp)).setCurrentItem(1);
        idle();

        WebView home = system(page(fm, HomeFragment.class).getView(), R.id.wv_home);
        WebView admin = system(page(mine, AdminFragment.class).getView(), R.id.wv);
        WebView user = system(page(mine, UserFragment.class).getView(), R.id.wv);
        String[] work = {"orgActivity/showOrgActivityList orgActivity", "partyWork/showPartyCompete examin",
                "partyWork/showDisciCompete disciExamin", "partyWork/showPartyDissuss partyDissuss",
                "disciActivity/showDisciActivityList disciActivity"};
        String[] adminWork = {"showDemocraticInfoList adminPartyDissuss", "showOrgActivityListInfoList adminOrgActivity",
                "showDisciActivityInfoList adminDisicActivity", "showExaminInfoList adminExamin",
                "showCleanExaminInfoList adminDiciExamin"};
        // Home and the user page share the same work links; admin links sit under partyAdmin/ and
        // are checked on the admin page only.
        for (String link : work) {
            opensTitle(home, link);
            opensTitle(user, link);
        }
        for (String link : adminWork) {
            opensTitle(admin, "partyAdmin/" + link);
        }
        // Only the user page routes the file list link; it opens FileListActivity.
        assertTrue(route(user, NetUrl.BASE_URL + "app/partyUser/showFileList"));
        next(FileListActivity.class);
        // All five pages route a plain news link to WebViewActivity and the about link to
        // AboutActivity.
        WebView[] all = {home, system(org.getView(), R.id.wv_org), admin, user, system(first.getView(), R.id.wv)};
        for (WebView view : all) {
            assertTrue(route(view, NEWS));
            assertEquals(NEWS, next(WebViewActivity.class).getStringExtra("url"));
            assertTrue(route(view, ABOUT));
            next(AboutActivity.class);
        }

        main.findViewById(R.id.tab_home).performClick();
        idle();
        // This home shortcut switches the main screen to the platform tab and shows its second
        // page, item 1.
        assertTrue(route(home, NetUrl.BASE_URL + "app/home/showPartyPreach?fastEntryCode=party_study"));
        idle();
        assertTrue(main.findViewById(R.id.tab_platform).isSelected());
        assertEquals(1, vp.getCurrentItem());
    }

    @Test
    public void webViewShowsItsUrlWithTitleAndProgress() {
        TestSupport.login("bjsf", "zhangsan", "123456");
        WebViewActivity activity = start(WebViewActivity.class, "url", NEWS);
        WebView view = web(activity);
        assertEquals(NEWS, loaded(view));
        // The login session reaches the page as a djSessionId cookie set for its URL.
        assertTrue(CookieManager.getInstance().getCookie(NEWS).contains("djSessionId="));
        // Progress below 100 shows the bar, 100 hides it, and a received title fills the title
        // bar.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_pb).getVisibility());
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, activity.findViewById(R.id.web_pb).getVisibility());
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "新闻详情");
        assertEquals("新闻详情", text(activity.findViewById(R.id.tv_title)));

        // The URL is also accepted under the INTENT_URL key.
        WebViewActivity other = start(WebViewActivity.class, "INTENT_URL", NEWS);
        assertEquals(NEWS, loaded(web(other)));
    }

    @Test
    public void webViewLinksLoadInPlaceOrRouteAndBackGoesBackOrCloses() {
        WebViewActivity activity = start(WebViewActivity.class, "url", NEWS);
        // With no history, back closes the screen.
        activity.findViewById(R.id.ib_back).performClick();
        assertTrue(activity.isFinishing());

        activity = start(WebViewActivity.class, "url", NEWS);
        WebView view = web(activity);
        String more = NetUrl.BASE_URL + "app/news/detail?id=2";
        // A plain link is taken over and loaded in this same view, so nothing is started.
        assertTrue(route(view, more));
        assertEquals(more, loaded(view));
        // Two history entries give the view somewhere to go back to, so back then calls goBack
        // once instead of finishing, while close still finishes.
        shadowOf(view).pushEntryToHistory(NEWS);
        shadowOf(view).pushEntryToHistory(more);
        assertNull(started());
        assertTrue(route(view, ABOUT));
        next(AboutActivity.class);
        activity.findViewById(R.id.ib_back).performClick();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        idle();
        activity.findViewById(R.id.ib_close).performClick();
        assertTrue(activity.isFinishing());

        activity = start(WebViewActivity.class, "url", NEWS);
        // The relogin link opens login with flag reLogin and also finishes this page.
        assertTrue(route(web(activity), NetUrl.RELOGIN));
        assertEquals("reLogin", next(LoginActivity.class).getStringExtra("flag"));
        assertTrue(activity.isFinishing());
    }

    /** The url the first tab page of the screen's (first) tabs loads, once it loads one. */
    private static String firstCard(TitleActivity activity) {
        // Tab pages are created and loaded asynchronously, so this waits until the first one
        // exists, has a view and has loaded a URL.
        PlatformFragment tabs = page(activity.getSupportFragmentManager(), PlatformFragment.class);
        FragmentManager cards = tabs.getChildFragmentManager();
        String tag = "android:switcher:" + R.id.vp + ":0";
        TestSupport.waitFor(() -> cards.findFragmentByTag(tag) != null && cards.findFragmentByTag(tag).getView() != null
                && loaded(system(cards.findFragmentByTag(tag).getView(), R.id.wv)) != null);
        return loaded(system(cards.findFragmentByTag(tag).getView(), R.id.wv));
    }

    @Test
    public void titleScreenShowsTheTabsOfItsTypeOrNoneForAnUnknownOne() {
        TestSupport.login("bjsf", "zhangsan", "123456");
        TitleActivity activity = start(TitleActivity.class, "type", "examin");
        ViewPager vp = activity.findViewById(R.id.vp);
        TestSupport.waitFor(() -> vp.getAdapter() != null);
        // The tab layout's first child is its strip of tab views; examin has two tabs.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tl)).getChildAt(0);
        assertEquals(2, strip.getChildCount());
        assertEquals("已考试", text(strip.getChildAt(1)));
        // The first examin tab loads state=1 of the examin list.
        String examin = NetUrl.BASE_URL + "app/examin/showList?type=examin&state=1";
        assertEquals(examin, firstCard(activity));
        activity.findViewById(R.id.ib_back).performClick();
        assertTrue(activity.isFinishing());

        // Recreated by the system, the tabs come back in their own host with their own pages.
        ActivityController<TitleActivity> controller = Robolectric.buildActivity(TitleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TitleActivity.class).putExtra("type", "examin")).setup();
        firstCard(controller.get());
        // After recreate, the host and its first page are looked up again on the new activity, and
        // that page must load the same URL.
        controller.recreate();
        assertEquals(examin, firstCard(controller.get()));

        // An unknown type still gets an adapter, but with no pages.
        TitleActivity unknown = start(TitleActivity.class, "type", "nosuch");
        ViewPager empty = unknown.findViewById(R.id.vp);
        TestSupport.waitFor(() -> empty.getAdapter() != null);
        assertEquals(0, empty.getAdapter().getCount());
    }

    @Test
    public void fileListShowsTheUsersFiles() {
        TestSupport.login("bjsf", "zhangsan", "123456");
        FileListActivity activity = Robolectric.buildActivity(FileListActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        // Four files come from the server; the list is then measured and laid out by hand at
        // 480×800 so its rows become child views that can be read.
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 4);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        View row = rv.getChildAt(1);
        assertEquals("党章", text(row.findViewById(R.id.name)));
        // The row's time field shows the file size.
        assertEquals("356.2KB", text(row.findViewById(R.id.time)));
        activity.findViewById(R.id.ib_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutShowsTheAppsNameAndVersion() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("智慧党建", text(activity.findViewById(R.id.tv_name)));
        assertEquals("版本：1.0", text(activity.findViewById(R.id.tv_version)));
        activity.findViewById(R.id.ib_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void qrCodeRoutesTheScannedTextAndCloses() {
        String[][] scans = {{ABOUT, AboutActivity.class.getName()}, {NEWS, WebViewActivity.class.getName()}};
        for (String[] scan : scans) {
            QRCodeActivity activity = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
            DecoratedBarcodeView scanner = activity.findViewById(R.id.dbv);
            // The scanner's callback is read by reflection from its barcode view and fed a QR
            // result, as if a code was scanned; its text is routed like a link, and the scanner
            // screen closes.
            BarcodeCallback callback = ReflectionHelpers.getField(scanner.getBarcodeView(), "callback");
            callback.barcodeResult(new BarcodeResult(new Result(scan[0], null, null, BarcodeFormat.QR_CODE), null));
            assertEquals(scan[1], started().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }
}
