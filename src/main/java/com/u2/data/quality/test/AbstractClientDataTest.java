/*
 * Base for client-side tests run by ClientTestSession: the session binds itself, calls startTest,
 * forwards each received TCP or UDP message to onTestData, then reads getResult.
 */
package com.u2.data.quality.test;

import com.u2.data.quality.U2DataTestMsg;
import com.u2.util.logging.LogService;

public abstract class AbstractClientDataTest {
    protected ClientTestSession clientTestSession=null;
    protected LogService logService=null;

    public void setClientTestSession(ClientTestSession clientTestSession){
        this.clientTestSession=clientTestSession;
        logService=clientTestSession.getLogService();
    }
    public abstract void startTest();
    public abstract void onTestData(U2DataTestMsg dataTestMsg);
    public abstract TestResult getResult();
}
