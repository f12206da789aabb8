/*
 * Covers the account flow from the welcome screen through log-in, registering, changing the
 * password and logging out. logInWith opens a fresh LoginActivity, types both fields and taps
 * log-in. screenStarted waits until the app has queued an activity start, and next then takes that
 * screen. Data moves between screens by hand: RegisterActivity's result is fed back to the log-in
 * screen with receiveResult, and shared preferences are seeded or read directly.
 */
package com.syrora.jiatianxia.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.testsupport.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, cloud log-in, register, passwords, log out, against the stand-in cloud. */
public class StartTest extends AppTest {

    private LoginActivity logInWith(String account, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.etv_login_username, account);
        type(login, R.id.etv_login_password, password);
        click(login, R.id.btn_login_load);
        return login;
    }

    private boolean screenStarted() {
        // This only peeks, so the started intent stays queued for the next call that follows.
        return waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
    }

    @Test
    public void welcomeThenCloudLoginReachesTheMainScreen() {
        app.getSharedPreferences("hostconnect", 0).edit().putString(ACCOUNT, "host-0001").commit(); // the cloud host picked before
        open(WelcomeActivity.class);
        // skip(3000) moves past the welcome screen's wait, after which it starts LoginActivity.
        skip(3000);
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.etv_login_username, ACCOUNT);
        type(login, R.id.etv_login_password, PASSWORD);
        click(login, R.id.btn_login_load);
        assertTrue(screenStarted());
        MainActivity main = next(MainActivity.class);
        assertTrue(login.isFinishing());
        // curUIIndex is static, so this reads which tab the app selected, 0 being the first.
        assertEquals(0, MainActivity.curUIIndex);
        assertTrue(main.findViewById(R.id.main_vPager).isShown());
        assertTrue(waitFor(() -> ((GridView) main.findViewById(R.id.lv_device_list)).getAdapter().getCount() > 1)); // quick panel from the host
    }

    @Test
    public void aWrongPasswordIsRefusedAndAnEmptyAccountNotSent() {
        LoginActivity login = logInWith(ACCOUNT, "wrong-pw");
        assertTrue(waitFor(() -> toasted(string(R.string.password_error))));
        // getNextStartedActivity takes from the queue; null shows the refused log-in started no
        // screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());

        LoginActivity empty = logInWith("", "");
        // Empty fields are caught on the device: the toast is already there, with no waitFor.
        assertEquals(string(R.string.tip_same_empty), toast());
        assertFalse(empty.isFinishing());
    }

    @Test
    public void aNewAccountRegistersThenLogsIn() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tv_login_register);
        // The register intent is taken off the queue and used twice: to open RegisterActivity and
        // later as the request that the result answers.
        Intent asked = shadowOf(app).getNextStartedActivity();
        RegisterActivity register = open(RegisterActivity.class, asked);
        type(register, R.id.etv_user_name, "13900001111");
        click(register, R.id.btn_send_auth_code);
        pass(2500);
        type(register, R.id.etv_password, "abcdef");
        type(register, R.id.etv_input_auth_code, "123456");
        click(register, R.id.btn_top_save);
        assertTrue(waitFor(register::isFinishing));
        // Activities opened this way are not linked, so the register result is delivered to login
        // by hand, and login then fills in the new account.
        shadowOf(login).receiveResult(asked, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals("13900001111", text(login, R.id.etv_login_username));

        type(login, R.id.etv_login_password, "abcdef");
        click(login, R.id.btn_login_load);
        assertTrue(screenStarted());
        next(MainActivity.class);
    }

    @Test
    public void aChangedPasswordLogsOutAndIsTheOneThatLogsIn() {
        logInWith(ACCOUNT, PASSWORD);
        assertTrue(screenStarted());
        next(MainActivity.class);
        AboutAppActivity1 about = open(AboutAppActivity1.class);
        click(about, R.id.rl_modify_pw);
        View form = popup();
        ((EditText) form.findViewById(R.id.etv_old_pw)).setText(PASSWORD);
        ((EditText) form.findViewById(R.id.etv_new_pw)).setText("654321");
        ((EditText) form.findViewById(R.id.etv_new_pw_sure)).setText("654321");
        form.findViewById(R.id.btn_sure).performClick();
        assertTrue(waitFor(() -> toasted(string(R.string.pw_relogin))));
        // After the pw_relogin toast, skip(2000) passes the wait before the app goes back to
        // LoginActivity.
        skip(2000);
        assertTrue(screenStarted());
        next(LoginActivity.class);

        logInWith(ACCOUNT, "654321");
        assertTrue(screenStarted());
        next(MainActivity.class);
    }

    @Test
    public void loggingOutReturnsToTheLoginScreen() {
        logInWith(ACCOUNT, PASSWORD);
        assertTrue(screenStarted());
        next(MainActivity.class);
        AboutAppActivity1 about = open(AboutAppActivity1.class);
        click(about, R.id.rl_logout);
        assertTrue(about.isFinishing());
        next(LoginActivity.class);
        // Logging out must store isAutoLogin as false under systemSet; a removed key would read as
        // null and fail this check.
        assertEquals(Boolean.FALSE, app.getSharedPreferences("systemSet", 0).getAll().get("isAutoLogin"));
    }
}
