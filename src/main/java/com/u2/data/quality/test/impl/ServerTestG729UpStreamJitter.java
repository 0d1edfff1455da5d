package com.u2.data.quality.test.impl;

import com.u2.data.quality.U2DataTestMsg;
import com.u2.data.quality.test.AbstractServerDataTest;
import com.u2.data.quality.test.TestResult;
import com.u2.util.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class ServerTestG729UpStreamJitter extends AbstractServerDataTest {
    private int isReadyRecvTimeoutMiliSec = 10*1000;
    private int isAllRecvTimeoutMiliSec = 10*1000;
 
    private AtomicBoolean isRun = new AtomicBoolean(false); 
    private AtomicBoolean isReadyRecv = new AtomicBoolean(false); 
    private AtomicBoolean isAllRecv = new AtomicBoolean(false);  
    
    private final String beanName = this.getClass().getSimpleName();
    private int iteration = 0;
    private int payloadSize = 0; 
    
    private JitterResult jitterResult = null;
    
    private void sendReadyAckMsg() {
        U2DataTestMsg sendMsg = new U2DataTestMsg();
        sendMsg.setEventType('\u000f');
        sendMsg.setSequenceNum((short)this.iteration);
        sendMsg.setPayload(String.valueOf(this.payloadSize).getBytes());
        sendMsg.setTimestamp(System.currentTimeMillis());
        this.serverTestSession.SendUdpTestDataMsg(sendMsg);
    }
    
    private void sendStartMsg() {
        U2DataTestMsg sendMsg = new U2DataTestMsg();
        sendMsg.setEventType('\f');
        sendMsg.setSequenceNum((short)this.iteration);
        sendMsg.setTimestamp(System.currentTimeMillis());
        this.serverTestSession.SendUdpTestDataMsg(sendMsg);
    }
    
    private void sendStopMsg() {
        U2DataTestMsg sendMsg = new U2DataTestMsg();
        sendMsg.setEventType('\r');
        sendMsg.setTimestamp(System.currentTimeMillis());
        this.serverTestSession.SendUdpTestDataMsg(sendMsg);
    }

    
    /*
     * (non-Javadoc)
     * @see com.u2.data.quality.test.AbstractServerDataTest#onTestData(com.u2.data.quality.U2DataTestMsg)
     */
    @Override
    public void onTestData(U2DataTestMsg recvMsg) {
        
        if( recvMsg.getEventType() == '\u000b' ) {
            synchronized (this.isReadyRecv) {
                this.isReadyRecv.set(true);
                this.isReadyRecv.notify();
            }
        } else if (recvMsg.getSequenceNum() <= iteration && recvMsg.getEventType() == '\u0002') {
            this.jitterResult.setPacketTimestamp(recvMsg.getSequenceNum(), recvMsg.getTimestamp());
            this.jitterResult.setPacketRecvTimestamp(recvMsg.getSequenceNum(), System.currentTimeMillis());
            if( recvMsg.getSequenceNum()-this.jitterResult.getPreviousSeqNum() != 1 ) {
               this.jitterResult.increaseNumOutOfOrder();
            }
            this.jitterResult.setPreviousSeqNum(recvMsg.getSequenceNum());
            if(this.jitterResult.isAllRecieved()) {
                synchronized (this.isAllRecv) {
                    this.isAllRecv.set(true);
                    this.isAllRecv.notify();
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.u2.data.quality.test.AbstractServerDataTest#startTest(int, int)
     */
    @Override
    public void startTest(int iteration, int payloadSize) {
        this.iteration = iteration;
        this.payloadSize = payloadSize;
        this.isAllRecvTimeoutMiliSec = iteration * 100;
        
        this.jitterResult = new JitterResult(iteration);
        this.jitterResult.setTestType(this.getClass().getSimpleName());
        
        if(this.isRun.get()) {
            this.logService.log(this.beanName, LogUtil.LogLevel.INFO, "--", "already run return here");
            return;
        }
        this.isRun.set(true);
        if(this.jitterResult != null) {
            this.jitterResult.reset();
        }
        
//      2.1 wait packet from client as request to start
        if(!this.isReadyRecv.get()) {
            //wait for request 
            synchronized (this.isReadyRecv) {
                try {
                    this.isReadyRecv.wait(this.isReadyRecvTimeoutMiliSec);
                } catch (InterruptedException e) {
                    this.logService.logError(this.beanName, LogUtil.LogLevel.ERROR, "--", "Exception isReadyRecv @ startTest", e);
                }
            }
        }
//      2.2 send ReadyAck + Start first
        if(this.isReadyRecv.get()) {
            sendReadyAckMsg();
            sendStartMsg();
        }
//      2.3 receive all
        if(!this.isAllRecv.get()) {
            synchronized (this.isAllRecv) {
                try {
                    this.isAllRecv.wait(this.isAllRecvTimeoutMiliSec);
                } catch (InterruptedException e) {
                    this.logService.logError(this.beanName, LogUtil.LogLevel.ERROR, "--", "Exception @ startTest", e);
                }
            }
        }
//      3. calculate and sendStop
        this.jitterResult.calculate();
        System.out.println(this.jitterResult.toString());
        
        sendStopMsg();
        this.isRun.set(false);
        this.isReadyRecv.set(false);
        this.isAllRecv.set(false);
    }

    /*
     * (non-Javadoc)
     * @see com.u2.data.quality.test.AbstractServerDataTest#getResult()
     */
    @Override
    public TestResult getResult() {
        return this.jitterResult;
    }
}
