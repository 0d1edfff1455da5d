/*
 * Follows the launcher on a first start. It fetches operator info and opens the terms page;
 * accepting leads to the number screen, while declining ends the run. Cancelling the explanation
 * dialogs shown after a refused microphone permission also ends the run. termsAfterOperatorInfo
 * keeps the terms Intent in started, so a test can later hand the launcher a result for that same
 * request through its shadow.
 */
package com.lanterio.launcher;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.lanterio.AppTest;
import com.lanterio.activation.ActivationMsisdnActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import hk.com.pelvelor.supertalk.R;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest extends AppTest {

    /**
     * Filled by termsAfterOperatorInfo and read again when the terms result is handed back, so
     * receiveResult matches the request the launcher made.
     */
    private final Intent[] started = new Intent[1];

    private TncWebActivity termsAfterOperatorInfo(LauncherActivity launcher) throws Exception {
        idle(600);
        waitFor("the terms page", () -> (started[0] = nextStarted(launcher, TncWebActivity.class)) != null);
        // The terms screen is started from the captured Intent, so it sees the extras the launcher
        // put in.
        return start(TncWebActivity.class, started[0]);
    }

    @Test
    public void termsShownAfterOperatorInfoThenAcceptLeadsToActivation() throws Exception {
        LauncherActivity launcher = start(LauncherActivity.class, null);
        TncWebActivity terms = termsAfterOperatorInfo(launcher);
        // The terms page is expected only after an OperatorInfo request has reached the backend.
        assertTrue(backend.requests.stream().anyMatch(r -> r.contains("/Service/OperatorInfo/")));
        WebView page = terms.findViewById(R.id.main_other_web_view);
        waitFor("the terms page loaded", () -> shadowOf(page).getLastLoadedUrl() != null);
        // The URL the page loaded must name android_tnc_en.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("android_tnc_en"));

        terms.findViewById(R.id.main_other_web_accept_button).performClick();
        // Accept finishes the terms screen. The launcher only moves on once RESULT_OK is delivered
        // for the saved request, and it must then start the number screen.
        assertTrue(terms.isFinishing());
        shadowOf(launcher).receiveResult(started[0], Activity.RESULT_OK, null);
        assertNotNull(nextStarted(launcher, ActivationMsisdnActivity.class));
    }

    @Test
    public void decliningTheTermsEndsTheRun() throws Exception {
        LauncherActivity launcher = start(LauncherActivity.class, null);
        TncWebActivity terms = termsAfterOperatorInfo(launcher);
        terms.findViewById(R.id.main_other_web_decline_button).performClick();
        // RESULT_CANCELED for the terms request must make the launcher finish.
        shadowOf(launcher).receiveResult(started[0], Activity.RESULT_CANCELED, null);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void cancellingTheReasonForARefusedPermissionEndsTheRun() throws Exception {
        // RECORD_AUDIO is denied and its rationale flag is set, so the launcher is expected to
        // explain the refusal in dialogs.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        LauncherActivity launcher = start(LauncherActivity.class, null);
        idle(600);
        String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
        // Entries start at zero, which equals PERMISSION_GRANTED, so RECORD_AUDIO is the only
        // permission reported as denied among those the launcher asked for.
        int[] answers = new int[asked.length];
        answers[Arrays.asList(asked).indexOf(Manifest.permission.RECORD_AUDIO)] = PackageManager.PERMISSION_DENIED;
        // The result is handed straight to the launcher, as Robolectric records a permission
        // request without answering it.
        launcher.onRequestPermissionsResult(98, asked, answers);
        // Two dialogs are dismissed in turn with their negative buttons, first the permissions one
        // and then the scan rationale, idling after each so the next can appear.
        dialogWith(launcher.getString(R.string.permissions)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        dialogWith(launcher.getString(R.string.scan_rationale)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertTrue(launcher.isFinishing());
    }
}
