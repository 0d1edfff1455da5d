/*
 * Runs one short loopback demonstration after another on the main thread: a framed ping and pong
 * between CommSvr and CommClt, a TLS echo, a timer, a synchronous request answered by a second
 * thread, a file reload, alarm toggling, and an OAM client talking to an OamAgent. Each step whose
 * result comes from another thread waits on a CountDownLatch, a blocking call or a fixed sleep
 * before the demo moves on. Output goes to standard output, either directly or through the shared
 * LOG. The run ends with System.exit, so leftover threads cannot keep the JVM alive.
 */
package example;

import LorbeTo.JLorbeToClient;
import com.u2.comm.CommClt;
import com.u2.comm.CommCltListener;
import com.u2.comm.CommMsg;
import com.u2.comm.CommSvr;
import com.u2.comm.CommSvrListener;
import com.u2.nio.socket.svr.TLSTcpServer;
import com.u2.util.LogUtil;
import com.u2.util.alarm.AlarmToggle;
import com.u2.util.logging.LogService;
import com.u2.util.reload.FileReloadBean;
import com.u2.util.reload.FileReloadable;
import com.u2.util.syncservice.SyncReqService;
import com.u2.util.timer.Timer;
import oam.OamAgent;

import java.io.File;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/** One short use of each plain-Java library, all on loopback. */
public class LibraryExample {

    /**
     * Sends every log call to standard output through LogUtil.formatLog with an empty third field.
     * The level, serial and throwable are dropped, and the serial and error overloads fall back to
     * the four-argument log. Stat and report calls are discarded, and alarms are printed with an
     * ALARM prefix.
     */
    static final LogService LOG = new LogService() {
        public void log(String head, LogUtil.LogLevel level, String op, String msg) { System.out.println(LogUtil.formatLog(head, op, "", msg)); }
        public void log(String head, LogUtil.LogLevel level, String op, String serial, String msg) { log(head, level, op, msg); }
        public void logError(String head, LogUtil.LogLevel level, String op, String msg, Throwable e) { log(head, level, op, msg); }
        public void logError(String head, LogUtil.LogLevel level, String op, String serial, String msg, Throwable e) { log(head, level, op, msg); }
        public void logStat(String head, int total, String type, String info) { }
        public void logReport(String head, String info) { }
        public void logAlarm(String head, String info) { System.out.println("ALARM " + head + ": " + info); }
    };

    public static void main(String[] args) throws Exception {
        // CommSvr and CommClt: one framed message each way
        final CountDownLatch answered = new CountDownLatch(1);
        CommSvr svr = new CommSvr();
        svr.setLogService(LOG);
        svr.setCfgString("Name=svr;IPAddr=127.0.0.1;Port=17001;HBInterv=10;HBTimeout=5");
        svr.setCommSvrListener(new CommSvrListener() {
            public void onCommMsg(SocketChannel channel, CommMsg msg, CommSvr s) {
                System.out.println("server got: " + new String(msg.getMessage()));
                CommMsg reply = new CommMsg();
                reply.setHeader("Reply".getBytes());
                reply.setMessage("pong".getBytes());
                // The reply goes back on the channel the request arrived on, which is how the
                // server reaches the one client that asked.
                s.sendCommMsg(channel, reply);
            }
            public void onNewCltAccepted(SocketChannel channel, CommSvr s) { }
            public void onCltDisconnected(SocketChannel channel, CommSvr s) { }
        });
        // Daemon threads let the JVM end even if the server's threads are still running.
        svr.setDaemonThread(true);
        // The server is started before the client is created, so it is already listening when the
        // client tries to connect.
        svr.initCommSvr();
        CommClt clt = new CommClt();
        clt.setCfgString("Name=clt;IPAddr=127.0.0.1;Port=17001");
        clt.setCommCltListener(new CommCltListener() {
            // The ping is sent from onConnected, so nothing is written before the connection
            // exists.
            public void onConnected(CommClt c) {
                CommMsg msg = new CommMsg();
                msg.setHeader("Ping".getBytes());
                msg.setMessage("ping".getBytes());
                c.sendCommMsg(msg);
            }
            public void onDisconnected(CommClt c) { }
            public void onConnecting(CommClt c) { }
            public void onCommMsg(CommMsg msg, CommClt c) {
                System.out.println("client got: " + new String(msg.getMessage()));
                // Counting down releases the main thread, which is waiting on answered.
                answered.countDown();
            }
        });
        clt.initCommClt();
        // Waits at most five seconds. The boolean from await is not checked, so after a timeout
        // the demo still closes both ends and carries on.
        answered.await(5, TimeUnit.SECONDS);
        clt.close();
        svr.close();

        // TLSTcpServer: a TLS client's data is answered with secureSend
        String tls = System.getProperty("tls.dir", "target/tls");
        TLSTcpServer tlsServer = new TLSTcpServer() {
            protected void onAccept(SocketChannel channel) { }
            protected void onDisconnect(SocketChannel channel) { }
            // Only the first n bytes of data belong to the packet, so the echo is built from those
            // bytes alone and sent back over TLS on the same channel: a client that sends "abc"
            // reads "echo abc".
            protected void onRecvPacket(SocketChannel channel, byte[] data, int n) { secureSend(channel, ("echo " + new String(data, 0, n)).getBytes()); }
            protected void onSocLogErr(LogUtil.LogLevel level, String id, String msg, Throwable e) { }
        };
        // The server's key store and trust store both live under the tls.dir system property,
        // which defaults to target/tls.
        tlsServer.setKeyStorePath(tls + "/keystore.jks");
        tlsServer.setKeyStorePassphrase("changeit");
        tlsServer.setTrustStorePath(tls + "/truststore.jks");
        tlsServer.setTrustStorePassphrase("changeit");
        tlsServer.setInetAddr("127.0.0.1");
        tlsServer.setPort(17002);
        tlsServer.setDaemonThread(true);
        tlsServer.initTlsServer();
        // The default SSL socket factory takes its trust store from this JVM-wide property, so the
        // property is set before SSLSocketFactory.getDefault is first called. If it were set
        // later, the default context could already have been built without it.
        System.setProperty("javax.net.ssl.trustStore", tls + "/truststore.jks");
        try (SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket("127.0.0.1", 17002)) {
            socket.getOutputStream().write("secret".getBytes());
            byte[] buf = new byte[64];
            // Only a single read is made, and the bytes it returns are printed as the reply.
            int n = socket.getInputStream().read(buf);
            System.out.println("TLS client got: " + new String(buf, 0, n));
        }
        tlsServer.close();

        // Timer: a one-second timeout
        final CountDownLatch fired = new CountDownLatch(1);
        Timer timer = new Timer();
        // The listener receives the timer type, the id and the parameter given to setTimeout. It
        // counts down fired so the main thread can go on.
        timer.setTimerListener((type, id, param) -> {
            System.out.println("timer " + type + " fired for " + param);
            fired.countDown();
        });
        timer.setTimeout(1, "example");
        // Waits at most three seconds, which leaves margin over the timeout. A timeout that never
        // fires is not reported, and the demo continues.
        fired.await(3, TimeUnit.SECONDS);
        timer.close();

        // SyncReqService: a request answered by another thread
        final SyncReqService sync = new SyncReqService();
        // The limits are configured before start: at most 10 requests, timeouts bounded by 100 and
        // 5000, and a monitor wait of 100.
        sync.setMaxSyncReq(10);
        sync.setMinTimeOut(100);
        sync.setMaxTimeOut(5000);
        sync.setMonitorWaitTime(100);
        sync.start();
        // The request id is registered before the responder thread exists, so the answer to req-1
        // cannot arrive before the service knows the id. The 2000 timeout for this request is well
        // above the 200 the responder sleeps.
        sync.SyncReq("req-1", "question", 2000);
        new Thread(() -> {
            // An interrupt ends the thread without answering.
            try { Thread.sleep(200); } catch (InterruptedException e) { return; }
            sync.SyncReqResponse("req-1", "answer");
        }).start();
        // WaitResp is called with the same id that was passed to SyncReq and SyncReqResponse, and
        // its return value is printed.
        System.out.println("sync request answered: " + sync.WaitResp("req-1"));

        // FileReloadBean: a changed file is reloaded
        File cfg = File.createTempFile("example", ".cfg");
        // deleteOnExit still runs when the demo ends with System.exit, because that is a normal
        // JVM shutdown.
        cfg.deleteOnExit();
        FileReloadBean reload = new FileReloadBean();
        reload.setLogService(LOG);
        FileReloadable bean = path -> System.out.println("reloaded " + path);
        // The bean is keyed by the file's path, and its callback prints the path it is handed.
        reload.setReloadableBeanList(Collections.singletonMap(cfg.getPath(), bean));
        reload.checkForReload();
        // Moving the modification time two seconds ahead, instead of writing to the file, gives
        // the two checks different timestamps even when both run within the file system's
        // timestamp resolution.
        cfg.setLastModified(System.currentTimeMillis() + 2000);
        reload.checkForReload();

        // AlarmToggle: logged once per change of state
        AlarmToggle alarm = new AlarmToggle();
        alarm.setLogService(LOG);
        // For the link and agent pair, the first open is a change of state, the identical second
        // open is not, and the close is a change again.
        alarm.openAlarm("link", "agent", "link down");
        alarm.openAlarm("link", "agent", "link down");
        alarm.closeAlarm("link", "agent", "link up");

        // JLorbeToClient: registers with the agent stand-in, answers a heartbeat, sends an alarm
        OamAgent agent = new OamAgent(0, 500);
        agent.start();
        // The agent's port is turned into a string because every argument of this constructor is a
        // string.
        JLorbeToClient oam = new JLorbeToClient("example", "1.0", "3", "/opt/example", "127.0.0.1",
                String.valueOf(agent.getPort()), "1");
        // The sleep gives the client time to register and answer a heartbeat before the alarm is
        // sent, since there is no callback to wait on.
        Thread.sleep(800);
        oam.sendAlarm("LINK", "DOWN", "", "link lost");
        // A second pause lets the alarm reach the agent before the agent is closed and its
        // received record is printed.
        Thread.sleep(500);
        agent.close();
        System.out.println("agent received: " + agent.received);
        // System.exit ends the JVM even if client threads are still running.
        System.exit(0);
    }
}
