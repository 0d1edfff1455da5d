/*
 * Keeps a media session that claims media-button and transport-control events while this started
 * service runs. onStartCommand passes each intent to the session through MediaButtonReceiver, and
 * the session's callback answers the incoming call held by IncomingCallActivity on play or pause.
 * onCreate builds and activates the session; onDestroy releases it.
 */
package com.lanterio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.session.MediaButtonReceiver;

public class BluetoothListener extends Service {
    private MediaSessionCompat mediaSession;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("BT", "onBind");
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("BT onCreate");
        mediaSession = new MediaSessionCompat(this, "BLUETOOTH");
        mediaSession.setCallback(callback);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
        builder.setActions(7864319L);
        mediaSession.setPlaybackState(builder.build());

        // Activated last, after the callback, flags and playback state are set.
        mediaSession.setActive(true);
    }

    @Override
    public void onDestroy() {
        Log.d("BT onDestroy");
        mediaSession.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("BT onStartCommand");
        // Pulls the key event out of a media-button intent and hands it to the session, which
        // calls back below; mediaSession must already exist, so this relies on onCreate having
        // run.
        MediaButtonReceiver.handleIntent(mediaSession, intent);
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Built when the service object is constructed, so it is already set when onCreate passes it
     * to the session.
     */
    private MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            super.onPlay();
            Log.d("BT onPlay");
            // Play and pause both answer, so a toggle button answers whichever way the session
            // reads it; an exception from answering is ignored.
            try {
                if (IncomingCallActivity.instance() != null) {
                    IncomingCallActivity.instance().answer();
                }
            } catch (Exception ex){ }
        }

        @Override
        public void onPause() {
            super.onPause();
            Log.d("BT onPause");
            try {
                if (IncomingCallActivity.instance() != null) {
                    IncomingCallActivity.instance().answer();
                }
            } catch (Exception ex){}
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            Log.d("BT onMediaButtonEvent " + mediaButtonIntent.getAction() + " - " + String.valueOf(mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT)));
            return super.onMediaButtonEvent(mediaButtonIntent);
        }
    } ;

}
