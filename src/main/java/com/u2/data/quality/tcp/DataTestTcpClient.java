/*
 * Connects to a TCP server, rebuilds the incoming byte stream into records and hands each decoded
 * U2DataTestMsg to a DataTestTcpClientListener. The same listener also gets the connecting,
 * connected and disconnect events. Received bytes build up in tempBuffer across onRecvPacket
 * calls, and byteLeft counts how many are pending. Each complete record is copied into
 * processBuffer, then ProcessRecv decodes it on the same receiving call. Outgoing messages are
 * encoded and passed to sendPacket.
 */
package com.u2.data.quality.tcp;

import com.u2.data.quality.U2DataTestMsg;
import com.u2.nio.socket.clt.TcpClient;
import com.u2.util.HexFunc;
import com.u2.util.LogUtil;
import com.u2.util.logging.LogService;

public class DataTestTcpClient extends TcpClient{
    /**
     * Records longer than this, header included, are dropped together with all pending bytes.
     */
    public static final int PROCESS_BUFFER = 0x10000;
    /**
     * Capacity of the reassembly buffer; a packet that does not fit in the space left after the
     * byteLeft pending bytes clears everything pending.
     */
    public static final int TMPMAX_BUFFER = 0x20000;
    private String alliasName;
    private DataTestTcpClientListener listener=null;
    private LogService logService;

    private byte[] tempBuffer=new byte[TMPMAX_BUFFER];
    private int byteLeft=0;
    private byte[] processBuffer=new byte[PROCESS_BUFFER];
    private int processLen=0;
    private int byteCount=0;

    public DataTestTcpClient(String alliasName,String serverAddr,int port){
        super();
        setServerInfo(alliasName,serverAddr,port);
    }
    public void initDataTestClient(){
        start();
    }

    public String getAlliasName(){
        return alliasName;
    }

    public void setListener(DataTestTcpClientListener listener){
        this.listener=listener;
    }

    public void setLogService(LogService logService){
        this.logService=logService;
    }
    public void setServerInfo(String alliasName,String serverAddr,int port){
        super.setServerInfo(serverAddr,port);
        this.alliasName=alliasName;
        this.setName(alliasName);
    }

    public void sendDataTestMsg(U2DataTestMsg msg){
        sendPacket(msg.encode());
    }

    @Override
    protected void onDisconnect() {
        if(listener!=null)
            listener.onDisconnected(this);
    }

    @Override
    protected void onConnected() {
        if(listener!=null){
            listener.onConnected(this);
        }
    }

    @Override
    protected void onConnecting() {
        if(listener!=null){
            listener.onConnecting(this);
        }
    }

    @Override
    protected void onSocCltLogErr(LogUtil.LogLevel level, String tag, String logmsg, Throwable e) {
        // The level, tag and message passed in are ignored; the throwable's text is logged at
        // ERROR under the alias, and only when a log service is set.
        e.printStackTrace();
        if(logService!=null){
            logService.logError(alliasName, LogUtil.LogLevel.ERROR,"--",e.toString(),e);
        }
    }

    @Override
    protected void onRecvPacket(byte[] packet, int packetlen) {
        // Rejects impossible lengths and packets that would overflow tempBuffer, dropping all
        // pending bytes so parsing restarts with the next packet.
        if (packetlen < 0 || packetlen > packet.length || packetlen > tempBuffer.length - byteLeft) {
            byteLeft = 0;
            byteCount = 0;
            return;
        }
        System.arraycopy(packet,0,tempBuffer,byteLeft,packetlen);
        byteLeft+=packetlen;
        byteCount=0;
        while(byteLeft > 0) {
            // Fewer than 14 bytes cannot hold a header, so the rest is moved to the front of
            // tempBuffer and the next packet is appended after it.
            if (byteLeft < 14) {
                System.arraycopy(tempBuffer, byteCount, tempBuffer, 0, byteLeft);
                return;
            }
            // Every record must start with 0x02; anything else means framing is lost, so all
            // buffered bytes are discarded.
            if (tempBuffer[byteCount] != 0x02) {
                byteLeft = 0;
                byteCount = 0;
                return;
            }
            // Header bytes 12 and 13 hold the payload length; for example, dataLen 100 gives a
            // 114-byte record.
            int dataLen = HexFunc.bytesToShort(tempBuffer, byteCount + 12, 2);
            int recordLen = dataLen + 14;
            // Setting byteLeft to 0 ends the loop, dropping everything buffered.
            if ((dataLen < 0)||(recordLen > PROCESS_BUFFER)) {
                byteLeft = 0;
                continue;
            }

            // The record is not complete yet, so its bytes are kept at the front until more
            // arrive.
            if (recordLen > byteLeft) {
                System.arraycopy(tempBuffer, byteCount, tempBuffer, 0, byteLeft);
                return;
            }
            System.arraycopy(tempBuffer, byteCount, processBuffer, 0, recordLen);
            processLen = recordLen;
            // For example, with 120 bytes pending and dataLen 100, one 114-byte record is
            // processed and the 6 left over go through the under-14 branch above.
            byteCount += recordLen;
            byteLeft -= recordLen;
            //同步处理
            ProcessRecv(processBuffer, processLen);
        }
        if(byteLeft!=0){
            byteLeft=0;
        }
    }

    private void ProcessRecv(byte[] data,int len){
        U2DataTestMsg dataTestMsg=new U2DataTestMsg();
        // Only listener exceptions are caught; decode runs outside the try, so its failures leave
        // onRecvPacket.
        dataTestMsg.decode(data,len);
        try{
            if (listener!=null)
                listener.onTestDataMsg(dataTestMsg,this);
        }catch (Exception e) {
            if(logService!=null)
                logService.logError("DataTestTcpServer " + alliasName, LogUtil.LogLevel.ERROR, "--", e.toString(), e);
        }
    }

}
