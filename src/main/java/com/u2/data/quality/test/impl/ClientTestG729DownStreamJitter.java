package com.u2.data.quality.test.impl;

import com.u2.data.quality.U2DataTestMsg;
import com.u2.data.quality.test.AbstractClientDataTest;
import com.u2.data.quality.test.TestResult;
import com.u2.util.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class ClientTestG729DownStreamJitter extends AbstractClientDataTest{
	
	private  int recvReadyTimeoutMiliSec = 10000;
    private  int isAllRecvTimeoutMiliSec = 10000;
    
    private final String beanName =this.getClass().getSimpleName();
    private int iteration = 0;
    private int payloadSize = 0;

    private AtomicBoolean isRun =new  AtomicBoolean(false);
    private AtomicBoolean isAllRecv =new  AtomicBoolean(false);
    private AtomicBoolean isReadyAckRecv =new  AtomicBoolean(false);
    private JitterResult jitterResult =null;

    @Override
    public void onTestData(U2DataTestMsg testData)
    {
        switch (testData.getEventType())
        {
        	// jitter test packet from the server
        	case '\u0003':
        	{
        		if(null != jitterResult)
        		{
        			if(testData.getSequenceNum()  <= iteration)
                    {
       				 	jitterResult.setPacketTimestamp(testData.getSequenceNum( ) , testData.getTimestamp( )) ; 
	                    jitterResult.setPacketRecvTimestamp(testData.getSequenceNum( )  , System.currentTimeMillis());
	                    
	                    if ( (testData.getSequenceNum( )   - jitterResult.getPreviousSeqNum( ) )!=1)
	                        jitterResult.increaseNumOutOfOrder( );
	                    jitterResult.setPreviousSeqNum(testData.getSequenceNum());
	                    	
	                    if(jitterResult.isAllRecieved())
	                    {
	                    	synchronized (isAllRecv) 
	                    	{
	                    		isAllRecv.set(true);
	                    		isAllRecv.notify();
							}
	                    }
                	}
        		}
        	}
        	break;
        	// ready acknowledgement
        	case '\u000f':
        	{
        		synchronized (isReadyAckRecv) 
        		{
					isReadyAckRecv.set(true);
					iteration = testData.getTotalIteration();
					isAllRecvTimeoutMiliSec = iteration*100;
					jitterResult = new JitterResult(iteration);
					payloadSize = testData.getCnfPayloadSize();
					jitterResult.setTestType(this.getClass().getSimpleName());
					isReadyAckRecv.notify();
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
    	
    	if(null!=jitterResult)
    		jitterResult.reset();
    	
    	sendReadyMsg();
    	if(!isReadyAckRecv.get())
    	{
    		synchronized (isReadyAckRecv) {
				try {
					isReadyAckRecv.wait(recvReadyTimeoutMiliSec);
				} catch (InterruptedException e) {
					logService.logError(beanName, LogUtil.LogLevel.ERROR, "--", "Exception @ startTest",e);
				}
			}
    	}
    	
    	if(null!=jitterResult)
    		jitterResult.reset();
    	
    	if(isReadyAckRecv.get())
    	{
    		sendStartMsg();
    	}
    	
    	if(!isAllRecv.get())
    	{
    		synchronized (isAllRecv) {
    			try {
					isAllRecv.wait(isAllRecvTimeoutMiliSec);
				} catch (InterruptedException e) {
					logService.logError(beanName, LogUtil.LogLevel.ERROR, "--", "Exception @ startTest",e);
				}
			}
    	}
    	
    	sendStopMsg();
    	
    	if(null!=jitterResult)
    	{
    		jitterResult.calculate();
    		System.out.println(jitterResult.toString());
    	}
    	isRun.set(false);
    	isAllRecv.set(false);
    	isReadyAckRecv.set(false);
    }
    
    private void sendReadyMsg()
    {
    	U2DataTestMsg data = new U2DataTestMsg();
    	data.setEventType('\u000b');
    	data.setTimestamp(System.currentTimeMillis());
    	clientTestSession.SendUdpTestDataMsg(data);
    }
    
    private void sendStartMsg()
    {
    	U2DataTestMsg data = new U2DataTestMsg();
    	data.setEventType('\f');
    	data.setTimestamp(System.currentTimeMillis());
    	clientTestSession.SendUdpTestDataMsg(data);
    }
    
    private void sendStopMsg()
    {
    	U2DataTestMsg data = new U2DataTestMsg();
    	data.setEventType('\r');
    	data.setTimestamp(System.currentTimeMillis());
    	clientTestSession.SendUdpTestDataMsg(data);
    }

	@Override
	public TestResult getResult() {
		return jitterResult;
	}

}
