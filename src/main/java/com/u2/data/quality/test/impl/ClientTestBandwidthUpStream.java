package com.u2.data.quality.test.impl;

import com.u2.data.quality.U2DataTestMsg;
import com.u2.data.quality.test.AbstractClientDataTest;
import com.u2.data.quality.test.TestResult;
import com.u2.util.LogUtil;
import com.u2.util.logging.LogService;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class ClientTestBandwidthUpStream extends AbstractClientDataTest{
	private int recvStartTimeoutMiliSec = 10 * 1000;
	private int recvStopTimeoutMiliSec = 10 * 1000;
	
	private int iteration = 0;
	private int payloadSize = 0;
	
	private final String beanName = getClass().getSimpleName();
	
	private LogService logService = null;
	
	private AtomicBoolean isRun = new AtomicBoolean(false);

	private AtomicBoolean isReadyAckRecv = new AtomicBoolean(false);
	private AtomicBoolean isStartRecv = new AtomicBoolean(false);
	private AtomicBoolean isStopRecv = new AtomicBoolean(false);
	
	public ClientTestBandwidthUpStream() {
		super();
	}
	
	@Override
	public void startTest(){
		logService = clientTestSession.getLogService();
		if(isRun.get()){
			logService.log(beanName, LogUtil.LogLevel.INFO, "--", "ClientTestBandwidthUpstream is running...");
			return;
		}
		isRun.set(true);
		
		//send readyMsg 
		sendReadyMsg();
		
		//wait readyAck
		if(!isReadyAckRecv.get()){
			synchronized(isReadyAckRecv){
				try {
					isReadyAckRecv.wait(recvStartTimeoutMiliSec);
				} catch (InterruptedException e) {
					logService.logError(beanName, LogUtil.LogLevel.ERROR, "--", "Exception @ startTest", e);
				}
			}
		}
		
		//wait startMsg
		if(!isStartRecv.get()){
			synchronized(isStartRecv){
				try {
					isStartRecv.wait(recvStartTimeoutMiliSec);
				} catch (InterruptedException e) {
					logService.logError(beanName, LogUtil.LogLevel.ERROR, "--", "Exception @ startTest", e);
				}
			}
		}
		
		//startTest if isStartRecv
		if(isStartRecv.get()){
			U2DataTestMsg testMsg = new U2DataTestMsg();
			testMsg.setEventType('\u0004');
			byte[] payload = new byte[payloadSize];
			Arrays.fill(payload, (byte)0xFF);
			for(int i=1; i<=iteration; i++){
				testMsg.setSequenceNum((short)i);
				testMsg.setTimestamp(System.currentTimeMillis());
				testMsg.setPayload(payload);
				
				logService.log(beanName, LogUtil.LogLevel.INFO, "<-", testMsg.toString());
				clientTestSession.SendTcpTestDataMsg(testMsg);
			}
		}
		
		if(!isStopRecv.get()){
			synchronized(isStopRecv){
				try {
					isStopRecv.wait(recvStopTimeoutMiliSec);
				} catch (InterruptedException e) {
					logService.logError(beanName, LogUtil.LogLevel.ERROR, "--", "Exception @ startTest", e);
				}
			}
		}
		
		isRun.set(false);
		isReadyAckRecv.set(false);
		isStopRecv.set(false);
		isStartRecv.set(false);
	}
	
	private void sendReadyMsg(){
		U2DataTestMsg readyMsg = new U2DataTestMsg();
		readyMsg.setEventType('\u000b');
		readyMsg.setTimestamp(System.currentTimeMillis());
		clientTestSession.SendTcpTestDataMsg(readyMsg);
	}

	@Override
	public void onTestData(U2DataTestMsg dataMsg) {
		System.out.println(dataMsg.toString());
		switch (dataMsg.getEventType()) {
			case '\u000f':
				int totalIteration = dataMsg.getTotalIteration();
				int cnfPayloadSize = dataMsg.getCnfPayloadSize();
				// sequence numbers are shorts, so the iteration count cannot exceed Short.MAX_VALUE
				if(totalIteration < 0 || totalIteration > Short.MAX_VALUE || cnfPayloadSize < 0)
					break;
				synchronized (isReadyAckRecv) {
					isReadyAckRecv.set(true);
					
					iteration = totalIteration;
					payloadSize = cnfPayloadSize;
					
					// a second per ten packets, and at least one second
					recvStopTimeoutMiliSec = Math.max(1, iteration / 10) * 1000;
					
					isReadyAckRecv.notify();
				}
				break;
				
			case '\f':
				synchronized (isStartRecv) {
					isStartRecv.set(true);
					isStartRecv.notify();
				}
				break;
				
			case '\r':
				synchronized (isStopRecv) {
					isStopRecv.set(true);
					isStopRecv.notify();
				}
				break;
	
			default:
				break;
		}
	}
	
	@Override
	public TestResult getResult() {
		return null;
	}
}
