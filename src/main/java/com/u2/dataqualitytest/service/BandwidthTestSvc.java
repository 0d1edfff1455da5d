/*
 * Runs the upstream and downstream bandwidth tests against a test server and reports each one to
 * an optional listener. startTest checks a bit mask, and for each selected test it opens a server
 * session through DataQualityTestSvc. It then runs the matching perform method, closes the session
 * and reports the result. The perform methods read the shared sessionId and clientTestSession
 * fields, so they only work after startTest has set them. Call setListener before startTest, or
 * the callbacks are skipped.
 */
package com.u2.dataqualitytest.service;

import android.content.Context;

import com.u2.data.quality.test.ClientTestSession;
import com.u2.data.quality.test.TestResult;
import com.u2.data.quality.test.impl.ClientTestBandwidthDownStream;
import com.u2.data.quality.test.impl.ClientTestBandwidthUpStream;
import com.u2.dataquality.rest.JsonCodec;
import com.u2.dataqualitytest.listener.DataQualityTestListener;
import com.u2.dataqualitytest.util.Constant;
import com.lanterio.service.rest.RestService;

import org.json.JSONObject;

public class BandwidthTestSvc {

    private Context context;
    private String testServerUrl;
    private int testServerPort;

    private String sessionId;
    private ClientTestSession clientTestSession;
    private DataQualityTestListener listener;

    public BandwidthTestSvc(Context context, String testServerUrl, int testServerPort) {
        this.context = context;
        this.testServerUrl = testServerUrl;
        this.testServerPort = testServerPort;
    }

    /**
     * testMask is a bit set, and a value of zero or below returns at once with no callbacks. For
     * example, a mask with both the BANDWIDTH_UP_TEST and BANDWIDTH_DOWN_TEST bits runs upstream
     * first, then downstream, and each gets its own session.
     */
    public void startTest(int testMask) throws Exception {

        if (testMask <= 0)
            return;

        try {

            TestResult testResult;

            if ((testMask & DataQualityTestSvc.BANDWIDTH_UP_TEST) == DataQualityTestSvc.BANDWIDTH_UP_TEST) {

                if (listener != null) {
                    listener.onBandwidthUpStart();
                }

                // Create new Bandwidth Test session
                JSONObject newSession = new JSONObject();
                newSession.put("alliasName", "bandUp");

                // testResult starts as null, so if no session is created, onBandwidthUpComplete
                // still fires, with null.
                testResult = null;

                clientTestSession = DataQualityTestSvc.createNewSession(
                        context, testServerUrl, testServerPort, newSession);
                // When createNewSession returns null, no test runs and no close is attempted.
                if (clientTestSession != null) {
                    // newSession was built with only alliasName, so createNewSession must have
                    // added sessionId. If it did not, getString throws a JSONException, which
                    // propagates to the caller.
                    sessionId = newSession.getString("sessionId");

                    testResult = performBandwidthUpTest();

                    DataQualityTestSvc.closeTestSession(
                            context, testServerUrl, testServerPort, clientTestSession, newSession);
                }

                if (listener != null) {
                    listener.onBandwidthUpComplete(testResult);
                }

            }

            if ((testMask & DataQualityTestSvc.BANDWIDTH_DOWN_TEST) == DataQualityTestSvc.BANDWIDTH_DOWN_TEST) {

                if (listener != null) {
                    listener.onBandwidthDownStart();
                }

                // testResult is reset here so the downstream callback never sees the upstream
                // result.
                testResult = null;

                JSONObject newSession = new JSONObject();
                newSession.put("alliasName", "bandDown");

                clientTestSession = DataQualityTestSvc.createNewSession(
                        context, testServerUrl, testServerPort, newSession);
                if (clientTestSession != null) {
                    sessionId = newSession.getString("sessionId");

                    testResult = performBandwidthDownTest();

                    DataQualityTestSvc.closeTestSession(
                            context, testServerUrl, testServerPort, clientTestSession, newSession);

                }

                if (listener != null) {
                    listener.onBandwidthDownComplete(testResult);
                }

            }

        }
        catch (Exception ex) {
            // The exception is rethrown unchanged. Failures in session creation, closing, or a
            // listener callback therefore reach the caller, but the perform methods catch their
            // own errors.
            throw ex;
        }

    }

    public void setListener(DataQualityTestListener listener) {
        this.listener = listener;
    }

    private TestResult performBandwidthUpTest() {

        TestResult testResult = null;

        try {

            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("testType", Constant.TEST_TYPE_BANDWIDTH_UP_STREAM);
            jsonRequest.put("sessionId", sessionId);

            // Asks the server to start the upstream test for this session. Only a parsed reply
            // whose result is 1 lets the client-side test run.
            String result = RestService.performHttpPostJson(
                    context, "runTest",
                    (testServerUrl + "/runTest"), jsonRequest.toString(), testServerPort, 20000, null);

            if (JsonCodec.parseJsonObjectAsRestResp(new JSONObject(result)).getResult() == 1) {

                // After the client-side run, the measurement is fetched from the server's
                // getTestResult endpoint. The downstream test instead reads its result from the
                // local session.
                clientTestSession.startTest(ClientTestBandwidthUpStream.class);

                JSONObject jsonReqResult = new JSONObject();
                jsonReqResult.put("alliasName", "bandUp");
                jsonReqResult.put("sessionId", sessionId);

                result = RestService.performHttpPostJson(
                        context, "getTestResult",
                        (testServerUrl + "/getTestResult"),
                        jsonReqResult.toString(), testServerPort, 20000, null);

                // A null reply leaves testResult null. Any exception in these steps, such as
                // unparsable JSON, is swallowed, and the method returns null.
                if (result != null) {
                    testResult = JsonCodec.parseAsTestResultBean(new JSONObject(result));
                }

            }

        }
        catch (Exception ex) {
        }

        return testResult;

    }

    private TestResult performBandwidthDownTest() {

        TestResult testResult = null;

        try {

            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("testType", Constant.TEST_TYPE_BANDWIDTH_DOWN_STREAM);
            jsonRequest.put("sessionId", sessionId);

            String result = RestService.performHttpPostJson(
                    context, "runTest", (testServerUrl + "/runTest"),
                    jsonRequest.toString(), testServerPort, 20000, null);

            // A result other than 1 skips the test and returns null.
            if (JsonCodec.parseJsonObjectAsRestResp(new JSONObject(result)).getResult() == 1) {

                clientTestSession.startTest(ClientTestBandwidthDownStream.class);

                // The downstream measurement is taken from the client session itself, with no
                // second server call.
                testResult = clientTestSession.getTestResult();

            }

        }
        catch (Exception ex) {
        }

        // This is null when the server declines the run or any step throws.
        return testResult;

    }

}
