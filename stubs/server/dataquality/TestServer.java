package dataquality;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.u2.data.quality.server.ServerSessionManager;
import com.u2.data.quality.server.TestRequest;
import com.u2.data.quality.test.TestResult;
import com.u2.dataquality.bean.ScoreCriteria;
import com.u2.dataquality.bean.ScoreResultReq;
import com.u2.util.LogUtil;
import com.u2.util.logging.LogService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the data quality test server, which can't be had: an HTTP front (the JDK's
 * server) on 127.0.0.1 over the project's own ServerSessionManager, which runs the tests.
 */
public class TestServer {

    public static final String HOST = "127.0.0.1";

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final ServerSessionManager manager = new ServerSessionManager();
    private final Map<String, Thread> running = new ConcurrentHashMap<>();
    /** When set, every new session is refused. */
    public volatile boolean refuseSessions = false;

    public TestServer(int port, int firstTestPort) throws IOException {
        manager.setLogService(new ConsoleLog());
        manager.setHostIpAddr(HOST);
        manager.setSocketBindIpAddr(HOST);
        manager.setStartPort(firstTestPort);
        manager.setEndPort(firstTestPort + 200);
        manager.setMaxIdleSec(300);
        http = HttpServer.create(new InetSocketAddress(HOST, port), 20);
        http.createContext("/", this::handle);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = read(ex.getRequestBody());
            JsonObject req = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            JsonObject resp = new JsonObject();
            switch (path) {
                case "/getPublicIp":
                    send(ex, ex.getRemoteAddress().getAddress().getHostAddress());
                    return;
                case "/startNewSession":
                    startSession(str(req, "alliasName"), resp);
                    break;
                case "/runTest":
                    runTest(str(req, "sessionId"), str(req, "testType"), resp);
                    break;
                case "/getTestResult":
                    testResult(str(req, "sessionId"), resp);
                    break;
                case "/stopSession":
                    manager.endTestSession(str(req, "alliasName"), str(req, "sessionId"));
                    ok(resp, true);
                    break;
                case "/scoreResult":
                    score(gson.fromJson(body, ScoreResultReq.class), resp);
                    break;
                default:
                    ok(resp, false);
            }
            send(ex, gson.toJson(resp));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, "{\"result\":0,\"errorCode\":\"" + e.getClass().getSimpleName() + "\"}");
        } finally {
            ex.close();
        }
    }

    private static void ok(JsonObject resp, boolean ok) {
        resp.addProperty("result", ok ? 1 : 0);
        resp.addProperty("errorCode", ok ? "" : "FAILED");
    }

    private void startSession(String alias, JsonObject resp) {
        ServerSessionManager.SessionInfo info = refuseSessions ? null : manager.newTestSession(alias);
        ok(resp, info != null);
        JsonObject session = new JsonObject();
        session.addProperty("sessionId", info == null ? "" : info.getSessionId());
        session.addProperty("hostIpAddr", info == null ? "" : info.getHostIpAddr());
        session.addProperty("tcpPort", info == null ? 0 : info.getTcpPort());
        session.addProperty("udpPort", info == null ? 0 : info.getUdpPort());
        resp.add("sessionInfo", session);
    }

    /**
     * The server picks the size of each test: packets of 20 ms voice for jitter, a short burst for
     * delay, and at least ten large packets for bandwidth. The test runs on a worker thread, and
     * the reply goes out at once so that the client can start its side.
     */
    private void runTest(String sessionId, String testType, JsonObject resp) {
        if (!manager.isExist(sessionId)) {
            ok(resp, false);
            return;
        }
        TestRequest request = new TestRequest();
        request.setSessionId(sessionId);
        request.setTestType(testType);
        if (testType.startsWith("BANDWIDTH")) {
            request.setIteration(20);
            request.setPayloadSize(1000);
        } else if (testType.startsWith("JITTER")) {
            request.setIteration(50);
            request.setPayloadSize(20);
        } else {
            request.setIteration(10);
            request.setPayloadSize(100);
        }
        Thread worker = new Thread(() -> manager.runTest(request), "test-" + testType);
        running.put(sessionId, worker);
        worker.start();
        ok(resp, true);
    }

    /** Waits for the session's running test, then answers with its result. */
    private void testResult(String sessionId, JsonObject resp) throws InterruptedException {
        Thread worker = running.get(sessionId);
        if (worker != null) {
            worker.join(20000);
        }
        TestResult result = manager.getTestResult(sessionId);
        ok(resp, result != null);
        if (result != null) {
            resp.add("testResult", gson.toJsonTree(result));
        }
    }

    /**
     * A score from 1 (poor) to 4 (good) per figure; the overall score is the worst of them, and
     * -1 when a test gave no result. Loss is a share of the packets sent.
     */
    private void score(ScoreResultReq req, JsonObject resp) {
        ScoreCriteria[] all = { req.getUdpDelay(), req.getUdpJitterUp(), req.getUdpJitterDown(), req.getTcpBandwidthUp(), req.getTcpBandwidthDown() };
        boolean complete = true;
        for (ScoreCriteria c : all) {
            complete &= c != null && c.isSuccess();
        }
        int loss = 4;
        int outOfOrder = 4;
        for (ScoreCriteria c : all) {
            if (c != null && c.getIteration() > 0) {
                loss = Math.min(loss, grade(100.0 * c.getPacketLoss() / c.getIteration(), 1, 3, 10));
                outOfOrder = Math.min(outOfOrder, grade(100.0 * c.getOutOfOrder() / c.getIteration(), 1, 3, 10));
            }
        }
        int latency = req.getUdpDelay() == null ? 1 : grade(req.getUdpDelay().getAvg(), 100, 200, 400);
        int jitterUp = req.getUdpJitterUp() == null ? 1 : grade(req.getUdpJitterUp().getAvg(), 20, 40, 80);
        int jitterDown = req.getUdpJitterDown() == null ? 1 : grade(req.getUdpJitterDown().getAvg(), 20, 40, 80);
        int bwUp = req.getTcpBandwidthUp() == null ? 1 : 5 - grade(req.getTcpBandwidthUp().getResultVal() / 1024.0, 16, 32, 64);
        int bwDown = req.getTcpBandwidthDown() == null ? 1 : 5 - grade(req.getTcpBandwidthDown().getResultVal() / 1024.0, 16, 32, 64);
        int overall = Math.min(Math.min(loss, outOfOrder), Math.min(latency, Math.min(Math.min(jitterUp, jitterDown), Math.min(bwUp, bwDown))));
        resp.addProperty("overallScore", complete ? overall : -1);
        resp.addProperty("packetLossScore", loss);
        resp.addProperty("outOfOrderScore", outOfOrder);
        resp.addProperty("latencyScore", latency);
        resp.addProperty("jitterScore", Math.min(jitterUp, jitterDown));
        resp.addProperty("jitterUpScore", jitterUp);
        resp.addProperty("jitterDownScore", jitterDown);
        resp.addProperty("bwScore", Math.min(bwUp, bwDown));
        resp.addProperty("bwUpScore", bwUp);
        resp.addProperty("bwDownScore", bwDown);
    }

    /** 4 up to good, 3 up to fair, 2 up to poor, 1 above it. */
    private static int grade(double value, double good, double fair, double poor) {
        return value <= good ? 4 : value <= fair ? 3 : value <= poor ? 2 : 1;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The engine's log, on the console. */
    static class ConsoleLog implements LogService {
        public void log(String head, LogUtil.LogLevel level, String op, String msg) {
            System.out.println(LogUtil.formatLog(head, op, LogUtil.NONE, msg));
        }
        public void log(String head, LogUtil.LogLevel level, String op, String serial, String msg) {
            System.out.println(LogUtil.formatLog(head, op, serial, msg));
        }
        public void logError(String head, LogUtil.LogLevel level, String op, String msg, Throwable e) {
            System.out.println(LogUtil.formatLog(head, op, LogUtil.NONE, msg + (e == null ? "" : " " + e)));
        }
        public void logError(String head, LogUtil.LogLevel level, String op, String serial, String msg, Throwable e) {
            logError(head, level, op, msg, e);
        }
        public void logStat(String head, int total, String type, String info) { }
        public void logReport(String head, String info) { }
        public void logAlarm(String head, String info) { }
    }

    /** Arguments: HTTP port (8085) and the first port of the test sessions (31000). */
    public static void main(String[] args) throws Exception {
        TestServer server = new TestServer(args.length > 0 ? Integer.parseInt(args[0]) : 8085,
                args.length > 1 ? Integer.parseInt(args[1]) : 31000);
        server.start();
        System.out.println("[DQ] test server on " + HOST + ":" + server.getPort());
    }
}
