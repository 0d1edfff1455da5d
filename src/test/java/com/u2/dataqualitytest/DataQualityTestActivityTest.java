/*
 * Runs the data quality screen of an activated app against a local TestServer whose host and port
 * are given to the test backend. A successful run must show one of three score texts, each
 * formatted with the app name, laid out within the screen. Exactly one result must also be stored
 * for USERNAME. When the server refuses sessions, the screen must show the fail text and store
 * nothing.
 */
package com.u2.dataqualitytest;

import android.view.View;
import android.widget.TextView;

import com.lanterio.AppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import dataquality.TestServer;
import hk.com.pelvelor.supertalk.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * NATIVE graphics mode gives views real measured sizes and a real text Layout, which the fit check
 * reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataQualityTestActivityTest extends AppTest {

    private TestServer testServer;

    @Before
    public void startTestServer() throws Exception {
        testServer = new TestServer(0, 32000);
        testServer.start();
        // The backend is given the server's host and the port it actually bound, so sessions the
        // app requests reach this server.
        backend.dataQualityServer = TestServer.HOST + ":" + testServer.getPort();
    }

    @After
    public void stopTestServer() {
        // Stopped after every test, so no server outlives its test.
        testServer.stop();
    }

    private DataQualityTestActivity startTest() throws Exception {
        activated();
        DataQualityTestActivity screen = start(DataQualityTestActivity.class, null);
        // The start button is pressed only once the start layout is visible.
        waitFor("the start screen", () -> screen.findViewById(R.id.main_other_data_quality_test_start_layout).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.main_other_data_quality_test_start_button).performClick();
        return screen;
    }

    @Test
    public void fiveTestsRunAndTheScoreShowsAndIsStored() throws Exception {
        DataQualityTestActivity screen = startTest();
        TextView result = screen.findViewById(R.id.main_other_data_quality_test_result);
        waitFor("the score", () -> result.length() > 0);
        String app = screen.getString(R.string.string_app_name);
        // Any of the three score strings is accepted; on failure the message shows the text
        // actually displayed.
        assertTrue(result.getText().toString(), result.getText().toString().equals(screen.getString(R.string.string_others_data_test_OverallScore_H1, app))
                || result.getText().toString().equals(screen.getString(R.string.string_others_data_test_OverallScore_H2, app))
                || result.getText().toString().equals(screen.getString(R.string.string_others_data_test_OverallScore_H3, app)));
        idle(100);
        int[] at = new int[2];
        result.getLocationInWindow(at);
        // After a short idle for layout, the view's left edge plus its width must stay within the
        // root width, and its text layout must fit its height.
        assertTrue("the result fits the screen", at[0] + result.getWidth() <= result.getRootView().getWidth()
                && result.getLayout().getHeight() <= result.getHeight());
        waitFor("the stored result", () -> backend.dataQualityResults.size() == 1);
        // The stored result must carry the activated user's username.
        assertEquals(USERNAME, backend.dataQualityResults.get(0).get("username").getAsString());
    }

    @Test
    public void refusedSessionEndsInTheFailedState() throws Exception {
        // With sessions refused, the screen must end on the fail text and the backend must receive
        // no result.
        testServer.refuseSessions = true;
        DataQualityTestActivity screen = startTest();
        TextView result = screen.findViewById(R.id.main_other_data_quality_test_result);
        waitFor("the failed state", () -> result.length() > 0);
        assertEquals(screen.getString(R.string.string_others_data_test_OverallScore_fail), result.getText().toString());
        assertTrue(backend.dataQualityResults.isEmpty());
    }
}
