/*
 * Lists device contacts that have a name and a phone number, sorted by name with alphabet headers
 * and fast scroll. Every search-box change calls changeListAdapter, which rebuilds the query as a
 * name match OR any contact whose number, punctuation stripped, contains the text, then swaps the
 * adapter's cursor. A tap queries that contact's numbers, cleans them and shows them in a dialog;
 * the chosen one goes to MainActivity to be dialled. Row photos come from ContactUtility, with a
 * background task for misses.
 */
package com.lanterio;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AlphabetIndexer;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;

import com.lanterio.service.ContactUtility;
import com.woozzu.android.widget.IndexableListView;

import hk.com.pelvelor.supertalk.R;

import java.util.HashSet;
import java.util.Set;

public class ContactFragment extends Fragment implements OnItemClickListener {
	private EditText searchTextbox;
	private IndexableListView contactListView;
	/**
	 * Only contacts with a display name and at least one phone number are listed.
	 */
	private static final String CONTACT_SELECTION = Contacts.DISPLAY_NAME + " IS NOT NULL AND " + Contacts.HAS_PHONE_NUMBER + " IS 1";
	/**
	 * Sorting by the upper-cased name puts 'adam' before 'Bob', giving the alphabetical order the
	 * AlphabetIndexer needs to find where each section starts.
	 */
	private static final String CONTACT_SORT_ORDER = " UPPER("+Contacts.DISPLAY_NAME+") ASC";
	private static final String[] NUMBER_PROJECTION = new String[] { Phone.NUMBER, Phone.TYPE, Phone.LABEL,};
	/**
	 * Its one argument is the tapped contact's lookup key, matched against each phone data row.
	 */
	private static final String NUMBER_SELECTION = Contacts.LOOKUP_KEY + " = ?";
	private static final String[] CONTACT_PROJECTION = new String[]{ Contacts._ID, Contacts.DISPLAY_NAME, Contacts.LOOKUP_KEY, Contacts.PHOTO_ID};
	private static final String[] PHONE_PROJECTION = new String[]{ Phone.CONTACT_ID };
	/**
	 * Spaces, dashes and parentheses are stripped from the stored number before LIKE, so a stored
	 * '(555) 123-4567' becomes '5551234567' and the typed '5551234' matches it.
	 */
	private static final String PHONE_SELECTION = "REPLACE(REPLACE(REPLACE(REPLACE(" + Phone.NUMBER + ", ' ',''), '-',''), '(',''), ')','') LIKE ?";

	/**
	 * Bound to the looper of the thread that constructs the fragment; invalidateContact posts to
	 * it.
	 */
	private Handler handler = new Handler();
	private ContentResolver contentResolver;

	private SimpleCursorAdapter mCursorAdapter;
	private LayoutInflater mInflater;
	private Bitmap bitmapUnknown;

	private class ViewHolder {
		ImageView icon;
		TextView name;
		TextView separator;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The resolver, placeholder bitmap and search box must be ready before changeListAdapter
		// at the end, which queries, reads the box and draws rows with the placeholder.
		contentResolver = getActivity().getContentResolver();
		bitmapUnknown = BitmapFactory.decodeResource(getResources(), R.drawable.unknown_small);
		mInflater = inflater;
		View v = inflater.inflate(R.layout.main_contact_layout, container, false);
		contactListView = (IndexableListView) v.findViewById(R.id.main_contact_list_view);
		contactListView.setOnItemClickListener(this);
		contactListView.setEmptyView(v.findViewById(R.id.main_contact_no_contact));
		contactListView.setFastScrollEnabled(true);
		contactListView.setScrollbarFadingEnabled(false);

		searchTextbox = (EditText) v.findViewById(R.id.main_contact_search_textbox);
		searchTextbox.addTextChangedListener(filterTextWatcher);

		changeListAdapter();
		return v;
	}
	
	/**
	 * Each typed or deleted character rebuilds the query and swaps the cursor on the calling
	 * thread.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable arg0) {}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			changeListAdapter();
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		// The clicked position indexes straight into the adapter's cursor, giving the contact's
		// lookup key and name.
		Cursor cursor = mCursorAdapter.getCursor();
		cursor.moveToPosition(position);
		String lookupKey = cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
		final String displayName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
		
		Cursor numbersCursor = contentResolver.query(Phone.CONTENT_URI, NUMBER_PROJECTION, NUMBER_SELECTION, new String[] { lookupKey }, null);
		final String[] numbers;
		String[] numbersFormatted = null;
		
		if(numbersCursor != null){
			// Both arrays are sized from the row count and filled in the same order, so index i
			// names the same number in each.
			int count = numbersCursor.getCount();
			numbers = new String[count];
			numbersFormatted = new String[count];
			int i=0;
			int typeIndex = numbersCursor.getColumnIndex(Phone.TYPE);
			int labelIndex = numbersCursor.getColumnIndex(Phone.LABEL);
			int numberIndex = numbersCursor.getColumnIndex(Phone.NUMBER);
			while (numbersCursor.moveToNext()) {
				numbers[i] = numbersCursor.getString(numberIndex);
				// Keeps digits and a leading plus: every run of other characters and every plus
				// after the first character is removed, so '+1 (555) 123-4567' becomes
				// '+15551234567'; a null number stays null.
				numbers[i] = (numbers[i]==null) ? numbers[i] : numbers[i].replaceAll("(?<!^)\\+|[^\\d+]+",""); 
				numbersFormatted[i] = getPhoneString(numbersCursor.getInt(typeIndex), numbersCursor.getString(labelIndex), numbers[i]);
				i++;
			}
			numbersCursor.close();
		} else {
			numbers = null;
		}
		
		// A contact with no numbers, or a failed query, shows no dialog and the tap does nothing.
		if (numbers != null && numbers.length > 0) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(displayName)
				.setAdapter(new ArrayAdapter<String>(getActivity(),
						android.R.layout.simple_list_item_1, numbersFormatted) { 

					// Inflates a row only when none is recycled and sets its text black;
					// ArrayAdapter's getView then reuses that same view and binds the text again.
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						if (convertView == null) {
							convertView = mInflater.inflate(android.R.layout.simple_list_item_1, null);

						}
						TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
						tv.setTextColor(Color.BLACK);
						tv.setText(getItem(position));
						return super.getView(position, convertView, parent);
					}
				}, new DialogInterface.OnClickListener() {
					// The dialog position picks the cleaned number, not its labelled form, and the
					// host activity must be a MainActivity for the cast to succeed.
					@Override
					public void onClick(DialogInterface dialog, int position) {
						((MainActivity) getActivity()).setAddresGoToDialerAndCall(numbers[position], displayName, null);
					}
				}).show();
		}
	}
	
	/**
	 * Prefixes a type name, so TYPE_MOBILE with '+15551234567' gives '(Mobile) +15551234567';
	 * TYPE_CUSTOM uses the contact's own label and an unlisted type returns the bare number.
	 */
	private static String getPhoneString(int type, String label, String number) {
		String phoneString;
		switch (type) {
		case Phone.TYPE_ASSISTANT:
			phoneString = "Assistant";
			break;
		case Phone.TYPE_CALLBACK:
			phoneString = "Callback";
			break;
		case Phone.TYPE_CAR:
			phoneString = "Car";
			break;
		case Phone.TYPE_COMPANY_MAIN:
			phoneString = "Company_Main";
			break;
		case Phone.TYPE_CUSTOM:
			phoneString = label;
			break;
		case Phone.TYPE_FAX_HOME:
			phoneString = "Fax Home";
			break;
		case Phone.TYPE_FAX_WORK:
			phoneString = "Fax Work";
			break;
		case Phone.TYPE_HOME:
			phoneString = "Home";
			break;
		case Phone.TYPE_ISDN:
			phoneString = "ISDN";
			break;
		case Phone.TYPE_MAIN:
			phoneString = "Main";
			break;
		case Phone.TYPE_MMS:
			phoneString = "MMS";
			break;
		case Phone.TYPE_MOBILE:
			phoneString = "Mobile";
			break;
		case Phone.TYPE_OTHER:
			phoneString = "Other";
			break;
		case Phone.TYPE_OTHER_FAX:
			phoneString = "Other Fax";
			break;
		case Phone.TYPE_PAGER:
			phoneString = "Pager";
			break;
		case Phone.TYPE_RADIO:
			phoneString = "Radio";
			break;
		case Phone.TYPE_TELEX:
			phoneString = "Telex";
			break;
		case Phone.TYPE_TTY_TDD:
			phoneString = "TTY TDD";
			break;
		case Phone.TYPE_WORK:
			phoneString = "Work";
			break;
		case Phone.TYPE_WORK_MOBILE:
			phoneString = "Work Mobile";
			break;
		case Phone.TYPE_WORK_PAGER:
			phoneString = "Work Pager";
			break;
		default:
			return number;
		}
		return "(" + phoneString + ") " + number;
	}

	/**
	 * Posting lets any thread ask for a reload; the rebuild runs later on the handler's thread.
	 */
	public void invalidateContact() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				changeListAdapter();
			}
		});
	}

	/**
	 * Binds rows itself in getView: the to array is empty, so SimpleCursorAdapter maps no columns.
	 * Column indexes are read once from the first cursor and stay valid because every cursor given
	 * to it comes from CONTACT_PROJECTION.
	 */
	class ContactListAdapter extends SimpleCursorAdapter implements SectionIndexer {
		private int displayNameIndex;
		private int contactIdIndex;
		private AlphabetIndexer mAlphabetIndexer;
		/**
		 * Section letters for the indexer; a section number also indexes this string for the
		 * header text, so '#' is section 0 and 'A' section 1.
		 */
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ.";

		public ContactListAdapter(Cursor c, String[] from, int[] to) {
			super(getActivity(), android.R.layout.simple_list_item_1, 
					c, from, to, 0);
			displayNameIndex = c.getColumnIndex(Contacts.DISPLAY_NAME);
			contactIdIndex = c.getColumnIndex(Contacts._ID);
			mAlphabetIndexer = new AlphabetIndexer(c, displayNameIndex, mSections);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView icon;
			TextView name;
			TextView separator;

			// A ViewHolder keeps references to children views to avoid unnecessary calls
			// to findViewById() on each row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.main_contact_cell, parent, false);
				ViewHolder holder = new ViewHolder();
				icon = (ImageView) convertView.findViewById(R.id.main_contact_image);
				holder.icon = icon;
				name = (TextView) convertView.findViewById(R.id.main_contact_name);
				holder.name = name;
				separator = (TextView) convertView.findViewById(R.id.main_contact_subheader);
				holder.separator = separator;
				convertView.setTag(holder);
			} else {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				icon = holder.icon;
				name = holder.name;
				separator = holder.separator;
			}
			
			Cursor c = getCursor();
			// getView reads the cursor directly instead of through bindView, so it must move it to
			// this row first.
			c.moveToPosition(position);
			
			name.setText(c.getString(displayNameIndex));
			name.setSelected(true);
			// Only a section's first row shows the header: if 'Adam' and 'Alice' at rows 0 and 1
			// share 'A', that section starts at 0, so row 0 shows 'A' and row 1 hides it.
			int section = getSectionForPosition(position);
			if (getPositionForSection(section) == position) {
				separator.setVisibility(View.VISIBLE);
				separator.setText(String.valueOf(mSections.charAt(section)));
			} else {
				separator.setVisibility(View.GONE);
			}
			
			long contactId = c.getLong(contactIdIndex);
			Bitmap bitmap = ContactUtility.getBitmapViaContactIdDirect(contactId, bitmapUnknown);
			// On a miss the row shows the placeholder and a background task loads the photo; a
			// bitmap from that task redraws the whole list, running this lookup again.
			if(bitmap == null) {
				icon.setImageBitmap(bitmapUnknown);
				new LoadContactBitmapTask().execute(Long.valueOf(contactId));
			}
			else
				icon.setImageBitmap(bitmap);
			
			return convertView;
		}
		
		@Override
		public void changeCursor(Cursor cursor) {
			// The indexer moves to the new cursor first because super.changeCursor closes the old
			// one and notifies the list, and the resulting getView calls read sections through the
			// indexer.
			mAlphabetIndexer.setCursor(cursor);
			super.changeCursor(cursor);
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			return mAlphabetIndexer.getPositionForSection(sectionIndex);
		}

		@Override
		public int getSectionForPosition(int position) {
			return mAlphabetIndexer.getSectionForPosition(position);
		}

		@Override
		public Object[] getSections() {
			return mAlphabetIndexer.getSections();
		}
	}
	
	/**
	 * With text o'b and phone matches for contacts 12 and 40 the selection ends 'AND (display_name
	 * LIKE '%o''b%' OR _id IN (12, 40))'; the quote is doubled to stay inside the SQL literal, and
	 * without phone matches the group holds only the name test.
	 */
	private synchronized void changeListAdapter() {
		Cursor contactCursor;
		String selection = CONTACT_SELECTION;
		if(searchTextbox.getText().length() > 0) {
			// A set, since a contact with several matching numbers yields one phone row per
			// number.
			Set<String> contactIDs = new HashSet<String>(100);
			String text = searchTextbox.getText().toString().replaceAll("'", "''");
			selection += " AND (";
			StringBuffer selectionBuffer = new StringBuffer().append(selection);
			selectionBuffer.append(Contacts.DISPLAY_NAME).append(" LIKE '%").append(text).append("%'");
	
			String search = "%" + text + "%";
			contactCursor = contentResolver.query(Phone.CONTENT_URI, PHONE_PROJECTION, 
					PHONE_SELECTION, new String[]{ search }, null);
	
			if(contactCursor != null) {
				int contactIdIndex = contactCursor.getColumnIndex(Phone.CONTACT_ID);
				while (contactCursor.moveToNext()) {
					contactIDs.add(contactCursor.getString(contactIdIndex));
				}
				contactCursor.close();
			}
			if(contactIDs.size() > 0) {
				selectionBuffer.append(" OR ").append(Contacts._ID).append(" IN (");
				boolean firstPass = true;
				for(String id : contactIDs) {
					if(firstPass) {
						firstPass = false;
						selectionBuffer.append(id);
					} else {
						selectionBuffer.append(", ").append(id);
					}
				}
				selectionBuffer.append(")");
			}
			selection = selectionBuffer.append(")").toString();
		}
		contactCursor = contentResolver.query(Contacts.CONTENT_URI, CONTACT_PROJECTION,
				selection, null, CONTACT_SORT_ORDER);

		// The first call creates the adapter; later calls swap the cursor, and the adapter closes
		// the old one. A list view created again for a kept fragment gets the kept adapter.
		if(mCursorAdapter == null) {
			mCursorAdapter = new ContactListAdapter(contactCursor, 
													CONTACT_PROJECTION, 
													new int[] {});
			contactListView.setAdapter(mCursorAdapter);
		}
		else {
			mCursorAdapter.changeCursor(contactCursor);
			if(contactListView.getAdapter() != mCursorAdapter)
				contactListView.setAdapter(mCursorAdapter);
		}
	}
	
	/**
	 * Loads one contact photo off the main thread; any exception, including one from getActivity
	 * returning null after detach, yields null.
	 */
	private class LoadContactBitmapTask extends AsyncTask<Long, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(Long... contactId) {
			try {
				return ContactUtility.getBitmapViaContactId(getActivity().getContentResolver(), contactId[0], bitmapUnknown);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// The bitmap is not set on a view here; notifying the adapter redraws the rows, which
			// look the photo up again.
			if (bitmap != null) {
				mCursorAdapter.notifyDataSetChanged();
			}
		}
	}
}
