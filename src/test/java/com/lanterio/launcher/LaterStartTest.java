/*
 * Follows the launcher once the app is activated. A normal start contacts AppCheck and
 * AudioProfile, starts the phone service and opens the main screen. A stopped backend produces a
 * no-network warning but still reaches the main screen with the activation kept. An announced
 * latest version brings up the update prompt while no phone service has been started.
 */
package com.lanterio.launcher;

import android.content.DialogInterface;
import android.content.Intent;

import com.lanterio.AppTest;
import com.lanterio.LinphoneManager;
import com.lanterio.MainActivity;
import com.lanterio.WaviPhoneService;
import com.lanterio.service.data.AppDataMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hk.com.pelvelor.supertalk.R;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaterStartTest extends AppTest {

    @Test
    public void activatedStartGoesThroughThePhoneServiceToTheMainScreen() throws Exception {
        activated();
        LauncherActivity launcher = start(LauncherActivity.class, null);
        idle(600);
        Intent[] service = new Intent[1];
        // The match is kept in the array because the Intent is needed afterwards to run the
        // service.
        waitFor("the phone service started", () -> (service[0] = startedService(WaviPhoneService.class)) != null);
        assertTrue(backend.requests.stream().anyMatch(r -> r.contains("/Service/AppCheck/")));
        assertTrue(backend.requests.stream().anyMatch(r -> r.contains("/Service/AudioProfile")));

        // The service is run from its captured Intent. After that a LinphoneManager instance must
        // exist, and the launcher must start MainActivity and finish.
        phoneService(service[0]);
        assertNotNull(LinphoneManager.getInstance());
        Intent[] main = new Intent[1];
        waitFor("the main screen", () -> (main[0] = nextStarted(launcher, MainActivity.class)) != null);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void unreachableServerWarnsAndKeepsTheActivation() throws Exception {
        activated();
        // The backend is stopped before the launcher starts, so its first requests find no server.
        backend.stop();
        try {
            LauncherActivity launcher = start(LauncherActivity.class, null);
            String noNetwork = launcher.getString(R.string.string_error_no_network);
            waitFor("the no-network warning", () -> dialogWith(noNetwork) != null);
            dialogWith(noNetwork).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent[] service = new Intent[1];
            waitFor("the phone service started", () -> (service[0] = startedService(WaviPhoneService.class)) != null);
            phoneService(service[0]);
            waitFor("the main screen", () -> nextStarted(launcher, MainActivity.class) != null);
            assertTrue(AppDataMgr.getAppInfo(app).isActivated());
        } finally {
            // Reset in finally, so later tests do not inherit a stopped backend even if an
            // assertion above fails.
            backend = null;
            startBackend();
        }
    }

    @Test
    public void announcedNewerVersionPromptsFirst() throws Exception {
        activated();
        // With 1.38.00 announced as the latest version, the update prompt must appear and the
        // phone service must not have been started.
        backend.latestAppVersion = "1.38.00";
        LauncherActivity launcher = start(LauncherActivity.class, null);
        idle(600);
        String prompt = launcher.getString(R.string.string_new_version);
        waitFor("the update prompt", () -> dialogWith(prompt) != null);
        assertNull(startedService(WaviPhoneService.class));
    }
}
