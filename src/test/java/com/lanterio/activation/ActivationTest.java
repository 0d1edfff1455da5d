/*
 * Drives the activation screens against the test backend: the number screen, its confirmation
 * dialog, the code screen, and a single-step path that skips the code screen. activateNumber gets
 * operator info, enters NUMBER, confirms it and returns the Intent the number screen started for
 * the code screen. The code test then builds that screen itself with Robolectric. Backend state
 * such as the issued code and call-me requests is read back under USERNAME. Each test ends by
 * checking the activated flag in AppDataMgr or the requests the backend recorded.
 */
package com.lanterio.activation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lanterio.AppTest;
import com.lanterio.service.data.AppDataMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import hk.com.pelvelor.supertalk.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest extends AppTest {

    private static final String NUMBER = "91234567";
    /**
     * Backend lookups use the number with 852 in front, so 91234567 becomes 85291234567.
     */
    private static final String USERNAME = "852" + NUMBER;

    /** Number activation from the number screen, as far as the code screen. */
    private Intent activateNumber() throws Exception {
        operatorInfo();
        ActivationMsisdnActivity msisdn = start(ActivationMsisdnActivity.class, null);
        // The number is typed only once the country code view holds at least one character, so the
        // click below runs with the code in place.
        waitFor("the country code", () -> ((TextView) msisdn.findViewById(R.id.activation_phone_country_code_text)).length() > 0);
        ((EditText) msisdn.findViewById(R.id.activation_phone_input)).setText(NUMBER);
        msisdn.findViewById(R.id.activation_msisdn_button_next).performClick();
        // The dialog is found by this text, which is the resource string formatted with the number
        // as +852 91234567.
        String confirm = msisdn.getString(R.string.string_actv_confirmation1, "+852 " + NUMBER);
        waitFor("the confirmation", () -> dialogWith(confirm) != null);
        dialogWith(confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the found Intent back out of waitFor.
        Intent[] code = new Intent[1];
        waitFor("the code screen", () -> (code[0] = nextStarted(msisdn, ActivationCodeActivity.class)) != null);
        return code[0];
    }

    @Test
    public void numberActivationReachesTheCodeScreenAndTooShortIsRefused() throws Exception {
        // Four digits are below the minimum, so the app must show the too-short warning and must
        // not have sent any /Activation/ request. The valid run afterwards shows that the same
        // screen class then does reach the backend.
        ActivationMsisdnActivity msisdn = start(ActivationMsisdnActivity.class, null);
        ((EditText) msisdn.findViewById(R.id.activation_phone_input)).setText("1234");
        msisdn.findViewById(R.id.activation_msisdn_button_next).performClick();
        String tooShort = msisdn.getString(R.string.string_error_input_min_digit);
        waitFor("the too-short warning", () -> dialogWith(tooShort) != null);
        assertFalse(backend.requests.stream().anyMatch(r -> r.contains("/Activation/")));

        assertNotNull(activateNumber());
        // After a valid number is confirmed, the backend must hold an activation code for the
        // user.
        assertNotNull(backend.user(USERNAME).activationCode);
    }

    @Test
    public void singleStepActivatesWithNoCodeScreen() throws Exception {
        // With operatorType M and featureMaskList 0x01 from the backend, pressing next must
        // activate at once. No confirmation click is made, the number screen finishes, no code
        // screen is started and AppDataMgr reports activation.
        backend.operatorType = "M";
        backend.featureMaskList = 0x01;
        operatorInfo();
        ActivationMsisdnActivity msisdn = start(ActivationMsisdnActivity.class, null);
        waitFor("the country code", () -> ((TextView) msisdn.findViewById(R.id.activation_phone_country_code_text)).length() > 0);
        ((EditText) msisdn.findViewById(R.id.activation_phone_input)).setText(NUMBER);
        msisdn.findViewById(R.id.activation_msisdn_button_next).performClick();
        waitFor("activation", msisdn::isFinishing);
        assertNull(nextStarted(msisdn, ActivationCodeActivity.class));
        assertTrue(AppDataMgr.getAppInfo(app).isActivated());
    }

    @Test
    public void codeFromTheServerActivatesAndWrongCodeShowsItsErrorAndCallMeIsSent() throws Exception {
        Intent codeIntent = activateNumber();
        // The code screen is built from the Intent the number screen produced, so it receives
        // whatever extras that Intent carries. setup takes it to the resumed, visible state.
        ActivityController<ActivationCodeActivity> screen = Robolectric.buildActivity(ActivationCodeActivity.class, codeIntent).setup();
        ActivationCodeActivity code = screen.get();
        EditText input = code.findViewById(R.id.activation_code_input);
        String right = backend.user(USERNAME).activationCode;

        // Picks a six-digit code that is sure to differ from the issued one: 000000, or 111111
        // when 000000 is the right code.
        input.setText(right.equals("000000") ? "111111" : "000000");
        code.findViewById(R.id.activation_code_button_next).performClick();
        // The dialog must carry the literal text Wrong activation code, not a resource string.
        waitFor("the server's error text", () -> dialogWith("Wrong activation code") != null);
        dialogWith("Wrong activation code").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The call-me press comes only after idle(121000). The test then expects a confirmation
        // dialog and, once it is accepted, a call-me request recorded at the backend.
        idle(121000);
        code.findViewById(R.id.activation_code_button_call_me).performClick();
        String callMeMessage = code.getString(R.string.string_verify_call_me_message);
        waitFor("the call-me confirmation", () -> dialogWith(callMeMessage) != null);
        AlertDialog callMe = dialogWith(callMeMessage);
        callMe.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("call-me at the backend", () -> !backend.user(USERNAME).callMeRequests.isEmpty());

        // The right code is entered on the same screen after the wrong one, so a failed attempt
        // must not stop a later one from activating.
        input.setText(right);
        code.findViewById(R.id.activation_code_button_next).performClick();
        waitFor("activation", code::isFinishing);
        assertTrue(AppDataMgr.getAppInfo(app).isActivated());
        // Taking the screen through pause, stop and destroy must leave exactly one unbound service
        // connection on the shadow application.
        screen.pause().stop().destroy();
        assertEquals("the code screen lets the service go", 1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
