/*
 * Sets up the shared test device for the app's Robolectric tests. It provides one backend per test
 * class on ports 443 and 2121 with a TLS keystore and an FTP directory, device permissions, a
 * mobile data connection, and a created WaviService whose binder answers bindService calls for it.
 * Activities and phone services made through start and phoneService are recorded and torn down
 * after each test along with WaviService, and the backend is reset. waitFor drives the main
 * looper's clock while letting real time pass, so work on the app's background threads can finish.
 * operatorInfo and activated replay the first-run steps so a test can begin from an activated
 * account.
 */
package com.lanterio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.RemoteException;

import com.lanterio.service.WaviService;
import com.lanterio.WaviPhoneService;
import com.lanterio.MainActivity;
import com.lanterio.service.data.model.AppListener;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the backend stand-in on 127.0.0.1:443, the permissions granted,
 * and WaviService handed to whoever binds it, as the device would.
 * TLS is the JVM's own on both sides, as on the machine the stand-in stands for.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public abstract class AppTest {

    protected static Backend backend;
    protected Application app;
    protected ServiceController<WaviService> waviService;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            // The keystore lies in the directory named by the tls.dir property, and the FTP root
            // is its sibling directory ftp; for tls.dir /x/tls that is /x/ftp.
            String tls = System.getProperty("tls.dir");
            File ftp = new File(new File(tls).getParentFile(), "ftp");
            backend = new Backend(443, 2121, new File(tls, "keystore.jks"), ftp);
            backend.start();
        }
    }

    @AfterClass
    public static void stopBackend() {
        if (backend != null) {
            backend.stop();
            // The field is cleared so that the next test class's startBackend starts a fresh
            // server.
            backend = null;
        }
    }

    @Before
    public void setUpDevice() {
        ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.FOREGROUND_SERVICE_PHONE_CALL, Manifest.permission.MANAGE_OWN_CALLS);
        ShadowSettings.setCanDrawOverlays(true);
        setMobileData(true);
        waviService = Robolectric.buildService(WaviService.class).create();
        waviService.get().resetAppInfo();
        // The app's bindService calls for WaviService are then connected to this created service's
        // binder.
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, WaviService.class),
                waviService.get().onBind(new Intent(app, WaviService.class)));
    }

    /** The device's mobile data connects or drops; Wi-Fi stays off. */
    protected void setMobileData(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, "MOBILE", connected);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // Wi-Fi is set disconnected every time, and the active network is mobile when connected
        // and null when not, so the app sees no network at all when data drops.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", false));
        shadowOf(cm).setActiveNetworkInfo(connected ? mobile : null);
    }

    private static NetworkInfo network(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // The type name is set through reflection because newInstance takes no name, and
        // getTypeName then returns MOBILE or WIFI.
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    private final List<ActivityController<?>> activities = new ArrayList<>();
    private final List<ServiceController<WaviPhoneService>> phoneServices = new ArrayList<>();

    /** Starts an activity, to be destroyed after the test so that no screen outlives it. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // The controller is recorded before setup, so tearDownDevice also destroys an activity
        // whose setup threw.
        activities.add(controller);
        return controller.setup().get();
    }

    @After
    public void tearDownDevice() {
        for (ActivityController<?> controller : activities) {
            try {
                // The catch lets the remaining controllers be torn down when one throws.
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        for (ServiceController<WaviPhoneService> controller : phoneServices) {
            controller.destroy();
        }
        waviService.destroy();
        // The backend is reset after each test while the server keeps running, and stopBackend
        // ends it only after the class.
        backend.reset();
    }

    /**
     * Runs the main looper, moving its clock on, and waits for the app's threads until the
     * condition holds.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 20 s of real time. Each round advances the main looper's clock 100 ms
        // and runs what is due, checks the condition, then sleeps 50 ms so background threads
        // progress. At 100 ms per round, a 3 s delay posted on the main looper is reached after
        // about 30 rounds.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle(100);
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        // One last check runs after the deadline, so a condition that turned true during the final
        // sleep still passes; otherwise the message names what was awaited.
        assertTrue("timed out waiting for " + what, condition.call());
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The first-run step before activation: operator info, as the launcher has WaviService do it. */
    protected void operatorInfo() throws Exception {
        // A one-element array lets the listener and the thread below set the flag. Any completion
        // or error callback counts as done, so the wait ends either way.
        final boolean[] done = new boolean[1];
        waviService.get().setAppListener(new AppListener() {
            public void onAppCheckComplete() { done[0] = true; }
            public void onAppCheckError(int code, String caption, Exception e) { done[0] = true; }
            public void onOperatorInfoComplete() { done[0] = true; }
            public void onOperatorInfoError(int code, String caption, Exception e) { done[0] = true; }
            public void activationDone() { }
            public void activationAbort() { }
            public void forceUpdateVersion(String releaseNote, String url) { }
            public void connectionError() { done[0] = true; }
        });
        // initializeApp runs off the test thread so that this thread stays free to drive the main
        // looper in waitFor.
        new Thread(() -> {
            try {
                waviService.get().initializeApp();
            } catch (RemoteException e) {
                done[0] = true;
            }
        }).start();
        waitFor("operator info", () -> done[0]);
    }

    protected static final String USERNAME = "85261234567";

    /** An activated app, as number and code activation leave it. */
    protected void activated() throws Exception {
        operatorInfo();
        // The same number and 852 are given twice, and the activation code the backend issued for
        // that user then completes the profile.
        waviService.get().sendActivationRequest(USERNAME, "852", USERNAME, "852");
        waviService.get().sendProfileRequest(backend.user(USERNAME).activationCode);
    }

    /** The next service the app started of the class named, or null; others on the way are passed over. */
    protected Intent startedService(Class<?> type) {
        Intent intent;
        // Each getNextStartedService call consumes an intent, so services of other classes ahead
        // of the match are dropped from the queue.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Creates the phone service that the launcher started, as the device would. */
    protected WaviPhoneService phoneService(Intent intent) {
        ServiceController<WaviPhoneService> controller = Robolectric.buildService(WaviPhoneService.class, intent).create();
        phoneServices.add(controller);
        return controller.get();
    }

    /** The main screen over a ready phone service, with WaviService bound. */
    protected MainActivity mainScreen() throws Exception {
        // A phone service is created only when none is ready, so a test that already made one
        // keeps it.
        if (!WaviPhoneService.isReady()) {
            phoneService(null);
        }
        MainActivity main = start(MainActivity.class, null);
        waitFor("the main screen bound", () -> {
            try {
                return MainActivity.instance() == main;
            } catch (RuntimeException e) {
                return false;
            }
        });
        return main;
    }

    /** A shown dialog whose message is the given text, or null. */
    protected static AlertDialog dialogWith(CharSequence message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && message.toString().equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** The activity that the given one started last, if it is of the class named. */
    protected static Intent nextStarted(Activity from, Class<?> of) {
        // Peeking leaves a non-matching intent in the queue, and the intent is consumed only when
        // it matches.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(of.getName())) {
            return shadowOf(from).getNextStartedActivity();
        }
        return null;
    }
}
