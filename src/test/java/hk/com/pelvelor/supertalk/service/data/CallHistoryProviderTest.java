/*
 * Drives the call history content provider through a ContentResolver under Robolectric: two
 * inserted calls, a query, an update of one row's badge flag, a delete by id and a refused insert.
 * The steps share the provider's rows, so each count depends on the steps before it.
 */
package hk.com.pelvelor.supertalk.service.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.lanterio.service.data.CallHistoryConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class CallHistoryProviderTest {

    /**
     * Builds a complete row; the end time is one minute after the start, and the message id and
     * voicemail fields are empty or zero.
     */
    static ContentValues call(String type, String number, long start) {
        ContentValues values = new ContentValues();
        values.put(CallHistoryConstants.TYPE, type);
        values.put(CallHistoryConstants.PHONE_NUMBER, number);
        values.put(CallHistoryConstants.START_TIME, start);
        values.put(CallHistoryConstants.END_TIME, start + 60000);
        values.put(CallHistoryConstants.MESSAGE_ID, "");
        values.put(CallHistoryConstants.VOICE_MAIL_URL, "");
        values.put(CallHistoryConstants.VOICE_MAIL_DURATION, 0);
        return values;
    }

    @Test
    public void insertQueryUpdateDeleteThroughTheAuthority() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://hk.com.pelvelor.supertalk.provider.CallHistory/call_history");
        Uri first = resolver.insert(uri, call("incoming", "85291234567", 1000));
        resolver.insert(uri, call("outgoing", "85261234567", 2000));

        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            // The first row is the call that started at 2000, although it was inserted second, so
            // with no sort order given the provider returns the newest call first.
            assertEquals("85261234567", cursor.getString(cursor.getColumnIndexOrThrow(CallHistoryConstants.PHONE_NUMBER)));
        }

        ContentValues change = new ContentValues();
        // The helper never sets show_badge, yet after this update one row still matches
        // show_badge=1, so a new row must default the flag to 1.
        change.put("show_badge", 0);
        assertEquals(1, resolver.update(first, change, null, null));
        try (Cursor cursor = resolver.query(uri, null, "show_badge=?", new String[] { "1" }, null)) {
            assertEquals(1, cursor.getCount());
        }

        // Rebuilds the row URI from the collection URI and the id parsed from the insert result;
        // one row remains afterwards.
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(uri, ContentUris.parseId(first)), null, null));
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }

        // Only the phone number is given; the provider must reject the insert with an
        // IllegalArgumentException whose message starts "Missing column".
        ContentValues incomplete = new ContentValues();
        incomplete.put(CallHistoryConstants.PHONE_NUMBER, "123");
        try {
            resolver.insert(uri, incomplete);
            fail("an insert without the required columns is refused");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().startsWith("Missing column"));
        }
    }
}
