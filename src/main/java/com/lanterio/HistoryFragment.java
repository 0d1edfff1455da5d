/*
 * Shows the call history held by CallHistoryProvider in a list with three tabs (every row,
 * missed-type rows, and rows grouped by phone number with a call count). From a row the user can
 * call, add a contact, delete rows or clear the whole history, or play a voice mail. onViewCreated
 * runs three queries once and keeps one CallHistoryAdapter per tab; the tab buttons only swap
 * which adapter the ListView shows. getView builds each cell from the cursor and stores a
 * ViewHolder tag that later clicks read back. Voice mail taps either start a download through
 * WaviService, with VMListener receiving the file, or play a local file on a background thread.
 * The playback state is shared across threads and changed under voiceMailPlayerLock and then
 * voiceMailEventLock, set up in onVoiceMailStartPlaying and undone in onVoiceMailStopPlaying.
 */
package com.lanterio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;

import com.lanterio.service.ContactUtility;
import com.lanterio.service.WaviConstant;
import com.lanterio.service.WaviService;
import com.lanterio.service.data.CallHistoryConstants;
import com.lanterio.service.download.FileDownloadListener;

import hk.com.pelvelor.supertalk.R;
import hk.com.pelvelor.supertalk.service.data.CallHistoryProvider;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Serves as its own click listener for the tab, edit and delete buttons and for the voice mail
 * parts of each cell, and as the list's item click listener, so onClick tells them apart by view
 * id. setWaviServiceApi must be called before a voice mail download is tapped; otherwise the
 * download call throws inside its try block and the exception is ignored.
 */
public class HistoryFragment extends Fragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Columns that getView reads by name through getColumnIndex for the all and missed tabs. A
     * column missing here would make getColumnIndex return -1 and the cell read fail.
     */
    private static final String[] PROJECTION_FROM = {
            CallHistoryConstants._ID,
            CallHistoryConstants.TYPE, CallHistoryConstants.START_TIME,
            CallHistoryConstants.END_TIME, CallHistoryConstants.PHONE_NUMBER,
            CallHistoryConstants.MESSAGE_ID, CallHistoryConstants.VOICE_MAIL_URL,
            CallHistoryConstants.VOICE_MAIL_RETRIEVED,
            CallHistoryConstants.VOICE_MAIL_LISTENED,
            CallHistoryConstants.VOICE_MAIL_DURATION};
    /**
     * Matches rows whose type is any one of the four values in MISSED_SELECTION_ARGS, in that
     * order. TYPE_REJECTED rows, which getView draws with the missed icon, are not among them.
     */
    private static final String MISSED_SELECTION = "type=? OR type=? OR type=? OR type=? ";
    private static final String[] MISSED_SELECTION_ARGS = {CallHistoryConstants.TYPE_MISSED,
            CallHistoryConstants.TYPE_CFMCN, CallHistoryConstants.TYPE_MCN, CallHistoryConstants.TYPE_VM};
    /**
     * Closes a surrounding parenthesis and appends GROUP BY on phone_num, so the query returns one
     * row per number. That row is counted by the COUNT column of FAVOURITE_PROJECTION and excludes
     * the type given in FAVOURITE_SELECTION_ARGS.
     */
    private static final String FAVOURITE_SELECTION = "type IS NOT ?) GROUP BY (phone_num";
    /**
     * Orders the grouped rows so the number with the most calls comes first.
     */
    private static final String FAVOURITE_SORT = "COUNT(phone_num) DESC";
    /**
     * Alias for the per-number count. getView reads it only in the FAVOURITE tab and shows it as
     * "number(count)".
     */
    private static final String COLUMN_NAME_COUNT = "_count";
    /**
     * Same columns as PROJECTION_FROM plus the aliased count, so the grouped cursor can be drawn
     * by the same getView code.
     */
    private static final String[] FAVOURITE_PROJECTION = {
            CallHistoryConstants._ID,
            CallHistoryConstants.TYPE, CallHistoryConstants.START_TIME,
            CallHistoryConstants.END_TIME, CallHistoryConstants.PHONE_NUMBER,
            CallHistoryConstants.MESSAGE_ID, CallHistoryConstants.VOICE_MAIL_URL,
            CallHistoryConstants.VOICE_MAIL_RETRIEVED,
            CallHistoryConstants.VOICE_MAIL_LISTENED,
            CallHistoryConstants.VOICE_MAIL_DURATION,
            "COUNT(phone_num)" + " AS " + COLUMN_NAME_COUNT};
    /**
     * Keeps system-message rows out of the favourite grouping.
     */
    private static final String[] FAVOURITE_SELECTION_ARGS = {CallHistoryConstants.TYPE_SYSTEM};
    /**
     * Only the message id is needed to find the local voice mail file that must be deleted with
     * its row.
     */
    private static final String[] PROJECTION_MESSAGE_ID = {CallHistoryConstants.MESSAGE_ID};

    /**
     * Name colour for incoming and outgoing rows; missed-type rows use red and system messages use
     * green.
     */
    private static final int HISTORY_CELL_NAME_COLOR = Color.parseColor("#2e76af");

    enum HistoryShowState {
        ALL, MISSED, FAVOURITE
    }

    ;

    /**
     * Tab buttons: the selected tab is shown by disabling its button and enabling the other two.
     */
    private TextView allCallButton, missedCallButton, favouriteCallButton;
    private LinearLayout normalModeLayout, editModeLayout;
    private ListView historyListView;
    private CallHistoryAdapter allCallHistoryAdapter, missedCallHistoryAdapter, favouriteCallHistoryAdapter;

    private TextView noCallHistoryText;

    /**
     * Read by getView to show or hide each row's delete button. It is flipped by showEditMode
     * rather than assigned.
     */
    private boolean isEditMode;
    /**
     * Decides which adapter invalidateListAdapter refreshes, which value getView puts in the
     * delete button's tag (row id or phone number), and whether the count column is read.
     */
    private HistoryShowState historyShowState = HistoryShowState.ALL;

    private LayoutInflater mInflater;

    /**
     * Icons decoded lazily the first time a row of that kind is drawn, then reused for every later
     * row.
     */
    private Bitmap missedCallImage, incomingCallIamge, outgoingCallImage,
            offlineMissedCallImage, vmNewImage, vmDownloadedImage,
            vmListenedImage, vmStopImage, callforwardMissedCallImage;
    /**
     * Message id of the voice mail now playing. getView shows the stop icon for the matching row
     * and leaves its file unset so a tap stops playback.
     */
    private String currentPlayingVoiceMailMessageId;

    /**
     * Replaced in onViewCreated by whether SensorManager lists any proximity sensor. It gates the
     * sensor listener and the screen dimming.
     */
    private boolean hasProximitySensor = true;

    /**
     * At most one player exists. It is created, replaced and released only while
     * voiceMailPlayerLock is held, and set to null in onVoiceMailStopPlaying.
     */
    private MediaPlayer voiceMailMediaPlayer;
    @SuppressWarnings("deprecation")
    private PowerManager.WakeLock wakeLock;
    /**
     * Volume-key stream the activity had before playback. It is restored when playback stops,
     * because playback switches the keys to the voice call stream.
     */
    private int originalStreamType;
    private AudioManager audioManager;

    private WaviService waviServiceApi;

    /**
     * Created when the fragment is constructed, so posted runnables run on that thread's looper.
     * List refreshes and toasts from background threads are routed through it.
     */
    private Handler handler = new Handler();

    private VMListener voiceMailListener = new VMListener();

    /**
     * Guards voiceMailMediaPlayer between the UI thread, the playback thread and the player
     * callbacks.
     */
    private Object voiceMailPlayerLock = new Object();

    private SensorManager sensorManager;

    /**
     * Guards the start/stop and proximity changes. It is always taken after voiceMailPlayerLock
     * when both are needed, and it is reentrant for the nested setProximityNearby call.
     */
    private Object voiceMailEventLock = new Object();

    /**
     * Registered only while a voice mail plays, and unregistered in onVoiceMailStopPlaying.
     */
    private final SensorEventListener sProximitySensorListener =
            new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    Log.d("[Proximity] Proximity sensor changed");
                    // Events with a zero timestamp are skipped and never change the screen state.
                    if (event.timestamp == 0) {
                        return;
                    }

                    // Hides or shows the screen as the sensor reports near or far, so the phone
                    // can be held to the ear like a call.
                    setProximityNearby(LinphoneManager.isProximitySensorNearby(event), false);
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    /*Ignore*/
                }
            };

    /**
     * Must be set by the host before any voice mail download or state sync. Both calls use this
     * field without a null check.
     */
    public void setWaviServiceApi(WaviService api) {
        waviServiceApi = api;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for getView, which inflates each new cell with this inflater.
        mInflater = inflater;
        View rootView = inflater.inflate(R.layout.main_history_layout, container, false);

        noCallHistoryText = (TextView) rootView.findViewById(R.id.main_history_all_empty);

        historyListView = (ListView) rootView.findViewById(R.id.main_history_list);
        historyListView.setOnItemClickListener(this);
        // Registers the list for a context menu. No context-menu callbacks are defined in this
        // class.
        registerForContextMenu(historyListView);

        normalModeLayout = (LinearLayout) rootView.findViewById(R.id.main_history_normal_layout);
        editModeLayout = (LinearLayout) rootView.findViewById(R.id.main_history_edit_layout);

        rootView.findViewById(R.id.main_history_edit_toggle_button).setOnClickListener(this);
        rootView.findViewById(R.id.main_history_edit_clear_button).setOnClickListener(this);
        rootView.findViewById(R.id.main_history_edit_done_button).setOnClickListener(this);

        allCallButton = (TextView) rootView.findViewById(R.id.main_history_tab_all);
        allCallButton.setOnClickListener(this);
        missedCallButton = (TextView) rootView.findViewById(R.id.main_history_tab_missed);
        missedCallButton.setOnClickListener(this);
        favouriteCallButton = (TextView) rootView.findViewById(R.id.main_history_tab_favourite);
        favouriteCallButton.setOnClickListener(this);
        // The ALL tab starts selected to match the default historyShowState and the adapter set in
        // setListAdapter.
        allCallButton.setEnabled(false);

        isEditMode = false;

        // The empty view's text is switched per tab in onClick, so the same TextView serves all
        // three tabs.
        historyListView.setEmptyView(noCallHistoryText);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The audio mode is read before playback so a voice mail is not started during a call.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // A device with no proximity sensor still plays voice mail, but the screen is never dimmed
        // and the user gets a short toast once per view creation.
        hasProximitySensor = sensorManager.getSensorList(Sensor.TYPE_PROXIMITY).size() > 0;
        if (hasProximitySensor) {
            Log.d("[Proximity] Has proximity sensor");
        } else {
            Log.d("[Proximity] No proximity sensor");
            Toast.makeText(getActivity(), R.string.string_dp_no_proximity_sensor, Toast.LENGTH_SHORT).show();
        }

        // Needs historyListView from onCreateView and the activity's content resolver, so it runs
        // after the view exists.
        setListAdapter();

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        // Stops and releases any playing voice mail when the fragment leaves the foreground. Any
        // exception from a player in a bad state is swallowed so super.onPause still runs.
        try {
            synchronized (voiceMailPlayerLock) {
                if (voiceMailMediaPlayer != null) {
                    voiceMailMediaPlayer.stop();
                    voiceMailMediaPlayer.release();
                    // Restores sensor, volume stream, wake lock and list state, and sets the
                    // player field to null.
                    onVoiceMailStopPlaying();
                }
            }
        } catch (Exception e) {
            //ignore exception
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The next onViewCreated queries all three cursors again, so these are closed here.
        allCallHistoryAdapter.changeCursor(null);
        missedCallHistoryAdapter.changeCursor(null);
        favouriteCallHistoryAdapter.changeCursor(null);
        super.onDestroyView();
    }

    /**
     * Each branch is chosen by the clicked view's id. The cell views reach here only when getView
     * has attached this fragment as their listener.
     */
    @Override
    public void onClick(final View v) {
        int viewId = v.getId();
        // Tab clicks swap the adapter and the empty-view text; no query runs again.
        if (viewId == R.id.main_history_tab_all) {
            allCallButton.setEnabled(false);
            missedCallButton.setEnabled(true);
            favouriteCallButton.setEnabled(true);
            historyShowState = HistoryShowState.ALL;
            noCallHistoryText.setText(R.string.string_history_no_call);
            historyListView.setAdapter(allCallHistoryAdapter);
        } else if (viewId == R.id.main_history_tab_missed) {
            allCallButton.setEnabled(true);
            missedCallButton.setEnabled(false);
            favouriteCallButton.setEnabled(true);
            historyShowState = HistoryShowState.MISSED;
            noCallHistoryText.setText(R.string.string_history_no_missed_call);
            historyListView.setAdapter(missedCallHistoryAdapter);
        } else if (viewId == R.id.main_history_tab_favourite) {
            allCallButton.setEnabled(true);
            missedCallButton.setEnabled(true);
            favouriteCallButton.setEnabled(false);
            historyShowState = HistoryShowState.FAVOURITE;
            noCallHistoryText.setText(R.string.string_history_no_call);
            historyListView.setAdapter(favouriteCallHistoryAdapter);
        } else if (viewId == R.id.main_history_edit_toggle_button) {
            // Shows the edit layout. The list is redrawn inside showEditMode so every row shows
            // its delete button.
            showEditMode(true);
        } else if (viewId == R.id.main_history_edit_clear_button) {
            // Clearing asks for confirmation first. The dialog cannot be dismissed by tapping
            // outside, only by its two buttons.
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.string_history_confirm_clear).setCancelable(false)
                    .setPositiveButton(R.string.string_button_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A null where and argument delete every row, after deleting each
                            // retrieved voice mail file.
                            deleteCallHistoryAndVoiceMail(CallHistoryProvider.CONTENT_URI, null, null);
                            showEditMode(false);
                        }
                    })
                    .setNegativeButton(R.string.string_button_cancel, null).show();
        } else if (viewId == R.id.main_history_edit_done_button) {
            showEditMode(false);
        } else if (viewId == R.id.main_call_history_delete) {
            // Deletion is started off the UI thread; deleteCallHistoryAndVoiceMail itself starts
            // another thread for the query and delete.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // getView tags the delete button with the row id in ALL and MISSED, and
                        // with the phone number in FAVOURITE. For example, tag "42" deletes
                        // CONTENT_URI/42, while tag "5551234" deletes every row with phone_num
                        // 5551234.
                        String tag = (String) v.getTag();
                        switch (historyShowState) {
                            case ALL:
                            case MISSED:
                                Uri uri = Uri.withAppendedPath(CallHistoryProvider.CONTENT_URI, tag);
                                deleteCallHistoryAndVoiceMail(uri, null, null);
                                break;
                            case FAVOURITE:
                            default:
                                deleteCallHistoryAndVoiceMail(CallHistoryProvider.CONTENT_URI, "phone_num=?", tag);
                                break;
                        }
                    } catch (Exception e) {
                        //ignore exception
                    }
                }
            }.start();
        } else if (viewId == R.id.main_call_history_direction
                || viewId == R.id.main_call_history_duration
                || viewId == R.id.main_call_history_date_time) {
            // The three voice mail views share one ViewHolder tag. Its fields say which action
            // applies: a system message, a download (url set), play (file set), or stop (messageId
            // set, both others null).
            try {
                final ViewHolder imageTag = (ViewHolder) v.getTag();
                // A system-message row only tags its date view, so this shows the message text
                // instead of touching voice mail.
                if (imageTag.message != null) {
                    popupMessage(imageTag.message);
                } else {
                    // Rows with no voice mail action leave messageId null, so taps on them do
                    // nothing.
                    final String messageId = imageTag.messageId;
                    if (messageId != null) {
                        final String url = imageTag.url;
                        final File file = imageTag.file;
                        // url is set only for a voice mail whose file is not on disk and whose
                        // call is within the last three days. The loading view is shown until
                        // VMListener hides it.
                        if (url != null) {
                            ((MainActivity) getActivity()).setLoadingViewVisble(View.VISIBLE);
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        // The download runs on a new thread.
                                        // VMListener.onDownloadComplete receives the file, or null
                                        // on failure, and then plays it.
                                        waviServiceApi.setFileListenerAndDownload(voiceMailListener, url, messageId, getString(R.string.log_file_directory));
                                    } catch (Exception e) {
                                        //ignore
                                    }
                                }
                            }.start();
                        } else if (file != null) {
                            // playVoiceMailAndSetListenedFlag starts its own thread as well, so
                            // this outer thread only hands off.
                            new Thread() {
                                @Override
                                public void run() {
                                    playVoiceMailAndSetListenedFlag(file, messageId);
                                }
                            }.start();
                        } else {
                            // Neither url nor file means this row is the one playing, so the tap
                            // stops it under the same lock used to start it.
                            synchronized (voiceMailPlayerLock) {
                                if (voiceMailMediaPlayer != null) {
                                    voiceMailMediaPlayer.stop();
                                    voiceMailMediaPlayer.release();
                                    onVoiceMailStopPlaying();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                //ignore exception
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The tag set in getView holds the text and number shown in the row, so no cursor access
        // is needed here.
        final ViewHolder viewTag = (ViewHolder) view.getTag();
        if (viewTag.message != null) {
            popupMessage(viewTag.message);
        } else {
            final String number = viewTag.phoneNo;
            String name = null;
            // Empty, anonymous and unavailable callers get no dialog, because there is nothing to
            // call or save.
            if (!TextUtils.isEmpty(number)
                    && !WaviConstant.SIP_CALLER_ANONYMOUS.equalsIgnoreCase(number)
                    && !WaviConstant.SIP_CALLER_UNAVAILABLE.equalsIgnoreCase(number)) {
                String[] option = null;
                // An unknown number gets two options, Call and Add contact. A known contact only
                // gets Call, so index 1 can only be picked for unknown numbers.
                if (TextUtils.isEmpty(viewTag.displayName)) {
                    name = number;
                    option = new String[]{
                            getString(R.string.string_history_call),
                            getString(R.string.string_history_add_contact)};
                } else {
                    name = viewTag.displayName;
                    option = new String[]{
                            getString(R.string.string_history_call)};
                }
                // The first option starts checked, but nothing happens until the user taps an
                // item; any tap acts at once and then dismisses the dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle(name).setSingleChoiceItems(option, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:// Call
                                        ((MainActivity) getActivity()).setAddresGoToDialerAndCall(number, null, null);
                                        break;
                                    case 1:// Add contact
                                        try {
                                            // Opens the system contact editor with the phone
                                            // number pre-filled. If no app handles the insert,
                                            // nothing happens.
                                            Intent intent = new Intent(Intent.ACTION_INSERT);
                                            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                                            intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException anfe) {
                                            //ignore
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Dismissed after every choice, so a single-choice tap acts like a
                                // menu selection.
                                dialog.dismiss();
                            }
                        }).show();
            }
        }

    }

    @SuppressLint("InflateParams")
    private void popupMessage(String message) {
        // Inflated with a null parent because the dialog supplies its own container.
        View dialog_layout = getActivity().getLayoutInflater().inflate(R.layout.main_history_message_layout, null);
        TextView messageTextView = (TextView) dialog_layout.findViewById(R.id.main_history_message);
        messageTextView.setText(message);
        // Web addresses in the message become links, and the movement method makes those links
        // respond to taps.
        messageTextView.setAutoLinkMask(Linkify.WEB_URLS);
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.string_history_system_message).setView(dialog_layout)
                .show();
    }

    private void setListAdapter() {
        // All three queries run once here. The cursors stay open until onDestroyView, and later
        // changes reach the list only through notifyDataSetChanged on the same cursor.
        Cursor cursor = getActivity().getContentResolver().query(CallHistoryProvider.CONTENT_URI, PROJECTION_FROM, null, null, null);
        allCallHistoryAdapter = new CallHistoryAdapter(cursor, PROJECTION_FROM, new int[]{});

        // Same columns as the ALL tab, limited to the four types in MISSED_SELECTION_ARGS, in the
        // provider's default order.
        cursor = getActivity().getContentResolver().query(CallHistoryProvider.CONTENT_URI, PROJECTION_FROM, MISSED_SELECTION, MISSED_SELECTION_ARGS, null);
        missedCallHistoryAdapter = new CallHistoryAdapter(cursor, PROJECTION_FROM, new int[]{});

        // One row per phone number, with system messages excluded and the busiest number first.
        cursor = getActivity().getContentResolver().query(CallHistoryProvider.CONTENT_URI, FAVOURITE_PROJECTION, FAVOURITE_SELECTION, FAVOURITE_SELECTION_ARGS, FAVOURITE_SORT);
        // The from/to arrays do no binding because viewTo is empty, so passing PROJECTION_FROM
        // here does not restrict the favourite cursor; getView reads _count directly.
        favouriteCallHistoryAdapter = new CallHistoryAdapter(cursor, PROJECTION_FROM, new int[]{});

        // The list opens on the ALL tab, matching the initial historyShowState and button states.
        historyListView.setAdapter(allCallHistoryAdapter);
    }

    private void invalidateListAdapter() {
        // Only the adapter of the visible tab is notified; the other tabs redraw from their
        // cursors when they are shown.
        switch (historyShowState) {
            case ALL:
                allCallHistoryAdapter.notifyDataSetChanged();
                break;
            case MISSED:
                missedCallHistoryAdapter.notifyDataSetChanged();
                break;
            case FAVOURITE:
                favouriteCallHistoryAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * The layouts follow showEdit, but isEditMode flips on every call whatever showEdit is. Calls
     * must alternate true and false, as the toggle, done and clear paths do, to keep the flag
     * matching the visible layout.
     */
    private void showEditMode(boolean showEdit) {
        if (showEdit) {
            normalModeLayout.setVisibility(View.GONE);
            editModeLayout.setVisibility(View.VISIBLE);
        } else {
            normalModeLayout.setVisibility(View.VISIBLE);
            editModeLayout.setVisibility(View.GONE);
        }
        isEditMode = !isEditMode;
        // Rebinds every visible row so getView shows or hides the delete buttons.
        historyListView.invalidateViews();
    }

    /**
     * Plays a voice mail file and marks its rows as listened, all on a new thread. It is called
     * from the UI after a tap on a downloaded voice mail and from VMListener after a download.
     */
    private void playVoiceMailAndSetListenedFlag(final File filePath, final String messageId) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Whatever is playing is stopped first, so starting a second voice mail
                    // replaces the first rather than overlapping it.
                    synchronized (voiceMailPlayerLock) {
                        if (voiceMailMediaPlayer != null) {
                            voiceMailMediaPlayer.stop();
                            voiceMailMediaPlayer.release();
                            onVoiceMailStopPlaying();
                        }
                        // During a call nothing is played. The return leaves run, so the listened
                        // flag is not updated either.
                        int callState = audioManager.getMode();
                        if (callState == AudioManager.MODE_IN_CALL) {
                            return;
                        }
                        // A new player is built for each playback; the previous one has already
                        // been released above.
                        voiceMailMediaPlayer = new MediaPlayer();
                        voiceMailMediaPlayer.setLooping(false);
                        // Plays on the voice call stream, so the sound comes from the earpiece
                        // route used for calls, with the proximity handling in
                        // onVoiceMailStartPlaying.
                        voiceMailMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                        // Natural end of playback runs the same cleanup as a tap on the stop icon.
                        voiceMailMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer arg0) {
                                synchronized (voiceMailPlayerLock) {
                                    onVoiceMailStopPlaying();
                                }
                            }
                        });
                        // Starting is deferred to the prepared callback, which starts the player
                        // and sets up the sensor, volume stream and wake lock.
                        voiceMailMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                synchronized (voiceMailPlayerLock) {
                                    onVoiceMailStartPlaying(mp, messageId);
                                }
                            }
                        });
                        // The player is given the file descriptor. The stream is closed right
                        // after setDataSource and before prepare.
                        FileInputStream fileInputStream = new FileInputStream(filePath);
                        voiceMailMediaPlayer.setDataSource(fileInputStream.getFD());
                        fileInputStream.close();
                        // prepare is synchronous and blocks this thread; if it throws, the error
                        // is ignored and no start callback happens.
                        voiceMailMediaPlayer.prepare();
                    }
                } catch (Exception e) {
                    //ignore exception
                }
                // Runs even when opening or preparing the file failed, so the row is marked
                // listened on any path except the in-call return.
                try {
                    ContentValues values = new ContentValues();
                    values.put(CallHistoryConstants.VOICE_MAIL_LISTENED, 1);
                    ContentResolver contentResolver = getActivity().getContentResolver();
                    // Every row with this message id gets voice_mail_listened = 1, so getView
                    // switches it from the downloaded icon to the listened icon.
                    contentResolver.update(CallHistoryProvider.CONTENT_URI, values, "message_id=?", new String[]{messageId});
                } catch (Exception ex) {
                    //ignore exception
                }
            }
        }.start();
    }

    /**
     * Hides the activity's content and dims the window when something is near the sensor, and
     * undoes both when it is not. The layout attributes are changed on the fetched object.
     */
    private void setProximityNearby(boolean nearby, boolean delay) {
        synchronized (voiceMailEventLock) {
            try {
                // Without a sensor it only logs, so no window state changes.
                if (hasProximitySensor) {
                    Window w = getActivity().getWindow();
                    WindowManager.LayoutParams lp = w.getAttributes();
                    ViewGroup decorView = (ViewGroup) w.getDecorView();
                    // The first child of the content frame is the activity's own layout; hiding it
                    // blanks the screen without turning the display off.
                    decorView = (ViewGroup) decorView.findViewById(android.R.id.content);
                    View mainView = decorView.getChildAt(0);

                    if (nearby) {
                        Log.d("[Proximity] Nearby - turn screen off");
                        // Brightness 0.1 on the window plus a hidden layout and fullscreen make
                        // the screen look off while the phone is at the ear.
                        lp.screenBrightness = 0.1f;
                        mainView.setVisibility(View.INVISIBLE);
                        w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    } else {
                        Log.d("[Proximity] Not Nearby - turn screen on");
                        // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the user's system
                        // setting.
                        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                        mainView.setVisibility(View.VISIBLE);
                        w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                } else {
                    Log.d("[Proximity] No Proximity Sensor");
                }
            } catch (Exception e) {
                Log.d("[Proximity] " + (nearby ? "Not " : "") + "Nearby Exception " + e.getClass() + e.getMessage());
            }
        }
    }

    /**
     * Called from the prepared callback with the player lock held, and takes the event lock after
     * it. It sets up everything that onVoiceMailStopPlaying undoes.
     */
    private void onVoiceMailStartPlaying(MediaPlayer mp, final String messageId) {
        synchronized (voiceMailEventLock) {
            Log.d("VoiceMail start playing");
            // Both the default sensor and the flag from onViewCreated must agree before listening,
            // so a device with no default proximity sensor skips registration.
            Sensor mProximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (mProximity != null && hasProximitySensor) {
                Log.d("[Proximity] Start listen proximity sensor");
                sensorManager.registerListener(sProximitySensorListener, mProximity, SensorManager.SENSOR_DELAY_UI);
            } else {
                Log.d("[Proximity] Sensor not available");
            }
            // The current volume-key stream is saved before it is switched, so the hardware volume
            // keys adjust the voice call stream while the message plays.
            originalStreamType = getActivity().getVolumeControlStream();
            getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            mp.start();
            currentPlayingVoiceMailMessageId = messageId;
            // The id must be set before the refresh so getView draws the stop icon on this row;
            // the refresh is posted because this may run off the UI thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    invalidateListAdapter();
                }
            });
            try {
                // A proximity wake lock lets the system turn the screen off when the phone is near
                // the ear. A new lock replaces the field on each start and is acquired only if it
                // is not already held.
                int levelAndFlags = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;
                PowerManager manager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                wakeLock = manager.newWakeLock(levelAndFlags, getActivity().getPackageName() + ":proximity");
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                }
            } catch (Exception e) {
                //ignore exception
            }
        }
    }

    /**
     * Undoes onVoiceMailStartPlaying. It always releases the player and sets the field to null, so
     * callers must only call it while the field is non-null.
     */
    private void onVoiceMailStopPlaying() {
        synchronized (voiceMailEventLock) {
            Log.d("VoiceMail stop playing");
            if (hasProximitySensor) {
                Log.d("[Proximity] Stop listen proximity sensor");
                // The listener is removed before the screen is forced back on, so a late sensor
                // event cannot hide the layout again.
                sensorManager.unregisterListener(sProximitySensorListener);
                setProximityNearby(false, false);
            }
            // Callers that already released the player reach here too; setting the field to null
            // is what lets the next playback create a fresh player.
            voiceMailMediaPlayer.release();
            voiceMailMediaPlayer = null;
            currentPlayingVoiceMailMessageId = null;
            // Restores the volume-key stream saved when playback started.
            getActivity().setVolumeControlStream(originalStreamType);
            // Redraws the visible tab so the stopped row switches from the stop icon back to its
            // downloaded or listened icon.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    invalidateListAdapter();
                }
            });
            try {
                // The lock is released only if one was created; an exception from releasing a lock
                // that is not held is ignored.
                if (wakeLock != null) {
                    wakeLock.release();
                }
            } catch (Exception e) {
                //ignore exception
            }
        }
    }

    /**
     * Redraws the visible rows so contact names are looked up again. It is posted to the handler
     * so it can be called from any thread, and it does nothing before the list view exists.
     */
    public void invalidateContact() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (historyListView != null) {
                    historyListView.invalidateViews();
                }
            }
        });
    }

    /**
     * Deletes the matching rows and the local voice mail files that belong to them, on a new
     * thread. uri selects the table or one row; where and selectionArg narrow it further.
     */
    private void deleteCallHistoryAndVoiceMail(final Uri uri, final String where, final String selectionArg) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Only rows whose voice mail was retrieved have a local file. For example,
                    // with where "phone_num=?" and argument 5551234 the query is
                    // "voice_mail_retrieved=? AND phone_num=?" with arguments {"1", "5551234"}.
                    String select = where != null ? "voice_mail_retrieved=? AND " + where : "voice_mail_retrieved=?";
                    String[] selectArg = selectionArg == null ? new String[]{String.valueOf(1)} : new String[]{String.valueOf(1), selectionArg};
                    // Files are looked up before the rows are deleted, because the message ids are
                    // needed to build each file path.
                    Cursor cursor = getActivity().getContentResolver().query(uri, PROJECTION_MESSAGE_ID, select, selectArg, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String messageId = cursor.getString(cursor.getColumnIndex(CallHistoryConstants.MESSAGE_ID));
                            // Each file path is built from the message id the same way getView
                            // builds it, so the file that the row showed is the one removed.
                            String filePath = WaviUtils.getVoiceMailDirectory(getActivity(), messageId, getString(R.string.log_file_directory));
                            new File(filePath).delete();
                        }
                        cursor.close();
                    }
                    // With no filter, the delete uses only the uri: the whole table for the clear
                    // button, or one row for a CONTENT_URI/id from the ALL and MISSED delete
                    // buttons.
                    if (where == null && selectionArg == null) {
                        getActivity().getContentResolver().delete(uri, null, null);
                    } else {
                        // Passes a one-element argument array, so a non-null where must contain
                        // exactly one placeholder, as "phone_num=?" does.
                        getActivity().getContentResolver().delete(uri, where, new String[]{selectionArg});
                    }
                } catch (Exception e) {
                    // ignore exception
                }
            }
        }.start();
    }

    /**
     * Draws every row by hand in getView from the cursor's current position; the base class's
     * column binding is unused because the view id array is empty.
     */
    class CallHistoryAdapter extends SimpleCursorAdapter {

        private SimpleDateFormat dateFormat;
        private SimpleDateFormat timeFormat;


        public CallHistoryAdapter(Cursor cursor, String[] projectionFrom, int[] viewTo) {
            // The built-in layout passed here is never used, because getView inflates
            // main_history_cell itself.
            super(getActivity(), android.R.layout.simple_list_item_1, cursor, projectionFrom, viewTo);
            // Date and time patterns come from string resources, so each locale can have its own
            // formats.
            dateFormat = new SimpleDateFormat(getResources().getString(R.string.string_history_date));
            timeFormat = new SimpleDateFormat(getResources().getString(R.string.string_history_time));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            ViewHolder viewHolder;

            TextView dateTime;
            ImageView callDirection;
            TextView number;
            TextView name;
            TextView duration;
            Button deleteButton;

            // A new cell stores its child views in a ViewHolder tag; a recycled cell gets them
            // back from that tag instead of calling findViewById again.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.main_history_cell, parent, false);
                viewHolder = new ViewHolder();

                dateTime = (TextView) view.findViewById(R.id.main_call_history_date_time);
                viewHolder.datetime = dateTime;
                callDirection = (ImageView) view.findViewById(R.id.main_call_history_direction);
                viewHolder.callDirection = callDirection;
                number = (TextView) view.findViewById(R.id.main_call_history_number);
                viewHolder.number = number;
                name = (TextView) view.findViewById(R.id.main_call_history_name);
                viewHolder.name = name;
                deleteButton = (Button) view.findViewById(R.id.main_call_history_delete);
                viewHolder.deleteButton = deleteButton;
                duration = (TextView) view.findViewById(R.id.main_call_history_duration);
                viewHolder.duration = duration;

                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();

                dateTime = viewHolder.datetime;
                callDirection = viewHolder.callDirection;
                number = viewHolder.number;
                name = viewHolder.name;
                deleteButton = viewHolder.deleteButton;
                dateTime = viewHolder.datetime;
                duration = viewHolder.duration;

            }
            // These fields are cleared because a recycled cell's holder may still hold a voice
            // mail action from the row it drew before.
            viewHolder.messageId = null;
            viewHolder.file = null;
            viewHolder.url = null;
            // A stale tag would let a click on a reused icon act for another row.
            callDirection.setTag(null);
            // a recycled system-message cell has the direction icon hidden
            callDirection.setVisibility(View.VISIBLE);

            boolean hasMessage = false;
            Cursor cursor = getCursor();
            // The cursor is moved to the row for this position before any column is read.
            cursor.moveToPosition(position);

            int id = cursor.getInt(cursor.getColumnIndex(CallHistoryConstants._ID));
            long timeStamp = cursor.getLong(cursor.getColumnIndex(CallHistoryConstants.START_TIME));
            String call_type = cursor.getString(cursor.getColumnIndex(CallHistoryConstants.TYPE));
            String phoneNo = cursor.getString(cursor.getColumnIndex(CallHistoryConstants.PHONE_NUMBER));
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeStamp);

            // Shows "today" or "yesterday" with the time, or the full date for older calls.
            dateTime.setText(timestampToHumanDate(calendar));

            // Each call type sets the name colour, clears the duration and picks its icon. Plain
            // call types detach the click listeners so a recycled voice mail cell does not stay
            // clickable.
            if (call_type.equals(CallHistoryConstants.TYPE_INCOMING)) {
                name.setTextColor(HISTORY_CELL_NAME_COLOR);
                duration.setText("");
                if (incomingCallIamge == null) {
                    incomingCallIamge = BitmapFactory.decodeResource(getResources(), R.drawable.history_incoming);
                }
                callDirection.setImageBitmap(incomingCallIamge);
                callDirection.setOnClickListener(null);
                duration.setOnClickListener(null);
                dateTime.setOnClickListener(null);
            } else if (call_type.equals(CallHistoryConstants.TYPE_OUTGOING)) {
                name.setTextColor(HISTORY_CELL_NAME_COLOR);
                duration.setText("");
                if (outgoingCallImage == null) {
                    outgoingCallImage = BitmapFactory.decodeResource(getResources(), R.drawable.history_outgoing);
                }
                callDirection.setImageBitmap(outgoingCallImage);
                callDirection.setOnClickListener(null);
                duration.setOnClickListener(null);
                dateTime.setOnClickListener(null);
            } else if (call_type.equals(CallHistoryConstants.TYPE_MISSED) || call_type.equals(CallHistoryConstants.TYPE_REJECTED)) {
                name.setTextColor(Color.RED);
                duration.setText("");
                if (missedCallImage == null) {
                    missedCallImage = BitmapFactory.decodeResource(getResources(), R.drawable.history_missed);
                }
                callDirection.setImageBitmap(missedCallImage);
                callDirection.setOnClickListener(null);
                duration.setOnClickListener(null);
                dateTime.setOnClickListener(null);
            } else if (call_type.equals(CallHistoryConstants.TYPE_MCN)) {
                name.setTextColor(Color.RED);
                duration.setText("");
                if (offlineMissedCallImage == null) {
                    offlineMissedCallImage = BitmapFactory.decodeResource(getResources(), R.drawable.history_mcn);
                }
                callDirection.setImageBitmap(offlineMissedCallImage);
                callDirection.setOnClickListener(null);
                duration.setOnClickListener(null);
                dateTime.setOnClickListener(null);
            } else if (call_type.equals(CallHistoryConstants.TYPE_CFMCN)) {
                name.setTextColor(Color.RED);
                duration.setText("");
                if (callforwardMissedCallImage == null) {
                    callforwardMissedCallImage = BitmapFactory.decodeResource(getResources(), R.drawable.history_cfmcn);
                }
                callDirection.setImageBitmap(callforwardMissedCallImage);
                callDirection.setOnClickListener(null);
                duration.setOnClickListener(null);
                dateTime.setOnClickListener(null);
            } else if (call_type.equals(CallHistoryConstants.TYPE_VM)) {
                name.setTextColor(Color.RED);
                duration.setText(cursor.getInt(cursor.getColumnIndex(CallHistoryConstants.VOICE_MAIL_DURATION)) + "s");
                String messageId = cursor.getString(cursor.getColumnIndex(CallHistoryConstants.MESSAGE_ID));
                String url = cursor.getString(cursor.getColumnIndex(CallHistoryConstants.VOICE_MAIL_URL));
                // The local path depends only on the message id and the directory string, so the
                // same file is checked here, played on tap and deleted with the row.
                File file = new File(WaviUtils.getVoiceMailDirectory(getActivity(), messageId, getString(R.string.log_file_directory)));
                if (file.exists()) {
                    // The row that is playing shows the stop icon and leaves file null, so a tap
                    // falls to the stop branch in onClick.
                    if (messageId.equals(currentPlayingVoiceMailMessageId)) {
                        if (vmStopImage == null) {
                            vmStopImage = BitmapFactory.decodeResource(getResources(), R.drawable.history_vm_stop);
                        }
                        callDirection.setImageBitmap(vmStopImage);
                    } else {
                        // A listened flag of 0 means not played yet; playback sets it to 1.
                        if (cursor.getInt(cursor.getColumnIndex(CallHistoryConstants.VOICE_MAIL_LISTENED)) == 0) {
                            if (vmDownloadedImage == null) {
                                vmDownloadedImage = BitmapFactory.decodeResource(getResources(), R.drawable.history_vm_downloaded);
                            }
                            callDirection.setImageBitmap(vmDownloadedImage);
                        } else {
                            if (vmListenedImage == null) {
                                vmListenedImage = BitmapFactory.decodeResource(getResources(), R.drawable.history_vm_listened);
                            }
                            callDirection.setImageBitmap(vmListenedImage);
                        }
                        // A file set here makes a tap play it directly without a download.
                        viewHolder.file = file;
                    }
                    // The date, duration and icon all carry the same holder, so a tap on any of
                    // the three does the same thing.
                    duration.setTag(viewHolder);
                    dateTime.setTag(viewHolder);
                    callDirection.setTag(viewHolder);
                    duration.setOnClickListener(HistoryFragment.this);
                    dateTime.setOnClickListener(HistoryFragment.this);
                    callDirection.setOnClickListener(HistoryFragment.this);
                    // messageId is set for every downloaded voice mail, including the one playing,
                    // because onClick only acts when it is non-null.
                    viewHolder.messageId = messageId;
                } else {
                    // A voice mail not on disk is offered for download only while the call is
                    // within three days, with the new-message icon and its url.
                    if (isExpired(calendar)) {
                        if (vmNewImage == null) {
                            vmNewImage = BitmapFactory.decodeResource(getResources(), R.drawable.history_vm_new);
                        }
                        callDirection.setImageBitmap(vmNewImage);
                        duration.setTag(viewHolder);
                        dateTime.setTag(viewHolder);
                        callDirection.setTag(viewHolder);
                        duration.setOnClickListener(HistoryFragment.this);
                        dateTime.setOnClickListener(HistoryFragment.this);
                        callDirection.setOnClickListener(HistoryFragment.this);
                        viewHolder.messageId = messageId;
                        viewHolder.url = url;
                    } else {
                        // Older voice mails not on disk are drawn like an offline missed call,
                        // with no duration and no click action.
                        if (offlineMissedCallImage == null) {
                            offlineMissedCallImage = BitmapFactory.decodeResource(getResources(), R.drawable.history_mcn);
                        }
                        callDirection.setImageBitmap(offlineMissedCallImage);
                        duration.setText("");
                        callDirection.setOnClickListener(null);
                        duration.setOnClickListener(null);
                        dateTime.setOnClickListener(null);
                    }
                }
            } else if (call_type.equals(CallHistoryConstants.TYPE_SYSTEM)) {
                // System rows store their message text in the phone number column; it is shown as
                // the name and kept in the holder for the popup.
                hasMessage = true;
                name.setTextColor(Color.GREEN);
                // System messages have no number line and no direction icon; only a tap on the
                // date opens the message.
                name.setText(phoneNo);
                duration.setText("");
                number.setText("");
                callDirection.setVisibility(View.GONE);
                dateTime.setTag(viewHolder);
                duration.setOnClickListener(null);
                dateTime.setOnClickListener(HistoryFragment.this);
                callDirection.setOnClickListener(null);
            }

            // Every row except a system message shows a caller. Anonymous and unavailable callers
            // get a fixed label and no phone number in the holder, so onItemClick offers nothing.
            if (!hasMessage) {
                if (WaviConstant.SIP_CALLER_ANONYMOUS.equalsIgnoreCase(phoneNo) || WaviConstant.SIP_CALLER_UNAVAILABLE.equalsIgnoreCase(phoneNo)) {
                    name.setText(R.string.string_history_anonymous);
                    // In FAVOURITE the number line gets the call count, for example "5551234(7)",
                    // and the delete tag is the number so every call with it is deleted.
                    switch (historyShowState) {
                        case ALL:
                        case MISSED:
                            number.setText(getString(R.string.string_history_anonymous));
                            deleteButton.setTag(String.valueOf(id));
                            break;
                        case FAVOURITE:
                        default:
                            number.setText(getString(R.string.string_history_anonymous)
                                    + "(" + cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_COUNT)) + ")");
                            deleteButton.setTag(phoneNo);
                            break;
                    }
                    viewHolder.phoneNo = null;
                    viewHolder.displayName = null;
                    viewHolder.message = null;
                } else {
                    // A null result from the direct lookup starts a background lookup; an empty
                    // string is shown as the number but starts no task.
                    String displayName = ContactUtility.getNameViaPhoneDirect(phoneNo);
                    if (displayName == null) {
                        // A new task starts for each such bind, so scrolling the same unknown
                        // number can start several lookups.
                        new LoadContactNameTask().execute(phoneNo);
                    }
                    if (TextUtils.isEmpty(displayName)) {
                        name.setText(phoneNo);
                    } else {
                        name.setText(displayName);
                    }
                    // ALL and MISSED tag the delete button with the row id; FAVOURITE uses the
                    // number with the count shown next to it.
                    switch (historyShowState) {
                        case ALL:
                        case MISSED:
                            number.setText(phoneNo);
                            deleteButton.setTag(String.valueOf(id));
                            break;
                        case FAVOURITE:
                        default:
                            number.setText(phoneNo + "(" + cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_COUNT)) + ")");
                            deleteButton.setTag(phoneNo);
                            break;
                    }
                    // Read by onItemClick: a non-empty display name limits the dialog to the Call
                    // option.
                    viewHolder.phoneNo = phoneNo;
                    viewHolder.displayName = displayName;
                    viewHolder.message = null;
                }
            } else {
                // A non-null message makes both row taps and date taps show the popup instead of a
                // call dialog.
                viewHolder.phoneNo = null;
                viewHolder.displayName = null;
                viewHolder.message = phoneNo;
                // System rows are always deleted by id, even in the FAVOURITE tab, where they are
                // excluded by the query anyway.
                deleteButton.setTag(String.valueOf(id));
            }

            // Selecting the text views lets long names, numbers and durations scroll when the
            // layout sets marquee ellipsizing.
            name.setSelected(true);
            number.setSelected(true);
            duration.setSelected(true);

            // The delete button shows only in edit mode; the listener is attached each time it is
            // shown.
            if (isEditMode) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(HistoryFragment.this);
            } else {
                deleteButton.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Returns the today string or the yesterday string followed by the time, or otherwise the
         * full date pattern with no relative word.
         */
        private String timestampToHumanDate(Calendar calendar) {
            if (isToday(calendar)) {
                return getString(R.string.string_history_today) + " " + timeFormat.format(calendar.getTime());
            }
            if (isYesterday(calendar)) {
                return getString(R.string.string_history_yesterday) + " " + timeFormat.format(calendar.getTime());
            }
            return dateFormat.format(calendar.getTime());
        }

        /**
         * Compares with the current moment, so a row is labelled "today" only until midnight
         * passes and the list is redrawn.
         */
        private boolean isToday(Calendar callCalendar) {
            return isSameDay(callCalendar, Calendar.getInstance());
        }

        private boolean isYesterday(Calendar callCalendar) {
            Calendar yesterday = Calendar.getInstance();
            // Subtracting one day of the month rolls over month and year boundaries, for example 1
            // March becomes the last day of February.
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            return isSameDay(callCalendar, yesterday);
        }

        // true while the call is less than three days old
        private boolean isExpired(Calendar callCalendar) {
            // The boundary is exactly three days back from now at the same time of day. For
            // example, at 09:00 on the 10th, a call at 10:00 on the 7th gives true and one at
            // 08:00 on the 7th gives false.
            Calendar threeDaysAgo = Calendar.getInstance();
            threeDaysAgo.add(Calendar.DAY_OF_YEAR, -3);
            return callCalendar.after(threeDaysAgo);
        }

        /**
         * Two times count as the same day when era, year and day of year all match. For example,
         * 31 December and 1 January differ by year even though they are hours apart.
         */
        private boolean isSameDay(Calendar calendar1, Calendar calendar2) {
            return calendar1 != null
                    && calendar2 != null
                    && calendar1.get(Calendar.ERA) == calendar2.get(Calendar.ERA)
                    && calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                    && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
        }
    }

    /**
     * One instance per cell, reused when the cell is recycled. It holds the child views plus the
     * row data read by onItemClick (message, phoneNo, displayName) and onClick (messageId, url,
     * file).
     */
    private class ViewHolder {
        TextView datetime;
        ImageView callDirection;
        TextView number;
        TextView name;
        TextView duration;
        Button deleteButton;
        String message;
        String phoneNo;
        String displayName;
        String messageId;
        String url;
        File file;
    }

    /**
     * Receives the result of the download started from a voice mail tap. A null file means the
     * download failed; a file is played at once and the voice mail state is synced with the
     * service.
     */
    private class VMListener extends FileDownloadListener {
        @Override
        public void onDownloadComplete(final File file, final String vmFileMessageId) {
            // Failure hides the loading view and shows a toast on the handler's thread; a toast
            // failure, such as the fragment no longer being attached, is ignored.
            if (file == null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity) getActivity()).setLoadingViewVisble(View.GONE);
                        try {
                            Toast.makeText(getActivity(), R.string.string_vm_download_fail, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            //ignore
                        }
                    }
                });
            } else {
                // Only the loading view is touched on the handler's thread; playback runs on its
                // own thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity) getActivity()).setLoadingViewVisble(View.GONE);
                    }
                });
                // Playing also sets the listened flag, so the row switches to the listened icon
                // after the next refresh.
                playVoiceMailAndSetListenedFlag(file, vmFileMessageId);
                try {
                    // Called after playback is started. A RemoteException from the service call is
                    // ignored.
                    waviServiceApi.syncVoiceMailState();
                } catch (RemoteException e) {
                    //ignore
                }
            }
        }

    }

    /**
     * Looks up a contact name off the UI thread for a number that the direct lookup did not
     * resolve, and then redraws the visible tab.
     */
    private class LoadContactNameTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... nums) {
            try {
                // Only the first number is used; any exception, such as the fragment being
                // detached, yields null so no refresh happens.
                return ContactUtility.getNameViaPhone(getActivity().getContentResolver(), nums[0]);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // A found name triggers a refresh of the visible tab, which calls getView again and
            // repeats the direct lookup for the row.
            if (result != null) {
                invalidateListAdapter();
            }
        }
    }
}
