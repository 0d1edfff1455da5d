package com.u2.data.quality.test.impl;

import com.u2.data.quality.U2DataTestMsg;
import com.u2.data.quality.test.AbstractServerDataTest;
import com.u2.data.quality.test.TestResult;
import com.u2.util.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class ServerTestUdpDelay extends AbstractServerDataTest{
	private final String beanName = this.getClass().getSimpleName();
	
	private int isReadyRecvTimeoutMiliSec = 10000;
	private int waitEchoCompleteTimeoutMiliSec = 10000;
	
	private AtomicBoolean isRun = new AtomicBoolean(false);
	private AtomicBoolean isReadyRecv = new AtomicBoolean(false);
	private AtomicBoolean isEchoComplete = new AtomicBoolean(false);
	
	private int iteration = 0;
	private int payloadSize = 0;
	private int currentRecvCount = 0;
	private void sendReadyAckMsg(){
		U2DataTestMsg readyMsg = new U2DataTestMsg();
		readyMsg.setEventType('\u000f');//ready ack
		readyMsg.setSequenceNum((short)iteration);
		readyMsg.setPayload(String.valueOf(payloadSize).getBytes());
		readyMsg.setTimestamp(System.currentTimeMillis());
		
		serverTestSession.SendUdpTestDataMsg(readyMsg);
	}
	
	@Override
	public void onTestData(U2DataTestMsg data) {
		if(data.getEventType()=='\u000b'){
			synchronized (isReadyRecv) {
				isReadyRecv.set(true);
				isReadyRecv.notify();
			}
		}else{
			//echo back to client
			serverTestSession.SendUdpTestDataMsg(data);
			if((++currentRecvCount) == iteration){
				synchronized (isEchoComplete) {
					isEchoComplete.set(true);
					isEchoComplete.notify();
				}
			}
		}	
	}

	@Override
	public TestResult getResult() {
		return null;
	}

	@Override
	public void startTest(int iteration, int payloadSize) {
		
		this.iteration = iteration;
		this.payloadSize = payloadSize;
		this.waitEchoCompleteTimeoutMiliSec = this.iteration*4000;
		
		if(isRun.get()){
			logService.log(beanName, LogUtil.LogLevel.INFO, "--", "already run return here");
			return;
		}
		isRun.set(true);
		if(!isReadyRecv.get()){
			synchronized (isReadyRecv) {
				try {
					isReadyRecv.wait(isReadyRecvTimeoutMiliSec);
				} catch (InterruptedException e) {
					logService.logError(beanName, LogUtil.LogLevel.ERROR, "--", "Exception isReadyRecv @ startTest", e);
				}
				
			}
		}
		if(isReadyRecv.get()){
			sendReadyAckMsg();//send ack to client
		}
		
		synchronized (isEchoComplete) {
			try {
				// All echoes may already be back, so the flag is checked before waiting.
				if(!isEchoComplete.get())
					isEchoComplete.wait(waitEchoCompleteTimeoutMiliSec);
			} catch (InterruptedException e) {
				logService.logError(beanName, LogUtil.LogLevel.ERROR, "--", "Exception @ startTest", e);
			}
		}
		
		isRun.set(false);
		
		isReadyRecv.set(false);
		isEchoComplete.set(false);
		
		currentRecvCount = 0;
	}
}
