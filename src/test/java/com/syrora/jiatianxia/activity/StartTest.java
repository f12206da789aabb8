package com.syrora.jiatianxia.activity;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.testsupport.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the app starts on the splash, logs in to the cloud and shows the main screen. */
public class StartTest extends AppTest {

    @Test
    public void welcomeThenCloudLoginReachesTheMainScreen() {
        open(WelcomeActivity.class);
        skip(3000);
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.etv_login_username, ACCOUNT);
        type(login, R.id.etv_login_password, PASSWORD);
        click(login, R.id.btn_login_load);
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        MainActivity main = next(MainActivity.class);
        assertTrue(login.isFinishing());
    }
}
