package com.syrora.jiatianxia.testsupport;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.LoginActivity;
import com.syrora.jiatianxia.activity.MainActivity;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.view.gesturelockview.GestureLockView;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.tool.RemoteControlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.StandIn;
import standin.Weather;
import xhc.smarthome.opensdk.common.XhczAPI;
import xhc.smarthome.opensdk.service.SocketServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app's screens against the stand-in host and cloud (stubs/server):
 * each test gets a fresh stand-in (seeded from home.json), the SDK started as WelcomeActivity
 * starts it, and helpers to open screens, let the app and the network run, and read what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The seeded cloud account, host gesture and check code (stubs/server/standin/home.json). */
    protected static final String ACCOUNT = "13800000000";
    protected static final String PASSWORD = "123456";
    protected static final String GESTURE = "1235";

    protected Application app;
    protected StandIn standIn;
    /** The stand-in's UDP search port: 0 (any) unless a test searches the LAN, which the app does on 9100. */
    protected int searchPort = 0;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Before
    public void startStandIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // animations off, as a device can set them: Robolectric otherwise runs an endless
        // animator (the app's loading dialogs) by moving the clock on, which fires their timeouts
        ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        standIn = StandIn.start(searchPort, 0, Integer.getInteger("jiatianxia.cloud.port"));
        // the home tab asks the weather service: the stand-in's, never the code's address
        System.setProperty("jiatianxia.weather.url", Weather.url());
        // each test starts the app as a new process would: no host type, logins or links yet
        GlobalConstant.CONTROL_TYPE = 0;
        GlobalConstant.REMOTE_LOGIN = false;
        GlobalConstant.SDK_CONNECT_STATE = 0;
        GlobalConstant.SDK_REMOTE_CONNECT_STATE = 0;
        XhczAPI.getInstance(app).init(XHCApplication.FROM_ACCOUNT, "phone");
        Services.run();
    }

    @After
    public void stopStandIn() {
        for (ActivityController<? extends Activity> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed by the app
            }
        }
        SocketServer.setToUsername(null);
        SocketServer.disConnectRemoteServer();
        standIn.close();
        // the SDK notices the host link drop by itself (disConnectServer would queue a "disconnect"),
        // and its reader threads end: left running, they would read the next test's link too
        Services.waitFor(() -> !SocketServer.isConnectMainControlServer() && !sdkSocketThreadAlive(), 5000);
        Services.reset();
        // the app's cloud helper is one per process: it keeps the test's Application, database and handler
        ReflectionHelpers.setStaticField(RemoteControlUtils.class, "instance", null);
        // each SocketServer schedules its cloud heartbeat on one executor for the process; the app
        // creates the service once, the tests once each: drop this test's, or they pile up and
        // close later tests' cloud links as unanswered
        ScheduledThreadPoolExecutor heartbeat = ReflectionHelpers.getStaticField(SocketServer.class, "remoteHeartbeatExecutor");
        heartbeat.getQueue().clear();
        // the SDK's threads send their last broadcasts through its static context: this test's
        // application is gone, so they must not reach the next test's
        xhc.smarthome.opensdk.common.XHCApplication.mContext = null;
    }

    /** Whether one of SocketServer's threads still connects to or reads the host (LAN TCP link). */
    private static boolean sdkSocketThreadAlive() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(SocketServer.class.getName() + "$")) {
                    try {
                        Method in = Class.forName(frame.getClassName(), false, SocketServer.class.getClassLoader()).getEnclosingMethod();
                        if (in != null && (in.getName().equals("tcpRecv") || in.getName().equals("createLanTcp"))) {
                            return true;
                        }
                    } catch (ClassNotFoundException ignored) {
                        // not one of the SDK's threads
                    }
                }
            }
        }
        return false;
    }

    /** Logs in to the cloud through LoginActivity, as the user does; the main screen it opens. */
    protected MainActivity logIn(String account) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.etv_login_username, account);
        type(login, R.id.etv_login_password, PASSWORD);
        click(login, R.id.btn_login_load);
        assertTrue("no cloud log-in", waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        return next(MainActivity.class);
    }

    /** Logs the SDK in to the host on the LAN, as HostManageActivity does after the gesture. */
    protected void connectHost() {
        SocketServer.ConnectServer("127.0.0.1", standIn.lanPort(), GESTURE, XHCApplication.FROM_ACCOUNT, "Home host");
        assertTrue("no LAN login to the stand-in host", waitFor(SocketServer::isConnectMainControlServer));
    }

    /** Opens a screen as Android would (create, start, resume, visible) and lets it run. */
    protected <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app, screen));
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        settle();
        return controller.get();
    }

    /** The screen the app started last (from any screen), opened; fails when it is another one. */
    protected <T extends Activity> T next(Class<T> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertTrue("started " + intent.getComponent(), screen.getName().equals(intent.getComponent().getClassName()));
        assertNotNull("not in the manifest: " + screen.getName(), app.getPackageManager().resolveActivity(intent, 0));
        return open(screen, intent);
    }

    /** Back on screen after the screen it opened has closed: Android pauses it meanwhile and resumes it now. */
    protected void returnTo(Activity screen) {
        for (ActivityController<? extends Activity> controller : opened) {
            if (controller.get() == screen) {
                controller.pause().resume();
                idle();
                return;
            }
        }
        throw new AssertionError(screen + " was not opened");
    }

    /** Runs the app (services, main looper, its delayed work) and the network until condition holds. */
    protected boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 8000);
    }

    protected boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Lets the app run for ms of its own time (delayed handlers fire), taking as long in real time for the network. */
    protected void pass(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Lets the requests the app has in flight be answered first, as a user waits for a screen to
     * load: the app keeps one reply listener, so a new request replaces the one a reply is for.
     */
    protected void settle() {
        waitFor(() -> StandIn.sinceLastFrame() > 150, 3000);
    }

    private void idle() {
        Services.run();
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Lets the app's clock jump ahead (its postDelayed work runs), e.g. a 3 s splash. */
    protected void skip(long ms) {
        Services.run();
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The text of the app's last toast (ToastUtil shows its text in R.layout.toast_view). */
    protected String toast() {
        return textOf(ShadowToast.getLatestToast());
    }

    /** Whether the app has shown a toast with this text, at any time in the test. */
    protected boolean toasted(String text) {
        for (Toast toast : shadowOf(app).getShownToasts()) {
            if (text.equals(textOf(toast))) {
                return true;
            }
        }
        return false;
    }

    private static String textOf(Toast toast) {
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            TextView text = toast.getView().findViewById(R.id.tv_toast_content);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return toast == ShadowToast.getLatestToast() ? ShadowToast.getTextOfLatestToast() : null;
    }

    /** The content of the popup window the app showed last (MyPopupwindow, DialogDevControl, ...). */
    protected View popup() {
        android.widget.PopupWindow window = shadowOf(app).getLatestPopupWindow();
        assertNotNull("no popup window", window);
        return window.getContentView();
    }

    /** The popup window the app shows now (waits for it). */
    protected PopupWindow popupWindow() {
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue("no popup showing", popup != null && popup.isShowing());
        return popup;
    }

    /** Draws a gesture (digits 1-9, row by row) on the gesture pad of a popup, as a finger would. */
    protected void drawGesture(PopupWindow popup, String gesture) {
        GestureLockView pad = popup.getContentView().findViewById(R.id.gv_alarm_update_lock);
        assertNotNull("no gesture pad", pad);
        if (pad.getWidth() == 0) {
            pad.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            pad.layout(0, 0, 300, 300);
        }
        float side = Math.min(pad.getWidth(), pad.getHeight());
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < gesture.length(); i++) {
            int point = gesture.charAt(i) - '1';
            float x = (pad.getWidth() - side) / 2 + side / 3 * (point % 3 + 0.5f);
            float y = (pad.getHeight() - side) / 2 + side / 3 * (point / 3 + 0.5f);
            touch(pad, down, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
            if (i == gesture.length() - 1) {
                touch(pad, down, MotionEvent.ACTION_UP, x, y);
            }
        }
        pass(50);
    }

    private static void touch(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    protected String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected void click(Activity screen, int id) {
        settle();
        View view = screen.findViewById(id);
        assertNotNull("no view " + screen.getResources().getResourceEntryName(id), view);
        assertTrue(view.performClick());
        idle();
    }

    protected String string(int id, Object... args) {
        return app.getString(id, args);
    }
}
