/*
 * Base for server-side tests bound to a ServerTestSession, whose log service is copied at binding
 * time; subclasses start with iteration and payloadSize, consume messages through onTestData and
 * report getResult.
 */
package com.u2.data.quality.test;

import com.u2.data.quality.U2DataTestMsg;
import com.u2.util.logging.LogService;

public abstract class AbstractServerDataTest {
    protected ServerTestSession serverTestSession=null;
    protected LogService logService=null;

    public void setServerTestSession(ServerTestSession serverTestSession){
        this.serverTestSession=serverTestSession;
        this.logService=serverTestSession.getLogService();
    }
    public abstract void startTest(int iteration,int payloadSize);
    public abstract void onTestData(U2DataTestMsg dataTestMsg);
    public abstract TestResult getResult();
}
