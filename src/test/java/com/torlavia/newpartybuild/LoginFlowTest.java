/*
 * Drives the splash, guide and login screens under Robolectric against a local PartyServer. Each
 * test checks which screen opens next and what ends up in SPUtils and the push preferences. Every
 * test first starts the server and grants the storage, phone-state and camera permissions, and
 * tearDown puts the server back to outage 0. Answers that arrive off the main thread are awaited
 * with TestSupport.waitFor rather than read at once.
 */
package com.torlavia.newpartybuild;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.cazaea.sweetalert.SweetAlertDialog;
import com.torlavia.newpartybuild.activity.Guide2Activity;
import com.torlavia.newpartybuild.activity.LoginActivity;
import com.torlavia.newpartybuild.activity.MainActivity;
import com.torlavia.newpartybuild.activity.WelcomeActivity;
import com.torlavia.newpartybuild.base.BaseApps;
import com.torlavia.newpartybuild.base.Constant;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import partyserver.PartyServer;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * Where the downloaded splash picture lives under Constant.BASE_PATH; one test deletes it and
     * waits for the splash screen to fetch it again.
     */
    private final File splash = new File(Constant.BASE_PATH + "splash/splash");

    @Before
    public void setUp() {
        TestSupport.startServer();
        // Granted before any activity is built, so every test sees the same permission state.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // Outage 0 is the value tests set to get normal answers again, so a failure mode chosen by
        // one test does not reach the next.
        PartyServer.setOutage(0);
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Pops the next started activity, so two calls check two successive starts. If nothing was
        // started, the intent is null and the next line fails with a NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String pushAccount() {
        // The account stored in the "XGPushManager" preferences, or null when none has been bound.
        return RuntimeEnvironment.getApplication().getSharedPreferences("XGPushManager", Context.MODE_PRIVATE)
                .getString("account", null);
    }

    private static Intent splashUntilLogin() {
        // Marks the guide as already seen, so the splash heads for login instead of the guide.
        SPUtils.getInstance().put("IS_FIRST_IN", false);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Moves the main looper past the two-second splash delay, then waits until the splash
        // finishes, because its choice can rest on a server reply.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        TestSupport.waitFor(() -> welcome.isFinishing());
        return next(welcome, LoginActivity.class);
    }

    @Test
    public void firstStartShowsTheGuideAfterTwoSecondsAndTheGuideOpensLogin() {
        // Left during the wait, the splash opens nothing and the guide waits for the next start.
        ActivityController<WelcomeActivity> left = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The splash is destroyed before its delay runs out.
        left.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // At 1900 ms nothing has started; the next 100 ms reaches the 2000 ms mark and the guide
        // opens.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(welcome).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent guide = next(welcome, Guide2Activity.class);

        Guide2Activity guideActivity = Robolectric.buildActivity(Guide2Activity.class, guide).setup().get();
        TestSupport.click(guideActivity.findViewById(R.id.btn_start));
        next(guideActivity, LoginActivity.class);
        assertTrue(guideActivity.isFinishing());
    }

    @Test
    public void liveSessionStoresTheUserBindsPushAndDownloadsTheSplashPicture() {
        // Logs in as admin first, so a live session exists and the splash picture flag gets set.
        // The test then removes the picture, the flag and USER_ID, so the splash's status check
        // has to restore them.
        TestSupport.login("bjsf", "admin", "123456");
        TestSupport.waitFor(() -> SPUtils.getInstance().getBoolean("SPLASH_PIC_SHOW"));
        splash.delete();
        SPUtils.getInstance().put("SPLASH_PIC_SHOW", false);
        SPUtils.getInstance().remove("USER_ID");

        // No flag on the login intent means the session was live. The check stored user id 1000
        // and bound the push account to the name the server returned.
        Intent login = splashUntilLogin();
        assertNull(login.getStringExtra("flag"));
        assertEquals("1000", SPUtils.getInstance().getString("USER_ID"));
        assertEquals("管理员", pushAccount());
        TestSupport.waitFor(() -> SPUtils.getInstance().getBoolean("SPLASH_PIC_SHOW") && splash.length() > 0);

        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ImageView picture = again.findViewById(R.id.iv_welcome);
        // -1 means the drawable was not created from a resource, so the downloaded file is shown
        // instead of a built-in picture.
        assertEquals(-1, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deadSessionOrUnreachableServerOpensLoginForAFreshLogin() {
        // A session id the server rejects.
        SPUtils.getInstance().put("djSessionId", "expired");
        assertEquals("reLogin", splashUntilLogin().getStringExtra("flag"));
        // This path opens login without showing a dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // Per the test's name, -1 stands for an unreachable server.
        PartyServer.setOutage(-1);
        assertEquals("reLogin", splashUntilLogin().getStringExtra("flag"));

        // A reply that is no status at all (a proxy's page) opens the login screen too.
        PartyServer.setOutage(200);
        // Outage 200 gives the non-status reply described above.
        assertEquals("reLogin", splashUntilLogin().getStringExtra("flag"));
    }

    @Test
    public void loginStatusCheckOnTheWorkerStoresTheUserOfALiveSession() {
        TestSupport.login("bjsf", "zhangsan", "123456");
        SPUtils.getInstance().remove("USER_ID");
        // Runs the status check directly. USER_ID is written off the main thread, so the test
        // waits for 1001, zhangsan's id, to appear.
        BaseApps.getInstance().exeSynsCheckLogin();
        TestSupport.waitFor(() -> "1001".equals(SPUtils.getInstance().getString("USER_ID")));
    }

    private LoginActivity loginScreen(String flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        // Without a flag the extra is absent, as on the splash's live-session path.
        if (flag != null) {
            intent.putExtra("flag", flag);
        }
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void fill(Activity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.et_username)).setText(user);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        // Submits the form by clicking the login text view.
        TestSupport.click(activity.findViewById(R.id.tv_login));
    }

    @Test
    public void tenantListOpensAndClosesWithTheArrowAndChoosingATenantClearsTheFields() {
        LoginActivity login = loginScreen(null);
        ImageView arrow = login.findViewById(R.id.choose);
        View list = login.findViewById(R.id.codeLl);
        TextView tenant = login.findViewById(R.id.tenant_code);
        // The default tenant before any choice is made.
        assertEquals("京司智慧党建", tenant.getText().toString());

        TestSupport.click(arrow);
        assertEquals(View.VISIBLE, list.getVisibility());
        // While the list is open the arrow shows drop_up, and it shows drop_down once the list
        // closes.
        assertEquals(R.drawable.drop_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        ((EditText) login.findViewById(R.id.et_username)).setText("someone");
        // Choosing code2 closes the list, shows the second tenant and keeps its code "bjls" in the
        // tenant view's tag. It also empties the user name typed just before.
        TestSupport.click(login.findViewById(R.id.code2));
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(R.drawable.drop_down, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        assertEquals("北京律师党建", tenant.getText().toString());
        assertEquals("bjls", tenant.getTag());
        assertEquals("", ((EditText) login.findViewById(R.id.et_username)).getText().toString());
    }

    @Test
    public void emptyUserNameOrPasswordShowsItsMessageAndSendsNothing() {
        LoginActivity login = loginScreen(null);
        fill(login, "", "123456");
        assertEquals("请输入用户名", TestSupport.latestToast());
        fill(login, "zhangsan", "");
        assertEquals("请输入密码", TestSupport.latestToast());
        // Gives any request a second to run; neither empty field may lead to another screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = loginScreen(null);
        fill(login, "zhangsan", "wrong");
        // The message comes from the server's reply, so the test waits for it instead of reading
        // it at once.
        TestSupport.waitFor(() -> "用户名或密码错误".equals(TestSupport.latestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rightLoginStoresTheUserAndTenantAndOpensTheMainScreen() {
        LoginActivity login = loginScreen(null);
        TestSupport.click(login.findViewById(R.id.choose));
        // Switches to the bjls tenant before logging in, so the stored tenant code and name can be
        // checked.
        TestSupport.click(login.findViewById(R.id.code2));
        fill(login, "lisi", "654321");
        TestSupport.waitFor(login::isFinishing);
        // The loading dialog was a SweetAlertDialog and is already closed when the screen
        // finishes.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(next(login, MainActivity.class).getBooleanExtra("isUpdate", false));
        assertEquals("2001", SPUtils.getInstance().getString("USER_ID"));
        assertEquals("bjls", SPUtils.getInstance().getString("TENANT_CODE"));
        assertEquals("北京律师党建", SPUtils.getInstance().getString("TENANT_CODE_NAME"));
        // A successful login turns auto-login on.
        assertTrue(SPUtils.getInstance().getBoolean("IS_AUTO_LOGIN"));
        assertEquals("lisi", pushAccount());
    }

    @Test
    public void serverFailuresShowMaintenanceOrNetworkMessages() {
        LoginActivity login = loginScreen(null);
        // Outage 502 yields the maintenance message, and -1 (no connection) yields the
        // network-failure message; neither opens another screen.
        PartyServer.setOutage(502);
        fill(login, "zhangsan", "123456");
        TestSupport.waitFor(() -> "服务器维护中...".equals(TestSupport.latestToast()));
        PartyServer.setOutage(-1);
        fill(login, "zhangsan", "123456");
        TestSupport.waitFor(() -> "网络请求失败，请稍后重试".equals(TestSupport.latestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void storedAutoLoginOpensTheMainScreenUnlessReLoginIsAsked() {
        TestSupport.login("bjsf", "zhangsan", "123456");
        // Stores the password next to the session left by TestSupport.login, so the next login
        // screens find both.
        SPUtils.getInstance().put("PASSWORD", "123456");

        // With the reLogin flag the screen stays open, with the stored user name filled in.
        LoginActivity again = loginScreen("reLogin");
        assertFalse(again.isFinishing());
        assertEquals("zhangsan", ((EditText) again.findViewById(R.id.et_username)).getText().toString());

        LoginActivity auto = loginScreen(null);
        // Without the flag the same stored data finishes the screen at once and opens the main
        // screen.
        assertTrue(auto.isFinishing());
        next(auto, MainActivity.class);
    }
}
