/*
 * With the backend's featureClass set to 0x200 and a tunnel SIP transport listing an IP and a
 * port, an activated app is taken to the main screen and must register. Its default proxy must
 * then be that IP and port, and Cosstc must report the connected state.
 */
package com.lanterio;

import com.elnebex.siphone.Cosstc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCoreFactoryImpl;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TunnelTest extends AppTest {

    @Test
    public void tunnelFeatureRoutesSipThroughTheStartedTunnel() throws Exception {
        backend.featureClass = 0x200;
        backend.tunnelSipTransport = "[\"IP:127.0.0.1\",\"Port:7000\"]";
        // Fails early if the factory has not flagged Cosstc as loaded, since the last assertion
        // reads the connect state from Cosstc.
        assertTrue(LinphoneCoreFactoryImpl.isCosstcLoaded);
        activated();
        mainScreen();
        waitFor("registration", CallTest::registered);
        // The expected proxy is the IP and the port from the transport list above, joined by a
        // colon.
        assertEquals("127.0.0.1:7000", LinphoneManager.getLc().getDefaultProxyConfig().getProxy());
        assertEquals(Cosstc.CONNECTSTATE_CONNECTED, Cosstc.get(Cosstc.CONNECTSTATE));
    }
}
