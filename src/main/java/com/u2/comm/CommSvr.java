/*
 * Runs a TCP server that splits each client's byte stream into framed messages, passes them to a
 * listener, and closes clients that stop answering heartbeats. initCommSvr reads the configuration
 * string, starts the underlying server and registers a one-second interval with the shared
 * CommSvrTimer, whose callbacks come back into OnHeartBeatChk and OnHeartBeatReqTimeout. Each
 * accepted channel gets a CommCltConnInfo in hashMapCommCltInfo holding its activity times and
 * reassembly buffer; onRecvPacket appends to that buffer and hands each complete frame to
 * ProcessRecv. Pending heartbeat requests live in hbMgr, keyed by timer id, until a reply or the
 * timeout removes them.
 */
package com.u2.comm;

import com.u2.nio.socket.svr.TcpServer;
import com.u2.util.HexFunc;
import com.u2.util.LogUtil;
import com.u2.util.logging.LogService;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class CommSvr extends TcpServer {

    /**
     * Largest accepted frame in bytes; also the size of processBuffer, which holds one frame while
     * it is decoded.
     */
    public final static int PROCESS_BUFFER = 65536; //1024*64
    /**
     * Per-client reassembly capacity, twice PROCESS_BUFFER (131072 bytes), leaving room for a
     * partial frame plus further packets.
     */
    public final static int TMPMAX_BUFFER = 65536<<1;

    private String alliasName;
    /**
     * Seconds of client inactivity before a heartbeat request is sent; the HBInterv key overrides
     * it.
     */
    private int heartBeatInterv = 10; //In second
    /**
     * Seconds to wait for a heartbeat reply before the client is disconnected; the HBTimeout key
     * overrides it.
     */
    private int heartBeatTimeout = 5; //In second
    private HBMgr hbMgr = new HBMgr();
    private CommSvrListener commSvrListener;
    private LogService logService;
    /**
     * One entry per accepted channel, added in onAccept and removed in onDisconnect; packets and
     * sends for channels absent from it are dropped.
     */
    private ConcurrentHashMap<SocketChannel, CommCltConnInfo> hashMapCommCltInfo = new ConcurrentHashMap<SocketChannel, CommCltConnInfo>();
    private String cfgString;

    /**
     * Scratch state for onRecvPacket: processBuffer receives each complete frame and byteCount is
     * the read offset into a client's tempBuffer during one call. These belong to the server, not
     * to a single client.
     */
    private byte[] processBuffer = new byte[PROCESS_BUFFER];
    private int processLen = 0;
    private int byteCount = 0;


    public void setLogService(LogService logService) {
        this.logService = logService;
    }

    /**
     * Requires setCfgString first. The string holds semicolon-separated Key=Value pairs with
     * case-insensitive keys, e.g. "Name=gw;Port=9000;HBInterv=30". Pairs without '=' and unknown
     * keys are skipped, and a non-numeric number throws NumberFormatException. Address and port
     * are applied before initTcpServer starts listening.
     */
    public void initCommSvr() throws IOException, Exception {
        if (this.cfgString == null || this.cfgString.equals("")) {
            throw new Exception("No Configuration String had been configured.");
        }
        String[] strs = this.cfgString.split("[;]");
        for (String keyVal : strs) {
            String[] cf = keyVal.split("[=]");
            if (cf.length >= 2) {
                if (cf[0].equalsIgnoreCase("Name")) {
                    alliasName = cf[1];
                } else if (cf[0].equalsIgnoreCase("IPAddr")) {
                    setInetAddr(cf[1]);
                } else if (cf[0].equalsIgnoreCase("Port")) {
                    setPort(Integer.parseInt(cf[1]));
                } else if (cf[0].equalsIgnoreCase("HBInterv")) {
                    heartBeatInterv = Integer.parseInt(cf[1]);
                } else if (cf[0].equalsIgnoreCase("HBTimeout")) {
                    heartBeatTimeout = Integer.parseInt(cf[1]);
                }
            }
        }
        initTcpServer();

        // From then on, CommSvrTimer calls OnHeartBeatChk on this server every second.
        CommSvrTimer.getInstance().SetHeartBeatChkInterval(1, this);
    }

    @Override
    protected void onDisconnect(SocketChannel socketChannel) {
        // Removing the entry first means later packets for this channel are ignored and sends to
        // it only log an error.
        hashMapCommCltInfo.remove(socketChannel);
        if (commSvrListener != null) {
            commSvrListener.onCltDisconnected(socketChannel, this);
        }
    }

    @Override
    protected void onAccept(SocketChannel socketChannel) {
        CommCltConnInfo commCltInfo = new CommCltConnInfo();
        // Times are kept in whole seconds since the epoch, the same unit as the heartbeat
        // settings.
        long acttime = System.currentTimeMillis() / 1000;
        commCltInfo.connectedTime = acttime;
        commCltInfo.socketChannel = socketChannel;
        hashMapCommCltInfo.put(socketChannel, commCltInfo);
        if (commSvrListener != null) {
            commSvrListener.onNewCltAccepted(socketChannel, this);
        }
    }

    @Override
    protected void onSocLogErr(LogUtil.LogLevel level, String objName, String msg, Throwable e) {
        if (logService != null) {
            logService.logError(alliasName, LogUtil.LogLevel.ERROR, "--", e.toString(), e);
        }
    }

    /**
     * Frame layout: byte 0x02, a 4-byte length N, N bytes, a 4-byte length B, then B bytes, so a
     * frame is N+9+B bytes and at least 9. For N=16 and B=100 the second length sits at offset 21,
     * 25 buffered bytes are needed to read it, and the frame is 125 bytes. Incomplete tails move
     * to the start of tempBuffer for the next call; any framing error discards everything buffered
     * for the client.
     */
    @Override
    protected void onRecvPacket(SocketChannel socketChannel, byte[] buf, int len) {
        long acttime;

        CommCltConnInfo commCltInfo = hashMapCommCltInfo.get(socketChannel);
        if (commCltInfo == null) return;
        acttime = System.currentTimeMillis() / 1000;
        commCltInfo.lastActTime = acttime;

        // A packet larger than the free space left in tempBuffer, or with a bad length, clears the
        // buffered bytes and is itself dropped.
        if (len < 0 || len > buf.length || len > commCltInfo.tempBuffer.length - commCltInfo.byteLeft) {
            commCltInfo.byteLeft = 0;
            return ;
        }
        System.arraycopy(buf, 0, commCltInfo.tempBuffer, commCltInfo.byteLeft, len);
        commCltInfo.byteLeft += len;
        byteCount = 0;

        // Each pass consumes one frame starting at byteCount; byteLeft counts the unconsumed bytes
        // from there.
        while (commCltInfo.byteLeft > 0) {
            if (commCltInfo.byteLeft < 9) {
                // keep the incomplete header for the next packet
                System.arraycopy(commCltInfo.tempBuffer, byteCount, commCltInfo.tempBuffer, 0, commCltInfo.byteLeft);
                return ;
            }
            // Any other first byte means the stream lost alignment, so all buffered data is
            // discarded instead of searching for the next marker.
            if (commCltInfo.tempBuffer[byteCount] != 2) {
                commCltInfo.byteLeft = 0;
                byteCount = 0;
                break ;
            }

            int CommMsgLen = HexFunc.bytesToInt(commCltInfo.tempBuffer, byteCount + 1, 4);

            // Setting byteLeft to zero ends the while loop, so continue here exits just as break
            // does.
            if (CommMsgLen < 0 || CommMsgLen > PROCESS_BUFFER - 5) {
                commCltInfo.byteLeft = 0;
                continue ;
            }
            CommMsgLen += 5;
            if (CommMsgLen > PROCESS_BUFFER || CommMsgLen == 0) {
                commCltInfo.byteLeft = 0;
                continue ;
            }

            // Four more bytes past the first part are needed to read the second length field.
            if (CommMsgLen + 4 > commCltInfo.byteLeft) {
                System.arraycopy(commCltInfo.tempBuffer, byteCount, commCltInfo.tempBuffer, 0, commCltInfo.byteLeft);
                return ;
            }

            int BodyLen = HexFunc.bytesToInt(commCltInfo.tempBuffer, byteCount + CommMsgLen, 4);

            // Bounds B so the whole frame stays within PROCESS_BUFFER.
            if (BodyLen < 0 || BodyLen > PROCESS_BUFFER - CommMsgLen - 4) {
                commCltInfo.byteLeft = 0;
                break ;
            }
            CommMsgLen += 4;
            CommMsgLen += BodyLen;
            if (CommMsgLen > PROCESS_BUFFER || CommMsgLen == 0) {
                commCltInfo.byteLeft = 0;
                break ;
            }
            if (CommMsgLen > commCltInfo.byteLeft) {
                System.arraycopy(commCltInfo.tempBuffer, byteCount, commCltInfo.tempBuffer, 0, commCltInfo.byteLeft);
                return ;
            }
            // The frame is copied out so ProcessRecv receives a buffer holding exactly one frame
            // at offset zero.
            System.arraycopy(commCltInfo.tempBuffer, byteCount, processBuffer, 0, CommMsgLen);
            processLen = CommMsgLen;
            byteCount += CommMsgLen;
            commCltInfo.byteLeft -= CommMsgLen;
            acttime = System.currentTimeMillis() / 1000;
            commCltInfo.lastActTime = acttime;
            //everything is ok.
            ProcessRecv(socketChannel, processBuffer, processLen);
        }

        if (commCltInfo.byteLeft != 0) {
            commCltInfo.byteLeft = 0;
        }
    }

    public void setCfgString(String cfgString) {
        this.cfgString = cfgString;
    }

    public String getAlliasName() {
        return this.alliasName;
    }

    public void setCommSvrListener(CommSvrListener commSvrListener) {
        this.commSvrListener = commSvrListener;
    }

    /**
     * Sending counts as activity: refreshing lastActTime pushes the next heartbeat request for
     * this client back by heartBeatInterv seconds.
     */
    public void sendCommMsg(SocketChannel socketChannel, CommMsg commMsg) {
        CommCltConnInfo commCltInfo = hashMapCommCltInfo.get(socketChannel);
        if (commCltInfo != null) {
            send(socketChannel, commMsg.encode());
            long acttime = System.currentTimeMillis() / 1000;
            commCltInfo.lastActTime = acttime;
        } else {
            if (logService != null) {
                logService.logError(alliasName, LogUtil.LogLevel.ERROR, "--", "Send Fail, Unable to obtain CommCltConnInfo from the socketChannel", null);
            }
        }
    }

    /**
     * Heartbeat replies, recognised by the header text CommMsgType:HBResp, cancel the timeout of a
     * pending request found for this channel and never reach the listener. All other messages go
     * to onCommMsg, whose exceptions are logged instead of propagated.
     */
    private void ProcessRecv(SocketChannel socketChannel, byte[] buf, int len) {
        CommMsg commMsg = new CommMsg();
        commMsg.decode(buf, len);
        String msgType = new String(commMsg.getHeader());
        if (msgType.equals("CommMsgType:HBResp")) {
            TxInfo txInfo;
            txInfo = hbMgr.GetTxInfo(socketChannel);
            if (txInfo != null) {
                int timerid = txInfo.timerId;
                CommSvrTimer.getInstance().ResetHeartBeatReqTimeout(timerid);
                hbMgr.RemTxInfo(timerid);
            }
        } else {
            try {
                if (commSvrListener != null) {
                    commSvrListener.onCommMsg(socketChannel, commMsg, this);
                }
            } catch (Exception e) {
                if (logService != null)
                    logService.logError("CommSvr "+alliasName, LogUtil.LogLevel.ERROR, "--", e.toString(), e);
            }
        }
    }

    /**
     * Runs on each one-second tick. A client is idle since lastActTime, or since connectedTime if
     * it has had no activity; once idle time reaches heartBeatInterv it gets a request. With
     * interval 10, a silent client connected at 100 is asked at 110 and, as sending updates
     * lastActTime, again at 120. Each request starts its own timeout.
     */
    public void OnHeartBeatChk() {
        Collection<CommCltConnInfo> CCI = hashMapCommCltInfo.values();
        Iterator<CommCltConnInfo> it = CCI.iterator();
        while (it.hasNext()) {
            CommCltConnInfo CSI = it.next();
            if (CSI == null) continue ;
            long acttime = System.currentTimeMillis() / 1000;
            long lastacttime = CSI.lastActTime;
            if (lastacttime == 0) lastacttime = CSI.connectedTime;
            if (acttime - lastacttime >= heartBeatInterv) {
                CommMsg commMsgHB = new CommMsg();
                commMsgHB.setHeader("CommMsgType:HBReq".getBytes());
                TxInfo txInfo = new TxInfo();
                txInfo.socketChannel = CSI.socketChannel;
                txInfo.timerId = CommSvrTimer.getInstance().SetHeartBeatReqTimeout(heartBeatTimeout, this);
                // Recorded before sending, so a quick reply can find the entry.
                hbMgr.addTxInfo(txInfo.timerId, txInfo);
                sendCommMsg(CSI.socketChannel, commMsgHB);
            }
        }
    }

    /**
     * Fires when no reply cancelled the timer in time: the client is treated as disconnected, its
     * channel is closed and the pending entry is dropped. A null lookup means a reply already
     * removed it.
     */
    public void OnHeartBeatReqTimeout(int timerId) {
        TxInfo txInfo = hbMgr.getTxInfo(timerId);
        if (txInfo == null) return ;
        SocketChannel socketChannel = txInfo.socketChannel;
        try {
            onDisconnect(socketChannel);
            socketChannel.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
        hbMgr.RemTxInfo(timerId);

    }

    /**
     * Per-client state. Both times are epoch seconds, and lastActTime stays 0 until the first
     * packet or send.
     */
    public class CommCltConnInfo {
        public long lastActTime = 0;
        public long connectedTime = 0;
        public long lastSendHB = 0;
        public byte[] tempBuffer = new byte[TMPMAX_BUFFER];
        public int byteLeft = 0;
        public SocketChannel socketChannel = null;
    }

    /**
     * Links a heartbeat-request timer id to the channel the request was sent on.
     */
    public class TxInfo {
        public int timerId = 0;
        public SocketChannel socketChannel = null;
    }

    /**
     * Pending heartbeat requests keyed by timer id. getTxInfo looks up by id, while GetTxInfo
     * scans all entries for a channel matching by reference.
     */
    public class HBMgr {
        private ConcurrentHashMap<Integer, TxInfo> timerIdInfoHashMap = new ConcurrentHashMap<Integer, TxInfo>();

        public void addTxInfo(int timerId, TxInfo txInfo) {
            timerIdInfoHashMap.put(timerId, txInfo);
        }

        public TxInfo getTxInfo(int timerId) {
            return timerIdInfoHashMap.get(timerId);
        }

        public void RemTxInfo(int timerId) {
            timerIdInfoHashMap.remove(timerId);
        }

        public TxInfo GetTxInfo(SocketChannel socketChannel) {
            for (TxInfo txInfo : timerIdInfoHashMap.values()) {
                if (txInfo.socketChannel == socketChannel) return txInfo;
            }
            return null;
        }

        public int GetSize() {
            return timerIdInfoHashMap.size();
        }
    }

}
