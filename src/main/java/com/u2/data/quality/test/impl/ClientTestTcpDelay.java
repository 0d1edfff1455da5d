package com.u2.data.quality.test.impl;

import com.u2.data.quality.U2DataTestMsg;
import com.u2.data.quality.test.AbstractClientDataTest;
import com.u2.data.quality.test.TestResult;
import com.u2.util.LogUtil;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class ClientTestTcpDelay extends AbstractClientDataTest{
	private final int isEchoRecvTimeoutMilisec = 10000;
    private final int isReadyRecvTimeoutMilisec = 4000;
    private int iteration = 0;
    private int payloadSize = 0;
    private AtomicBoolean isRun = new AtomicBoolean(false);
    private AtomicBoolean isReadyAckRecv = new AtomicBoolean(false);
    private AtomicBoolean isEchoRecv = new AtomicBoolean(false);
    private final String beanName =this.getClass().getSimpleName();
    private DelayResult delayResult = null;
    
	@Override
	public void startTest() {
		if(isRun.get())
		{
			logService.log(beanName, LogUtil.LogLevel.INFO, "--", "already run return here");
			return;
		}
		isRun.set(true);
		
		if(null != delayResult)
			delayResult.reset();
		
		
        sendReadyMsg();

        if (!isReadyAckRecv.get())
        {
            synchronized (isReadyAckRecv)
            {
                try
                {
                    isReadyAckRecv.wait(isReadyRecvTimeoutMilisec);
                }
                catch (InterruptedException e)
                {
                	logService.logError(beanName, LogUtil.LogLevel.ERROR, "--", "Exception @ startTest",e);
                }
            }
        }


        if (isReadyAckRecv.get())
        {
            int seq = 1;
            U2DataTestMsg testData = new U2DataTestMsg();
            testData.setEventType('\u0001');
            byte[] tempPayload = new byte[payloadSize];
            Arrays.fill(tempPayload, (byte)0xFF);
            testData.setPayload(tempPayload);
            
            while(seq <= iteration)
            {
            	testData.setSequenceNum((short)seq);
            	testData.setTimestamp(System.currentTimeMillis());
            	delayResult.setSendTimeStamp(seq, testData.getTimestamp());
            	clientTestSession.SendTcpTestDataMsg(testData);
            	
            	synchronized(isEchoRecv)
            	{
            		isEchoRecv.set(false);
            		if(!delayResult.isRecv(seq))
            		{
            			try 
                        {
                            isEchoRecv.wait(isEchoRecvTimeoutMilisec);
                        }
                        catch (InterruptedException e)
                        {
                        	logService.logError(beanName, LogUtil.LogLevel.ERROR, "--", "Exception @ startTest",e);
                        }
            		}
            		seq++;
            	}
            }
            delayResult.calculate();
            logService.log(beanName, LogUtil.LogLevel.INFO, "--", "DelayResult:" + delayResult.toString());
        }
        
        isRun.set(false);
        isReadyAckRecv.set(false);
        isEchoRecv.set(false);
	}

	@Override
	public void onTestData(U2DataTestMsg testData) {
		 switch (testData.getEventType())
	        {
	        	// echoed delay test packet
	        	case '\u0001':
	            {
	            	delayResult.setRecvTimeStamp(testData.getSequenceNum(), System.currentTimeMillis());
	                synchronized (isEchoRecv)
	                {
	                    isEchoRecv.set(true);
	                    isEchoRecv.notify();
	                }
	                break;
	            }
	            // ready acknowledgement
	            case '\u000f':
	            {
	                iteration = testData.getTotalIteration();
	                payloadSize = testData.getCnfPayloadSize();
	                
	                delayResult = new DelayResult(iteration);
	                delayResult.setTestType(this.getClass().getSimpleName());
	                
	                synchronized (isReadyAckRecv)
	                {
	                    isReadyAckRecv.set(true);
	                    isReadyAckRecv.notify();
	                }
	                break;
	            }
	        }
		
	}
	
	private void sendReadyMsg()
	{
		U2DataTestMsg data = new U2DataTestMsg();
		data.setEventType('\u000b');
		data.setTimestamp(System.currentTimeMillis());
		clientTestSession.SendTcpTestDataMsg(data);
	}

	@Override
	public TestResult getResult() {
		return delayResult;
	}
}
