/*
 * Shows the terms page in OtherWebActivity's layout, with the header and the accept/decline bar
 * made visible, and reports the user's choice to LauncherActivity, which starts it for a result.
 * Accept sets RESULT_OK before finishing; decline finishes without setting a result, which the
 * launcher treats as quitting.
 */
package com.lanterio.launcher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanterio.OtherWebActivity;

import hk.com.pelvelor.supertalk.R;

public class TncWebActivity extends OtherWebActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // display header and button bar
        findViewById(R.id.main_other_web_header).setVisibility(View.VISIBLE);
        findViewById(R.id.main_other_web_button_layout).setVisibility(View.VISIBLE);

        findViewById(R.id.main_other_web_accept_button).setOnClickListener(this);
        findViewById(R.id.main_other_web_decline_button).setOnClickListener(this);

        // the first page is loaded in this web view; once it has finished,
        // http(s) links are opened in an external browser instead
        ((WebView) findViewById(R.id.main_other_web_view)).setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                // Swapped in once the first page finishes loading, so that page itself is not
                // intercepted. Returning true for every URL keeps this view on that page: http and
                // https links open in an external browser, and links with other schemes do
                // nothing.
                view.setWebViewClient(new WebViewClient() {

                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        if (url.startsWith("http://") || url.startsWith("https://")) {

                            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
                        }

                        return true;
                    }
                });

                super.onPageFinished(view, url);
            }
        });
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.main_other_web_accept_button) {

            // RESULT_OK is the only result LauncherActivity treats as accepting the terms; it then
            // starts activation.
            setResult(Activity.RESULT_OK);
            finish();
        } else {

            finish();
        }
    }

}
