/*
 * Finds a free UDP port and a free TCP port within a configurable range and pairs them with a
 * random UUID session id. allocateResource walks the range and probes each candidate with
 * available. It collects the results in the inner AllocatedPort holder, where a port of 0 means
 * not yet found.
 */
package com.u2.data.quality.server;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.UUID;

public class ServerResourceAllocator  {
	/**
	 * Inclusive scan bounds; the TCP probe also reaches endPort + 1.
	 */
	private int startPort = 4096;
	private int endPort = 20480;
	
	public int getStartPort() {
		return startPort;
	}
	public int getEndPort() {
		return endPort;
	}
	public void setStartPort(int startPort) {
		this.startPort = startPort;
	}
	public void setEndPort(int endPort) {
		this.endPort = endPort;
	}




	public AllocatedPort allocateResource() throws NoPortAvailableException {
		AllocatedPort ret = new AllocatedPort();
		// UDP takes p and TCP takes p+1 independently, so the two ports need not be adjacent: with
		// 4096 free and 4097 busy, p=4096 sets UDP to 4096, then p=4097 sets TCP to 4098 if that
		// port is free, and the next pass breaks.
		for(int p=this.startPort; p<=this.endPort; p++){
			if(ret.getTcpPort() != 0 && ret.getUdpPort() != 0)
				break;
			
			if(available(p) == true)
				ret.setUdpPort(p);
			if(available(p+1) == true)
				ret.setTcpPort(p+1);
				
		}
		
		// Leaving the range without both ports set raises the exception.
		if(ret.getTcpPort() == 0)
			throw new NoPortAvailableException();
		
		if(ret.getUdpPort() == 0)
			throw new NoPortAvailableException();
		
		ret.sessionId = UUID.randomUUID().toString();
		return ret;
	}
	public class AllocatedPort {
		private int udpPort = 0;
		private int tcpPort = 0;
		private String sessionId = "";
		public String toString(){
			StringBuilder builder = new StringBuilder();
			builder.append("udpPort").append(":").append(this.udpPort);
			builder.append(";").append("tcpPort").append(":").append(this.tcpPort);
			builder.append(";").append("sessionId").append(":").append(this.sessionId);
			
			return builder.toString();
		}
		
		public int getUdpPort() {
			return udpPort;
		}
		public int getTcpPort() {
			return tcpPort;
		}
		
		public void setUdpPort(int udpPort) {
			this.udpPort = udpPort;
		}
		public void setTcpPort(int tcpPort) {
			this.tcpPort = tcpPort;
		}

		public String getSessionId() {
			return sessionId;
		}

		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}



		
	}
	
	

	    /**
	     * Checks to see if a specific port is available.
	     *
	     * @param port the port to check for availability
	     */
	    public static boolean available(int port) {
	        // Reports a port as free only when both a TCP server socket and a UDP socket can bind
	        // it; both sockets are closed before returning, so nothing stays reserved for the
	        // caller.
	        ServerSocket ss = null;
	        DatagramSocket ds = null;
	        try {
	            ss = new ServerSocket(port);
	            ss.setReuseAddress(true);
	            ds = new DatagramSocket(port);
	            ds.setReuseAddress(true);
	            return true;
	        } catch (IOException e) {
	        } finally {
	            if (ds != null) {
	                ds.close();
	            }
	            if (ss != null) {
	                try {
	                	ss.close();
	                } catch (IOException e) {
	                    /* should not be thrown */
	                	e.printStackTrace();
	                }
	            }
	        }

	        return false;
	    }	
	



}
