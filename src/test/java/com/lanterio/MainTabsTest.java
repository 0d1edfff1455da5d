/*
 * Exercises the main screen's tabs apart from the call flows: the contact list with its search and
 * index, the call history with its filters and editing, the others-tab settings, and the return
 * from the preference screen. Most tests start through tab, which activates the app, waits for
 * registration and switches the TabHost by tab label. List dialogs are worked through latest and
 * choose, which act on the most recently shown dialog, so each choice must follow the click that
 * opens it.
 */
package com.lanterio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanterio.preference.PreferenceActivity;
import com.lanterio.service.data.CallHistoryConstants;
import com.readystatesoftware.viewbadger.BadgeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import contacts.ContactsStandIn;
import hk.com.pelvelor.supertalk.R;
import hk.com.pelvelor.supertalk.service.data.CallHistoryProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends AppTest {

    private MainActivity tab(String label) throws Exception {
        activated();
        MainActivity main = mainScreen();
        waitFor("registration", CallTest::registered);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(label);
        idle(100);
        return main;
    }

    /**
     * ShadowDialog tracks the last dialog shown, and the cast fails if that dialog is not an
     * AlertDialog.
     */
    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the given row of the latest dialog's list, passing the position as the id too. It
     * then idles so the app's handler runs before the test reads the effects.
     */
    private static void choose(int item) {
        AlertDialog dialog = latest();
        dialog.getListView().performItemClick(null, item, item);
        idle(100);
    }

    /**
     * Inserts a finished call straight into the history provider, with the end time 30000 ms after
     * the start.
     */
    private void call(String type, String number, long start) {
        ContentValues values = new ContentValues();
        values.put(CallHistoryConstants.TYPE, type);
        values.put(CallHistoryConstants.PHONE_NUMBER, number);
        values.put(CallHistoryConstants.START_TIME, start);
        values.put(CallHistoryConstants.END_TIME, start + 30000);
        app.getContentResolver().insert(CallHistoryProvider.CONTENT_URI, values);
    }

    @Test
    public void contactsListSearchAndPickANumberToCall() throws Exception {
        // Twenty-six contacts are added: Alice and Bob, then one for each letter from C to Z. Each
        // is named with its letter plus ora and numbered from the letter's code, so C gives
        // 81000067.
        ContactsStandIn contacts = Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        contacts.addContact("Alice Chan", "91110000");
        contacts.addContact("Bob Lee", "9222 0000");
        for (char c = 'C'; c <= 'Z'; c++) {
            contacts.addContact(c + "ora", "810000" + (int) c);
        }
        MainActivity main = tab(app.getString(R.string.string_tab_contact));
        ListView list = main.findViewById(R.id.main_contact_list_view);
        assertEquals(26, list.getAdapter().getCount());
        long now = SystemClock.uptimeMillis();
        // The touch lands two pixels from the list's right edge, at the middle of the 14th of 28
        // equal strips of its height. The expected first visible position 12 is the M contact,
        // since Alice is 0, Bob 1 and C 2.
        float letterM = list.getHeight() * (13 + 0.5f) / 28;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() - 2, letterM, 0));
        idle(100);
        assertEquals(12, list.getFirstVisiblePosition());

        EditText search = main.findViewById(R.id.main_contact_search_textbox);
        // Both the name search bob and the number search 92220, which spans the space in 9222
        // 0000, must leave only Bob Lee.
        search.setText("bob");
        assertEquals(1, list.getAdapter().getCount());
        search.setText("92220");
        assertEquals(1, list.getAdapter().getCount());

        // Picking the contact opens a list dialog whose first item is expected to dial the number,
        // which reaches the core without the space.
        list.performItemClick(null, 0, 0);
        choose(0);
        waitFor("the call", () -> LinphoneManager.getLc().getCurrentCall() != null);
        assertEquals("92220000", LinphoneManager.getLc().getCurrentCall().getRemoteAddress().getUserName());
    }

    @Test
    public void historyAllMissedFavouriteBadgeEditDeleteAndClear() throws Exception {
        activated();
        MainActivity main = mainScreen();
        long now = System.currentTimeMillis();
        // Three rows are inserted: two outgoing calls to 91110000 and one missed call from
        // 92220000. The badge must then read 3, the missed filter show 1 row and the favourite
        // filter show 2.
        call(CallHistoryConstants.TYPE_OUTGOING, "91110000", now - 3000);
        call(CallHistoryConstants.TYPE_MISSED, "92220000", now - 2000);
        call(CallHistoryConstants.TYPE_OUTGOING, "91110000", now - 1000);
        idle(100);
        // The badge is read from the activity's private historyBadge field by that name.
        BadgeView badge = ReflectionHelpers.getField(main, "historyBadge");
        waitFor("the badge", () -> "3".contentEquals(badge.getText()));

        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(main.getString(R.string.string_tab_history));
        idle(100);
        ListView list = main.findViewById(R.id.main_history_list);
        waitFor("all calls", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        main.findViewById(R.id.main_history_tab_missed).performClick();
        assertEquals(1, list.getAdapter().getCount());
        main.findViewById(R.id.main_history_tab_favourite).performClick();
        assertEquals(2, list.getAdapter().getCount());

        main.findViewById(R.id.main_history_tab_all).performClick();
        main.findViewById(R.id.main_history_edit_toggle_button).performClick();
        // Gives the list a size after edit mode is switched on and before a row is built from its
        // adapter.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        android.view.View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.main_call_history_delete).performClick();
        waitFor("one row deleted", () -> list.getAdapter().getCount() == 2);

        main.findViewById(R.id.main_history_edit_clear_button).performClick();
        // Clearing asks for confirmation, and only its positive button empties the list.
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("history cleared", () -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void othersTabStoresEachSettingAndPassesItOn() throws Exception {
        backend.featureMaskList = 0x04;
        backend.featureClass = 0x80;
        MainActivity main = tab(app.getString(R.string.string_tab_others));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        main.findViewById(R.id.main_other_connection_mode_layout).performClick();
        // In the connection-mode dialog, item 0 turns Wi-Fi only on, and on mobile data the line
        // must then unregister. Item 1 must let it register again.
        choose(0);
        assertTrue(prefs.getBoolean(main.getString(R.string.pref_wifi_only_key), false));
        waitFor("unregistered on mobile data with Wi-Fi only", () -> LinphoneManager.getLc().getDefaultProxyConfig() == null);
        main.findViewById(R.id.main_other_connection_mode_layout).performClick();
        choose(1);
        waitFor("registered again", CallTest::registered);

        main.findViewById(R.id.main_other_service_mode_layout).performClick();
        choose(1);
        assertFalse(prefs.getBoolean(main.getString(R.string.pref_service_mode_actual), true));
        assertEquals(null, LinphoneManager.getLc().getDefaultProxyConfig());

        main.findViewById(R.id.main_other_setting_volume_adjustment).performClick();
        // Volume item 4 is stored as level 4 and expected as microphone gain 4.0. Playback item 0
        // is stored as level 0 yet expected as playback gain -4.0.
        choose(4);
        assertEquals(4, prefs.getInt(main.getString(R.string.pref_volume_adjustment_level_key), -1));
        assertEquals(4.0f, LinphoneManager.getLc().getMicrophoneGain(), 0.001);
        main.findViewById(R.id.main_other_setting_playback).performClick();
        choose(0);
        assertEquals(0, prefs.getInt(main.getString(R.string.pref_playback_level_key), -1));
        assertEquals(-4.0f, LinphoneManager.getLc().getPlaybackGain(), 0.001);

        main.findViewById(R.id.main_other_caller_number_display_layout).performClick();
        choose(1);
        assertFalse(prefs.getBoolean(main.getString(R.string.pref_caller_number_display), true));

        main.findViewById(R.id.main_other_info_about).performClick();
        idle(100);
        TextView number = latest().findViewById(R.id.main_other_about_number);
        // Spaces are stripped before the check, and the shown text serves as the failure message.
        assertTrue(number.getText().toString(), number.getText().toString().replace(" ", "").contains("+85261234567"));
    }

    @Test
    public void returningFromPreferencesReloadsTheConfigAndRegistersAgain() throws Exception {
        backend.featureMaskList = 0x04;
        MainActivity main = tab(app.getString(R.string.string_tab_numpad));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(main.getString(R.string.pref_proxy_key), "127.0.0.1:5070").commit();
        main.startActivityForResult(new Intent(main, PreferenceActivity.class), MainActivity.PREFERENCE_AUDIO_REQ_CODE);
        Intent preferences = shadowOf(main).getNextStartedActivityForResult().intent;
        // The preference screen is started and finished before its result is delivered, in the
        // order a user leaving it would cause.
        start(PreferenceActivity.class, preferences).finish();
        shadowOf(main).receiveResult(preferences, Activity.RESULT_OK, null);
        waitFor("registration through the new proxy", () -> CallTest.registered()
                && "127.0.0.1:5070".equals(LinphoneManager.getLc().getDefaultProxyConfig().getProxy()));
    }
}
