package contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stand-in for the device's contacts provider, which under Robolectric is the host's part: the
 * contacts and phone numbers that the contacts tab and ContactUtility query, in an in-memory
 * SQLite database, seeded by addContact. Tests and runs register it for the contacts authority.
 */
public class ContactsStandIn extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " lookup TEXT, photo_id INTEGER, has_phone_number INTEGER)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " lookup TEXT, data1 TEXT, data2 INTEGER, data3 TEXT, display_name TEXT)");
        db.execSQL("CREATE VIEW phone_lookup AS SELECT contact_id AS _id, lookup, display_name,"
                + " data1 AS number, data2 AS type, data3 AS label FROM phones");
        return true;
    }

    /** Adds a contact with mobile numbers; returns its id. */
    public long addContact(String name, String... numbers) {
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        contact.put("lookup", "lookup-" + name);
        contact.put("has_phone_number", numbers.length > 0 ? 1 : 0);
        long id = db.insert("contacts", null, contact);
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put("contact_id", id);
            phone.put("lookup", "lookup-" + name);
            phone.put("data1", number);
            phone.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            phone.put("display_name", name);
            db.insert("phones", null, phone);
        }
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        }
        return id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        if (path.startsWith("/phone_lookup/")) {
            return db.query("phone_lookup", projection, "REPLACE(number, ' ', '') = ?",
                    new String[] { uri.getLastPathSegment() }, null, null, null);
        } else if (path.startsWith("/data/phones")) {
            return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
        } else if (path.equals("/contacts")) {
            return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
