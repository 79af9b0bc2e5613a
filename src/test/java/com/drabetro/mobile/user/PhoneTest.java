/*
 * Covers registration finished with an SMS code, and changing the phone number from the user
 * centre. registerForm goes from the Me tab to the login screen's register form and returns the
 * code screen it opens. sendCode and sendTwice type a number, trigger the send and read the texted
 * code back with smsCode. The login controller is passed out through a one-element array so the
 * test can later resume it and see it finish. Screens started for a result are built from the
 * intent asked returns, and their results are fed back with receiveResult.
 */
package com.drabetro.mobile.user;

import static com.drabetro.mobile.AppTestSupport.PASSWORD;
import static com.drabetro.mobile.AppTestSupport.loggedIn;
import static com.drabetro.mobile.AppTestSupport.newPhone;
import static com.drabetro.mobile.AppTestSupport.smsCode;
import static com.drabetro.mobile.AppTestSupport.unique;
import static com.drabetro.mobile.user.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroCenterMessage;
import com.drabetro.mobile.activity.DrabeTroChangPhone;
import com.drabetro.mobile.activity.DrabeTroCheckCaptcha;
import com.drabetro.mobile.activity.DrabeTroLoginActivity;
import com.drabetro.mobile.activity.DrabeTroMe;
import com.drabetro.mobile.activity.tab.DrabeTroTabActivity;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Register with an SMS code (login screen, then the code screen); change the phone in the user centre. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {

    /** The register form of the login screen, filled and sent: the code screen it opens. */
    private DrabeTroCheckCaptcha registerForm(ActivityController<DrabeTroTabActivity> tabs, String name,
            ActivityController<?>[] login) {
        // The login screen is reached the same way as for logging in, and its controller is stored
        // in login[0] for the caller.
        view(openTab(tabs.get(), "我的", DrabeTroMe.class), R.id.user_login_tv).performClick();
        login[0] = opened(DrabeTroLoginActivity.class);
        Activity form = login[0].get();
        view(form, R.id.send_btn).performClick();
        type(form, R.id.login_name, name);
        type(form, R.id.login_password, PASSWORD);
        type(form, R.id.login_email, name + "@example.com");
        // Submitting the form does not finish registration by itself; it opens the code screen,
        // where the registration completes.
        view(form, R.id.login_submit).performClick();
        return opened(DrabeTroCheckCaptcha.class).get();
    }

    /** Types the phone, asks for the code and waits for the countdown; returns the code texted. */
    private String sendCode(Activity screen, String phone) throws Exception {
        type(screen, R.id.check_phone_et, phone);
        // After a full number is typed the send link is clickable. After sending, it shows a
        // 60-second countdown and is disabled.
        assertTrue(view(screen, R.id.check_phone_send_tv).isClickable());
        view(screen, R.id.check_phone_send_tv).performClick();
        assertTrue(AppTestSupport.waitFor(() -> text(screen, R.id.check_phone_send_tv).equals("60秒后重新获取"), 10000));
        assertFalse(view(screen, R.id.check_phone_send_tv).isClickable());
        // smsCode reads back the code that was sent to this number.
        return smsCode(phone);
    }

    /** Send tapped again before the countdown's first tick: it still counts one a second, says nothing of time up; a volume key is not taken. */
    private String sendTwice(Activity screen, String phone) throws Exception {
        type(screen, R.id.check_phone_et, phone);
        view(screen, R.id.check_phone_send_tv).performClick();
        // texted becomes true once a six-digit code exists for the phone, so the second tap comes
        // only after the first send was answered.
        assertTrue(AppTestSupport.waitFor(() -> texted(phone), 10000));   // the first send answered
        view(screen, R.id.check_phone_send_tv).performClick();
        // Only the suffix is matched, because the number of seconds left at this point is not
        // known.
        assertTrue(AppTestSupport.waitFor(() -> text(screen, R.id.check_phone_send_tv).endsWith("秒后重新获取"), 10000));
        int before = seconds(screen);
        // The condition never holds, so waitFor just waits out the full 3000 ms.
        AppTestSupport.waitFor(() -> false, 3000);   // three seconds of ticks
        // At one tick a second, three seconds take the count down by about 3. The bound of 4
        // allows one tick of slack, and a faster count would exceed it.
        assertTrue(before - seconds(screen) <= 4);
        assertFalse(view(screen, R.id.check_phone_send_tv).isClickable());
        // ShadowLog holds the app's log output, and no entry may carry the time-up message while
        // the countdown runs.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> "时间到".equals(log.msg)));
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        return smsCode(phone);
    }

    /**
     * Any failure to read the code counts as not texted yet, which lets this method sit inside
     * waitFor.
     */
    private static boolean texted(String phone) {
        try {
            return smsCode(phone).matches("\\d{6}");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Strips the countdown suffix, so "57秒后重新获取" gives 57.
     */
    private static int seconds(Activity screen) {
        return Integer.parseInt(text(screen, R.id.check_phone_send_tv).replace("秒后重新获取", ""));
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        ActivityController<DrabeTroTabActivity> tabs = launcher();
        String name = unique("r");
        String phone = newPhone();
        // registerForm fills this array with the login screen's controller.
        ActivityController<?>[] login = new ActivityController<?>[1];
        DrabeTroCheckCaptcha captcha = registerForm(tabs, name, login);
        // The code typed back is the one the server texted to this phone.
        type(captcha, R.id.check_phone_back_et, sendCode(captcha, phone));
        view(captcha, R.id.send_check_number).performClick();
        assertTrue(waitToast(captcha, R.string.RegisterSuccess));
        assertTrue(captcha.isFinishing());
        UserInfo user = AppUtils.getUserInfo(captcha);
        assertEquals(name, user.getUserName());
        assertEquals(phone, user.getPhone());
        // After a successful registration, resuming the login screen makes it finish as well.
        login[0].pause().resume();
        assertTrue(login[0].get().isFinishing());
    }

    @Test
    public void codeScreenSendsNothingEmptyAndRefusesAWrongCode() throws Exception {
        ActivityController<DrabeTroTabActivity> tabs = launcher();
        DrabeTroCheckCaptcha captcha = registerForm(tabs, unique("r"), new ActivityController<?>[1]);
        // Both buttons start disabled, and a seven-digit number keeps send disabled.
        assertFalse(view(captcha, R.id.check_phone_send_tv).isClickable());
        assertFalse(view(captcha, R.id.send_check_number).isClickable());
        type(captcha, R.id.check_phone_et, "1380000");
        assertFalse(view(captcha, R.id.check_phone_send_tv).isClickable());
        String code = sendTwice(captcha, newPhone());
        // Three digits keep submit disabled, and six digits enable it.
        type(captcha, R.id.check_phone_back_et, "123");
        assertFalse(view(captcha, R.id.send_check_number).isClickable());
        // Picks a six-digit code that must differ from the real one: 999999, or 999998 if the real
        // code is 999999.
        type(captcha, R.id.check_phone_back_et, code.equals("999999") ? "999998" : "999999");
        assertTrue(view(captcha, R.id.send_check_number).isClickable());
        view(captcha, R.id.send_check_number).performClick();
        assertTrue(AppTestSupport.waitFor(() -> toastIs("验证码错误"), 10000));
        assertFalse(captcha.isFinishing());
        assertEquals(0, AppUtils.getUserInfo(captcha).getUserId());
        // With the server out of reach, the same submit reports no response. The finally block
        // makes the server reachable again even if the assertion fails.
        AppTestSupport.serverUnreachable(true);
        try {
            view(captcha, R.id.send_check_number).performClick();
            assertTrue(waitToast(captcha, R.string.net_isnot_response));
        } finally {
            AppTestSupport.serverUnreachable(false);
        }
    }

    /** A wrong code keeps the phone; the right one changes it in the app, on the server and in the user centre. */
    @Test
    public void changePhoneInUserCentre() throws Exception {
        ActivityController<DrabeTroTabActivity> tabs = launcher();
        String name = unique("p");
        UserInfo user = loggedIn(name);
        view(openTab(tabs.get(), "我的", DrabeTroMe.class), R.id.user_login_tv).performClick();
        DrabeTroCenterMessage centre = opened(DrabeTroCenterMessage.class).get();
        view(centre, R.id.user_phone_layout).performClick();
        // asked returns the intent the centre started for a result, and the change screen is built
        // from it by hand.
        Intent asked = asked(centre);
        DrabeTroChangPhone change = Robolectric.buildActivity(DrabeTroChangPhone.class, asked).setup().get();
        String phone = newPhone(), code = sendTwice(change, phone);
        type(change, R.id.check_phone_back_et, code.equals("999999") ? "999998" : "999999");
        view(change, R.id.send_check_number).performClick();
        assertTrue(AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        // On this screen a wrong code is reported in an alert dialog rather than a toast, and the
        // server's mobile field keeps the old number.
        assertEquals("验证码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(change.isFinishing());
        assertEquals(user.getPhone(), serverCopy(name).getString("mobile"));
        type(change, R.id.check_phone_back_et, code);
        view(change, R.id.send_check_number).performClick();
        assertTrue(AppTestSupport.waitFor(change::isFinishing, 10000));
        ShadowActivity shadow = shadowOf(change);
        // The change screen finishes with result code 9998. Handing that code and its intent to
        // the centre updates the centre's phone row.
        assertEquals(9998, shadow.getResultCode());
        assertEquals(phone, AppUtils.getUserInfo(change).getPhone());
        assertEquals(phone, serverCopy(name).getString("mobile"));
        shadowOf(centre).receiveResult(asked, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals(phone, text(centre, R.id.user_phone));
    }
}
