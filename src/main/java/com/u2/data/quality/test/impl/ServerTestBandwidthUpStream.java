package com.u2.data.quality.test.impl;

import com.u2.data.quality.U2DataTestMsg;
import com.u2.data.quality.test.AbstractServerDataTest;
import com.u2.data.quality.test.TestResult;
import com.u2.util.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class ServerTestBandwidthUpStream extends AbstractServerDataTest {
    private final String beanName = this.getClass().getSimpleName();
    private int isReadyRecvTimeoutMiliSec = 10*1000;
    private int isAllRecvTimeoutMiliSec = 10*1000;
    private AtomicBoolean isReadyRecv = new AtomicBoolean(false);
    private AtomicBoolean isRun = new AtomicBoolean(false);
    private AtomicBoolean isAllRecv = new AtomicBoolean(false); 
    private BandwidthResult bwResult = null;
    private int iteration = 0;
    private int payloadSize = 0;

    private void sendReadyAckMsg() {
        U2DataTestMsg sendMsg = new U2DataTestMsg();
        sendMsg.setEventType('\u000f');
        sendMsg.setSequenceNum((short)this.iteration);
        sendMsg.setPayload(String.valueOf(this.payloadSize).getBytes());
        sendMsg.setTimestamp(System.currentTimeMillis());
        this.serverTestSession.SendTcpTestDataMsg(sendMsg);
    }
    
    private void sendStartMsg() {
        U2DataTestMsg sendMsg = new U2DataTestMsg();
        sendMsg.setEventType('\f');
        sendMsg.setSequenceNum((short)this.iteration);
        sendMsg.setTimestamp(System.currentTimeMillis());
        
        this.serverTestSession.SendTcpTestDataMsg(sendMsg);
    }

    private void sendStopMsg() {
        U2DataTestMsg sendMsg = new U2DataTestMsg();
        sendMsg.setEventType('\r');
        sendMsg.setTimestamp(System.currentTimeMillis());
        this.serverTestSession.SendTcpTestDataMsg(sendMsg);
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
        }
        
        if( recvMsg.getEventType()== '\u0004' ) {
            this.bwResult.setPacketTimestamp(recvMsg.getSequenceNum(), recvMsg.getTimestamp());
            this.bwResult.setPacketRecvTimestamp(recvMsg.getSequenceNum(), System.currentTimeMillis());
            if( recvMsg.getSequenceNum()-this.bwResult.getPreviousSeqNum() != 1 ) {
               this.bwResult.increaseNumOutOfOrder();
            }
            this.bwResult.setPreviousSeqNum(recvMsg.getSequenceNum());
            
            if(this.bwResult.isAllRecieved()) {
                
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
        if(this.isRun.get()) {
            this.logService.log(this.beanName, LogUtil.LogLevel.INFO, "--", "Running return here");
            return;
        }
        this.isRun.set(true);
        this.iteration = iteration;
        this.payloadSize = payloadSize;
        // a second per ten packets, and at least one second
        this.isAllRecvTimeoutMiliSec = Math.max(1, iteration/10)*1000;
        
        this.bwResult = new BandwidthResult(iteration, payloadSize);
        this.bwResult.setTestType(this.getClass().getSimpleName());
        
        if(this.bwResult != null) {
            this.bwResult.reset();
        }
        
        // wait packet from client as request to start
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
        if(this.isReadyRecv.get()) {
            sendReadyAckMsg();
            sendStartMsg();
        }
        if(!this.isAllRecv.get()) {
            synchronized (this.isAllRecv) {
                try {
                    this.isAllRecv.wait(this.isAllRecvTimeoutMiliSec);
                } catch (InterruptedException e) {
                    this.logService.logError(this.beanName, LogUtil.LogLevel.ERROR, "--", "Exception @ startTest", e);
                }
            }
        }
        this.bwResult.calculate();
        System.out.println(this.bwResult.toString());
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
        return this.bwResult;
    }

}
