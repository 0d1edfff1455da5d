/*
 * Checks, against a local OamAgent, that JLorbeToClient registers, answers the agent's heartbeat
 * and gives each alarm a distinct sequence number.
 */
package LorbeTo;

import oam.OamAgent;
import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class JLorbeToClientTest {

    /**
     * Polls every message the agent has received, up to 100 rounds 50 ms apart (about 5 s), and
     * reports whether any matches; the order of messages is not checked.
     */
    static boolean waitFor(OamAgent agent, String regex) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (String message : agent.received) {
                if (message.matches(regex)) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void registersAnswersHeartbeatAndSendsAlarmsWithTheirOwnSequenceNumbers() throws Exception {
        OamAgent agent = new OamAgent(0, 300);
        agent.start();
        try {
            JLorbeToClient client = new JLorbeToClient("billing", "1.0", "3", "/opt/billing", "127.0.0.1",
                    String.valueOf(agent.getPort()), "7");
            // The expected object name joins the first constructor argument and the last, "7",
            // padded to four digits: billing.0007.
            assertTrue(waitFor(agent, "swr:seq=1,ptc=1\\.0\\.4,obj=billing\\.0007,ver=1\\.0,.*"));
            assertTrue(waitFor(agent, "rsp:seq=\\d+,obj=billing\\.0007,cmd=hbt,cod=0,.*"));
            client.sendAlarm("LINK", "DOWN", "", "link lost", "2");
            assertTrue(waitFor(agent, "alm:seq=\\d+,obj=billing\\.0007,ver=1\\.0,msg=link lost,al=LINK:DOWN:2:0,tim=.*"));
            client.sendAlarm("LINK", "UP", "", "link back", "2");
            assertTrue(waitFor(agent, "alm:seq=\\d+,obj=billing\\.0007,ver=1\\.0,msg=link back,.*"));
            // Keeps each alarm's text up to its first comma, "alm:seq=N", so two alarms with
            // different numbers give a set of size 2.
            Set<String> sequences = new HashSet<>();
            for (String message : agent.received) {
                if (message.startsWith("alm:")) sequences.add(message.substring(0, message.indexOf(',')));
            }
            assertEquals(sequences.toString(), 2, sequences.size());
        } finally {
            agent.close();
        }
    }
}
