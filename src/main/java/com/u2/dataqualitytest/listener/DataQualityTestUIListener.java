/*
 * Adds callbacks for a whole test run to the per-test callbacks. These cover start, finish and
 * failure, log messages and exceptions, the public and private IP addresses, the server location
 * or its error, and the submitted score reply.
 */
package com.u2.dataqualitytest.listener;

import com.u2.dataquality.bean.ScoreResultResp;

public interface DataQualityTestUIListener extends DataQualityTestListener {

    void onTestStart();
    void onTestComplete();
    void onTestFailed();

    void log(String log);
    void logException(String log, Exception ex);

    void onObtainPublicIP(String ipAddress);
    void onObtainPrivateIP(String ipAddress);
    void onObtainServerLocation(String serverLocation);
    void onObtainServerLocationError(String error);

    void onSubmitResultComplete(ScoreResultResp resultResp);

}
