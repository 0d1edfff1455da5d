/*
 * Fetches a zip archive for a language on a background thread and unpacks it into a storage
 * directory named after the archive, then reports that directory to a listener. setListener stores
 * the language and listener and starts the thread. The thread holds the task's lock and skips the
 * fetch if the directory was modified today. Otherwise it downloads, deletes the old content and
 * unzips. With no network connection, the existing directory is reported as it is.
 */
package com.lanterio.service.download;

import android.content.Context;

import com.lanterio.WaviUtils;

import java.io.File;
import java.util.Calendar;
import java.util.zip.ZipInputStream;

public class ZipDownloadTask {

	private Context context;
	private String filepath;
	private String url;
	private int timeout;
	private String lang;
	private FileDownloadListener listener = null;
	private boolean isDownloadRunning = false;

	public ZipDownloadTask(Context context, String url, int timeout) {
		this.context = context;
		this.url = url;
		this.timeout = timeout;
		// Keeps the URL's last segment with its leading slash and drops ".zip", so
		// ".../voice_{lang}.zip" gives the storage directory plus "/voice_{lang}". The path is
		// fixed here, so setUrl changes only where the archive is fetched from.
		filepath = WaviUtils.getStorageDirectory(context)
				+ this.url.substring(this.url.lastIndexOf("/")).replace(".zip", "");
		this.lang = "en";
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void startDownload() {
		if (!this.isDownloadRunning) {
			try {
				new DownloadThread().start();
			}
			catch (Exception e) {
				try {
					this.listener.onDownloadComplete(null, null);
				}
				catch (Exception e1) {
				}
			}
		}
	}

	public void setListener(FileDownloadListener listener, String lang) {
		this.lang = lang;
		this.listener = listener;
		if (listener != null)
			startDownload();
	}

	private void onDownloadComplete(File result) {
		this.isDownloadRunning = false;
		if (this.listener != null) {
			try {
				this.listener.onDownloadComplete(result, null);
				this.listener = null;
			}
			catch (Exception e) {
			}
		}
	}

	private class DownloadThread extends Thread {
		@Override
		public void run() {

			synchronized (ZipDownloadTask.this) {
				ZipDownloadTask.this.isDownloadRunning = true;
				File file = new File(filepath.replace("{lang}", lang));
				// skip the download if the local files were already updated today
				if (file.lastModified() != 0L) {
					Calendar currentDate = Calendar.getInstance();
					Calendar currentDateCleared = Calendar.getInstance();
					// Both dates are rebuilt from year, month and day over a zeroed calendar, so
					// time of day drops out. A directory touched today at 09:00 compares equal to
					// today and the fetch is skipped. One touched yesterday compares lower and is
					// fetched again.
					currentDateCleared.setTimeInMillis(0L);
					currentDateCleared.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate
							.get(Calendar.DAY_OF_MONTH));
					currentDate.setTimeInMillis(file.lastModified());
					Calendar fileDate = Calendar.getInstance();
					fileDate.setTimeInMillis(0L);
					fileDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate
							.get(Calendar.DAY_OF_MONTH));
					if (fileDate.compareTo(currentDateCleared) >= 0) {
						ZipDownloadTask.this.onDownloadComplete(file);
						return;
					}
				}
				if (WaviUtils.haveNetworkConnection(ZipDownloadTask.this.context)) {

					// download the file
					ZipInputStream zipinputstream = WaviUtils.downloadZipFile(ZipDownloadTask.this.context,
							ZipDownloadTask.this.url.replace("{lang}", ZipDownloadTask.this.lang),
							ZipDownloadTask.this.timeout);

					// check the input stream
					if (zipinputstream == null) {
						ZipDownloadTask.this.onDownloadComplete(null);
						return;
					} else {
						// delete existing files
						WaviUtils.deleteDirectory(file);
						// create directories
						file.mkdirs();
						// save the file
						if (!WaviUtils.unzipZipFile(zipinputstream, file)) {
							// report failure, and leave no fresh directory that a later call
							// would take for today's download
							WaviUtils.deleteDirectory(file);
							file = null;
						}
					}
				}
				// Reached on success, with null after an unzip failure, and when offline, in which
				// case a stale or absent directory is passed on.
				ZipDownloadTask.this.onDownloadComplete(file);
			}
		}
	}
}
