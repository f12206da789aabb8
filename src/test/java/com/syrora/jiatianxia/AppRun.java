/*
 * Walks the app's start as a user would and prints each screen it reaches: welcome, login with the
 * account from the environment, main screen, then the LAN host connection. It also prints what the
 * home and Me tabs show. reached and say only print, so the run's output is the trace of lines
 * prefixed "[app] ". A refused login ends the run early and prints the toast text instead of
 * failing.
 */
package com.syrora.jiatianxia;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import com.syrora.jiatianxia.activity.LoginActivity;
import com.syrora.jiatianxia.activity.MainActivity;
import com.syrora.jiatianxia.activity.WelcomeActivity;
import com.syrora.jiatianxia.entity.QuickViewEntity;
import com.syrora.jiatianxia.testsupport.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, run under Robolectric against the stand-in host and cloud (stubs/server), with
 * what it shows printed: the README's start command, {@code mvn -B -q test -Dtest=AppRun}. The
 * account comes from APP_ACCOUNT / APP_PASSWORD (the stand-in's seeded one by default). Not a
 * test: its name keeps it out of {@code mvn -B test}.
 */
public class AppRun extends AppTest {

    @Test
    public void run() {
        // getOrDefault falls back to the class's ACCOUNT only when the variable is absent; an
        // empty APP_ACCOUNT is used as given.
        String account = System.getenv().getOrDefault("APP_ACCOUNT", ACCOUNT);
        String password = System.getenv().getOrDefault("APP_PASSWORD", PASSWORD);
        say("stand-in host on 127.0.0.1:" + standIn.lanPort() + ", cloud on 127.0.0.1:" + standIn.cloudPort());
        reached(open(WelcomeActivity.class));
        // Three seconds of the welcome screen are let run, so the login screen it starts can then
        // be taken by next.
        skip(3000);
        LoginActivity login = reached(next(LoginActivity.class));
        type(login, R.id.etv_login_username, account);
        type(login, R.id.etv_login_password, password);
        say("log in as " + account);
        click(login, R.id.btn_login_load);
        // Any started screen counts as a successful login here; if none starts in time, the toast
        // is printed as the reason.
        if (!waitFor(() -> shadowOf(app).peekNextStartedActivity() != null)) {
            say("login refused: " + toast());
            return;
        }
        MainActivity main = reached(next(MainActivity.class));
        say("LAN host: the SDK's login with the seeded gesture");
        connectHost();
        returnTo(main);
        GridView tiles = main.findViewById(R.id.lv_device_list);
        // More than one tile is awaited because one tile can be the add button, which the loop
        // below prints for an empty name.
        assertTrue(waitFor(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() > 1));
        say("home tab: " + text(main, R.id.tv_address) + ", " + text(main, R.id.tv_weather_content).replaceAll("\\s+", " ")
                + ", " + text(main, R.id.tv_temp) + "°C");
        Adapter quick = tiles.getAdapter();
        for (int i = 0; i < quick.getCount(); i++) {
            QuickViewEntity tile = (QuickViewEntity) quick.getItem(i);
            // A tile with an empty name is printed as the add button; the others print their name
            // followed by their type in brackets.
            say("  tile: " + (tile.getQuick_control_name().isEmpty() ? "+ (add)" : tile.getQuick_control_name()
                    + " (" + tile.getQuick_control_type() + ")"));
        }
        ((ViewGroup) main.findViewById(R.id.main_bottom_bar)).getChildAt(2).performClick();
        TextView host = main.findViewById(R.id.host_name);
        // The wait's result is not asserted, so an empty host name is printed rather than failing
        // the run.
        waitFor(() -> host.getText().length() > 0);
        say("me tab: host " + host.getText() + " (" + text(main, R.id.tv_host_ip) + ")");
    }

    private <T extends Activity> T reached(T screen) {
        say("screen: " + screen.getClass().getSimpleName());
        return screen;
    }

    private static void say(String line) {
        System.out.println("[app] " + line);
    }
}
