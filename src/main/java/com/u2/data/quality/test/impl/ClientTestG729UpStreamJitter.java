package com.u2.data.quality.test.impl;

import com.u2.data.quality.U2DataTestMsg;
import com.u2.data.quality.test.AbstractClientDataTest;
import com.u2.data.quality.test.TestResult;
import com.u2.util.LogUtil;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class ClientTestG729UpStreamJitter extends AbstractClientDataTest{

	private  int recvStartTimeoutMiliSec = 10000;
	private  int recvStopTimeoutMiliSec = 10000;
	private final String beanName =this.getClass().getSimpleName();
	private int iteration = 0;
	private int payloadSize = 0;
	private AtomicBoolean isRun =new  AtomicBoolean(false);
	private AtomicBoolean isReadyAckRecv =new  AtomicBoolean(false);
	private AtomicBoolean isStartRecv = new AtomicBoolean(false);
	private AtomicBoolean isStopRecv =new AtomicBoolean(false);


	@Override
	public void onTestData(U2DataTestMsg testData) {

		switch (testData.getEventType())
		{
		// ready acknowledgement
		case '\u000f':
		{
			synchronized (isReadyAckRecv) 
			{
				isReadyAckRecv.set(true);
				iteration = testData.getTotalIteration();
				payloadSize = testData.getCnfPayloadSize();
				recvStopTimeoutMiliSec = iteration*100;
				isReadyAckRecv.notify();
			}
		}
		break;
		// start
		case '\f':
		{
			synchronized (isStartRecv) {
				isStartRecv.set(true);
				isStartRecv.notify();
			}
		}
		break;
		// stop
		case '\r':
		{
			synchronized (isStopRecv) {
				isStopRecv.set(true);
				isStopRecv.notify();
			}
		}
		break;
		
		}
	}

	@Override
	public void startTest() {
    	if(isRun.get())
    	{
    		logService.log(beanName, LogUtil.LogLevel.INFO, "--", "already run return here");
    		return;
    	}
    	isRun.set(true);
    	
    	sendReadyMsg();
    	
    	if(!isReadyAckRecv.get())
    	{
    		synchronized (isReadyAckRecv) {
				try {
					isReadyAckRecv.wait(recvStartTimeoutMiliSec);
				} catch (InterruptedException e) {
					logService.logError(beanName, LogUtil.LogLevel.ERROR, "--", "Exception @ startTest",e);
				}
			}
    	}
    	if(!isStartRecv.get())
    	{
    		synchronized (isStartRecv) {
				try {
					isStartRecv.wait(recvStartTimeoutMiliSec);
				} catch (InterruptedException e) {
					logService.logError(beanName, LogUtil.LogLevel.ERROR, "--", "Exception @ startTest",e);
				}
			}
    	}
    	if(isStartRecv.get())
    	{
    		byte[] g729Payload = new byte[payloadSize];
    		Arrays.fill(g729Payload, (byte)0xFF);
    		int seq = 0;
    		U2DataTestMsg data = new U2DataTestMsg();
			data.setEventType('\u0002');
			data.setPayload(g729Payload);
    		while(seq < iteration)
    		{
    			seq++;
    			try 
    			{
					data.setSequenceNum((short)seq);
	    			data.setTimestamp(System.currentTimeMillis());
	    			clientTestSession.getDataTestUdpClient().sendDataTestMsg(data);
	    			Thread.sleep(20);
				}
    			catch (InterruptedException e)
				{
    				logService.logError(beanName, LogUtil.LogLevel.ERROR, "--", "Exception @ Thread.sleep",e);
				}
    		}
    	}
    	if(!isStopRecv.get())
    	{
    		synchronized (isStopRecv) {
				try {
					isStopRecv.wait(recvStopTimeoutMiliSec);
				} catch (InterruptedException e) {
					logService.logError(beanName, LogUtil.LogLevel.ERROR, "--", "Exception @ startTest",e);
				}
			}
    	}
    	
    	isRun.set(false);
    	this.isStopRecv.set(false);
    	this.isStartRecv.set(false);
	}

	private void sendReadyMsg()
	{
		U2DataTestMsg data = new U2DataTestMsg();
		data.setEventType('\u000b');
		data.setTimestamp(System.currentTimeMillis());
		clientTestSession.SendUdpTestDataMsg(data);
	}
	
	@Override
	public TestResult getResult() {
		return null;
	}

}
