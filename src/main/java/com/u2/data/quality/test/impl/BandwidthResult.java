/*
 * Collects per-packet send and receive timestamps for one bandwidth run and turns them into a
 * lost-packet count and a throughput figure in bits per second. Both arrays are indexed by
 * sequence number, so packets are numbered 1 to iteration. Callers record each arriving packet
 * with the setters, may poll isAllRecieved(), then call calculate(), which counts empty receive
 * slots as lost.
 */
package com.u2.data.quality.test.impl;

import com.u2.data.quality.test.TestResult;

import java.util.Arrays;

public class BandwidthResult extends TestResult{
	
	private int payloadSize = 0;
	private short previousSeqNum = 0;
	private long[] packetTimeStampArray;
	private long[] packetRecvTimeStampArray;
	
	public BandwidthResult(int iteration, int payloadSize) {
		super();
		this.payloadSize = payloadSize;
		// Sized iteration + 1 so sequence number iteration is a valid index; a receive time of 0
		// means not yet received.
		packetTimeStampArray = new long[iteration + 1];
		packetRecvTimeStampArray = new long[iteration + 1];
		this.iteration = iteration;
	}
	
	public void increaseNumOutOfOrder(){
		packetOutOfOrder += 1;
	}
	
	public short getPreviousSeqNum() {
		return previousSeqNum;
	}

	public void setPreviousSeqNum(short previousSeqNum) {
		this.previousSeqNum = previousSeqNum;
	}
	
	public void reset(){
		Arrays.fill(packetTimeStampArray, 0);
		Arrays.fill(packetRecvTimeStampArray, 0);
		previousSeqNum = 0;
		super.reset();
	}
	
	/**
	 * Sequence numbers outside the array, such as negatives, are silently ignored.
	 */
	public void setPacketTimestamp(int seqNumber, long timestamp){
		if(seqNumber >= 0 && seqNumber < packetTimeStampArray.length){
			packetTimeStampArray[seqNumber] = timestamp;
		}
	}
	
	public void setPacketRecvTimestamp(int seqNumber, long timestamp){
		if(seqNumber >= 0 && seqNumber < packetRecvTimeStampArray.length){
			packetRecvTimeStampArray[seqNumber] = timestamp;
		}
	}
	
	/**
	 * With iteration 0 the loop never runs and this returns true.
	 */
	public boolean isAllRecieved(){
		for(int i = 1; i <= iteration; i++){
			if(packetRecvTimeStampArray[i] == 0)
				return false;
		}
		return true;
	}
	
	public void calculate(){
		if(packetRecvTimeStampArray != null && packetRecvTimeStampArray.length > 0){
			for(int i = 1; i <= iteration; i++){
				if(packetRecvTimeStampArray[i] == 0)
					packetLost += 1;
			}
			
			if((iteration - packetLost) == 0)
				resultVal = 0;
			else{
				// Example: 100 packets, 2 lost, payload 1000 bytes, 500 ms span gives 98 * 1080 *
				// 8 / 0.5 = 1,693,440 bits/sec.
				if(getTimeToReceiveAllMillis() > 0){
					// each packet counts its payload plus 14 + 66 bytes of overhead
					resultVal = (double)(iteration - packetLost)*(payloadSize+14+66)*8.0/(getTimeToReceiveAllMillis()/1000.0);//bits/sec
					if(resultVal == Double.NaN)
						resultVal = 0;
				}else
					resultVal = 0;
			}
		}
	}
	
	/**
	 * Span from the earliest to the latest nonzero receive time; if nothing arrived both stay 0
	 * and the result is 0.
	 */
	public long getTimeToReceiveAllMillis(){
		long firstPkt = packetRecvTimeStampArray[1];
		long lastPkt = packetRecvTimeStampArray[1];
		for(int i = 1; i <= iteration; i++){
			// a lost first packet leaves 0, which the first packet received replaces
			if(packetRecvTimeStampArray[i] > 0 && (firstPkt == 0 || packetRecvTimeStampArray[i] < firstPkt))
				firstPkt = packetRecvTimeStampArray[i];
			if(packetRecvTimeStampArray[i] > 0 && packetRecvTimeStampArray[i] > lastPkt)
				lastPkt = packetRecvTimeStampArray[i];
		}
		return lastPkt - firstPkt;
	}
	
	public String toString(){
		StringBuilder strb = new StringBuilder();
		for(int i = 1; i < iteration; i++){
			strb.append("{");
			strb.append(packetTimeStampArray[i]).append(",");
			strb.append(packetRecvTimeStampArray[i]);
			strb.append("},");
		}
		strb.append("numPacketLoss:").append(packetLost).append(",");
		strb.append("numOutOfOrder:").append(packetOutOfOrder).append(",");
		strb.append("result:").append(resultVal);
		return strb.toString();
	}
}
