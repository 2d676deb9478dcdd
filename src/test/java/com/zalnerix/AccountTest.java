package com.zalnerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zalnerix.global.AppSetting;
import com.zalnerix.ui.ac.LoginAc;
import com.zalnerix.ui.ac.MainAc;
import com.zalnerix.ui.ac.MoreAc;
import com.zalnerix.ui.ac.SplashAc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Launch, login, auto-login and logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Before
    public void setUp() {
        AppRun.reset();
    }

    @Test
    public void launchShowsSplashThenLogin() {
        Activity splash = AppRun.launchApp();
        assertTrue(splash instanceof SplashAc);
        // After 1 s of looper time the splash has started nothing, and after 2 s more it has
        // started the login screen, so its delay lies above 1 s and at most 3 s.
        AppRun.idle(Duration.ofSeconds(1));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        AppRun.idle(Duration.ofSeconds(2));
        assertTrue(AppRun.next(splash) instanceof LoginAc);
    }

    @Test
    public void loginChecksInputAndPassword() {
        Activity splash = AppRun.launchApp();
        AppRun.idle(Duration.ofSeconds(3));
        LoginAc login = AppRun.next(splash);

        // Two taps in a row give only one toast, because the same message is not shown again right
        // away; after 3 s of looper time the third tap shows it a second time.
        login.findViewById(R.id.btnLogin).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("登录名或密码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        AppRun.idle(Duration.ofSeconds(3));
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(2, ShadowToast.shownToastCount());

        ((EditText) login.findViewById(R.id.etName)).setText("demo");
        ((EditText) login.findViewById(R.id.etPassword)).setText("wrong");
        login.findViewById(R.id.btnLogin).performClick();
        // Checking the password needs a backend round trip, so the test polls for the error toast
        // instead of idling for a fixed time.
        AppRun.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(login.isFinishing());
        // A failed login must not leave auto-login switched on.
        assertFalse(AppSetting.isAutoLogin());

        ((EditText) login.findViewById(R.id.etPassword)).setText("demo1234");
        login.findViewById(R.id.btnLogin).performClick();
        AppRun.waitUntil(() -> login.isFinishing());
        assertEquals(MainAc.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2001, AppSetting.userInfo.getRealtorId());
    }

    @Test
    public void savedLoginOpensHomeUntilLogout() {
        AppRun.login();
        // reset replaces the in-memory user as a new process would, while the saved login from the
        // line above stays, so the next launch has to restore the user by itself.
        AppRun.reset();

        Activity splash = AppRun.launchApp();
        AppRun.waitUntil(() -> AppSetting.userInfo.getUserId() == 1001);
        AppRun.idle(Duration.ofSeconds(3));
        MainAc main = AppRun.next(splash);

        main.findViewById(R.id.gv).getRootView();
        main.clickMore(null);
        MoreAc more = AppRun.next(main);
        more.findViewById(R.id.btnLogout).performClick();
        Intent intent = shadowOf(more).getNextStartedActivity();
        assertEquals(LoginAc.class.getName(), intent.getComponent().getClassName());
        // The clear-task flag empties the back stack, so back from login cannot return to the
        // logged-in screens.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(AppSetting.isAutoLogin());
        assertEquals(0, AppSetting.userInfo.getUserId());
    }
}
