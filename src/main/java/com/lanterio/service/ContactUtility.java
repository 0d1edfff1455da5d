/*
 * Caches contact photos by contact id and by phone number, and display names by phone number, in
 * static maps shared by all callers. Getters named Direct read only the cache and return null on a
 * miss; the others query the contacts provider on a miss and store the answer, misses included, so
 * a key is looked up again only after clearAllEntry. Each querying getter holds its map's lock
 * object for the whole lookup, so concurrent callers for that map wait instead of querying twice.
 * Short locks on the map itself guard each read and write.
 */
package com.lanterio.service;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import androidx.collection.LongSparseArray;

import com.lanterio.LinphoneUtils;

import hk.com.pelvelor.supertalk.R;

import java.util.HashMap;
import java.util.Map;

public class ContactUtility
{
    /**
     * Decoded on the first call and reused afterwards, whatever Resources later calls pass.
     */
    private static Bitmap bitmapUnknown = null;

    private static LongSparseArray<Bitmap> contactBitmapMap = new LongSparseArray<Bitmap>(100);
    private static Map<String, Bitmap> phoneBitmapMap = new HashMap<String, Bitmap>();
    private static Map<String, String> numberNameMap = new HashMap<String, String>();
    /**
     * These objects serialize whole lookups, while the maps themselves guard single reads and
     * writes; clearAllEntry takes only the map locks.
     */
    private static Object[] contactBitmapMapLock = new Object[]{};
    private static Object[] phoneBitmapMapLock = new Object[]{};
    private static Object[] numberNameMapLock = new Object[]{};

    private static final String[] CONTACT_NAME_PROJECTION =
            {
                    ContactsContract.Data._ID,
                    ContactsContract.PhoneLookup.NUMBER,
                    ContactsContract.Contacts.DISPLAY_NAME,
            };

    public static Bitmap getBitmapUnknown(Resources res) {
        if (bitmapUnknown == null) {
            bitmapUnknown = BitmapFactory.decodeResource(res, R.drawable.contact_unknown);
        }
        return bitmapUnknown;
    }

    public static void clearAllEntry() {
        synchronized (contactBitmapMap) {
            contactBitmapMap.clear();
        }

        synchronized (phoneBitmapMap) {
            phoneBitmapMap.clear();
        }

        synchronized (numberNameMap) {
            numberNameMap.clear();
        }
    }

    /**
     * Three outcomes: id never cached gives null, cached without its own photo gives defBitmap,
     * cached with a photo gives that photo.
     */
    public static Bitmap getBitmapViaContactIdDirect(long contactId, Bitmap defBitmap) {
        synchronized (contactBitmapMap) {
            if (contactBitmapMap.indexOfKey(contactId) >= 0) {
                Bitmap tmpBitmap = contactBitmapMap.get(contactId);
                if (tmpBitmap != null) {
                    defBitmap = tmpBitmap;
                }
            } else {
                return null;
            }
        }

        return defBitmap;
    }

    /**
     * Called by getBitmapViaPhone while it holds phoneBitmapMapLock, so locks are taken phone
     * first, then contact; taking them in the reverse order elsewhere could deadlock.
     */
    public static Bitmap getBitmapViaContactId(ContentResolver conResolver, long contactId, Bitmap defBitmap) {
        Bitmap tmpBitmap;
        synchronized (contactBitmapMapLock) {
            synchronized (contactBitmapMap) {
                if (contactBitmapMap.indexOfKey(contactId) >= 0) {
                    tmpBitmap = contactBitmapMap.get(contactId);
                    if (tmpBitmap != null) {
                        defBitmap = tmpBitmap;
                    }
                    return defBitmap;
                }
            }

            tmpBitmap = LinphoneUtils.openBitmap(conResolver, contactId, defBitmap);

            // A null entry marks a contact without its own photo
            synchronized (contactBitmapMap) {
                // Compared by reference: if openBitmap handed back the same defBitmap object, the
                // contact is treated as having no photo of its own.
                contactBitmapMap.put(contactId, tmpBitmap == defBitmap ? null : tmpBitmap);
            }

            // A null from openBitmap reaches the caller as defBitmap.
            if (tmpBitmap != null) {
                return tmpBitmap;
            } else {
                return defBitmap;
            }
        }
    }

    /**
     * Same three outcomes as getBitmapViaContactIdDirect, keyed by phone string.
     */
    public static Bitmap getBitmapViaPhoneDirect(String phone, Bitmap defBitmap) {
        synchronized (phoneBitmapMap) {
            if (phoneBitmapMap.containsKey(phone)) {
                Bitmap tmpBitmap = phoneBitmapMap.get(phone);
                if (tmpBitmap != null) {
                    defBitmap = tmpBitmap;
                }
            } else {
                return null;
            }
        }
        return defBitmap;
    }

    public static Bitmap getBitmapViaPhone(ContentResolver conResolver, String phone, Bitmap defBitmap) {
        synchronized (phoneBitmapMapLock) {
            synchronized (phoneBitmapMap) {
                if (phoneBitmapMap.containsKey(phone)) {
                    Bitmap tmpBitmap = phoneBitmapMap.get(phone);
                    if (tmpBitmap != null) {
                        defBitmap = tmpBitmap;
                    }
                    return defBitmap;
                }
            }

            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
            // The cursor stays open while the photo is fetched and is closed in the finally block
            // on every path after the null check.
            Cursor mCursor = conResolver.query(contactUri, CONTACT_NAME_PROJECTION, null, null, null);
            Bitmap dataBitmap;
            // A failed query is cached as no photo, so later calls return defBitmap without
            // querying again.
            if (mCursor == null) {
                synchronized (phoneBitmapMap) {
                    phoneBitmapMap.put(phone, null);
                }

                return defBitmap;
            }

            try {
                // Only the first matching row is used; its _ID column is passed on as the contact
                // id.
                if (mCursor.moveToNext()) {
                    int indexContactId = mCursor.getColumnIndex(ContactsContract.Data._ID);
                    long contactId = mCursor.getLong(indexContactId);

                    dataBitmap = getBitmapViaContactId(conResolver, contactId, defBitmap);
                    synchronized (phoneBitmapMap) {
                        // The phone cache stores null when the contact cache produced the default,
                        // mirroring the contact-id rule.
                        phoneBitmapMap.put(phone, dataBitmap == defBitmap ? null : dataBitmap);
                    }
                    return dataBitmap;
                } else {
                    synchronized (phoneBitmapMap) {
                        phoneBitmapMap.put(phone, null);
                    }

                    return defBitmap;
                }
            } finally {
                mCursor.close();
            }
        }
    }

    /**
     * Null means the number was never looked up; an empty string means it was looked up and no
     * name was found.
     */
    public static String getNameViaPhoneDirect(String phone) {
        synchronized (numberNameMap) {
            if (numberNameMap.containsKey(phone)) {
                return numberNameMap.get(phone);
            } else {
                return null;
            }
        }
    }

    public static String getNameViaPhone(ContentResolver conResolver, String phone) {
        synchronized (numberNameMapLock) {
            synchronized (numberNameMap) {
                if (numberNameMap.containsKey(phone)) {
                    return numberNameMap.get(phone);
                }
            }

            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
            Cursor mCursor = conResolver.query(contactUri, CONTACT_NAME_PROJECTION, null, null, null);

            // Stays empty when the cursor is null or has no rows, and that empty name is cached
            // too.
            String name = "";

            if (mCursor != null) {
                // Walks every matching row, so with several contacts for one number the last row's
                // name wins.
                while (mCursor.moveToNext()) {
                    name = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                }

                mCursor.close();
            }

            synchronized (numberNameMap) {
                numberNameMap.put(phone, name);
            }

            return name;
        }
    }

    /**
     * TYPE_CUSTOM returns the label as passed, null included; any code not listed returns an empty
     * string.
     */
    public static String getPhoneString(int type, String label) {
        String retString = "";

        switch(type){
            case CommonDataKinds.Phone.TYPE_CUSTOM: // 0
                retString = label;
                break;

            case CommonDataKinds.Phone.TYPE_HOME: // 1
                retString = "Home";
                break;

            case CommonDataKinds.Phone.TYPE_MOBILE: // 2
                retString = "Mobile";
                break;

            case CommonDataKinds.Phone.TYPE_WORK: // 3
                retString = "Work";
                break;

            case CommonDataKinds.Phone.TYPE_FAX_WORK: // 4
                retString = "Fax Work";
                break;

            case CommonDataKinds.Phone.TYPE_FAX_HOME: // 5
                retString = "Fax Home";
                break;

            case CommonDataKinds.Phone.TYPE_PAGER: // 6
                retString = "Pager";
                break;

            case CommonDataKinds.Phone.TYPE_OTHER: // 7
                retString = "Other";
                break;

            case CommonDataKinds.Phone.TYPE_CALLBACK: // 8
                retString = "Callback";
                break;

            case CommonDataKinds.Phone.TYPE_CAR: // 9
                retString = "Car";
                break;

            case CommonDataKinds.Phone.TYPE_COMPANY_MAIN: // 10
                retString = "Company_Main";
                break;

            case CommonDataKinds.Phone.TYPE_ISDN: // 11
                retString = "ISDN";
                break;

            case CommonDataKinds.Phone.TYPE_MAIN: // 12
                retString = "Main";
                break;

            case CommonDataKinds.Phone.TYPE_OTHER_FAX: // 13
                retString = "Other Fax";
                break;

            case CommonDataKinds.Phone.TYPE_RADIO: // 14
                retString = "Radio";
                break;

            case CommonDataKinds.Phone.TYPE_TELEX: // 15
                retString = "Telex";
                break;

            case CommonDataKinds.Phone.TYPE_TTY_TDD: // 16
                retString = "TTY TDD";
                break;

            case CommonDataKinds.Phone.TYPE_WORK_MOBILE: // 17
                retString = "Work Mobile";
                break;

            case CommonDataKinds.Phone.TYPE_WORK_PAGER: // 18
                retString = "Work Pager";
                break;

            case CommonDataKinds.Phone.TYPE_ASSISTANT: // 19
                retString = "Assistant";
                break;

            case CommonDataKinds.Phone.TYPE_MMS: // 20
                retString = "MMS";
                break;

            default:
                break;
        }

        return retString;
    }
}
