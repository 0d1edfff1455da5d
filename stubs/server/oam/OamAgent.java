/*
 * Runs a loopback-only TCP server whose accept loop starts two daemon threads per connection: one
 * splits incoming text at each semicolon into the shared received list, and the other writes a
 * numbered heartbeat after each sleep of the set interval. close sets a volatile flag and closes
 * the listening socket, so accept throws and the loop ends.
 */
package oam;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the OAM agent that LorbeTo.JLorbeToClient registers with: a small TCP server for
 * its text protocol. It takes the registration ("swr:..."), sends a heartbeat "hbt:seq=N,...;"
 * every interval and logs the replies ("rsp:...") and alarms ("alm:..."). Each message it sends
 * ends with one extra byte, which the client's reader drops.
 */
public class OamAgent implements Runnable {

    public final List<String> received = new CopyOnWriteArrayList<>();
    private final ServerSocket serverSocket;
    private final long heartbeatMillis;
    private volatile boolean closed = false;

    public OamAgent(int port, long heartbeatMillis) throws IOException {
        this.serverSocket = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        this.heartbeatMillis = heartbeatMillis;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void start() {
        Thread thread = new Thread(this, "oam-agent");
        thread.setDaemon(true);
        thread.start();
    }

    public void close() throws IOException {
        closed = true;
        serverSocket.close();
    }

    public void run() {
        while (!closed) {
            try {
                Socket socket = serverSocket.accept();
                Thread reader = new Thread(() -> read(socket), "oam-agent-reader");
                reader.setDaemon(true);
                reader.start();
                Thread beats = new Thread(() -> heartbeat(socket), "oam-agent-heartbeat");
                beats.setDaemon(true);
                beats.start();
            } catch (IOException e) {
                if (!closed) {
                    System.out.println("[OAM_AGENT] accept failed: " + e);
                }
            }
        }
    }

    private void read(Socket socket) {
        StringBuilder pending = new StringBuilder();
        byte[] buffer = new byte[1024];
        try (InputStream in = socket.getInputStream()) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                pending.append(new String(buffer, 0, n));
                int end;
                while ((end = pending.indexOf(";")) >= 0) {
                    String message = pending.substring(0, end + 1).trim();
                    pending.delete(0, end + 1);
                    received.add(message);
                    System.out.println("[OAM_AGENT] " + kind(message) + " " + message);
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String kind(String message) {
        if (message.startsWith("swr:")) {
            return "registration";
        } else if (message.startsWith("rsp:")) {
            return "heartbeat reply";
        } else if (message.startsWith("alm:")) {
            return "alarm";
        }
        return "message";
    }

    private void heartbeat(Socket socket) {
        int seq = 1;
        try {
            OutputStream out = socket.getOutputStream();
            while (!closed && !socket.isClosed()) {
                Thread.sleep(heartbeatMillis);
                out.write(("hbt:seq=" + seq++ + ",obj=agent.0001,cmd=hbt;\n").getBytes());
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7001;
        OamAgent agent = new OamAgent(port, 5000);
        System.out.println("[OAM_AGENT] listening on 127.0.0.1:" + agent.getPort());
        agent.run();
    }
}
