/*
 * Keeps a registry of live test sessions keyed by session id and drives their lifecycle.
 * newTestSession reserves ports through ServerResourceAllocator, initialises a ServerTestSession
 * and registers it. runTest looks a session up and starts the test class chosen by the request's
 * type, while endTestSession and clearExpiredSession end sessions and drop them from the map. The
 * map, the allocator and the log service are shared by all these methods, and setLogService must
 * be called first, since logService starts null and every logging call dereferences it.
 */
package com.u2.data.quality.server;

import com.u2.data.quality.test.ServerTestSession;
import com.u2.data.quality.test.TestResult;
import com.u2.data.quality.test.impl.ServerTestBandwidthDownStream;
import com.u2.data.quality.test.impl.ServerTestBandwidthUpStream;
import com.u2.data.quality.test.impl.ServerTestG729DownStreamJitter;
import com.u2.data.quality.test.impl.ServerTestG729UpStreamJitter;
import com.u2.data.quality.test.impl.ServerTestTcpDelay;
import com.u2.data.quality.test.impl.ServerTestUdpDelay;
import com.u2.util.LogUtil;
import com.u2.util.logging.LogService;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class ServerSessionManager {
	/**
	 * Class simple name, used as the log source for manager-level messages.
	 */
	private final String beanName = this.getClass().getSimpleName();
	private LogService logService = null;
	/**
	 * Hashtable, so each single get, put or remove is synchronized, and a null session id passed
	 * to get throws NullPointerException.
	 */
	private Map<String, ServerTestSession> serverSessionMap = null;
	private ServerResourceAllocator serverResourceAllocator = new ServerResourceAllocator();
	/**
	 * Address reported to callers in SessionInfo, kept apart from socketBindIpAddr, which is what
	 * new sessions are given to bind to.
	 */
	private String hostIpAddr = "";
	/**
	 * Limit checked by newTestSession: with 200 sessions registered, the next request is refused.
	 */
	private int maxConcurrentSession = 200;
	private String socketBindIpAddr = "";
	/**
	 * Passed unchanged to each new ServerTestSession; 0 unless configured.
	 */
	private int maxIdleSec = 0;
	


	public ServerSessionManager() {
		this.serverSessionMap = new Hashtable<String, ServerTestSession>();
	}
	public void setMaxIdleSec(int maxIdleSec) {
		this.maxIdleSec = maxIdleSec;
	}
	
	public String getHostIpAddr() {
		return hostIpAddr;
	}
	public void setSocketBindIpAddr(String socketBindIpAddr) {
		this.socketBindIpAddr = socketBindIpAddr;
	}
	public void setHostIpAddr(String hostIp){
		this.hostIpAddr = hostIp; 
	}
	/**
	 * These setters forward to the allocator, so a new range only affects sessions created
	 * afterwards.
	 */
	public void setStartPort(int startPort){
		this.serverResourceAllocator.setStartPort(startPort);
	}
	public void setEndPort(int endPort){
		this.serverResourceAllocator.setEndPort(endPort);
	}


    public int getMaxConcurrentSession() {
    	return maxConcurrentSession;
    }
    public void setMaxConcurrentSession(int maxConcurrentSession) {
    	this.maxConcurrentSession = maxConcurrentSession;
    }
	



    
	public void setLogService(LogService logService) {
		this.logService = logService;
	}
	

	public void clearExpiredSession(){
		// Removal goes through the iterator so the map can shrink while its values are walked;
		// each expired session is logged and ended before it is dropped.
		Iterator<ServerTestSession> iterator = this.serverSessionMap.values().iterator();
		while(iterator.hasNext()){
			ServerTestSession testSession = iterator.next();
			if(testSession.isSessionExpired() == true){
				
				this.logService.log(this.beanName, LogUtil.LogLevel.INFO,   "--", "clearExpiredSession:"+testSession.toString());
				
				testSession.endSession();
				iterator.remove();
			}
		}
		
	}
		
	
	/**
	 * Null here means an unknown id, but the session's own getTestResult may also return null, so
	 * null alone does not prove the session is missing.
	 */
	public TestResult getTestResult(String sessionId){
		ServerTestSession testSession = this.serverSessionMap.get(sessionId);
		if( testSession == null)
			return null;
		
		return testSession.getTestResult();
		
	}
	
	
	/**
	 * A request for an unregistered session id is ignored without logging.
	 */
	public void runTest(TestRequest testRequest){
		if(this.isExist(testRequest.getSessionId()) == false){
			return;
		}
		
		ServerTestSession testSession = this.serverSessionMap.get(testRequest.getSessionId());
	
		//Start Server Test
		if(testRequest.getTestType().equalsIgnoreCase(TestRequest.TEST_TYPE_TCP_DELAY)){
			try {
				this.logService.log(testSession.getAlliasName(), LogUtil.LogLevel.INFO, "--", "Start TCP_DELAY");
				testSession.startTest(ServerTestTcpDelay.class, testRequest.getIteration(), testRequest.getPayloadSize());
				this.logService.log(testSession.getAlliasName(), LogUtil.LogLevel.INFO, "--", "End TCP_DELAY");
				
			} catch (Exception e) {
				this.logService.logError(this.beanName, LogUtil.LogLevel.ERROR, "--", "Exception @ startTest(ServerTestTcpDelay.class)", e);
			}	
		} else if(testRequest.getTestType().equalsIgnoreCase(TestRequest.TEST_TYPE_UDP_DELAY)){
			try {
				this.logService.log(testSession.getAlliasName(), LogUtil.LogLevel.INFO, "--", "Start UDP_DELAY");
				testSession.startTest(ServerTestUdpDelay.class, testRequest.getIteration(), testRequest.getPayloadSize());
				this.logService.log(testSession.getAlliasName(), LogUtil.LogLevel.INFO, "--", "End UDP_DELAY");
			} catch (Exception e) {
				this.logService.logError(this.beanName, LogUtil.LogLevel.ERROR, "--", "Exception @ startTest(ServerTestUdpDelay.class)", e);
			}			
		}else if(testRequest.getTestType().equalsIgnoreCase(TestRequest.TEST_TYPE_BANDWIDTH_DOWNSTREAM)){
			try {
				this.logService.log(testSession.getAlliasName(), LogUtil.LogLevel.INFO, "--", "Start BANDWIDTH_DOWNSTREAM");
				testSession.startTest(ServerTestBandwidthDownStream.class, testRequest.getIteration(), testRequest.getPayloadSize());
				this.logService.log(testSession.getAlliasName(), LogUtil.LogLevel.INFO, "--", "End BANDWIDTH_DOWNSTREAM");
			} catch (Exception e) {
				this.logService.logError(this.beanName, LogUtil.LogLevel.ERROR, "--", "Exception @ startTest(ServerTestBandwidthDownStream.class)", e);
			}			
		}else if(testRequest.getTestType().equalsIgnoreCase(TestRequest.TEST_TYPE_BANDWIDTH_UPSTREAM)){
			try {
				this.logService.log(testSession.getAlliasName(), LogUtil.LogLevel.INFO, "--", "Start BANDWIDTH_UPSTREAM");
				testSession.startTest(ServerTestBandwidthUpStream.class, testRequest.getIteration(), testRequest.getPayloadSize());
				this.logService.log(testSession.getAlliasName(), LogUtil.LogLevel.INFO, "--", "End BANDWIDTH_UPSTREAM");
			} catch (Exception e) {
				this.logService.logError(this.beanName, LogUtil.LogLevel.ERROR, "--", "Exception @ startTest(ServerTestBandwidthUpstream.class)", e);
			}			
		}else if(testRequest.getTestType().equalsIgnoreCase(TestRequest.TEST_TYPE_JITTER_DOWNSTREM)){
			try {
				this.logService.log(testSession.getAlliasName(), LogUtil.LogLevel.INFO, "--", "Start JITTER_DOWNSTREAM");
				testSession.startTest(ServerTestG729DownStreamJitter.class, testRequest.getIteration(), testRequest.getPayloadSize());
				this.logService.log(testSession.getAlliasName(), LogUtil.LogLevel.INFO, "--", "End JITTER_DOWNSTREAM");
			} catch (Exception e) {
				this.logService.logError(this.beanName, LogUtil.LogLevel.ERROR, "--", "Exception @ startTest(ServerTestG729DownStreamJitter.class)", e);
			}			
		}else if(testRequest.getTestType().equalsIgnoreCase(TestRequest.TEST_TYPE_JITTER_UPSTREAM)){
			try {
				this.logService.log(testSession.getAlliasName(), LogUtil.LogLevel.INFO, "--", "Start JITTER_UPSTREAM");
				testSession.startTest(ServerTestG729UpStreamJitter.class, testRequest.getIteration(), testRequest.getPayloadSize());
				this.logService.log(testSession.getAlliasName(), LogUtil.LogLevel.INFO, "--", "End JITTER_UPSTREAM");
			} catch (Exception e) {
				this.logService.logError(this.beanName, LogUtil.LogLevel.ERROR, "--", "Exception @ startTest(ServerTestG729UpStreamJitters.class)", e);
			}			
		}else{
			this.logService.logError(this.beanName, LogUtil.LogLevel.ERROR, "--", "Unknown TestType:"+testRequest.getTestType(), null);
		}	
	}
	/**
	 * True only when a session is registered under this id.
	 */
	public boolean isExist(String sessionId){
		ServerTestSession testSession = this.serverSessionMap.get(sessionId);
		if(testSession == null)
			return false;
		
		return true;
	}
	/**
	 * The session is ended before it leaves the map; an unknown id returns with no effect.
	 */
	public void endTestSession(String ownerId, String sessionId){
		ServerTestSession testSession = this.serverSessionMap.get(sessionId);
		if(testSession == null){
			return;
		}else{
			testSession.endSession();
		}
		
		this.serverSessionMap.remove(sessionId);
	}

	
	/**
	 * Returns null when the session limit is reached, when no ports are free, or when setup throws
	 * IOException; otherwise returns a SessionInfo for the new session.
	 */
	public SessionInfo newTestSession(String alliasName){
		// The size is compared before any allocation, so a refused request probes no ports.
		if(this.serverSessionMap.size() >= this.maxConcurrentSession){
			this.logService.logError(this.beanName, LogUtil.LogLevel.ERROR, "--", 
					"Exceed the concurrent session allowed @ "+this.maxConcurrentSession, null);
			return null;
		}

		
		SessionInfo ret = null;
		ServerTestSession session = null;
		try {
			ServerResourceAllocator.AllocatedPort allocatedPort = null;
			// The allocator closes its probe sockets, so these ports were free only at the moment
			// of the scan.
			allocatedPort = this.serverResourceAllocator.allocateResource();
			
			this.logService.log(beanName, LogUtil.LogLevel.INFO,   "--", 
					"AllocatedPort:"+allocatedPort.toString());
			
			int udpPort = allocatedPort.getUdpPort();
			int tcpPort = allocatedPort.getTcpPort();
			session = new ServerTestSession(
					allocatedPort.getSessionId(), this.socketBindIpAddr, udpPort , tcpPort, this.maxIdleSec);
			
			// The session gets the manager's log service, so its messages go to the same sink.
			session.setLogService(this.logService);
			session.initSession();
			
			// A session is registered only after initSession returns normally, so one whose setup
			// failed never enters the map or counts toward the limit.
			this.serverSessionMap.put(allocatedPort.getSessionId(), session);
			
			// Reports hostIpAddr rather than the bind address, with the allocated ports and the id
			// that later runTest, getTestResult and endTestSession calls look the session up by.
			ret= new SessionInfo();
			ret.setHostIpAddr(this.hostIpAddr);
			ret.setTcpPort(tcpPort);
			ret.setUdpPort(udpPort);
			ret.setSessionId(allocatedPort.getSessionId());
			
		} catch (NoPortAvailableException e) {
			this.logService.logError(beanName, LogUtil.LogLevel.ERROR,   "--", 
					"Exception @ newTestSession", e);
		} catch (IOException e) {
			// The session was never put in the map, so it is ended here, or nothing else would end
			// it.
			session.endSession();
			this.logService.logError(beanName, LogUtil.LogLevel.ERROR,   "--", 
					"Exception @ newTestSession", e);
		}
		
		
		return ret;
	}
	
	
	/**
	 * Plain value object returned by newTestSession; ports default to 0 and strings to empty.
	 */
	public class SessionInfo {
		private String sessionId = "";
		private String hostIpAddr="";
		private int udpPort = 0;
		private int tcpPort = 0;
		
		public String getSessionId() {
			return sessionId;
		}
		public String getHostIpAddr() {
			return hostIpAddr;
		}
		public int getUdpPort() {
			return udpPort;
		}
		public int getTcpPort() {
			return tcpPort;
		}
		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}
		public void setHostIpAddr(String hostIpAddr) {
			this.hostIpAddr = hostIpAddr;
		}
		public void setUdpPort(int udpPort) {
			this.udpPort = udpPort;
		}
		public void setTcpPort(int tcpPort) {
			this.tcpPort = tcpPort;
		}
		
		/**
		 * Renders as SessionInfo{sessionId:..;hostIpAddr:..;udpPort:..;tcpPort:..} for log output.
		 */
		public String toString(){
			StringBuilder builder = new StringBuilder();
			builder.append(this.getClass().getSimpleName()).append("{");
			builder.append("sessionId:").append(this.sessionId);
			builder.append(";").append("hostIpAddr:").append(this.hostIpAddr);
			builder.append(";").append("udpPort:").append(this.udpPort);
			builder.append(";").append("tcpPort:").append(this.tcpPort);
			builder.append("}");
			
			return builder.toString();
		}
	}
	

}
