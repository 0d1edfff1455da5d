/*
 * Records send and receive times for packets numbered 1 to iteration, sets each packet's delay as
 * receive minus send, and sums up the received packets into min, max, mean and standard deviation,
 * counting the rest as lost. Arrays hold iteration+1 slots so a sequence number indexes them
 * directly, with slot 0 unused.
 */
package com.u2.data.quality.test.impl;

import com.u2.data.quality.test.TestResult;

import java.util.Arrays;


public class DelayResult extends TestResult{
	private long[] sendTimeStamp = null;
	private long[] recvTimeStamp = null;
	private long[] delay = null;
	
	public DelayResult(int iteration)
	{
		this.iteration = iteration;
		this.sendTimeStamp = new long[iteration+1];
		this.recvTimeStamp = new long[iteration+1];
		this.delay = new long[iteration+1];
		Arrays.fill(sendTimeStamp, 0);
		Arrays.fill(recvTimeStamp, 0);
		Arrays.fill(delay, 0);
	}
	
	/**
	 * A zero receive time means not received; indices outside 1..iteration report false.
	 */
	public boolean isRecv(int index)
	{
		if(index > iteration || index<=0)
			return false;
		return recvTimeStamp[index]>0;
	}
	
	@Override
	public String toString() 
	{
		StringBuilder retStr_strBldr  = new StringBuilder();
		
		for( int index = 1 ; index < iteration+1 ; index++)
		{
			retStr_strBldr.append("{");
			retStr_strBldr.append(sendTimeStamp[index]);
			retStr_strBldr.append("|");
			retStr_strBldr.append(recvTimeStamp[index]);
			retStr_strBldr.append("|");
			retStr_strBldr.append(delay[index]).append("},");
		}
		
		retStr_strBldr.append("minDelay:").append(min);
		retStr_strBldr.append(";maxDelay:").append(max);
		retStr_strBldr.append(";avgDelay:").append(avg);
		retStr_strBldr.append(";sdDelay:").append(stdDeviation);
		
		return retStr_strBldr.toString();
	}

	
	public void setSendTimeStamp(int index, long value)
	{
		if(index <= iteration && index>0)
		{
			sendTimeStamp[index] = value;
		}
	}
	
	public void setRecvTimeStamp(int index, long currentTime)
	{
		if(index <= iteration&& index>0)
		{
			recvTimeStamp[index] = currentTime;
			// Delay uses the send time held right now, so setSendTimeStamp must run first for that
			// index.
			delay[index] = recvTimeStamp[index] - sendTimeStamp[index];
		}
	}

	
	public void calculate()
	{
		int index;
		long sum = 0;
		int recvCnt = 0;
		
		min = delay[1];
		max = delay[1];
		for( index = 1 ; index <= iteration ; index++)
		{
			if(recvTimeStamp[index] != 0)
			{
				recvCnt++;
				sum+=delay[index];
				
				// the first packet received seeds min and max, as a lost one has no delay
				if(recvCnt == 1 || delay[index] < min)
				{
					min = delay[index];
				}
				if(recvCnt == 1 || delay[index] > max)
				{
					max = delay[index];
				}
			}
			else
			{
				packetLost++;
			}
		}
		
		// With no packets received this is 0.0/0.0, so avg and stdDeviation come out NaN.
		avg = sum / (double)recvCnt;
		
		double var = 0;
        for (index = 1; index <= iteration; index++)
        {
            if(recvTimeStamp[index] != 0)
                var += Math.pow((avg -delay[index]), 2);
        } 
        // Divides by the received count: delays 10, 20, 30 give avg 20, variance about 66.7,
        // deviation about 8.16.
        var = var / (double)recvCnt;
        stdDeviation = Math.sqrt(var);
	}	
}
