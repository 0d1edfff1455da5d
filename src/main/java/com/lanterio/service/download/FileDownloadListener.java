/*
 * Abstract callback given to the download tasks, which call it with the resulting file and a
 * message id; it is declared Parcelable.
 */
package com.lanterio.service.download;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public abstract class FileDownloadListener implements Parcelable {

	/**
	 * Receives the saved file or directory, or null when the download failed; ZipDownloadTask
	 * always passes null as the id.
	 */
	abstract public void onDownloadComplete(File result, String messageId);

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
	}
	public static final Parcelable.Creator<FileDownloadListener> CREATOR = new Parcelable.Creator<FileDownloadListener>() {

		@Override
		public FileDownloadListener createFromParcel(Parcel in) {
			return null;
		}

		@Override
		public FileDownloadListener[] newArray(int size) {
			return null;
		}
	};
	
	

}
