package com.u2.data.quality.test;

import com.u2.data.quality.U2DataTestMsg;
import com.u2.data.quality.tcp.DataTestTcpServer;
import com.u2.data.quality.tcp.DataTestTcpServerListener;
import com.u2.data.quality.udp.DataTestUdpServer;
import com.u2.data.quality.udp.DataTestUdpServerListener;
import com.u2.util.LogUtil;
import com.u2.util.logging.LogService;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerTestSession implements DataTestTcpServerListener, DataTestUdpServerListener{

		private DataTestTcpServer dataTestTcpServer = null;
		private DataTestUdpServer dataTestUdpServer = null;
		private LogService logService = null;
		
		private String alliasName = "";
		private String serverIpAddr = ""; 
		private int tcpPort = 0;
		private int udpPort = 0;
		
		private SocketChannel remoteTcpSocketChannel = null;
		private SocketAddress remoteUdpSocketAddress = null;
		private List<SocketChannel> socketChannelList = null;
		private Map<Class<? extends AbstractServerDataTest>,AbstractServerDataTest> serverDataTestList = null;
		private AbstractServerDataTest currentAbstractServerDataTest = null;
		private long lastActivityTimestampSec = 0;
		private long maxIdleSec = 0;
		
		public ServerTestSession(String alliasName, String serverIp, int udpPort, int tcpPort, long maxIdleSec) {
			dataTestTcpServer = new DataTestTcpServer(alliasName, serverIp, tcpPort);
			dataTestUdpServer = new DataTestUdpServer(alliasName, serverIp, udpPort);
			 
			this.alliasName = alliasName;
			dataTestTcpServer.setListener(this); 
			dataTestUdpServer.setListener(this);
			
			this.serverIpAddr = serverIp;
			this.tcpPort = tcpPort;
			this.udpPort = udpPort;
			this.maxIdleSec = maxIdleSec;
			
			serverDataTestList = new Hashtable<Class<? extends AbstractServerDataTest>,AbstractServerDataTest>();
			// The selector thread removes channels that disconnect while endSession may be closing them.
			socketChannelList = new CopyOnWriteArrayList<SocketChannel>();
		}
		
		public boolean isSessionExpired(){
			long curTimestampSec = System.currentTimeMillis()/1000;
			return (curTimestampSec - lastActivityTimestampSec) >= maxIdleSec; 
		}
		
		public String toString(){
			StringBuilder strb = new StringBuilder();
			strb.append(getClass().getSimpleName()).append("{");
			strb.append("alliasName:").append(alliasName);
			strb.append(";svrIpAddr:").append(serverIpAddr);
			strb.append(";tcpPort:").append(tcpPort);
			strb.append(";udpPort:").append(udpPort);
			strb.append("}");
			return strb.toString();
		}

		public int getTcpPort() {
			return tcpPort;
		}

		public int getUdpPort() {
			return udpPort;
		}

		public String getAlliasName() {
			return alliasName;
		}

		public LogService getLogService() {
			return logService;
		}

		public void setLogService(LogService logService) {
			this.logService = logService;
		}

		public SocketChannel getRemoteTcpSocketChannel() {
			return remoteTcpSocketChannel;
		}

		public SocketAddress getRemoteUdpSocketAddress() {
			return remoteUdpSocketAddress;
		}

		public DataTestTcpServer getDataTestTcpServer() {
			return dataTestTcpServer;
		}

		public DataTestUdpServer getDataTestUdpServer() {
			return dataTestUdpServer;
		}

		public void SendTcpTestDataMsg(U2DataTestMsg sendMsg){
			logService.log(alliasName, LogUtil.LogLevel.INFO, "<-", "", "TCP:{"+sendMsg.toString()+"}");
			dataTestTcpServer.sendDataTestMsg(remoteTcpSocketChannel, sendMsg);
		}
		
		public void SendUdpTestDataMsg(U2DataTestMsg sendMsg){
			logService.log(alliasName, LogUtil.LogLevel.INFO, "<-", "", "UDP:{"+sendMsg.toString()+"}");
			dataTestUdpServer.sendDataTestMsg(remoteUdpSocketAddress, sendMsg);
		}
		
		public void initSession() throws IOException{
			dataTestTcpServer.initDataTestSvr();
			dataTestUdpServer.initDataTestSvr();	 
			
			updateLastActTimestamp();
		}
		
		public void endSession(){
			for(SocketChannel channel : socketChannelList){
				try{
					if(channel!=null)
						channel.close();
				}catch(Exception err){
					logService.logError(dataTestTcpServer.getAlliasName(), LogUtil.LogLevel.ERROR, "--", "Exception @ endSession()", err);
				}
			}
			try{
				if(remoteTcpSocketChannel!=null)
					remoteTcpSocketChannel.close();
				
				dataTestTcpServer.close();
				dataTestUdpServer.close();
			}catch(Exception err){
				logService.logError(dataTestTcpServer.getAlliasName(), LogUtil.LogLevel.ERROR, "--", "Exception @ endSession()", err);
			}
			serverDataTestList.clear();
			socketChannelList.clear();
		}
		
		public void startTest(
				Class<? extends AbstractServerDataTest> serverTestClazz, 
				int totalIteration,
				int cnfPacketSizeBytes) throws Exception{
			AbstractServerDataTest srvDataTest = serverDataTestList.get(serverTestClazz);
			
			if(srvDataTest==null){
				srvDataTest = serverTestClazz.newInstance();

				//set serverTestSession to the new testClz  
				srvDataTest.setServerTestSession(this);
				
				//add to serverDataTestList
				serverDataTestList.put(serverTestClazz,srvDataTest); 
				
				//set reference
				currentAbstractServerDataTest = srvDataTest;
				
				//call srvDataTest startSess 
				srvDataTest.startTest(totalIteration,cnfPacketSizeBytes);
			}else{
				//set serverTestSession to the new testClz  
				srvDataTest.setServerTestSession(this);
				
				//set reference
				currentAbstractServerDataTest = srvDataTest;

				//call srvDataTest startSess
				srvDataTest.startTest(totalIteration,cnfPacketSizeBytes);
			}
			updateLastActTimestamp();
		}
		
		public TestResult getTestResult(){
			if(currentAbstractServerDataTest == null)
				return null;
			return currentAbstractServerDataTest.getResult();
		}

		@Override
		public void onNewCltAccepted(SocketChannel acceptedCltSocketChannel,
				DataTestTcpServer dataTetstSvr) {
			if(remoteTcpSocketChannel==null){
				logService.log(dataTestTcpServer.getAlliasName(), LogUtil.LogLevel.INFO, "--", "onAccepted client from "+acceptedCltSocketChannel.socket().getRemoteSocketAddress().toString());
				remoteTcpSocketChannel = acceptedCltSocketChannel;
			}
			socketChannelList.add(acceptedCltSocketChannel);
		}

		@Override
		public void onCltDisconnected(SocketChannel disConnectedCltSocketChannel,
				DataTestTcpServer dataTetstSvr) {
			logService.log(dataTestTcpServer.getAlliasName(), LogUtil.LogLevel.INFO, "--", "onDisconnected client from "+disConnectedCltSocketChannel.socket().getRemoteSocketAddress().toString());
			socketChannelList.remove(disConnectedCltSocketChannel);
			// The next client to connect, and its first datagram, become the ones the tests use.
			if(remoteTcpSocketChannel==disConnectedCltSocketChannel){
				remoteTcpSocketChannel = null;
				remoteUdpSocketAddress = null;
			}
		}
		
		@Override
		public void onTestDataMsg(SocketChannel remoteTcpSocketChannel,
	     		U2DataTestMsg dataMsg,
	     		DataTestTcpServer dataTetstSvr) {
			logService.log(dataTetstSvr.getAlliasName(), LogUtil.LogLevel.INFO, "->", "", "TCP:{"+dataMsg.toString()+"}");
			if(dataMsg.getEventType()=='\u000e'){
				//break here
				return;
			}
			
			if(currentAbstractServerDataTest!=null){
				currentAbstractServerDataTest.onTestData(dataMsg);
			}
			updateLastActTimestamp();
		}

		@Override
		public void onTestDataMsg(SocketAddress remoteUdpSocketAddress,
				U2DataTestMsg dataMsg, 
				DataTestUdpServer dataTestUdpSvr) {
			logService.log(dataTestTcpServer.getAlliasName(), LogUtil.LogLevel.INFO, "->", "", "UDP:{"+dataMsg.toString()+"}");
			if(this.remoteUdpSocketAddress==null)
				this.remoteUdpSocketAddress = remoteUdpSocketAddress;
			
			if(dataMsg.getEventType()=='\u000e'){
				//break here
				return;
			}
			
			if(currentAbstractServerDataTest!=null){
				currentAbstractServerDataTest.onTestData(dataMsg);
			} 
			updateLastActTimestamp();
		}

		private void updateLastActTimestamp(){
			lastActivityTimestampSec = System.currentTimeMillis()/1000;
		}

}
