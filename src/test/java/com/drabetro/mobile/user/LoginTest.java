/*
 * Drives the login screen under Robolectric against a live API client. Each test starts the tab
 * launcher, creates an account through DrabeTro.getApiClient() where it needs one, and reaches
 * DrabeTroLoginActivity through the Me tab's label with loginFromMe. Outcomes are checked three
 * ways: the toast shown, whether the screen is finishing, and the user id that
 * AppUtils.getUserInfo returns, which the tests expect to be 0 when nobody is signed in. Before
 * the Me tab's label is read again, the tab controller is paused and resumed.
 */
package com.drabetro.mobile.user;

import static com.drabetro.mobile.AppTestSupport.PASSWORD;
import static com.drabetro.mobile.AppTestSupport.unique;
import static com.drabetro.mobile.user.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroCenterMessage;
import com.drabetro.mobile.activity.DrabeTroLoginActivity;
import com.drabetro.mobile.activity.DrabeTroMe;
import com.drabetro.mobile.activity.tab.DrabeTroTabActivity;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Log in from the Me tab, log out in the user centre; forgotten password; third-party login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Opens the Me tab and taps its login label, then returns the login activity that this tap
     * started, as picked up by opened.
     */
    private DrabeTroLoginActivity loginFromMe(ActivityController<DrabeTroTabActivity> tabs) {
        DrabeTroMe me = openTab(tabs.get(), "我的", DrabeTroMe.class);
        view(me, R.id.user_login_tv).performClick();
        return opened(DrabeTroLoginActivity.class).get();
    }

    @Test
    public void logInThenLogOut() throws Exception {
        ActivityController<DrabeTroTabActivity> tabs = launcher();
        String name = unique("u");
        // The account is created on the server directly, so the login form is the only part under
        // test. The fresh name from unique also gives a fresh mail address.
        DrabeTro.getApiClient().registerSimple(name, name + "@example.com", PASSWORD);
        DrabeTroLoginActivity login = loginFromMe(tabs);
        type(login, R.id.login_name, name);
        type(login, R.id.login_password, PASSWORD);
        view(login, R.id.login_submit).performClick();
        // waitToast waits for the success toast. The screen finishing afterwards shows that the
        // login closed itself.
        assertTrue(waitToast(login, R.string.LoginSuccess));
        assertTrue(login.isFinishing());
        // Pausing and resuming the tab host brings the Me tab back to the front before its label
        // is read.
        tabs.pause().resume();
        DrabeTroMe me = openTab(tabs.get(), "我的", DrabeTroMe.class);
        // Once a user is signed in, the label shows the user name instead of the login prompt.
        assertEquals(name, text(me, R.id.user_login_tv));

        // With a user signed in, the same label opens the user centre instead of the login screen.
        view(me, R.id.user_login_tv).performClick();
        DrabeTroCenterMessage centre = opened(DrabeTroCenterMessage.class).get();
        // The exit row asks for confirmation in an alert, and that alert's positive button is
        // pressed next.
        view(centre, R.id.exit_layout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // waitFor polls for up to 2000 ms for the centre to finish before the assertion runs.
        AppTestSupport.waitFor(centre::isFinishing, 2000);
        assertTrue(centre.isFinishing());
        // A stored user id of 0 is what the tests treat as nobody signed in.
        assertEquals(0, AppUtils.getUserInfo(me).getUserId());
        tabs.pause().resume();
        // After another resume, the label is back to the login prompt.
        assertEquals("点击登录", text(me, R.id.user_login_tv));
    }

    @Test
    public void wrongPasswordOrEmptyFieldIsRefused() throws Exception {
        ActivityController<DrabeTroTabActivity> tabs = launcher();
        String name = unique("u");
        DrabeTro.getApiClient().registerSimple(name, name + "@example.com", PASSWORD);
        DrabeTroLoginActivity login = loginFromMe(tabs);
        type(login, R.id.login_name, name);
        // With only the name filled, the submit is refused on the spot with the empty-password
        // toast, so this check needs no wait.
        view(login, R.id.login_submit).performClick();
        assertTrue(toastIs(login.getString(R.string.login_password_empty)));
        type(login, R.id.login_password, "wrong");
        view(login, R.id.login_submit).performClick();
        // The wrong password is judged by the server, so the refusal toast is polled for up to ten
        // seconds.
        assertTrue(AppTestSupport.waitFor(() -> toastIs("密码错误"), 10000));
        // A refused login leaves the screen open and stores no user id.
        assertFalse(login.isFinishing());
        assertEquals(0, AppUtils.getUserInfo(login).getUserId());
    }

    @Test
    public void forgottenPasswordIsMailed() throws Exception {
        ActivityController<DrabeTroTabActivity> tabs = launcher();
        String name = unique("u");
        DrabeTro.getApiClient().registerSimple(name, name + "@example.com", PASSWORD);
        DrabeTroLoginActivity login = loginFromMe(tabs);
        type(login, R.id.login_name, name);
        // The forgot link opens a dialog, and its mail field is filled next.
        view(login, R.id.login_forget).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.TextView) dialog.findViewById(R.id.getpwd_email)).setText(name + "@example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppTestSupport.waitFor(() -> toastIs("新密码已发送到您的邮箱"), 10000));
        // The reset took effect because the old password no longer logs in: the server's answer
        // has false in its state field.
        assertFalse(DrabeTro.getApiClient().login(name, PASSWORD).getBoolean("state"));
    }

    @Test
    public void thirdPartyLogin() throws Exception {
        ActivityController<DrabeTroTabActivity> tabs = launcher();
        DrabeTroLoginActivity login = loginFromMe(tabs);
        // The QQ button signs in without the form. The stored user gets a nonzero id and a name
        // starting with qq_.
        view(login, R.id.login_qq).performClick();
        assertTrue(waitToast(login, R.string.LoginSuccess));
        UserInfo user = AppUtils.getUserInfo(login);
        assertNotEquals(0, user.getUserId());
        assertTrue(user.getUserName().startsWith("qq_"));
        assertTrue(login.isFinishing());
    }
}
