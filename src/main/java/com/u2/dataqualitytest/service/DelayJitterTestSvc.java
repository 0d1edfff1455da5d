/*
 * Runs the selected tests one after another on the calling thread. startTest checks each mask bit,
 * brackets the run with listener start and complete callbacks, and calls runInSession.
 * runInSession opens a session on the test server, calls performTest, then closes the session.
 * performTest asks the server to runTest, runs the client test class in the session, and takes the
 * result from the session or from the server. The session id and session object are instance
 * fields replaced for each test, so one instance must not run two startTest calls at once.
 */
package com.u2.dataqualitytest.service;

import android.content.Context;

import com.u2.data.quality.test.AbstractClientDataTest;
import com.u2.data.quality.test.ClientTestSession;
import com.u2.data.quality.test.TestResult;
import com.u2.data.quality.test.impl.ClientTestG729DownStreamJitter;
import com.u2.data.quality.test.impl.ClientTestG729UpStreamJitter;
import com.u2.data.quality.test.impl.ClientTestUdpDelay;
import com.u2.dataquality.rest.JsonCodec;
import com.u2.dataqualitytest.listener.DataQualityTestListener;
import com.u2.dataqualitytest.util.Constant;
import com.lanterio.service.rest.RestService;

import org.json.JSONObject;

/**
 * Runs the UDP delay, upstream jitter and downstream jitter tests, each in its own server
 * session, and reports through an optional listener.
 */
public class DelayJitterTestSvc {

    private Context context;
    private String testServerUrl;
    private int testServerPort;

    /**
     * Set by runInSession from the request object after the session is created, and read by
     * performTest. Both fields hold only the most recent session.
     */
    private String sessionId;
    private ClientTestSession clientTestSession;
    private DataQualityTestListener listener;

    public DelayJitterTestSvc(Context context, String testServerUrl, int testServerPort) {
        this.context = context;
        this.testServerUrl = testServerUrl;
        this.testServerPort = testServerPort;
    }

    public void setListener(DataQualityTestListener listener) {
        this.listener = listener;
    }

    public void startTest(int testMask) throws Exception {

        // A zero or negative mask runs nothing and makes no callbacks.
        if (testMask <= 0)
            return;

        // Each bit is tested on its own, so a mask with all three bits runs delay, then upstream,
        // then downstream, in that fixed order. A complete callback receives null when its test
        // failed.
        if ((testMask & DataQualityTestSvc.UDP_DELAY_TEST) == DataQualityTestSvc.UDP_DELAY_TEST) {
            if (listener != null) {
                listener.onUDPDelayTestStart();
            }
            TestResult testResult = runInSession("udpDelay", Constant.TEST_TYPE_UDP_DELAY, ClientTestUdpDelay.class, false);
            if (listener != null) {
                listener.onUDPDelayTestComplete(testResult);
            }
        }

        if ((testMask & DataQualityTestSvc.JITTER_UP_TEST) == DataQualityTestSvc.JITTER_UP_TEST) {
            if (listener != null) {
                listener.onJitterUpStart();
            }
            TestResult testResult = runInSession("jitterUp", Constant.TEST_TYPE_JITTER_UP_STREAM, ClientTestG729UpStreamJitter.class, true);
            if (listener != null) {
                listener.onJitterUpComplete(testResult);
            }
        }

        if ((testMask & DataQualityTestSvc.JITTER_DOWN_TEST) == DataQualityTestSvc.JITTER_DOWN_TEST) {
            if (listener != null) {
                listener.onJitterDownStart();
            }
            TestResult testResult = runInSession("jitterDown", Constant.TEST_TYPE_JITTER_DOWN_STREAM, ClientTestG729DownStreamJitter.class, false);
            if (listener != null) {
                listener.onJitterDownComplete(testResult);
            }
        }
    }

    /**
     * Null when the session cannot be created or the test fails.
     */
    private TestResult runInSession(String alliasName, String testType,
            Class<? extends AbstractClientDataTest> clientTest, boolean resultFromServer) throws Exception {
        JSONObject newSession = new JSONObject();
        // The same JSON object goes to createNewSession and later to closeTestSession. getString
        // below throws if it holds no sessionId key, and that exception leaves runInSession.
        newSession.put("alliasName", alliasName);

        TestResult testResult = null;
        clientTestSession = DataQualityTestSvc.createNewSession(context, testServerUrl, testServerPort, newSession);
        if (clientTestSession != null) {
            sessionId = newSession.getString("sessionId");
            testResult = performTest(alliasName, testType, clientTest, resultFromServer);
            // performTest catches its own exceptions, so the close still runs when the test fails.
            // An exception from getString above skips the close.
            DataQualityTestSvc.closeTestSession(context, testServerUrl, testServerPort, clientTestSession, newSession);
        }
        return testResult;
    }

    /**
     * The server must accept runTest before the client starts. The upstream jitter is measured
     * where the packets arrive, so its result is fetched from the server.
     */
    private TestResult performTest(String alliasName, String testType,
            Class<? extends AbstractClientDataTest> clientTest, boolean resultFromServer) {
        TestResult testResult = null;
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("testType", testType);
            jsonRequest.put("sessionId", sessionId);

            // 20000 ms serves as both the connect and the read timeout. testServerPort is used
            // only when testServerUrl names no port.
            String result = RestService.performHttpPostJson(
                    context, "runTest", (testServerUrl + "/runTest"), jsonRequest.toString(), testServerPort, 20000, null);

            // Any result other than 1 skips the client test and returns null without an exception.
            if (JsonCodec.parseJsonObjectAsRestResp(new JSONObject(result)).getResult() == 1) {

                clientTestSession.startTest(clientTest);

                if (resultFromServer) {
                    JSONObject jsonReqResult = new JSONObject();
                    jsonReqResult.put("alliasName", alliasName);
                    jsonReqResult.put("sessionId", sessionId);
                    // The result is identified by alliasName plus sessionId, the same alias sent
                    // when the session was created.
                    result = RestService.performHttpPostJson(
                            context, "getTestResult", (testServerUrl + "/getTestResult"),
                            jsonReqResult.toString(), testServerPort, 20000, null);
                    if (result != null) {
                        testResult = JsonCodec.parseAsTestResultBean(new JSONObject(result));
                    }
                } else {
                    // The delay and downstream jitter tests take their result from the local
                    // session object.
                    testResult = clientTestSession.getTestResult();
                }
            }
        } catch (Exception ex) {
            // Every failure is logged and becomes a null result instead of stopping the later
            // tests. This covers JSON errors and HTTP failures thrown as RestHttpException or
            // RestMessageException.
            DataQualityTestSvc.log("DelayJitterTestSvc " + testType + " exception", ex);
        }
        return testResult;
    }
}
