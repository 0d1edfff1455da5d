package com.u2.data.quality.test.impl;

import com.u2.data.quality.U2DataTestMsg;
import com.u2.data.quality.test.AbstractClientDataTest;
import com.u2.data.quality.test.TestResult;
import com.u2.util.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class ClientTestBandwidthDownStream extends AbstractClientDataTest{
	
	private int recvReadyTimeoutMiliSec = 10 * 1000;
	private int isAllRecvTimeoutMiliSec = 10 * 1000;
	private final String beanName = getClass().getSimpleName();
	
	private int iteration = 0; 
	private int payloadSize = 0;
	
	private AtomicBoolean isReadyAckRecv = new AtomicBoolean(false);
	private AtomicBoolean isRun = new AtomicBoolean(false);
	private AtomicBoolean isAllRecv = new AtomicBoolean(false);
	
	private BandwidthResult bwResult = null;
	
	public ClientTestBandwidthDownStream() {
	}
	
	@Override
	public void onTestData(U2DataTestMsg dataMsgFromSvr) {
		switch (dataMsgFromSvr.getEventType()) {
			case '\u000f':
				int totalIteration = dataMsgFromSvr.getTotalIteration();
				int cnfPayloadSize = dataMsgFromSvr.getCnfPayloadSize();
				// sequence numbers are shorts, so the iteration count cannot exceed Short.MAX_VALUE
				if(totalIteration < 0 || totalIteration > Short.MAX_VALUE || cnfPayloadSize < 0)
					break;
				synchronized (isReadyAckRecv) {
					isReadyAckRecv.set(true);

					iteration = totalIteration;
					payloadSize = cnfPayloadSize;
					// a second per ten packets, and at least one second
					isAllRecvTimeoutMiliSec = Math.max(1, iteration / 10) * 1000;
					
					bwResult = new BandwidthResult(iteration, payloadSize);
					bwResult.setTestType(getClass().getSimpleName());
					
					isReadyAckRecv.notify();
				}
				break;

			case '\u0005':
				if(bwResult != null){
					if(dataMsgFromSvr.getSequenceNum() > iteration )
						break;
					
					bwResult.setPacketTimestamp(dataMsgFromSvr.getSequenceNum(), dataMsgFromSvr.getTimestamp());
					bwResult.setPacketRecvTimestamp(dataMsgFromSvr.getSequenceNum(), System.currentTimeMillis());
					if(dataMsgFromSvr.getSequenceNum() - bwResult.getPreviousSeqNum() != 1)
						bwResult.increaseNumOutOfOrder();
					bwResult.setPreviousSeqNum(dataMsgFromSvr.getSequenceNum());
					if(bwResult.isAllRecieved()){
						synchronized(isAllRecv){
							isAllRecv.set(true);
							isAllRecv.notify();
						}
					}
				}
				break;

			default:
				break;
		}
	}
	
	@Override
	public void startTest(){
		if(isRun.get()){
			logService.log(beanName, LogUtil.LogLevel.INFO, "--", "already run return here");
			return;
		}
		isRun.set(true);
		
		//1.reset result
		if(bwResult!=null)
			bwResult.reset();
 
		//2.send readyMsg
		sendReadyMsg();
		
		//3. wait readyAckMsg
		if(!isReadyAckRecv.get()){
			synchronized (isReadyAckRecv) {
				try {
					isReadyAckRecv.wait(recvReadyTimeoutMiliSec);
				} catch (InterruptedException e) {
					logService.logError(beanName, LogUtil.LogLevel.ERROR, "--", "Exception @ startTest", e);
				}
			}
		}
		
		//got readyAckMsg then send startMsg and wait testdata
		if(isReadyAckRecv.get()){
			sendStartMsg();
		}
		
		//wait all testdata received
		synchronized(isAllRecv){
			if(!isAllRecv.get()){
				try {
					isAllRecv.wait(isAllRecvTimeoutMiliSec);
				} catch (InterruptedException e) {
					logService.logError(beanName, LogUtil.LogLevel.ERROR, "--", "Exception @ startTest", e);
				}
			}
		}
		
		sendStopMsg();
		if(bwResult != null){
			bwResult.calculate();
			System.out.println(bwResult.toString());
		}
		
		//reset flags
		isRun.set(false);
		isAllRecv.set(false);
		isReadyAckRecv.set(false);
	}
	
	private void sendReadyMsg(){
		U2DataTestMsg readyMsg = new U2DataTestMsg();
		readyMsg.setEventType('\u000b');
		readyMsg.setTimestamp(System.currentTimeMillis());
		clientTestSession.SendTcpTestDataMsg(readyMsg);
	}
	
	private void sendStartMsg(){
		U2DataTestMsg startMsg = new U2DataTestMsg();
		startMsg.setEventType('\f');
		startMsg.setSequenceNum((short)iteration);
		startMsg.setTimestamp(System.currentTimeMillis());
		clientTestSession.SendTcpTestDataMsg(startMsg);
	}
	
	private void sendStopMsg(){
		U2DataTestMsg stopMsg = new U2DataTestMsg();
		stopMsg.setEventType('\r');
		stopMsg.setTimestamp(System.currentTimeMillis());
		clientTestSession.SendTcpTestDataMsg(stopMsg);
	}
	
	@Override
	public TestResult getResult() {
		return bwResult;
	}
}
