/*
 * Drives the app's calling features end to end under Robolectric. Most tests start from
 * registeredMain, then work the dialer, in-call, incoming-call and history screens through clicks,
 * touches and broadcasts. They check the results on the LinphoneCore from LinphoneManager, in the
 * call-history content provider, and in dialogs and toasts. The static helpers registered, tap,
 * digit and children hold no state of their own, and registered is also used by MainTabsTest.
 * Steps that finish asynchronously are awaited with waitFor or idle rather than asserted at once.
 */
package com.lanterio;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TabHost;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.ViewGroup;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanterio.service.data.CallHistoryConstants;
import com.lanterio.ui.AddressText;
import com.lanterio.ui.Digit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.Reason;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import contacts.ContactsStandIn;

import hk.com.pelvelor.supertalk.R;
import hk.com.pelvelor.supertalk.service.data.CallHistoryProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallTest extends AppTest {

    /**
     * True only while a default proxy config exists and reports RegistrationOk. After
     * unregistering, the default config is null, so the null check keeps this usable as a waitFor
     * condition either way.
     */
    static boolean registered() {
        LinphoneProxyConfig cfg = LinphoneManager.getLc().getDefaultProxyConfig();
        return cfg != null && cfg.getState() == LinphoneCore.RegistrationState.RegistrationOk;
    }

    /** A finger down then up on the view's middle, dispatched through its window. */
    static void tap(View view) {
        // getLocationInWindow gives the top-left corner in window coordinates, and half the size
        // is added to reach the centre. For example, a view at (100, 200) sized 80 by 40 is tapped
        // at (140, 220).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Dispatching from the root view lets normal hit testing route the events to whatever view
        // lies under that point, unlike performClick, which calls the click handler directly.
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event keeps the down time and comes 100 ms after it, so the pair reads as a short
        // tap rather than a long press.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Follows the dialer's connection indicator through registration, a network loss and its
     * return, and a manual toggle off. A final toggle back on runs while the backend's
     * post-register check answers 417, which must raise the account warning yet leave the line
     * registered.
     */
    @Test
    public void registrationShowsOnTheDialerAndManualToggleUnregistersAndCheckReplyShows() throws Exception {
        activated();
        MainActivity main = mainScreen();
        waitFor("registration", CallTest::registered);
        TextView status = main.findViewById(R.id.main_dialer_toggle_connect_text);
        waitFor("the dialer's indicator", () -> status != null && main.getString(R.string.string_dp_connected).contentEquals(status.getText()));
        waitFor("the post-register check", () -> !backend.postRegisterChecks.isEmpty());

        // Mobile data is switched off and CONNECTIVITY_ACTION is sent so the app sees the loss.
        // The default proxy config must then be gone and a dialog must show the disconnected
        // message. On the network's return, a new registration is expected and that dialog must
        // close.
        setMobileData(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        String lost = main.getString(R.string.string_error_network_disconnected);
        waitFor("the network lost", () -> LinphoneManager.getLc().getDefaultProxyConfig() == null && dialogWith(lost) != null);
        setMobileData(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("registration on the network's return", () -> registered() && dialogWith(lost) == null);

        // Both service-mode preferences are set to false before the tap. The toggle must then
        // unregister at once, since the next assertion runs without waiting.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(main.getString(R.string.pref_service_mode_display), false)
                .putBoolean(main.getString(R.string.pref_service_mode_actual), false).commit();
        tap(main.findViewById(R.id.main_dialer_toggle_connect_layout));
        assertEquals(null, LinphoneManager.getLc().getDefaultProxyConfig());

        // Set before the second tap so that the check made after this registration gets status
        // 417.
        backend.postRegisterCheckStatus = 417;
        tap(main.findViewById(R.id.main_dialer_toggle_connect_layout));
        waitFor("registration again", CallTest::registered);
        waitFor("the check's warning", () -> dialogWith("Please check your account") != null);
        assertTrue(registered());
    }

    /**
     * Common start for the dialer tests: an activated app, the main screen, a completed
     * registration and an inflated numpad.
     */
    private MainActivity registeredMain() throws Exception {
        activated();
        MainActivity main = mainScreen();
        waitFor("registration", CallTest::registered);
        waitFor("the dialer", () -> main.findViewById(R.id.main_dialer_numpad) != null);
        return main;
    }

    /**
     * Finds a key by the first character of its label anywhere under the given view, so it serves
     * both the dialer's numpad and the in-call numpad. A missing key fails the test with
     * AssertionError instead of returning null.
     */
    static Digit digit(View numpad, char c) {
        for (Digit d : children(numpad, Digit.class)) {
            if (d.getText().charAt(0) == c) {
                return d;
            }
        }
        throw new AssertionError("no key " + c);
    }

    /**
     * Collects every view of the given type, depth first, parents before children, including the
     * starting view itself. The result is empty only when no view in the subtree matches.
     */
    static <T> List<T> children(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(children(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Counts call-history rows matching both type and number through the app's content provider.
     * The try-with-resources closes the cursor once it has been counted.
     */
    private static int historyRows(String type, String number) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CallHistoryProvider.CONTENT_URI, null,
                "type=? AND phone_num=?", new String[] { type, number }, null)) {
            return c.getCount();
        }
    }

    /**
     * Types nine digits, erases one and calls the remaining 91234567. Then, with the field empty,
     * the call button is expected to put the last dialled number back.
     */
    @Test
    public void keypadDigitsEraseCallAndRedialTheLastNumber() throws Exception {
        MainActivity main = registeredMain();
        View numpad = main.findViewById(R.id.main_dialer_numpad);
        AddressText address = main.findViewById(R.id.main_dialer_address);
        // Nine digits go in and one is erased, so 912345678 becomes 91234567.
        for (char c : "912345678".toCharArray()) {
            digit(numpad, c).performClick();
        }
        main.findViewById(R.id.main_dialer_erase_button).performClick();
        assertEquals("91234567", address.getText().toString());

        main.findViewById(R.id.main_dialer_call_button).performClick();
        waitFor("the in-call screen", () -> nextStarted(main, IncallActivity.class) != null);
        LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
        assertEquals("91234567", call.getRemoteAddress().getUserName());
        // The call is ended and the looper idled so the app leaves the call before the field is
        // cleared.
        LinphoneManager.getLc().terminateCall(call);
        idle(1500);

        // With the field empty, pressing call is expected to fill in 91234567 again.
        address.setText("");
        main.findViewById(R.id.main_dialer_call_button).performClick();
        assertEquals("91234567", address.getText().toString());
    }

    /**
     * A tel: link that launches the main screen must dial its number. The activity's intent data
     * is expected to be null afterwards.
     */
    @Test
    public void telLinkThatStartsTheAppDials() throws Exception {
        activated();
        phoneService(null);
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("tel:98765432")));
        waitFor("the link dialled", () -> LinphoneManager.getLc().getCurrentCall() != null);
        assertEquals("98765432", LinphoneManager.getLc().getCurrentCall().getRemoteAddress().getUserName());
        assertEquals(null, main.getIntent().getData());
    }

    /**
     * Works each in-call control against the core: mute, speaker, hold and resume through the
     * contact status row, and a DTMF key from the in-call numpad. Hang-up must then end every
     * call, finish the screen and leave one outgoing history row.
     */
    @Test
    public void inCallMuteSpeakerHoldResumeDtmfAndHangUp() throws Exception {
        registeredMain();
        LinphoneManager.getInstance().newOutgoingCall("98765432", null);
        // StreamsRunning means the far end has answered and media flows, so the controls below act
        // on a live call.
        waitFor("the far end answering", () -> LinphoneManager.getLc().getCurrentCall() != null
                && LinphoneManager.getLc().getCurrentCall().getState() == LinphoneCall.State.StreamsRunning);
        LinphoneCore lc = LinphoneManager.getLc();
        LinphoneCall call = lc.getCurrentCall();
        IncallActivity incall = start(IncallActivity.class, new Intent(app, IncallActivity.class));
        idle(100);
        TextView number = incall.findViewById(R.id.main_incall_row_contact_number);
        assertEquals("98765432", number.getText().toString());

        incall.findViewById(R.id.main_incall_toggle_mute).performClick();
        assertTrue(lc.isMicMuted());
        incall.findViewById(R.id.main_incall_toggle_speaker).performClick();
        assertTrue(lc.isSpeakerEnabled());

        // The same status row both holds and resumes: the first click should reach Paused, the
        // second StreamsRunning again.
        incall.findViewById(R.id.main_incall_row_contact_status).performClick();
        waitFor("hold", () -> call.getState() == LinphoneCall.State.Paused);
        incall.findViewById(R.id.main_incall_row_contact_status).performClick();
        waitFor("resume", () -> call.getState() == LinphoneCall.State.StreamsRunning);

        incall.findViewById(R.id.main_incall_toggle_dialer).performClick();
        assertEquals(View.VISIBLE, incall.findViewById(R.id.main_incall_numpad_layout).getVisibility());
        digit(incall.findViewById(R.id.main_incall_numpad_dialer), '5').performClick();
        assertEquals("5", lc.getDtmfSent());

        incall.findViewById(R.id.main_incall_hangup_button).performClick();
        waitFor("hang up", () -> lc.getCallsNb() == 0 && incall.isFinishing());
        assertEquals(1, historyRows(CallHistoryConstants.TYPE_OUTGOING, "98765432"));
    }

    /**
     * Checks ringing, answering and refusal of incoming calls. The tone chosen in the ringtone
     * picker must be what rings. Calls can be answered on screen or by the headset listener,
     * declined locally, or refused while a GSM call rings. Each declined or refused call leaves
     * one rejected history row and no failure dialog.
     */
    @Test
    public void incomingRingsWithTheChosenToneAnsweredOnScreenAndByHeadsetDeclinedLocallyAndBusyDuringGsm() throws Exception {
        MainActivity main = registeredMain();
        Intent listener = startedService(BluetoothListener.class);
        assertNotNull(listener);
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // The shadow media player loads only sources it has media info for. Registering the tone
        // with a 1000 ms duration and no preparation delay lets the ring player start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records each media player as it is created, so the last one after the call arrives is
        // the ring player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        main.startActivityForResult(new Intent(RingtoneManager.ACTION_RINGTONE_PICKER), MainActivity.RINGTONE_REQ_CODE);
        // Delivers the picker's result under RINGTONE_REQ_CODE as if the user had chosen the tone.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));

        LinphoneCore lc = LinphoneManager.getLc();
        LinphoneCall first = lc.receiveCall("sip:85298765432@127.0.0.1");
        MediaPlayer ring = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(app, tone), shadowOf(ring).getDataSource());
        assertTrue(ring.isPlaying());
        waitFor("the incoming screen", () -> nextStarted(main, IncomingCallActivity.class) != null);
        IncomingCallActivity incoming = start(IncomingCallActivity.class, new Intent(app, IncomingCallActivity.class));
        assertEquals("85298765432", ((TextView) incoming.findViewById(R.id.incoming_call_number)).getText().toString());
        incoming.findViewById(R.id.incoming_call_answer).performClick();
        assertEquals(LinphoneCall.State.StreamsRunning, first.getState());
        // Answering must release the ring player, which the shadow reports as END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).getState());
        assertNotNull(nextStarted(incoming, IncallActivity.class));
        lc.terminateCall(first);

        LinphoneCall second = lc.receiveCall("sip:85291112222@127.0.0.1");
        start(IncomingCallActivity.class, new Intent(app, IncomingCallActivity.class));
        // The media session hands the headset's play button to the listener's callback; under
        // Robolectric no session delivers it, so the callback is called as the session would.
        ServiceController<BluetoothListener> headset = Robolectric.buildService(BluetoothListener.class, listener).create();
        // The listener's private field is read by its name, so renaming it breaks this test.
        MediaSessionCompat.Callback button = ReflectionHelpers.getField(headset.get(), "callback");
        button.onPlay();
        waitFor("the headset answering", () -> second.getState() == LinphoneCall.State.StreamsRunning);
        headset.destroy();
        lc.terminateCall(second);

        lc.receiveCall("sip:85295556666@127.0.0.1");
        start(IncomingCallActivity.class, new Intent(app, IncomingCallActivity.class)).findViewById(R.id.incoming_call_decline).performClick();
        idle(100);
        assertEquals(0, lc.getCallsNb());
        assertEquals(1, historyRows(CallHistoryConstants.TYPE_REJECTED, "85295556666"));
        // A local decline must not be reported as the far end not answering.
        assertNull(dialogWith(main.getString(R.string.string_outgoing_noanswer_state)));

        // A ringing GSM call is announced straight to the receiver. A SIP call arriving meanwhile
        // must be refused at once, leaving no calls, one rejected row and no busy dialog.
        new PhoneStateChangedReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        lc.receiveCall("sip:85293334444@127.0.0.1");
        assertEquals(0, lc.getCallsNb());
        assertEquals(1, historyRows(CallHistoryConstants.TYPE_REJECTED, "85293334444"));
        idle(100);
        assertNull(dialogWith(main.getString(R.string.string_outgoing_busy_state)));
        // Puts the phone state back to idle so the GSM call no longer counts as ringing.
        new PhoneStateChangedReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
    }

    /**
     * Ends calls in different ways and checks the history type each one leaves and the call
     * reports sent to the backend. It also checks the reaction to each failure reason: busy offers
     * a retry dialog, temporarily unavailable a no-answer dialog, and not found a toast.
     */
    @Test
    public void finishedCallsLeaveHistoryRowsAndBusyOffersRetry() throws Exception {
        MainActivity main = registeredMain();
        LinphoneCore lc = LinphoneManager.getLc();
        // A call the far end ends before it is answered counts as missed, while one accepted and
        // then ended locally counts as incoming.
        lc.remoteTerminate(lc.receiveCall("sip:85290000001@127.0.0.1"));
        assertEquals(1, historyRows(CallHistoryConstants.TYPE_MISSED, "85290000001"));
        LinphoneCall answered = lc.receiveCall("sip:85290000002@127.0.0.1");
        lc.acceptCall(answered);
        lc.terminateCall(answered);
        assertEquals(1, historyRows(CallHistoryConstants.TYPE_INCOMING, "85290000002"));
        // Both finished incoming calls, the missed one included, must be reported to the backend.
        waitFor("the call's figures", () -> backend.postCallInfos.size() == 2);

        lc.setNextOutgoingAnswer(Reason.Busy);
        LinphoneManager.getInstance().newOutgoingCall("+85290000003", null);
        String busy = main.getString(R.string.string_outgoing_busy_state);
        waitFor("the busy dialog", () -> dialogWith(busy) != null);
        // History keeps the number as dialled, with its plus sign.
        assertEquals(1, historyRows(CallHistoryConstants.TYPE_OUTGOING, "+85290000003"));
        dialogWith(busy).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // The retry button redials the same number, and the SIP user name carries it as
        // 85290000003, without the plus.
        assertEquals("85290000003", lc.getCurrentCall().getRemoteAddress().getUserName());
        lc.terminateCall(lc.getCurrentCall());

        lc.setNextOutgoingAnswer(Reason.TemporarilyUnavailable);
        LinphoneManager.getInstance().newOutgoingCall("90000004", null);
        String noAnswer = main.getString(R.string.string_outgoing_noanswer_state);
        waitFor("the not-available dialog", () -> dialogWith(noAnswer) != null);
        lc.setNextOutgoingAnswer(Reason.NotFound);
        LinphoneManager.getInstance().newOutgoingCall("90000005", null);
        String cannotReach = main.getString(R.string.string_outgoing_cannot_reach);
        waitFor("the not-found toast", () -> cannotReach.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Turning the caller-number display preference off must make the next outgoing call request
     * privacy.
     */
    @Test
    public void hiddenCallerNumberMakesTheCallPrivate() throws Exception {
        registeredMain();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_caller_number_display), false).commit();
        LinphoneManager.getInstance().newOutgoingCall("98765432", null);
        assertTrue(LinphoneManager.getLc().getCurrentCall().getCurrentParamsCopy().getPrivacy());
    }

    /**
     * A contacts provider is set up under the contacts authority before the main screen starts.
     * This lets both the in-call screen and the history row resolve 93330000 to the saved name.
     */
    @Test
    public void callToASavedContactShowsItsNameInCallAndInHistory() throws Exception {
        ContactsStandIn contacts = Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        contacts.addContact("Carol Wong", "93330000");
        MainActivity main = registeredMain();
        LinphoneManager.getInstance().newOutgoingCall("93330000", null);
        IncallActivity incall = start(IncallActivity.class, new Intent(app, IncallActivity.class));
        idle(100);
        assertEquals("Carol Wong", ((TextView) incall.findViewById(R.id.main_incall_row_contact_name)).getText().toString());
        LinphoneManager.getLc().terminateCall(LinphoneManager.getLc().getCurrentCall());

        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(main.getString(R.string.string_tab_history));
        idle(100);
        ListView list = main.findViewById(R.id.main_history_list);
        waitFor("the history row", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        waitFor("the contact's name", () -> ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.main_call_history_name)).getText().toString().equals("Carol Wong"));
    }
}
