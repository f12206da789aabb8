package com.syrora.jiatianxia.activity;

import android.widget.GridView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.testsupport.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the app starts on the splash, logs in to the cloud and shows the main screen. */
public class StartTest extends AppTest {

    @Test
    public void welcomeThenCloudLoginReachesTheMainScreen() {
        app.getSharedPreferences("hostconnect", 0).edit().putString(ACCOUNT, "host-0001").commit(); // the cloud host picked before
        open(WelcomeActivity.class);
        skip(3000);
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.etv_login_username, ACCOUNT);
        type(login, R.id.etv_login_password, PASSWORD);
        click(login, R.id.btn_login_load);
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        MainActivity main = next(MainActivity.class);
        assertTrue(login.isFinishing());
        assertTrue(waitFor(() -> ((GridView) main.findViewById(R.id.lv_device_list)).getAdapter().getCount() > 1)); // quick panel from the host
    }
}
