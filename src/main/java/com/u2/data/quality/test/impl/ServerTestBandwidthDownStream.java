package com.u2.data.quality.test.impl;

import com.u2.data.quality.U2DataTestMsg;
import com.u2.data.quality.test.AbstractServerDataTest;
import com.u2.data.quality.test.TestResult;
import com.u2.util.LogUtil;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class ServerTestBandwidthDownStream extends AbstractServerDataTest {
    private int isStartRecvTimeoutMiliSec = 10*1000;
    private int isStopRecvTimeoutMiliSec = 10*1000;
    
    private AtomicBoolean isRun = new AtomicBoolean(false); 
    private AtomicBoolean isReadyRecv = new AtomicBoolean(false); 
    private AtomicBoolean isStartRecv = new AtomicBoolean(false);
    private AtomicBoolean isStopRecv = new AtomicBoolean(false);

    private final String beanName = this.getClass().getSimpleName();
    private int iteration = 0;
    private int payloadSize = 0;
    
    private void sendReadyAckMsg() {
        U2DataTestMsg sendMsg = new U2DataTestMsg();
        sendMsg.setEventType('\u000f');
        sendMsg.setSequenceNum((short)this.iteration);
        sendMsg.setTimestamp(System.currentTimeMillis());
        sendMsg.setPayload(String.valueOf(this.payloadSize).getBytes());
        this.serverTestSession.SendTcpTestDataMsg(sendMsg);
    }

    /*
     * (non-Javadoc)
     * @see com.u2.data.quality.test.AbstractServerDataTest#onTestData(com.u2.data.quality.U2DataTestMsg)
     */
    @Override
    public void onTestData(U2DataTestMsg recvMsg) {
        switch(recvMsg.getEventType()) {
        case '\u000b':
            synchronized (isReadyRecv) {
                this.isReadyRecv.set(true);
                this.isReadyRecv.notify();
            }
            break;
        case '\f':
            synchronized (isStartRecv) {
                this.isStartRecv.set(true);
                this.isStartRecv.notify();
            }
            break;
        case '\r':
            synchronized (isStopRecv) {
                this.isStopRecv.set(true);
                this.isStopRecv.notify();
            }
            break;
        default:
            break;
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
        // a second per ten packets, and at least one second
        this.isStopRecvTimeoutMiliSec = Math.max(1, iteration/10)*1000;
        if(this.isRun.get()) {
            this.logService.log(this.beanName, LogUtil.LogLevel.INFO, "--", "Already running return here");
            return;
        }
        this.isRun.set(true);
        //get ready packet from client as request to start
        if(!this.isReadyRecv.get()) {
            synchronized (this.isReadyRecv) {
                try {
                    this.isReadyRecv.wait(this.isStartRecvTimeoutMiliSec);
                } catch (InterruptedException e) {
                    this.logService.logError(this.beanName, LogUtil.LogLevel.ERROR, "--", "Exception isReadyRecv @ startTest", e);
                }
            }
        }
        if( this.isReadyRecv.get() ) {
            sendReadyAckMsg();
        }
        //get start packet
        if(!this.isStartRecv.get()) {
            synchronized (this.isStartRecv) {
                try {
                    this.isStartRecv.wait(this.isStartRecvTimeoutMiliSec);
                } catch (InterruptedException e) {
                    this.logService.logError(this.beanName, LogUtil.LogLevel.ERROR, "--", "Exception @ startTest", e);
                }
            }
        }
        //send all data packets without delay
        if(this.isStartRecv.get()) {            
            U2DataTestMsg sendMsg = new U2DataTestMsg();
            sendMsg.setEventType('\u0005');
            byte[] payloadData = new byte[this.payloadSize];
            Arrays.fill(payloadData, (byte) 0xff);
            for(int idx = 1; idx <= this.iteration ; ++idx ) {
                sendMsg.setSequenceNum((short)idx);
                sendMsg.setTimestamp(System.currentTimeMillis());
                sendMsg.setPayload(payloadData);
                this.serverTestSession.SendTcpTestDataMsg(sendMsg);
            }
        }
        //get stop packet 
        if(!this.isStopRecv.get()) {
            synchronized (this.isStopRecv) {
                try {
                    this.isStopRecv.wait(this.isStopRecvTimeoutMiliSec);
                } catch (InterruptedException e) {
                    this.logService.logError(this.beanName, LogUtil.LogLevel.ERROR, "--", "Exception @ startTest", e);
                }
            }
        }
        this.isRun.set(false);
        this.isReadyRecv.set(false);
        this.isStartRecv.set(false);
        this.isStopRecv.set(false);
    }

    /*
     * (non-Javadoc)
     * @see com.u2.data.quality.test.AbstractServerDataTest#getResult()
     */
    @Override
    public TestResult getResult() {
        return null;
    }

}
