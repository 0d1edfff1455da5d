/*
 * Exercises the account features through the app's screens and WaviService against the backend
 * that AppTest starts. The features are the offline call forward, the voice mail language, the
 * history sync of voice mails, missed calls and system messages, the info web page, and the dial
 * codes for the debug log. Most tests first call activated(), then check both what the screen
 * shows and what the backend stored. They reopen a screen to see that a setting is read back from
 * the server. History rows are counted through the call history content provider.
 */
package com.lanterio;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanterio.service.download.FileDownloadListener;
import com.lanterio.service.rest.WaviRmiJsonCodec;
import com.lanterio.ui.AddressText;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import hk.com.pelvelor.supertalk.R;
import hk.com.pelvelor.supertalk.service.data.CallHistoryProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the app keeps on the operator's server: forwards, voice mail, messages, pages, logs. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    private int rows(String type) {
        // Counts the history rows of one message type, and the try closes the cursor.
        try (Cursor c = app.getContentResolver().query(CallHistoryProvider.CONTENT_URI, null, "type=?", new String[] { type }, null)) {
            return c.getCount();
        }
    }

    @Test
    public void callForwardIsSetAndReadBackAndLettersAreRefused() throws Exception {
        activated();
        OtherOfflineCallForwardActivity forward = start(OtherOfflineCallForwardActivity.class, null);
        TextView status = forward.findViewById(R.id.main_other_offline_cf_status);
        waitFor("the forward read", () -> forward.getString(R.string.string_offline_cf_off).contentEquals(status.getText()));

        EditText number = forward.findViewById(R.id.main_other_offline_cf_number_edit_text);
        // Letters are refused before anything is sent: the change button shows the invalid input
        // dialog.
        number.setText("9876ab32");
        forward.findViewById(R.id.main_other_offline_cf_change_button).performClick();
        assertTrue(dialogWith(forward.getString(R.string.string_error_invalid_input)) != null);

        number.setText("98765432");
        forward.findViewById(R.id.main_other_offline_cf_change_button).performClick();
        dialogWith(forward.getString(R.string.string_offline_cf_popup)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the forward stored", () -> "E".equals(backend.user(USERNAME).callForwardFlag));
        // The eight local digits are stored with 852 in front, so 98765432 becomes 85298765432.
        assertEquals("85298765432", backend.user(USERNAME).callForwardNum);

        OtherOfflineCallForwardActivity again = start(OtherOfflineCallForwardActivity.class, null);
        TextView statusAgain = again.findViewById(R.id.main_other_offline_cf_status);
        // A new activity reads the forward from the server, so the on status proves the stored
        // value.
        waitFor("the forward read back", () -> again.getString(R.string.string_offline_cf_on).contentEquals(statusAgain.getText()));
    }

    @Test
    public void voiceMailLanguageIsChangedAndReadBack() throws Exception {
        activated();
        OtherVoiceMailActivity language = start(OtherVoiceMailActivity.class, null);
        waitFor("the language read", () -> language.findViewById(R.id.main_other_vm_english_tick).getVisibility() == View.VISIBLE);
        // Picking Mandarin moves the tick from English to Mandarin and sends the change, after
        // which the backend holds VM_ZH_CN.
        language.findViewById(R.id.main_other_vm_mandarin_layout).performClick();
        waitFor("the language changed", () -> language.findViewById(R.id.main_other_vm_mandarin_tick).getVisibility() == View.VISIBLE);
        assertEquals("VM_ZH_CN", backend.user(USERNAME).vmLangId);
        assertEquals(View.GONE, language.findViewById(R.id.main_other_vm_english_tick).getVisibility());

        OtherVoiceMailActivity again = start(OtherVoiceMailActivity.class, null);
        waitFor("the language read back", () -> again.findViewById(R.id.main_other_vm_mandarin_tick).getVisibility() == View.VISIBLE);
    }

    @Test
    public void voiceMailsAndMissedCallsArriveDownloadAndReportListened() throws Exception {
        activated();
        backend.addMessage(USERNAME, "vm-1", "VM", "85211112222", 12);
        backend.addMessage(USERNAME, "mcn-1", "MCN", "85233334444", 0);
        // Opening the main screen leads to a sync that stores one row of each type.
        mainScreen();
        waitFor("the history rows", () -> rows("VM") == 1 && rows("MCN") == 1);

        backend.addMessage(USERNAME, "vm-2", "VM", "85255556666", 20);
        // A SIP message from the voice mail address makes the app fetch the new voice mail and
        // post a notification.
        LinphoneManager.getLc().receiveMessage("sip:voicemail@127.0.0.1", "You have a new voice mail");
        waitFor("the pushed voice mail", () -> rows("VM") == 2);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());

        String url;
        // The download URL is taken from the row the sync stored for vm-1.
        try (Cursor c = app.getContentResolver().query(CallHistoryProvider.CONTENT_URI, null, "message_id=?", new String[] { "vm-1" }, null)) {
            c.moveToFirst();
            url = c.getString(c.getColumnIndexOrThrow("voice_mail_url"));
        }
        // One-element arrays let the listener, an inner class, hand back the file and the done
        // flag.
        File[] downloaded = new File[1];
        boolean[] done = new boolean[1];
        FileDownloadListener listener = new FileDownloadListener() {
            public void onDownloadComplete(File result, String messageId) {
                downloaded[0] = result;
                done[0] = true;
            }
        };
        waviService.get().setFileListenerAndDownload(listener, url, "vm-1", app.getString(R.string.log_file_directory));
        waitFor("the download", () -> done[0]);
        assertTrue(downloaded[0].length() > 0);

        // After the download, this sync reports the voice mail as listened, so the backend marks
        // its first message.
        waviService.get().syncVoiceMailState();
        assertTrue(backend.user(USERNAME).messages.get(0).listened);
    }

    @Test
    public void aPageThatLeavesTheCursorWhereItWasEndsTheSync() throws Exception {
        activated();
        backend.pageSize = 1;
        backend.addMessage(USERNAME, "cf-1", "CFMCN", "85277778888", 0);
        backend.addMessage(USERNAME, "mcn-1", "MCN", "85233334444", 0);
        // The sync runs on its own thread with a 10 s join, so a sync that kept asking for the
        // same page shows up as a live thread instead of hanging the test.
        Thread sync = new Thread(() -> {
            try {
                waviService.get().syncCallHistory(null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        sync.start();
        sync.join(10000);
        assertFalse("the sync still asks for the same page", sync.isAlive());
        // The CFMCN message is stored exactly once.
        assertEquals(1, rows("CFMCN"));
    }

    @Test
    public void aPageWithABrokenItemFailsInsteadOfLookingEmpty() throws Exception {
        // Each list holds an item with little more than its ids, so parsing it must throw
        // JSONException rather than return an empty list. The lenient org.json syntax accepts the
        // unquoted keys and single quotes.
        JSONObject sys = new JSONObject("{hasMore:false,lastMsgId:'s1',sysMsgList:[{id:'s1'}]}");
        JSONObject vm = new JSONObject("{hasMore:false,msgList:[{msgType:'VM',msgId:'v1'}]}");
        for (Callable<?> parse : Arrays.<Callable<?>>asList(() -> WaviRmiJsonCodec.parseJsonObjectAsGetSysMsgListResp(sys),
                () -> WaviRmiJsonCodec.parseJsonObjectAsGetVMMCNListResp(vm))) {
            try {
                parse.call();
                // fail throws an AssertionError, which the catch below does not take, so a parse
                // that returns ends the test.
                fail("the broken item is reported");
            } catch (JSONException expected) {
            }
        }
    }

    @Test
    public void systemMessagesArriveOverTwoPagesAndTheCursorMovesOn() throws Exception {
        activated();
        // Three messages at two per page take two SysMsgList requests, and the stored cursor ends
        // at the last id, sys-3.
        backend.pageSize = 2;
        backend.addSystemMessage(USERNAME, "sys-1", "Welcome");
        backend.addSystemMessage(USERNAME, "sys-2", "Maintenance tonight");
        backend.addSystemMessage(USERNAME, "sys-3", "New rates");
        waviService.get().syncSystemMessage(null);
        assertEquals(3, rows("SYSTEM"));
        assertEquals("sys-3", PreferenceManager.getDefaultSharedPreferences(app).getString("system_last_message_id", ""));
        assertEquals(2, backend.requests.stream().filter(r -> r.contains("/SysMsgList/")).count());

        backend.addSystemMessage(USERNAME, "sys-4", "Later news");
        // The second sync sends sys-3 as previousLastMsgId, and the row count grows by only the
        // one new message.
        waviService.get().syncSystemMessage(null);
        assertEquals(4, rows("SYSTEM"));
        assertTrue(backend.requests.stream().anyMatch(r -> r.contains("previousLastMsgId=sys-3")));
    }

    @Test
    public void infoPageLoadsIntoTheWebView() throws Exception {
        activated();
        OtherWebActivity page = start(OtherWebActivity.class, new Intent(app, OtherWebActivity.class)
                .putExtra(app.getString(R.string.argument_web_info_type_key), OtherWebActivity.InfoType.INFO_FAQ));
        WebView web = page.findViewById(R.id.main_other_web_view);
        waitFor("the FAQ page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("android_faq_en"));
    }

    @Test
    public void debugLogDialCodesAndFtpsUpload() throws Exception {
        activated();
        MainActivity main = mainScreen();
        waitFor("the dialer", () -> main.findViewById(R.id.main_dialer_address) != null);
        AddressText address = main.findViewById(R.id.main_dialer_address);
        // "**" followed by the user's own number switches the debug log preference on. "*#"
        // uploads the log over FTPS as the number followed by -wavi.log. "##" switches the
        // preference off.
        address.setText("**" + USERNAME);
        main.findViewById(R.id.main_dialer_call_button).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_debug_log", false));
        Log.i("a line for the debug log");
        assertTrue(new File(Log.getLogfile(app)).exists());

        address.setText("*#" + USERNAME);
        main.findViewById(R.id.main_dialer_call_button).performClick();
        File uploaded = new File(backend.getFtpRoot(), USERNAME + "-wavi.log");
        waitFor("the log on the FTPS server", uploaded::exists);
        assertTrue(uploaded.length() > 0);

        address.setText("##" + USERNAME);
        main.findViewById(R.id.main_dialer_call_button).performClick();
        // Because the default is true, only a stored false passes.
        assertTrue(!PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_debug_log", true));
    }
}
