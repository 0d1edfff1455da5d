/*
 * Records each packet's send and receive timestamps by sequence number, then derives per-packet
 * transit differences, a 1/16-smoothed running jitter, the loss count and the jitter's min, max,
 * mean and standard deviation. Callers store timestamps as packets arrive, poll isAllRecieved to
 * stop waiting, then call calculate once before reading toString or the inherited statistics. A
 * receive timestamp of zero means the packet is missing.
 */
package com.u2.data.quality.test.impl;

import com.u2.data.quality.test.TestResult;

import java.util.Arrays;

/**
 * Per-packet transit difference and jitter
 * 
 * D(i-1,i) = (Ri - Ri-1) - (Si - Si-1)
 * 
 * jitter <- jitter + ( abs(D(i-1,i)) - jitter)/16;
 */
public class JitterResult extends TestResult {
	
	/**
	 * Every array is indexed directly by sequence number 1..iteration; slot 0 is never filled by
	 * the setters and only serves as the predecessor of packet 1.
	 */
	private long[] packetDiffTransitTimeList = null;
	private long[] packetTimestampList = null;
	private long[] packetRecvTimestampList = null;
	private double[] packetJitterList = null;
	private short previousSeqNum = 0;

    /**
     * @param iteration
     */
    public JitterResult(int iteration) {
        super();
        this.iteration = iteration;
        // The arrays get iteration+1 slots so that sequence number iteration is a valid index.
        packetTimestampList = new long[iteration+1];
        packetRecvTimestampList = new long[iteration+1];
        packetDiffTransitTimeList = new long[iteration+1];
        packetJitterList = new double[iteration+1];
        
        Arrays.fill(packetDiffTransitTimeList, 0);
        Arrays.fill(packetTimestampList, 0);
        Arrays.fill(packetDiffTransitTimeList, 0);
        Arrays.fill(packetJitterList, 0);
    }
	
	
    /**
     * @param previousSeqNum
     */
    public void setPreviousSeqNum(short previousSeqNum) {
        this.previousSeqNum = previousSeqNum;
    }

    public void increaseNumOutOfOrder() {
        this.packetOutOfOrder++;
    }
	
	
	public short getPreviousSeqNum() {
	    return previousSeqNum;
	}
	
	/**
	 * 
	 * @param seqNum
	 * @param timestamp
	 */
	public void setPacketTimestamp(int seqNum, long timestamp) {
	    // A sequence number outside the array, such as a negative short or one above iteration, is
	    // dropped silently.
	    if(seqNum >= 0 && seqNum < packetTimestampList.length)
	        this.packetTimestampList[seqNum]  = timestamp;
	}
	
	/**
	 * 
	 * @param seqNum
	 * @param timestamp
	 */
    public void setPacketRecvTimestamp(int seqNum, long timestamp) {
        if(seqNum >= 0 && seqNum < packetRecvTimestampList.length)
            this.packetRecvTimestampList[seqNum]  = timestamp;
    }
    
    @Override
    public void reset() {
        Arrays.fill(packetRecvTimestampList, 0);
        Arrays.fill(packetTimestampList, 0);
        Arrays.fill(packetDiffTransitTimeList, 0);
        Arrays.fill(packetJitterList, 0);
        this.previousSeqNum  = 0;
        super.reset();
    }
    
    public boolean isAllRecieved() {
        for(int idx=1; idx<=iteration ; ++idx) {
            // A zero receive time counts as not yet arrived, so one missing packet keeps this
            // false.
            if(packetRecvTimestampList[idx] == 0 )
                return false;
        }
        return true;
    }
	
	/**
	 * 
	 * Calculate and assign all values
	 *  - lostCount
	 *  - jitter per packet, min, max
	 *  - avg
	 *  - std
	 */
	public void calculate() {
	    // Packet 1 has no predecessor, so it is checked for loss here and the loop starts at 2.
	    packetLost = (iteration > 0 && packetRecvTimestampList[1] == 0) ? 1 : 0;
	    double tempSum = packetJitterList[1];
	    for(int idx = 2; idx <= iteration; ++idx ) {
	        if( packetRecvTimestampList[idx] == 0 ) 
	            ++packetLost;
	        // Only two received packets in a row give a transit difference; otherwise the jitter
	        // stays as it was.
	        boolean bothRecv = packetRecvTimestampList[idx] != 0 && packetRecvTimestampList[idx-1] != 0;
	        packetDiffTransitTimeList[idx] = bothRecv ? (packetRecvTimestampList[idx] - packetRecvTimestampList[idx-1]) - (packetTimestampList[idx] - packetTimestampList[idx-1]) : 0;
	        // Example: sent 20 ms apart, received 36 ms apart, gives D = 16; from a previous
	        // jitter of 0 this becomes 0 + (16 - 0)/16 = 1.0.
	        packetJitterList[idx] = bothRecv ? packetJitterList[idx-1] + ( Math.abs(packetDiffTransitTimeList[idx]) - packetJitterList[idx-1] )/16.0 : packetJitterList[idx-1];
	        // The first computed jitter seeds min and max; with fewer than two packets they keep
	        // their earlier values.
	        if(idx == 2 ) {
	            min = packetJitterList[idx];
                max = packetJitterList[idx];
	        }
	        tempSum += packetJitterList[idx];
	        if(packetJitterList[idx] < min) 
	            min = packetJitterList[idx]; 
	        
	        if(packetJitterList[idx] > max) 
	            max = packetJitterList[idx]; 
	    }
	    // Slot 1's jitter stays 0, so this is the mean over packets 2..iteration; with iteration 1
	    // it becomes 0.0/0, which is NaN.
	    avg = tempSum/(iteration-1) ;
	    double sigma =0.0;
        double temp = 0.0;
        for (int idx = 1; idx <= iteration; idx++) {
            temp = Math.pow((packetJitterList[idx] - avg), 2);
            sigma += temp;
        }
        // The spread includes slot 1 and divides by iteration, unlike the mean above.
        stdDeviation = Math.sqrt(sigma / iteration);
	}

	@Override
	public String toString() {
	    StringBuilder strRet = new StringBuilder();
	    // Each packet prints as {sent,received,transitDiff,jitter}, followed by the summary
	    // statistics.
	    for(int idx = 1; idx <= iteration ; ++idx ) {
	        strRet.append("{");
	        strRet.append(packetTimestampList[idx]).append(",");
	        strRet.append(packetRecvTimestampList[idx]).append(",");
	        strRet.append(packetDiffTransitTimeList[idx]).append(",");
	        strRet.append(packetJitterList[idx]);
	        strRet.append("},");
	    }
	    strRet.append("minJitter:").append(min);
	    strRet.append(";maxJitter:").append(max);
	    strRet.append(";avgJitter:").append(avg);
	    strRet.append(";sdJitter:").append(stdDeviation);
	    return strRet.toString();
	}
	
}
