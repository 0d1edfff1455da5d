/*
 * Fetches one of four documents, chosen by an InfoType extra, and shows it in a WebView. onCreate
 * binds WaviService; on connection a progress dialog opens and the matching service call is given
 * downloadListener. Its callback posts to handler, closes the dialog and loads the first file
 * whose name contains "htm". Each failure shows a toast and finishes the activity.
 */
package com.lanterio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.lanterio.main.R;
import com.lanterio.service.WaviService;
import com.lanterio.service.download.FileDownloadListener;

import java.io.File;

public class OtherWebActivity extends Activity {
	
	protected WebView webView;
	
	/**
	 * Created with the activity, so download callbacks posted here run on the activity's thread,
	 * where the dialog and WebView can be touched.
	 */
	private Handler handler = new Handler();
	private WaviService waviServiceApi;
	
	private ProgressDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(hk.com.pelvelor.supertalk.R.layout.main_other_web_layout);

		webView = (WebView) findViewById(hk.com.pelvelor.supertalk.R.id.main_other_web_view);
		webView.getSettings().setAllowContentAccess(true);
		webView.getSettings().setAllowFileAccess(true);
		findViewById(hk.com.pelvelor.supertalk.R.id.main_other_web_header).setVisibility(View.GONE);
		findViewById(hk.com.pelvelor.supertalk.R.id.main_other_web_button_layout).setVisibility(View.GONE);
		loadingDialog = new ProgressDialog(this);
		
        Intent intent = new Intent(this, WaviService.class);
		// Bound through the application context, so onDestroy must unbind through that same
		// context.
		getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Each cleanup step is wrapped separately so a failure in one, such as an already cleared
		// dialog, still lets the other run.
		try {
			loadingDialog.dismiss();
			loadingDialog = null;
		} catch (Exception e) {
		}
		
		try {
			getApplicationContext().unbindService(serviceConnection);
		} catch (Exception e) {
		}
	}
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			waviServiceApi = ((WaviService.LocalBinder) binder).getService();
			try {
				// Missing extras or a null or non-InfoType value throws here (null pointer or cast
				// error), landing in the catch below like the default case.
				InfoType infoType = (InfoType) getIntent().getExtras().get(getString(R.string.argument_web_info_type_key));
				switch (infoType) {
				case INFO_FAQ:
					loadingDialog.setTitle(hk.com.pelvelor.supertalk.R.string.string_others_faq_update);
					loadingDialog.show();
					waviServiceApi.setFaqListenerAndUpdate(downloadListener);
					break;
				case INFO_SD:
					loadingDialog.setTitle(hk.com.pelvelor.supertalk.R.string.string_others_service_details_update);
					loadingDialog.show();
					waviServiceApi.setServiceDetailListenerAndUpdate(downloadListener);
					break;
				case INFO_H2U:
					loadingDialog.setTitle(hk.com.pelvelor.supertalk.R.string.string_others_how_to_use_update);
					loadingDialog.show();
					waviServiceApi.setHowToUseListenerAndUpdate(downloadListener);
					break;
				case INFO_TNC:
					loadingDialog.setTitle(hk.com.pelvelor.supertalk.R.string.string_others_tnc_update);
					loadingDialog.show();
					waviServiceApi.setTnCListenerAndUpdate(downloadListener);
					break;
				default:
					throw new Exception();
				}
			} catch (Exception e) {
				loadingDialog.dismiss();
				Toast.makeText(getApplicationContext(), "Unable to load files", Toast.LENGTH_SHORT).show();
				OtherWebActivity.this.finish();
			}
		}
		public void onServiceDisconnected(ComponentName name) {
		}
	};
	
    private FileDownloadListener downloadListener = new FileDownloadListener() {
		public void onDownloadComplete(final File directory, String channel) {

			handler.post(new Runnable() {

				public void run() {
					
					try {
						loadingDialog.dismiss();
						loadingDialog = null;
					} catch (Exception e) {
					}
					
					// A null directory, or one with nothing to list, ends the activity with a
					// toast; channel is not used.
					if (directory == null) {
						Toast.makeText(getApplicationContext(), "Unable to load files", Toast.LENGTH_SHORT).show();
						OtherWebActivity.this.finish();
						return;
					}
					
					File[] files = directory.listFiles();
					if (files == null || files.length == 0) {
						Toast.makeText(getApplicationContext(), "Unable to load files", Toast.LENGTH_SHORT).show();
						OtherWebActivity.this.finish();
						return;
					}
					for (File file : files) {
						// The first listed name containing "htm" wins, so faq.htm and faq.html
						// both match; listing order is not fixed, and with no match no page is
						// loaded.
						if (file.getName().contains("htm")) {
							webView.loadUrl("file:///" + file.getPath());
							break;
						}
					}
				}
			});
		}
	};
	
	public enum InfoType {
		INFO_FAQ,
		INFO_SD,
		INFO_H2U,
		INFO_TNC
	}

}
