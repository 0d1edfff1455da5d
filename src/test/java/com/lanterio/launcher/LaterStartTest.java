package com.lanterio.launcher;

import android.content.Intent;

import com.lanterio.AppTest;
import com.lanterio.LinphoneManager;
import com.lanterio.MainActivity;
import com.lanterio.WaviPhoneService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hk.com.pelvelor.supertalk.R;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaterStartTest extends AppTest {

    private Intent startedPhoneService() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(WaviPhoneService.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void activatedStartGoesThroughThePhoneServiceToTheMainScreen() throws Exception {
        activated();
        LauncherActivity launcher = start(LauncherActivity.class, null);
        idle(600);
        Intent[] service = new Intent[1];
        waitFor("the phone service started", () -> (service[0] = startedPhoneService()) != null);
        assertTrue(backend.requests.stream().anyMatch(r -> r.contains("/Service/AppCheck/")));
        assertTrue(backend.requests.stream().anyMatch(r -> r.contains("/Service/AudioProfile")));

        phoneService(service[0]);
        assertNotNull(LinphoneManager.getInstance());
        Intent[] main = new Intent[1];
        waitFor("the main screen", () -> (main[0] = nextStarted(launcher, MainActivity.class)) != null);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void announcedNewerVersionPromptsFirst() throws Exception {
        activated();
        backend.latestAppVersion = "1.38.00";
        LauncherActivity launcher = start(LauncherActivity.class, null);
        idle(600);
        String prompt = launcher.getString(R.string.string_new_version);
        waitFor("the update prompt", () -> dialogWith(prompt) != null);
        assertNull(startedPhoneService());
    }
}
