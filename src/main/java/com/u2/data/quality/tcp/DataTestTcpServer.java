/*
 * Accepts TCP connections and turns each channel's byte stream into records, which are decoded as
 * U2DataTestMsg for a DataTestTcpServerListener. It keeps one DataTcpTestCltConnInfo per
 * SocketChannel, holding that channel's reassembly buffer and activity times. onAccept adds the
 * entry and onDisconnect removes it, and onRecvPacket and sendDataTestMsg act only on channels
 * that have one. Pending bytes live in each entry, but processBuffer, processLen and byteCount are
 * instance fields shared by every channel.
 */
package com.u2.data.quality.tcp;

import com.u2.data.quality.U2DataTestMsg;
import com.u2.nio.socket.svr.TcpServer;
import com.u2.util.HexFunc;
import com.u2.util.LogUtil;
import com.u2.util.logging.LogService;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ConcurrentHashMap;

public class DataTestTcpServer extends TcpServer {
    /**
     * Records longer than this, header included, are dropped together with all of the channel's
     * pending bytes.
     */
    public static final int PROCESS_BUFFER = 0x10000;
    public static final int TMPMAX_BUFFER = 0x20000;
    /**
     * An entry exists from onAccept until onDisconnect; a channel without one has its data ignored
     * and its sends refused.
     */
    private ConcurrentHashMap<SocketChannel,DataTcpTestCltConnInfo> hashMapCltInfo=null;
    private DataTestTcpServerListener listener=null;
    private LogService logService;

    private byte[] processBuffer=new byte[PROCESS_BUFFER];
    private int processLen=0;
    private int byteCount=0;

    /**
     * Per-connection state: times are seconds since the epoch, and tempBuffer holds up to
     * TMPMAX_BUFFER pending bytes counted by byteLeft, always starting at offset 0 between calls.
     */
    public class DataTcpTestCltConnInfo{
        public long lastActTime;
        public long connectedTime;
        public byte[] tempBuffer;
        public int byteLeft;
        public SocketChannel socketChannel;

        public DataTcpTestCltConnInfo() {
            this.lastActTime = 0;
            this.connectedTime = 0;
            this.tempBuffer = new byte[TMPMAX_BUFFER];
            this.byteLeft = 0;
            this.socketChannel = null;
        }
    }
    private String alliasName;
    public DataTestTcpServer(String alliasName,String bindAddr,int port) {
        super();

        hashMapCltInfo = new ConcurrentHashMap<>();
        this.alliasName=alliasName;
        setServerBindPort(bindAddr,port);
    }

    public void setServerBindPort(String bindAddr,int port){
        this.setInetAddr(bindAddr);
        this.setPort(port);
    }

    public void initDataTestSvr() throws IOException {
        initTcpServer();
    }

    @Override
    protected void onDisconnect(SocketChannel socketChannel) {
        hashMapCltInfo.remove(socketChannel);
        if (listener!=null)
            listener.onCltDisconnected(socketChannel,this);
    }

    @Override
    protected void onAccept(SocketChannel socketChannel) {
        DataTcpTestCltConnInfo connInfo = new DataTcpTestCltConnInfo();

        // lastActTime stays 0 until the first receive or send on this channel.
        connInfo.connectedTime=System.currentTimeMillis()/1000;
        connInfo.socketChannel=socketChannel;

        hashMapCltInfo.put(socketChannel,connInfo);
        if (listener!=null)
            listener.onNewCltAccepted(socketChannel,this);
    }

    @Override
    protected void onSocLogErr(LogUtil.LogLevel level, String tag, String logmsg, Throwable e) {
        if (logService!=null) {
            logService.logError(alliasName, LogUtil.LogLevel.ERROR, "--", e.toString(), e);
        }
    }

    @Override
    protected void onRecvPacket(SocketChannel socketChannel, byte[] packet, int packetlen) {
        DataTcpTestCltConnInfo connInfo=hashMapCltInfo.get(socketChannel);
        // Data from a channel that was never accepted or is already removed is dropped.
        if(connInfo==null) return;
        connInfo.lastActTime=System.currentTimeMillis()/1000;
        // An impossible length or an overflow of this channel's buffer clears only this channel's
        // pending bytes.
        if (packetlen < 0 || packetlen > packet.length || packetlen > connInfo.tempBuffer.length - connInfo.byteLeft) {
            connInfo.byteLeft = 0;
            byteCount = 0;
            return;
        }
        System.arraycopy(packet,0,connInfo.tempBuffer,connInfo.byteLeft,packetlen);

        connInfo.byteLeft+=packetlen;
        byteCount=0;
        while(connInfo.byteLeft > 0) {
            // Fewer than 14 bytes cannot hold a header, so they are moved to the front of the
            // channel's buffer to be joined by the next packet.
            if (connInfo.byteLeft < 14) {
                System.arraycopy(connInfo.tempBuffer, byteCount, connInfo.tempBuffer, 0, connInfo.byteLeft);
                return;
            }
            // A record must start with 0x02; otherwise framing is lost and the channel's pending
            // bytes are discarded.
            if (connInfo.tempBuffer[byteCount] != 0x02) {
                connInfo.byteLeft = 0;
                byteCount = 0;
                return;
            }
            // Header bytes 12 and 13 give the payload length, so dataLen 100 makes a 114-byte
            // record.
            int dataLen = HexFunc.bytesToShort(connInfo.tempBuffer, byteCount + 12, 2);
            int recordLen = dataLen + 14;
            // Setting byteLeft to 0 ends the loop and drops the channel's buffered data.
            if ((dataLen < 0)||(recordLen > PROCESS_BUFFER)) {
                connInfo.byteLeft = 0;
                continue;
            }

            // The record is incomplete, so its bytes are kept at the front until the next packet
            // on this channel.
            if (recordLen > connInfo.byteLeft) {
                System.arraycopy(connInfo.tempBuffer, byteCount, connInfo.tempBuffer, 0, connInfo.byteLeft);
                return;
            }
            System.arraycopy(connInfo.tempBuffer, byteCount, processBuffer, 0, recordLen);
            processLen = recordLen;
            byteCount += recordLen;
            connInfo.byteLeft -= recordLen;
            // Activity time is refreshed for each complete record as well as on each arriving
            // packet.
            connInfo.lastActTime=System.currentTimeMillis()/1000;
            //同步处理
            ProcessRecv(socketChannel, processBuffer, processLen);

        }
        if(connInfo.byteLeft!=0){
            connInfo.byteLeft=0;
        }
    }

    private void ProcessRecv(SocketChannel socketChannel,byte[] data,int len){
        U2DataTestMsg dataTestMsg=new U2DataTestMsg();
        // Only listener exceptions are caught and logged; decode runs outside the try, so its
        // failures leave onRecvPacket.
        dataTestMsg.decode(data,len);
        try{
            if (listener!=null)
                listener.onTestDataMsg(socketChannel,dataTestMsg,this);
        }catch (Exception e) {
            if(logService!=null){
                logService.logError("DataTestTcpServer " + alliasName, LogUtil.LogLevel.ERROR, "--", e.toString(), e);
            }
        }
    }


    public void setListener(DataTestTcpServerListener listener){
        this.listener=listener;
    }

    public void setLogService(LogService logService){
        this.logService=logService;
    }

    public void setAlliasName(String name){
        this.alliasName=name;
    }

    public String getAlliasName(){
        return alliasName;
    }

    public void sendDataTestMsg(SocketChannel socketChannel, U2DataTestMsg msg){
        // Sends only to channels still registered and then refreshes lastActTime; otherwise
        // nothing is sent and an error is logged.
        DataTcpTestCltConnInfo dataTcpTestCltConnInfo=hashMapCltInfo.get(socketChannel);
        if(dataTcpTestCltConnInfo!=null){
            send(socketChannel, msg.encode());
            dataTcpTestCltConnInfo.lastActTime=System.currentTimeMillis()/1000;
        }else{
            if(logService!=null){
                logService.logError(alliasName, LogUtil.LogLevel.ERROR,"--","Send Fail, Unable to obtain CommCltConnInfo from the socketChannel",null);
            }
        }
    }
}
