/*
 * Holds the column names, MIME types, default sort order and type strings for the call history
 * table. Implementing BaseColumns also brings in its _ID and _COUNT column names.
 */
package com.lanterio.service.data;

import android.provider.BaseColumns;

import java.util.ArrayList;

public final class CallHistoryConstants implements BaseColumns {
	/**
	 * A private constructor, so the class is used only for its static members.
	 */
	private CallHistoryConstants() {}
	
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/com.lanterio.call_history";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/com.lanterio.call_history";
	/**
	 * Sorts on the START_TIME column, newest first.
	 */
	public static final String DEFAULT_SORT_ORDER = "start_time DESC";
	public static final String MESSAGE_ID = "message_id";
	public static final String TYPE = "type";
	public static final String START_TIME = "start_time";
	public static final String END_TIME = "end_time";
	public static final String PHONE_NUMBER = "phone_num";
	public static final String VOICE_MAIL_URL = "voice_mail_url";
	public static final String VOICE_MAIL_DURATION = "voice_mail_duration";
	public static final String VOICE_MAIL_LISTENED = "voice_mail_listened";
	public static final String VOICE_MAIL_RETRIEVED = "voice_mail_retrieved";
	public static final String VOICE_MAIL_SYNC = "voice_mail_sync";
	public static final String SHOW_BADGE = "show_badge";
	/**
	 * These are string values, not column names. Don't confuse them with the TYPE column key
	 * above.
	 */
	public static final String TYPE_INCOMING = "incoming";
	public static final String TYPE_MISSED = "missed";
	public static final String TYPE_REJECTED = "rejected";
	public static final String TYPE_OUTGOING = "outgoing";
	public static final String TYPE_MCN = "MCN";
	public static final String TYPE_VM = "VM";
	public static final String TYPE_CFMCN = "CFMCN";
	public static final String TYPE_SYSTEM = "SYSTEM";
    
	/**
	 * Builds a new list on each call, so a caller can change it without affecting others. The
	 * order is type, start time, end time, then phone number.
	 */
	public static ArrayList<String> getRequiredColumns() {
		ArrayList<String> requiredColumns = new ArrayList<String>();
		requiredColumns.add(TYPE);
		requiredColumns.add(START_TIME);
		requiredColumns.add(END_TIME);
		requiredColumns.add(PHONE_NUMBER);
		
		return requiredColumns;
	}
}
