/*
 * Holds the outcome of a remote call: a numeric result, an error code, the error text in two
 * forms, a fatal flag and the raw response. It travels between Android components as a Parcel, or
 * as a pipe-separated string made by toString and read back by parseFromString.
 */
package com.lanterio.service.rest;

import android.os.Parcel;
import android.os.Parcelable;

public class RmiResult implements Parcelable {

	private int result = 0;
	private String errorCode = "";
	private String asciiErrorMsg = "";
	private String utf8ErrorMsg = "";
	private boolean fatal = false;
	private String raw;

	public RmiResult() {
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them; changing one side alone
	 * corrupts every field after the change.
	 */
	private RmiResult(Parcel in) {
		this.result = in.readInt();
		this.errorCode = in.readString();
		this.asciiErrorMsg = in.readString();
		this.utf8ErrorMsg = in.readString();
		this.fatal = Boolean.parseBoolean(in.readString());
		this.raw = in.readString();
	}

	public boolean isFatal() {
		return fatal;
	}

	public void setFatal(boolean fatal) {
		this.fatal = fatal;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getAsciiErrorMsg() {
		return asciiErrorMsg;
	}

	public void setAsciiErrorMsg(String asciiErrorMsg) {
		this.asciiErrorMsg = asciiErrorMsg;
	}

	public String getUtf8ErrorMsg() {
		return utf8ErrorMsg;
	}

	public void setUtf8ErrorMsg(String utf8ErrorMsg) {
		this.utf8ErrorMsg = utf8ErrorMsg;
	}

	@Override
	public String toString() {
		// Builds result|errorCode|ascii|utf8|fatal| with a trailing pipe and leaves out raw; a
		// pipe inside a message becomes an extra field when the string is parsed.
		StringBuilder sb = new StringBuilder();

		sb.append(result).append("|");
		sb.append(errorCode).append("|");
		sb.append(asciiErrorMsg).append("|");
		sb.append(utf8ErrorMsg).append("|");
		sb.append(fatal).append("|");

		return sb.toString();
	}

	public void parseFromString(String infoString) {
		// split drops trailing empty strings, so empty fields at the end keep their previous
		// values. fatal, the fifth field, is never read back, and a non-numeric first field throws
		// NumberFormatException.
		String[] parametersList = infoString.split("[|]");
		if (parametersList.length >= 1)
			result = Integer.parseInt(parametersList[0]);
		if (parametersList.length >= 2)
			errorCode = parametersList[1];
		if (parametersList.length >= 3)
			asciiErrorMsg = parametersList[2];
		if (parametersList.length >= 4)
			utf8ErrorMsg = parametersList[3];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(result);
		dest.writeString(errorCode);
		dest.writeString(asciiErrorMsg);
		dest.writeString(utf8ErrorMsg);
		// Written as "true" or "false" and restored with Boolean.parseBoolean.
		dest.writeString(String.valueOf(fatal));
		dest.writeString(raw);
	}

	public static final Parcelable.Creator<RmiResult> CREATOR = new Parcelable.Creator<RmiResult>() {

		@Override
		public RmiResult createFromParcel(Parcel in) {
			return new RmiResult(in);
		}

		@Override
		public RmiResult[] newArray(int size) {
			return new RmiResult[size];
		}
	};

	public String getRaw() {
		return this.raw;
	}

	public void setRaw(String raw) {
		this.raw = raw;
	}
}
