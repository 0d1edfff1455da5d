package com.u2.data.quality;

import com.u2.PrintLogService;
import com.u2.data.quality.server.ServerSessionManager;
import com.u2.data.quality.server.TestRequest;
import com.u2.data.quality.test.ClientTestSession;
import com.u2.data.quality.test.TestResult;
import com.u2.data.quality.test.impl.ClientTestUdpDelay;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DataQualitySessionTest {

    @Test
    public void udpDelayTestRunsAgainstServerSession() throws Exception {
        PrintLogService log = new PrintLogService();
        ServerSessionManager manager = new ServerSessionManager();
        manager.setLogService(log);
        manager.setHostIpAddr("127.0.0.1");
        manager.setSocketBindIpAddr("127.0.0.1");
        manager.setStartPort(31000);
        manager.setEndPort(31100);
        manager.setMaxIdleSec(60);
        final ServerSessionManager.SessionInfo info = manager.newTestSession("dq");
        assertNotNull(info);

        ClientTestSession client = new ClientTestSession("dq", info.getHostIpAddr(), info.getUdpPort(), info.getTcpPort());
        client.setLogService(log);
        try {
            assertTrue(client.initSession());
            Thread.sleep(300);
            final TestRequest request = new TestRequest();
            request.setSessionId(info.getSessionId());
            request.setTestType(TestRequest.TEST_TYPE_UDP_DELAY);
            request.setIteration(5);
            request.setPayloadSize(100);
            Thread server = new Thread(() -> manager.runTest(request));
            server.start();
            Thread.sleep(300);
            client.startTest(ClientTestUdpDelay.class);
            server.join(10000);

            TestResult result = client.getTestResult();
            assertNotNull(result);
            assertEquals(5, result.getIteration());
            assertEquals(0, result.getPacketLost());
            assertTrue(result.getAvg() >= 0 && result.getMax() >= result.getMin());
        } finally {
            client.endSession();
            manager.endTestSession("dq", info.getSessionId());
        }
        assertFalse(manager.isExist(info.getSessionId()));
        assertNull(manager.getTestResult(info.getSessionId()));
    }
}
