/*
 * Covers the way in to the app: the splash choosing between login and home, SMS-code and password
 * login, the password visibility icon, the login screen's links, registration and the password
 * change. Each test checks which screen opens next and what ends up in SharedPreferencesUtils
 * (token, customer id, phone), or what the backend now holds. Tests that log an existing customer
 * in clear the stored preferences after setting the customer up. That way only the login under
 * test can store a token.
 */
package com.evlatro.fun.xiaoehua;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.evlatro.fun.xiaoehua.utils.SharedPreferencesUtils;
import com.evlatro.fun.xiaoehua.view.activities.ChangePwdActivity;
import com.evlatro.fun.xiaoehua.view.activities.HomeActivity;
import com.evlatro.fun.xiaoehua.view.activities.LoginAndCodeActivity;
import com.evlatro.fun.xiaoehua.view.activities.LoginMessageActivity;
import com.evlatro.fun.xiaoehua.view.activities.RegisterActivity;
import com.evlatro.fun.xiaoehua.view.activities.SplashActivity;
import com.evlatro.fun.xiaoehua.custom.XEditText;
import com.evlatro.fun.xiaoehua.web.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, both logins, registration and the password change.
 */
public class StartAndLoginTest extends AppTest {

    /**
     * Location permission is granted before every test, so no test depends on how a screen reacts
     * when it is missing.
     */
    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void splashStoresSettingsAndOpensLoginWithoutSession() {
        // These values differ from the backend defaults (APP_MODE 2, IsShowWeiXin 1), so finding
        // them in storage shows the splash fetched and stored the settings.
        server.setSetting("APP_MODE", "1");
        server.setSetting("IsShowWeiXin", "0");
        SplashActivity splash = launch(SplashActivity.class);
        assertOpens(splash, LoginMessageActivity.class);
        assertEquals("1", SharedPreferencesUtils.getString("APP_MODE", ""));
        assertEquals("0", SharedPreferencesUtils.getString("IsShowWeiXin", ""));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOpensHomeWithStoredSession() throws Exception {
        // After the customer set-up the splash opens home rather than the SMS login.
        customer("13800000001", false, false);
        assertOpens(launch(SplashActivity.class), HomeActivity.class);
    }

    @Test
    public void smsLoginStoresSession() throws Exception {
        customer("13800000002", false, false);
        // Clearing storage removes what the set-up stored, so a token found later can only come
        // from this login.
        SharedPreferencesUtils.removeAll();
        LoginMessageActivity login = launch(LoginMessageActivity.class);
        // The phone and code fields are looked up inside their containing layouts.
        View phone = login.findViewById(R.id.layout_phone).findViewById(R.id.phoneNum);
        View code = login.findViewById(R.id.layout_code).findViewById(R.id.edit_verify_code);
        View codeButton = login.findViewById(R.id.layout_code).findViewById(R.id.txt_get_verify_code);

        // Without a phone, the code button only shows the phone notice and requests nothing.
        click(codeButton);
        assertEquals(login.getString(R.string.pls_input_phone_notice), ShadowToast.getTextOfLatestToast());

        type(phone, "13800000002");
        click(codeButton);
        // The button turns selected after the code request, so waiting on it makes sure the
        // backend has issued a code before the test reads it.
        waitFor(codeButton::isSelected);
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.pls_input_message_code), ShadowToast.getTextOfLatestToast());

        // A wrong code is refused by the backend with a toast; the wait is for a third toast, and
        // the token must stay empty.
        type(code, "000000");
        click(login, R.id.btn_login);
        waitFor(() -> ShadowToast.shownToastCount() > 2);
        assertEquals("", SharedPreferencesUtils.getString("Access_Token", ""));

        // The backend deletes a code only when it matches, so the code issued before the wrong try
        // is still valid here.
        type(code, server.lastSmsCode("13800000002"));
        click(login, R.id.btn_login);
        assertOpens(login, HomeActivity.class);
        assertFalse(SharedPreferencesUtils.getString("Access_Token", "").isEmpty());
        // The stored customer id must be the backend's id for this phone.
        assertEquals(server.customerId("13800000002"), SharedPreferencesUtils.getString("CustomerId", ""));
        assertEquals("13800000002", SharedPreferencesUtils.getString("phone", ""));
    }

    @Test
    public void smsLoginLinksToPasswordLoginWithThePhone() {
        LoginMessageActivity login = launch(LoginMessageActivity.class);
        type(login.findViewById(R.id.phoneNum), "13800000003");
        // Switching to password login stores the typed phone and passes it in the intent that
        // opens the password screen.
        click(login, R.id.passwordLogin);
        Intent opened = assertOpens(login, LoginAndCodeActivity.class);
        assertEquals("13800000003", SharedPreferencesUtils.getString("phone", ""));
        assertTrue(login.isFinishing());
        // Launching the screen with that same intent shows that the phone reaches its field.
        assertEquals("13800000003", text(launch(LoginAndCodeActivity.class, opened), R.id.phoneNum));
    }

    @Test
    public void passwordLoginChecksOnlyTheVisibleForm() throws Exception {
        customer("13800000004", false, false);
        SharedPreferencesUtils.removeAll();
        LoginAndCodeActivity login = launch(LoginAndCodeActivity.class);
        type(login.findViewById(R.id.phoneNum), "13800000004");
        click(login, R.id.btn_login);
        // With only a phone filled in, the password notice is shown.
        assertEquals(login.getString(R.string.pls_input_ps_notice), ShadowToast.getTextOfLatestToast());

        // A password typed and then hidden by the code tab is neither checked nor sent.
        type(login.findViewById(R.id.password), "pwd123");
        click(login, R.id.code_layout);
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_code).getVisibility());
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.pls_input_message_code), ShadowToast.getTextOfLatestToast());

        // Back on the password form, a wrong password reaches the backend and is refused, and no
        // screen is started.
        click(login, R.id.pwd_layout);
        type(login.findViewById(R.id.password), "wrong");
        click(login, R.id.btn_login);
        waitFor(() -> ShadowToast.shownToastCount() > 2);
        assertNull(shadowOf(login).peekNextStartedActivity());

        type(login.findViewById(R.id.password), "pwd123");
        click(login, R.id.btn_login);
        assertOpens(login, HomeActivity.class);
        assertFalse(SharedPreferencesUtils.getString("Access_Token", "").isEmpty());
    }

    @Test
    public void passwordIconTogglesVisibility() {
        LoginAndCodeActivity login = launch(LoginAndCodeActivity.class);
        XEditText password = login.findViewById(R.id.password);
        // The view is given a width so the touch at x 595 of 600 lands at its right edge, where
        // the test expects the toggle.
        password.layout(0, 0, 600, 100);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 595, 50, 0);
        password.onTouchEvent(up);
        // 0x90 is TYPE_TEXT_VARIATION_VISIBLE_PASSWORD and 0x81 is TYPE_CLASS_TEXT |
        // TYPE_TEXT_VARIATION_PASSWORD, so the first tap shows the text and the second hides it
        // again.
        assertEquals(0x90, password.getInputType());
        password.onTouchEvent(up);
        assertEquals(0x81, password.getInputType());
    }

    @Test
    public void loginScreenLinks() {
        LoginAndCodeActivity login = launch(LoginAndCodeActivity.class);
        click(login, R.id.txt_forget_pwd);
        assertOpens(login, ChangePwdActivity.class);
        click(login, R.id.register_agreement);
        Intent agreement = next(login);
        assertEquals(WebActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement opens in WebActivity with the backend's index page as its url extra.
        assertEquals("https://app.example:8443/Html/index.html", agreement.getStringExtra("url"));
        click(login, R.id.register);
        assertOpens(login, RegisterActivity.class);
    }

    @Test
    public void registerAsksForEachFieldThenCreatesTheCustomer() {
        RegisterActivity register = launch(RegisterActivity.class);
        View phone = register.findViewById(R.id.phoneNum);
        // Each tap of commit shows the notice for the first missing field, in the order phone,
        // code, password, until all three are filled.
        click(register, R.id.btn_commit);
        assertEquals(register.getString(R.string.pls_input_phone_notice), ShadowToast.getTextOfLatestToast());
        type(phone, "13800000005");
        View codeButton = register.findViewById(R.id.txt_get_verify_code);
        click(codeButton);
        waitFor(codeButton::isSelected);
        click(register, R.id.btn_commit);
        assertEquals(register.getString(R.string.pls_input_message_code), ShadowToast.getTextOfLatestToast());
        type(register.findViewById(R.id.edit_verify_code), server.lastSmsCode("13800000005"));
        click(register, R.id.btn_commit);
        assertEquals(register.getString(R.string.pls_input_ps_notice), ShadowToast.getTextOfLatestToast());
        type(register.findViewById(R.id.edit_pwd), "secret1");
        click(register, R.id.btn_commit);
        assertOpens(register, LoginAndCodeActivity.class);
        // Registration ends on the password login screen, and the backend now knows the phone.
        assertTrue(server.customerId("13800000005") != null);
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        customer("13800000006", false, false);
        ChangePwdActivity change = launch(ChangePwdActivity.class);
        type(change.findViewById(R.id.phoneNum), "13800000006");
        View codeButton = change.findViewById(R.id.txt_get_verify_code);
        click(codeButton);
        waitFor(codeButton::isSelected);
        type(change.findViewById(R.id.edit_verify_code), server.lastSmsCode("13800000006"));
        type(change.findViewById(R.id.edit_pwd), "newpwd9");
        click(change, R.id.btn_commit);
        // The screen finishes only after the backend has accepted the change.
        waitFor(change::isFinishing);
        // The new password is checked by posting straight to the login endpoint, bypassing the
        // screens; 200 is the backend's success code.
        assertEquals(200, (int) post("Customer/LoginCustomer", "phoneNo", "13800000006", "loginPwd", "newpwd9").getInteger("code"));
    }
}
