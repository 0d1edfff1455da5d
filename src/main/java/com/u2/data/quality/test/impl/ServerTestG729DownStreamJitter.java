package com.u2.data.quality.test.impl;

import com.u2.data.quality.U2DataTestMsg;
import com.u2.data.quality.test.AbstractServerDataTest;
import com.u2.data.quality.test.TestResult;
import com.u2.util.LogUtil;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class ServerTestG729DownStreamJitter extends AbstractServerDataTest {
    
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
        this.serverTestSession.SendUdpTestDataMsg(sendMsg);
    }

    @Override
    public void onTestData(U2DataTestMsg recvMsg) {
        switch(recvMsg.getEventType()) {
            case '\u000b':
                synchronized (this.isReadyRecv) {
                    this.isReadyRecv.set(true);
                    this.isReadyRecv.notify();
                }
                break;
            case '\f':
                synchronized (this.isStartRecv) {
                    this.isStartRecv.set(true);
                    this.isStartRecv.notify();
                }
                break;
            case '\r':
                synchronized (this.isStopRecv) {
                    this.isStopRecv.set(true);
                    this.isStopRecv.notify();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void startTest(int iteration, int payloadSize) {
        this.iteration = iteration;
        this.payloadSize = payloadSize;
        this.isStopRecvTimeoutMiliSec = iteration * 100;
        if(this.isRun.get()) {
            this.logService.log(this.beanName, LogUtil.LogLevel.INFO, "--", "already run return here");
            return;
        }
        this.isRun.set(true);
        //wait packet from client as request to start
        if(!this.isReadyRecv.get()) {
            //wait for request 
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
        
        //send data packets every 20 ms
        if(this.isStartRecv.get()) {
            byte[] payloadData = new byte[this.payloadSize];
            Arrays.fill(payloadData, (byte) 0xff);
            
            U2DataTestMsg sendMsg = new U2DataTestMsg();
            sendMsg.setEventType('\u0003');
            sendMsg.setPayload(payloadData);
            
            for(int idx = 0; idx < this.iteration ; ++idx ) {
                try {
                    sendMsg.setSequenceNum((short)(idx+1));
                    sendMsg.setTimestamp(System.currentTimeMillis());
                    this.serverTestSession.SendUdpTestDataMsg(sendMsg);
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    this.logService.logError(this.beanName, LogUtil.LogLevel.ERROR, "--", "Exception @ Thread.sleep", e);
                }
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

    @Override
    public TestResult getResult() {
        return null;
    }

}
