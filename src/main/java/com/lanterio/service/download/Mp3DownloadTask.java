/*
 * Downloads one voice-mail file to a local path built from its message id and file type, sets the
 * message's retrieved flag through the content resolver, and reports the file to a listener.
 * startDownload runs on the caller's thread while holding the task's lock, so concurrent calls on
 * one instance run one after another. A local file that already exists skips the network fetch but
 * still gets the retrieved flag set.
 */
package com.lanterio.service.download;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lanterio.Log;
import com.lanterio.WaviUtils;
import com.lanterio.service.data.CallHistoryConstants;

import java.io.File;
import java.io.InputStream;

/**
 * Manages an mp3 voice mail download task.
 */
public class Mp3DownloadTask {

	private Context context;
	private String filepath;
	private String url;
	private String messageId;

	/**
	 * Cleared after its first successful callback, so a listener hears about one download only; it
	 * must be set before startDownload or no result is reported.
	 */
	private FileDownloadListener listener = null;

	public Mp3DownloadTask(Context context, String url, String messageId, String fileType) {
		this.context = context;
		this.messageId = messageId;
		this.url = url;
		filepath = WaviUtils.getVoiceMailDirectory(context, messageId, fileType);
	}

	public String getMessageId() {
		return messageId;
	}

	public void startDownload(Uri outboxMsgUri, int timeout) throws Exception {

		synchronized (this) {

			Log.d(context, "Download VoiceMail - Message [" + messageId + "]: Download start");
			try {

				File file = new File(filepath);
				// Any existing file counts as a finished download; its size and content are not
				// checked.
				if (file.exists()) {
					Log.d(context, "Download VoiceMail - Message [" + messageId + "]: File exist. Quit download");
					ContentValues values = new ContentValues();
					values.put(CallHistoryConstants.VOICE_MAIL_RETRIEVED, 1);
					context.getContentResolver().update(outboxMsgUri, values, "message_id=?",
							new String[] { messageId });
					onDownloadComplete(file);
					return;
				}

				// download the file
				InputStream inputstream = WaviUtils.downloadFile(context, url, timeout);

				// check the input stream
				if (inputstream == null) {
					Log.d(context, "Download VoiceMail - Message [" + messageId + "]: input stream is null");
					onDownloadComplete(null);
				} else {
					Log.d(context, "Download VoiceMail - Message [" + messageId + "]: saving file");
					// save the file
					if (WaviUtils.saveFile(inputstream, file) == false) {
						Log.d(context, "Download VoiceMail - Message [" + messageId + "]: save file fail");
						onDownloadComplete(null);
					} else {
						Log.d(context, "Download VoiceMail - Message [" + messageId + "]: save file success");
						ContentValues values = new ContentValues();
						values.put(CallHistoryConstants.VOICE_MAIL_RETRIEVED, 1);
						context.getContentResolver().update(outboxMsgUri, values, "message_id=?",
								new String[] { messageId });
						onDownloadComplete(file);
					}
				}
			}
			catch (Exception e) {
				// The listener is told of the failure with null before the exception propagates to
				// the caller.
				onDownloadComplete(null);
				throw e;
			}
		}
	}

	public void setListener(FileDownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * Exceptions from the listener are swallowed and skip the clearing line, so a listener that
	 * throws stays set and can be called again by a later download.
	 */
	private void onDownloadComplete(File result) {
		if (this.listener != null) {
			try {
				this.listener.onDownloadComplete(result, this.getMessageId());
				this.listener = null;
			}
			catch (Exception e) {
			}
		}
	}
}
