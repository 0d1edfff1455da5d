/*
 * Runs a network data-quality test from a single screen and shows its progress and score. onCreate
 * only binds to WaviService. Once the binding connects, the host URL, port, operator id and
 * username are filled in, the start layout is shown and the click listeners are attached, so a
 * click can never start a test with unset connection values. A click builds a new
 * DataQualityTestSvc with those values and this activity as its listener. The service then reports
 * each stage through the DataQualityTestUIListener callbacks, which post their view changes
 * through the shared Handler.
 */
package com.u2.dataqualitytest;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.u2.data.quality.test.TestResult;
import com.u2.dataquality.bean.ScoreResultResp;
import com.u2.dataqualitytest.listener.DataQualityTestUIListener;
import com.u2.dataqualitytest.service.DataQualityTestSvc;
import com.lanterio.WaviUtils;
import com.lanterio.service.WaviService;
import com.lanterio.service.data.AppDataMgr;
import com.lanterio.service.data.model.AppInfo;

import hk.com.pelvelor.supertalk.R;

public class DataQualityTestActivity extends Activity
                                  implements View.OnClickListener,
                                             DataQualityTestUIListener {

    /**
     * Connection values handed to DataQualityTestSvc. They are null and 0 until onServiceConnected
     * sets them from the stored app info.
     */
    private String appHostUrl = null;
    private int appHostPort = 0;
    private String appOperatorId = null;
    private String appUsername = null;

    /**
     * Set from the local binder when the service connects, and null before that.
     */
    private WaviService waviService;
    /**
     * The three top-level layouts: start, result (progress and score rows) and no-connection. Each
     * place that changes them leaves exactly one visible.
     */
    private ViewGroup startLayout;
    private ViewGroup resultLayout;
    private ViewGroup noConnectionLayout;
    private Button startButton;
    private Button restartButton;
    private ViewGroup connectionTypeRow;
    private TextView connectionTypeText;
    private TextView dataRemarkText;
    private ViewGroup serverLocationRow;
    private TextView serverLocationText;
    private ViewGroup progressHeaderRow;
    private ViewGroup progressRow;
    private TextView progressText;
    private ViewGroup resultHeaderRow;
    private ViewGroup resultRow;
    private ImageView resultBarImage;
    private ImageView resultLightImage;
    private TextView resultText;
    private TextView remarkText;
    
    /**
     * Created while the activity is constructed, so it uses that thread's looper. Callbacks post
     * their view updates through it so the updates run on that thread rather than on the thread
     * that invoked the callback.
     */
    private Handler handler = new Handler();

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_quality_test_layout);

        // Views are looked up once here and reused by every callback. An ID missing from
        // data_quality_test_layout leaves its field null.
        this.startLayout = (ViewGroup) findViewById(R.id.main_other_data_quality_test_start_layout);
        this.resultLayout = (ViewGroup) findViewById(R.id.main_other_data_quality_test_result_layout);
        this.noConnectionLayout = (ViewGroup) findViewById(R.id.main_other_data_quality_test_no_connection_layout);
        this.startButton = (Button) findViewById(R.id.main_other_data_quality_test_start_button);
        this.restartButton = (Button) findViewById(R.id.main_other_data_quality_test_restart_button);
        this.connectionTypeRow = (ViewGroup) findViewById(R.id.main_other_data_quality_test_connection_type_row);
        this.connectionTypeText = (TextView) findViewById(R.id.main_other_data_quality_test_connection);
        this.dataRemarkText = (TextView) findViewById(R.id.main_other_data_quality_data_remark);
        this.serverLocationRow = (ViewGroup) findViewById(R.id.main_other_data_quality_test_server_location_row);
        this.serverLocationText = (TextView) findViewById(R.id.main_other_data_quality_test_server_location);
        this.progressHeaderRow = (ViewGroup) findViewById(R.id.main_other_data_quality_test_progress_header_row);
        this.progressRow = (ViewGroup) findViewById(R.id.main_other_data_quality_test_progress_row);
        this.progressText = (TextView) findViewById(R.id.main_other_data_quality_test_progress);
        this.resultHeaderRow = (ViewGroup) findViewById(R.id.main_other_data_quality_test_result_header_row);
        this.resultRow = (ViewGroup) findViewById(R.id.main_other_data_quality_test_result_row);
        this.resultBarImage = (ImageView) findViewById(R.id.main_other_data_quality_test_result_bar_image);
        this.resultLightImage = (ImageView) findViewById(R.id.main_other_data_quality_test_result_light_image);
        this.resultText = (TextView) findViewById(R.id.main_other_data_quality_test_result);
        this.remarkText = (TextView) findViewById(R.id.main_other_data_quality_test_remark);
        
        // Binding is asynchronous, so the rest of the screen setup waits for onServiceConnected.
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(new Intent(this, WaviService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Any exception from unbinding, such as when the binding never took hold, is ignored so
        // that super.onDestroy still runs.
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {}

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // Start and restart share one path. A restart therefore resets the result layout and runs
        // a brand-new DataQualityTestSvc instead of reusing the previous one.
        switch (v.getId()) {
            case R.id.main_other_data_quality_test_start_button:
            case R.id.main_other_data_quality_test_restart_button:

                this.startLayout.setVisibility(View.GONE);
                this.noConnectionLayout.setVisibility(View.GONE);
                this.resultLayout.setVisibility(View.VISIBLE);

                // initial state
                this.restartButton.setVisibility(View.INVISIBLE);
                // Every row is hidden first and reappears only as callbacks arrive, so a restart
                // does not show the previous run's location, progress or score. INVISIBLE keeps
                // each row's space, so the layout does not shift as rows appear.
                this.connectionTypeRow.setVisibility(View.INVISIBLE);
                this.serverLocationRow.setVisibility(View.INVISIBLE);
                this.dataRemarkText.setVisibility(View.INVISIBLE);
                this.progressHeaderRow.setVisibility(View.INVISIBLE);
                this.progressRow.setVisibility(View.INVISIBLE);
                this.resultHeaderRow.setVisibility(View.INVISIBLE);
                this.resultRow.setVisibility(View.INVISIBLE);
                this.remarkText.setVisibility(View.INVISIBLE);
                
                //Disable Button
                this.startButton.setEnabled(false);
                // Both buttons stay disabled until onTestComplete or onTestFailed re-enables them,
                // which keeps a second test from starting while one is running.
                this.restartButton.setEnabled(false);

                DataQualityTestSvc dataQualityTestSvc =
                    new DataQualityTestSvc(DataQualityTestActivity.this,
                                           appHostUrl, appHostPort,
                                           appOperatorId, appUsername);
                dataQualityTestSvc.setListener(DataQualityTestActivity.this);
                // getConnectionType also changes the views. On Wi-Fi or mobile it makes the
                // connection-type row visible again. With no connection it swaps back to the
                // no-connection layout, yet the test is still started, with the code "NA".
                dataQualityTestSvc.setConnectionType(getConnectionType());
                // Both URLs extend the host URL set in onServiceConnected. For example, host H and
                // operator O give H/DataQualityTestServerProf/O for the profile and
                // H/InsertDataQualityResult for submitting results.
                dataQualityTestSvc.setGetServerProfUrl(appHostUrl + "/DataQualityTestServerProf" + "/" + appOperatorId);
                dataQualityTestSvc.setInsertDataQualityTestUrl(appHostUrl + "/InsertDataQualityResult");
                dataQualityTestSvc.startTest(31);
        }
    }

    // ========================================================================
    // wavi Service
    // ========================================================================
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The cast requires the service to return a WaviService.LocalBinder; any other binder
            // type throws ClassCastException here.
            waviService = ((WaviService.LocalBinder) service).getService();

            AppInfo ai = AppDataMgr.getAppInfo(DataQualityTestActivity.this);
            // The host URL is the stored endpoint with a fixed service path appended, and onClick
            // appends further path segments to it.
            appHostUrl = AppDataMgr.getStar21SvcRmiEndPoint1(ai) + "/HGCwavi/Service";
            appHostPort = ai.getApiServerPort();
            // A fixed operator id, used as the last segment of the server-profile URL and passed
            // to the test service.
            appOperatorId = "m01wavi_hgc_com_hk";
            appUsername = ai.getUsername();

            // initial state
            startLayout.setVisibility(View.VISIBLE);
            // Only the start layout is shown here. The getConnectionType call after these lines
            // runs only for its view changes, and its return value is dropped. With no network, it
            // replaces the start layout with the no-connection layout.
            noConnectionLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.GONE);

            //get connection type
            getConnectionType();
            
            // Listeners are attached only after the connection values above are set, which lets
            // onClick rely on them. With no network the buttons are still wired, but the start
            // layout holding them is hidden.
            startButton.setOnClickListener(DataQualityTestActivity.this);
            restartButton.setOnClickListener(DataQualityTestActivity.this);
        }
    };

    // ========================================================================
    // Private Method
    // ========================================================================
    private String getConnectionType() {
        // Maps the network state to the code sent to the service: "WF" for Wi-Fi, "MD" for mobile
        // and "NA" otherwise. It also updates the views to match, so it has to run on the UI
        // thread. Both callers invoke it on that thread.
        String connectionType = "";
        WaviUtils.ConnectState connectState;
        connectState = WaviUtils.haveNetworkConnectionGetState(DataQualityTestActivity.this);
        switch (connectState) {
            case WIFI_CONNECTED:
                this.connectionTypeRow.setVisibility(View.VISIBLE);
                this.connectionTypeText.setText(R.string.string_others_data_test_connection_wifi);
                connectionType = "WF";
                break;
            case MOBILE_CONNECTED:
                this.connectionTypeRow.setVisibility(View.VISIBLE);
                this.connectionTypeText.setText(R.string.string_others_data_test_connection_mobile);
                connectionType = "MD";
                break;
            // Any state other than the two above counts as no connection, and the no-connection
            // layout is left as the only visible one.
            default:
                this.startLayout.setVisibility(View.GONE);
                this.resultLayout.setVisibility(View.GONE);
                this.noConnectionLayout.setVisibility(View.VISIBLE);
                connectionType = "NA";
                break;
        }
        return connectionType;
    }

    // ========================================================================
    // Interface DataQualityTestUIListener
    // ========================================================================
    @Override
    public void log(String txt) {
        // UI Message not required
    }

    @Override
    public void logException(String txt, Exception excep) {
        // UI Message not required
    }

    @Override
    public void onObtainPublicIP(String publicIP) {
        // UI Message not required
    }

    @Override
    public void onObtainPrivateIP(String privateIP) {
        // UI Message not required
    }

    @Override
    public void onObtainServerLocationError(String errMsg) {
        // A failure to fetch the server location ends the run the same way as a test failure: the
        // failure text is shown and both buttons are re-enabled.
        onTestFailed();
    }

    @Override
    public void onTestStart() {
        // UI Message not required
    }

    @Override
    public void onUDPDelayTestStart() {
        // UI Message not required
    }

    @Override
    public void onUDPDelayTestComplete(TestResult result) {
        // Progress moves in quarters on four completion callbacks: UDP delay 25%, jitter down 50%,
        // bandwidth up 75% and bandwidth down 100%. Jitter-up completion leaves the text
        // unchanged.
        handler.post(new Runnable(){

            @Override
            public void run() {
                progressText.setText("25%");
            }});        
    }

    @Override
    public void onJitterUpStart() {
        // UI Message not required
    }

    @Override
    public void onJitterUpComplete(TestResult result) {
        // UI Message not required
    }

    @Override
    public void onJitterDownStart() {
        // UI Message not required
    }

    @Override
    public void onJitterDownComplete(TestResult result) {
        handler.post(new Runnable(){

            @Override
            public void run() {
                progressText.setText("50%");
            }});        
    }

    @Override
    public void onBandwidthUpStart() {
        // UI Message not required
    }

    @Override
    public void onBandwidthUpComplete(TestResult result) {
        handler.post(new Runnable(){

            @Override
            public void run() {
                progressText.setText("75%");
            }}); 
        
    }

    @Override
    public void onBandwidthDownStart() {
        // UI Message not required
    }

    @Override
    public void onBandwidthDownComplete(TestResult result) {
        handler.post(new Runnable(){

            @Override
            public void run() {
                progressText.setText("100%");
            }});        
    }

    @Override
    public void onTestComplete() {
        // Shows the result rows and re-enables both buttons. The score text and images come from
        // onSubmitResultComplete, not from here.
        handler.post(new Runnable(){

            @Override
            public void run() {
                restartButton.setVisibility(View.VISIBLE);
                startButton.setEnabled(true);
                restartButton.setEnabled(true);
                progressText.setText(R.string.string_others_data_test_complete);
                resultHeaderRow.setVisibility(View.VISIBLE);
                resultRow.setVisibility(View.VISIBLE);
                remarkText.setVisibility(View.VISIBLE);
            }}); 
    }

    @Override
    public void onTestFailed() {
        handler.post(new Runnable(){

            @Override
            public void run() {
                // The progress rows are made visible because a failure can arrive before
                // onObtainServerLocation has revealed them. The result rows use GONE, so they take
                // no space, unlike the INVISIBLE used when a run starts.
                restartButton.setVisibility(View.VISIBLE);
                startButton.setEnabled(true);
                restartButton.setEnabled(true);
                progressHeaderRow.setVisibility(View.VISIBLE);
                progressRow.setVisibility(View.VISIBLE);
                progressText.setText(R.string.string_others_data_test_fail);
                resultHeaderRow.setVisibility(View.GONE);
                resultRow.setVisibility(View.GONE);
                remarkText.setVisibility(View.GONE);
            }}); 
    }

    @Override
    public void onObtainServerLocation(final String serverLocation) {
        handler.post(new Runnable(){

            @Override
            public void run() {
                // Server location is the first stage that reveals rows. It shows the location, the
                // remark and the progress rows, and resets progress to 0%.
                serverLocationRow.setVisibility(View.VISIBLE);
                serverLocationText.setText(serverLocation);
                dataRemarkText.setVisibility(View.VISIBLE);
                progressHeaderRow.setVisibility(View.VISIBLE);
                progressRow.setVisibility(View.VISIBLE);
                progressText.setText("0%");
            }});       
    }

    @Override
    public void onSubmitResultComplete(final ScoreResultResp result) {
        // displayResult posts its own view update, so this outer post only moves the score mapping
        // onto the handler's thread.
        handler.post(new Runnable(){

            @Override
            public void run() {
                displayResult(result);
            }});
    }
    private void displayResult(ScoreResultResp result) {
        // Scores 1 and 2 map to the poor message, 3 to fair and 4 to good. A null result, -1, 5 or
        // any other value gives the failure message. For example, score 3 formats the H2 string
        // with the app name and picks the fair colour, bar and light.
        String scoreText = null;
        // Poor is the default, so the failure text is drawn in the poor colour and gets the poor
        // images.
        int iColor = R.color.data_quality_test_poor_color;
        if (   result != null
            && result.getOverallScore() != -1
            && result.getOverallScore() != 5) {
            switch (result.getOverallScore()) {
                case 1:
                case 2:
                    scoreText = String.format(getString(R.string.string_others_data_test_OverallScore_H3), getString(R.string.string_app_name));
                    iColor = R.color.data_quality_test_poor_color;
                    break;
                case 3:
                    scoreText = String.format(getString(R.string.string_others_data_test_OverallScore_H2), getString(R.string.string_app_name));
                    iColor = R.color.data_quality_test_fair_color;
                    break;
                case 4:
                    scoreText = String.format(getString(R.string.string_others_data_test_OverallScore_H1), getString(R.string.string_app_name));
                    iColor = R.color.data_quality_test_good_color;
                    break;
                default:
                    scoreText = getString(R.string.string_others_data_test_OverallScore_fail);
                    break;
            }//end switch
            
        } else {
            scoreText = getString(R.string.string_others_data_test_OverallScore_fail);
        }
        final String resultString = scoreText;
        final int resultColor = iColor;
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Images are picked by comparing colour resource IDs, which keeps each band's text
                // colour, bar and light in step. A colour matching none of these branches leaves
                // the images as they were.
                if (resultColor == R.color.data_quality_test_good_color) {
                    resultBarImage.setImageResource(R.drawable.data_quality_test_result_good_bar);
                    resultLightImage.setImageResource(R.drawable.data_quality_test_result_good_light);
                } else if (resultColor == R.color.data_quality_test_fair_color) {
                    resultBarImage.setImageResource(R.drawable.data_quality_test_result_fair_bar);
                    resultLightImage.setImageResource(R.drawable.data_quality_test_result_fair_light);
                } else if (resultColor == R.color.data_quality_test_poor_color) {
                    resultBarImage.setImageResource(R.drawable.data_quality_test_result_poor_bar);
                    resultLightImage.setImageResource(R.drawable.data_quality_test_result_poor_light);
                }
                resultText.setText(resultString);
                // getColor resolves the resource ID to an actual colour value. Passing the ID
                // straight to setTextColor would be read as a colour itself.
                resultText.setTextColor(getResources().getColor(resultColor));
            }
        });
    }

}
