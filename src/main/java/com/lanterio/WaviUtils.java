/*
 * Static helpers used across the app: clipboard copy, case-insensitive text highlighting, device
 * identification, network state with a wifi-only preference, HTTP download of files and zip
 * archives, zip extraction, recursive deletion and FTPS upload. haveNetworkConnection reduces the
 * three-state result of haveNetworkConnectionGetState to a boolean. The download helpers get their
 * connection from RestService.createConnection and return the open stream to the caller. The
 * caller then passes that stream to saveFile or unzipZipFile, which close it once they finish
 * without error. Many helpers swallow exceptions and return a fallback value instead of throwing.
 */
package com.lanterio;

import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.AcousticEchoCanceler;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.lanterio.service.rest.RestService;
import com.lanterio.utility.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.TrustManagerUtils;

public class WaviUtils {

	private static String directory;

	/**
	 * Always reports true, because any failure from the clipboard service is swallowed. Below
	 * Honeycomb the deprecated text ClipboardManager is used; otherwise a plain-text ClipData
	 * labelled "simple text" becomes the primary clip.
	 */
	public static boolean copyToClipboard(Context context, String  text){
		try {
			final int sdk = Build.VERSION.SDK_INT;
			if(sdk < Build.VERSION_CODES.HONEYCOMB) {
				@SuppressWarnings("deprecation")
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(text);
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("simple text",text);
				clipboard.setPrimaryClip(clip);
			}
		} catch(Exception ex) {
		}

		return true;
	}

	/**
	 * Colours every case-insensitive occurrence of targetString in content with its own
	 * ForegroundColorSpan. Empty content yields an empty string, and an empty target yields
	 * content with no spans.
	 */
	public static SpannableString getSpannableString(String content, String targetString,int color) {

		if (TextUtils.isEmpty(content)) {
			return new SpannableString("");
		}
		if (TextUtils.isEmpty(targetString)) {
			return new SpannableString(content);

		}
		int postion = 0;
		SpannableString spannableString = new SpannableString(content);
		// Both sides are lowercased only for searching, while the spans are set on the
		// original-case content at the same indexes.
		String content_lowercase = content.toLowerCase();
		String target_lowercase = targetString.toLowerCase();

		if (target_lowercase.length() > 0 && content_lowercase.contains(target_lowercase)) {
			while ((postion = content_lowercase.indexOf(target_lowercase, postion)) > -1) {
				spannableString.setSpan(new ForegroundColorSpan(color), postion, postion + target_lowercase.length(), 0);
				// Advancing by one instead of by the target length lets matches overlap: content
				// "aaa" with target "aa" gets spans over 0..2 and 1..3.
				postion += 1;
			}
		}
		return spannableString;
	}

	public static boolean shouldDownloadVoicemail(Context context, boolean autoDownloadSmallPay) {
		return false;
	}

	/**
	 * On Android Q and later only the ANDROID_ID is returned, or empty if it is null. Earlier
	 * versions join the telephony device ID and ANDROID_ID with a dash and replace nulls with
	 * empty strings, so a missing device ID with ID abc gives "-abc".
	 */
	public static String getCombineDeviceId(Context context){
		String combinedId = "";
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
			String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			if (androidId != null) {
				combinedId = androidId;
			}
		} else {
			String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if (deviceId == null) {
				deviceId = "";
			}
			String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			if (androidId == null) {
				androidId = "";
			}

			combinedId = deviceId + "-" + androidId;
		}
		return combinedId;
	}

	/**
	 * Returns the flag "E" only on Jelly Bean or later when the platform reports an acoustic echo
	 * canceler; otherwise returns the empty string.
	 */
	public static String getAcousticEchoCancelerAvailable() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

			if (AcousticEchoCanceler.isAvailable())
				return "E";
		}
		return "";
	}
	
	/**
	 * Wifi takes precedence over mobile. A connected mobile network counts only while the
	 * wifi-only preference is off, with its default taken from resources. Any exception leaves the
	 * result NOT_CONNECTED.
	 */
	public static ConnectState haveNetworkConnectionGetState(Context context) {
		ConnectState state = ConnectState.NOT_CONNECTED;
        try {
        	boolean hasWifi = false;
        	boolean hasGPRS = false;
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] infos = conMan.getAllNetworkInfo();
			// Every network entry is scanned, not just the active one, so a connected wifi wins
			// even when mobile is also up.
			for(NetworkInfo info : infos) {
				if (info.getTypeName().equalsIgnoreCase("WIFI")) {
					if (info.isConnected()) {
						hasWifi = true;
					}
				}
				if (info.getTypeName().equalsIgnoreCase("MOBILE")) {
					if (info.isConnected()) {
						hasGPRS = true;
					}
				}
	       	}
			if(hasWifi){
				state = ConnectState.WIFI_CONNECTED;
			} else if (hasGPRS) {
				SharedPreferences waviPreferences = PreferenceManager.getDefaultSharedPreferences(context);
				if (waviPreferences.getBoolean(context.getResources().getString(R.string.pref_wifi_only_key),
						context.getResources().getBoolean(R.bool.pref_wifi_only_default))) {
					state = ConnectState.NOT_CONNECTED;
				} else {
					state = ConnectState.MOBILE_CONNECTED;
				}
			}
        } catch(Exception ex){
        }
        return state;
    }
	
	public static boolean haveNetworkConnection(Context context) {
        if(haveNetworkConnectionGetState(context)!=ConnectState.NOT_CONNECTED)
        	return true;
        return false;
    }

	/**
	 * Returns a ZipInputStream over the response body, or null on any failure. Constructing the
	 * URL first means a malformed URL fails before any connection is made. The caller owns the
	 * returned stream.
	 */
	public static ZipInputStream downloadZipFile(Context context, String url, int timeout) {
		try {
			new URL(url);
			HttpURLConnection conn = RestService.createConnection(context, url, timeout);
			InputStream input = conn.getInputStream();
			return new ZipInputStream(new BufferedInputStream(input));
		} catch(Exception ex) {
		}
		return null;
	}

	/**
	 * Extracts every entry under fileDir, creating it first if needed. Returns false if fileDir
	 * cannot be created or if any entry fails, including one rejected by ensureZipPathSafety;
	 * entries already written by then stay on disk. The zip stream is closed only when all entries
	 * succeed.
	 */
	public static boolean unzipZipFile(ZipInputStream zipStream, File fileDir)
	{
		try
		{
			if(!fileDir.exists()) {
				if(!fileDir.mkdirs()) {
					return false;
				}
			}

			ZipEntry zipEntry;
			while((zipEntry = zipStream.getNextEntry()) != null)
			{
				String path = fileDir + "/" + zipEntry.getName();
				File unzipFile = new File(path);

				// The check runs before anything is written for the entry, so an entry such as
				// ../x that resolves outside fileDir aborts extraction through the catch below.
				ensureZipPathSafety(unzipFile, fileDir.getPath());

				if(zipEntry.isDirectory())
				{
					if(unzipFile.isDirectory() && unzipFile.exists())
					{
						continue;
					}

					unzipFile.mkdirs();
				}
				else
				{
					// Parent folders are created for file entries too, because an archive may list
					// a file before, or without, an entry for its folder.
					String dir = new File(path).getParent() + File.separator;
					File fildDirectory = new File(dir);

					if (!fildDirectory.exists()){
						fildDirectory.mkdirs();
					}

					byte buffer[] = new byte[4096];
					int count = 0;
					// An existing file at this path is overwritten.
					FileOutputStream fileOutputStream = new FileOutputStream(path);
					BufferedOutputStream bufferOutputStream = new BufferedOutputStream(fileOutputStream, 4096);

					while((count = zipStream.read(buffer, 0, 4096)) != -1)
					{
						bufferOutputStream.write(buffer, 0, count);
					}

					bufferOutputStream.flush();
					bufferOutputStream.close();
				}
			}
			zipStream.close();

			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Throws unless the canonical output path is the canonical destination path or lies inside
	 * it. Paths containing ".." are resolved before the comparison.
	 */
	private static void ensureZipPathSafety(final File outputFile, final String destDirectory) throws Exception {

		File destinationDir = new File(destDirectory);
		String destCanonicalPath = destinationDir.getCanonicalPath();
		String outputCanonicalPath = outputFile.getCanonicalPath();

		// The separator suffix stops a sibling such as /data/out2 from passing as inside
		// /data/out.
		if (!outputCanonicalPath.equals(destCanonicalPath)
				&& !outputCanonicalPath.startsWith(destCanonicalPath + File.separator)) {
			throw new Exception(
					String.format("Found Zip Path Traversal Vulnerability with %s", destCanonicalPath));
		}
	}

	/**
	 * Deletes path and everything under it, depth first. Failures on children are ignored, and the
	 * result reflects only deleting path itself. When path exists but listFiles returns null, as
	 * it does for a plain file, the method returns true without deleting anything.
	 */
	public static boolean deleteDirectory(final File path) {
		if(path.exists()){
			File[] files = path.listFiles();
			if(files == null)
			{
				return true;
			}

			for (int i = 0; i < files.length; i++){
				if (files[i].isDirectory()){
					deleteDirectory(files[i]);
				} else{
					files[i].delete();
				}
			}
		}

		// Also reached for a path that does not exist, in which case delete returns false.
		return path.delete();
	}

	/**
	 * Errors propagate to the caller, who must close the returned stream, for example by passing
	 * it to saveFile.
	 */
	public static InputStream downloadFile(Context context, String url,int timeout) throws Exception {
		InputStream inputStream;
		try {
			HttpURLConnection con = RestService.createConnection(context, url, timeout);
			inputStream = con.getInputStream();
		} catch (Exception e) {
			throw e;
		}
		return inputStream;
	}

	/**
	 * Copies the whole stream into saveFile in 1 KB chunks, creating parent directories first and
	 * throwing if that fails. Both streams are closed after a complete copy. The method returns
	 * true or throws.
	 */
	public static boolean saveFile(InputStream is, File saveFile) throws Exception {
		File directiory = saveFile.getParentFile();
		if (!directiory.exists()) {
			if (!directiory.mkdirs()) {
				throw new Exception("Error creating directory");
			}
		}
		try {
			OutputStream output = new FileOutputStream(saveFile);
			byte data[] = new byte[1024];
			int count;
			while ((count = is.read(data)) != -1) {
				output.write(data, 0, count);
			}
			// flushing output
			output.flush();
			// closing streams
			output.close();
			is.close();
		} catch (Exception e) {
			throw e;
		}
		
		return true;
	}
	
	/**
	 * Connects over FTPS with server certificate validation, then stores the file in binary,
	 * passive mode. The local file is deleted once the store succeeds. Returns false when the
	 * directory change gets no 250 reply or the store fails; socket, file and I/O errors are
	 * rethrown.
	 */
	public static boolean uploadFile(String localFilePath, String server, int port, String user, String password, String serverFilePath) throws SocketException, FileNotFoundException, IOException {
		boolean uploadResult = false;
		try {
			FTPSClient ftpClient = new FTPSClient();
			ftpClient.setTrustManager(TrustManagerUtils.getValidateServerCertificateTrustManager());
			ftpClient.connect(server, port);
			ftpClient.login(user, password);
			ftpClient.changeWorkingDirectory("");
			// 250 is the FTP reply for a completed file action, so the upload proceeds only after
			// the working-directory change succeeded.
			if (ftpClient.getReplyString().contains("250")) {
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
				BufferedInputStream buffIn = new BufferedInputStream(new FileInputStream(localFilePath));
				ftpClient.enterLocalPassiveMode();
				uploadResult = ftpClient.storeFile(serverFilePath, buffIn);
				buffIn.close();
				ftpClient.logout();
				ftpClient.disconnect();
				// The local file is removed only after the session has been closed and only when
				// the store reported success.
				if (uploadResult == true) {
					new File(localFilePath).delete();
					return true;
				}
			}
		} catch (SocketException e) {
			throw e;
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}
		
		return false;
	}
	
	public static String getStorageDirectory(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}
	
	/**
	 * Builds the mp3 path under voice_mail in the app files directory, replacing colons in the ID
	 * with underscores; ID a:b maps to .../voice_mail/a_b.mp3.
	 */
	public static String getVoiceMailDirectory(Context context,String m_VoicemailID,String m_VoicemailFilePath){
		m_VoicemailID = m_VoicemailID.replace(":", "_");
		return getStorageDirectory(context) + "/voice_mail/" + m_VoicemailID + ".mp3";
	}

	/**
	 * Returns zh for a Chinese default locale and en for every other language.
	 */
	public static String getLocaleLanguage() {
		Locale current = Locale.getDefault();
		String lang = current.getLanguage();
		if (lang.equals("zh")) {
			return lang;
		} else {
			return "en";
		}
	}

	/**
	 * Returns the SSID reported by WifiManager, or empty when the lookup throws.
	 */
	public static String getWifiSSID(Context context){
		try {
			WifiManager wifiManager =
					(WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			return wifiInfo.getSSID();
		} catch(Exception ex) {
			return "";
		}
	}
	
	/**
	 * Returns the subtype of the active network. When there is no active network,
	 * getActiveNetworkInfo gives null and the call throws, so the result is -1, as it is for any
	 * other failure.
	 */
	public static int getMobileSubtype(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo lastInfo = cm.getActiveNetworkInfo();
			return lastInfo.getSubtype();
		} catch(Exception ex) {
		}
		return -1;
	}

	/**
	 * NOT_CONNECTED also covers a mobile-only connection while the wifi-only preference is set.
	 */
	public enum ConnectState {
		WIFI_CONNECTED,
		MOBILE_CONNECTED,
		NOT_CONNECTED
	}
}
