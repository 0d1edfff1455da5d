package com.lanterio;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.RobolectricTestRunner;

import hk.com.pelvelor.supertalk.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CallTest extends AppTest {

    static boolean registered() {
        LinphoneProxyConfig cfg = LinphoneManager.getLc().getDefaultProxyConfig();
        return cfg != null && cfg.getState() == LinphoneCore.RegistrationState.RegistrationOk;
    }

    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void registrationShowsOnTheDialerAndManualToggleUnregistersAndCheckReplyShows() throws Exception {
        activated();
        MainActivity main = mainScreen();
        waitFor("registration", CallTest::registered);
        TextView status = main.findViewById(R.id.main_dialer_toggle_connect_text);
        waitFor("the dialer's indicator", () -> status != null && main.getString(R.string.string_dp_connected).contentEquals(status.getText()));
        waitFor("the post-register check", () -> !backend.postRegisterChecks.isEmpty());

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(main.getString(R.string.pref_service_mode_display), false)
                .putBoolean(main.getString(R.string.pref_service_mode_actual), false).commit();
        touch(main.findViewById(R.id.main_dialer_toggle_connect_layout));
        assertEquals(null, LinphoneManager.getLc().getDefaultProxyConfig());

        backend.postRegisterCheckStatus = 417;
        touch(main.findViewById(R.id.main_dialer_toggle_connect_layout));
        waitFor("registration again", CallTest::registered);
        waitFor("the check's warning", () -> dialogWith("Please check your account") != null);
        assertTrue(registered());
    }
}
