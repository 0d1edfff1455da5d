/*
 * Wraps a UDP server socket bound to a host and port to exchange U2DataTestMsg messages with
 * remote peers. Each received datagram is decoded into a new message and passed, with its sender's
 * address and this server, to the DataTestUdpServerListener. A reply goes back by passing that
 * address to sendDataTestMsg. The constructor only stores the alias and bind address;
 * initDataTestSvr hands off to initUdpServer and passes on its IOException.
 */
package com.u2.data.quality.udp;

import com.u2.data.quality.U2DataTestMsg;
import com.u2.nio.socket.svr.UdpServer;
import com.u2.util.LogUtil;
import com.u2.util.logging.LogService;

import java.io.IOException;
import java.net.SocketAddress;

public class DataTestUdpServer extends UdpServer{
	private LogService logService;
	private DataTestUdpServerListener listener = null;
	private String alliasName;
	public DataTestUdpServer(String alliasName, String host, int port){
		super();
		this.alliasName = alliasName;
		setServerBindPort(host,port);
	}
	
	
	public void setServerBindPort(String host, int port) {
		setInetAddr(host);
		setPort(port);
	}
	
	public void initDataTestSvr() throws IOException{
		this.initUdpServer();
	}
	public void setListener(DataTestUdpServerListener listener) {
		this.listener = listener;
	}
	public void setLogService(LogService logService) {
		this.logService = logService;
	}
	
	public void setAlliasName(String alliasName) {
		this.alliasName = alliasName;
	}
	
	public String getAlliasName() {
		return alliasName;
	}
	
	/**
	 * srcAddr picks the peer, so a handler answers a sender by passing back the address it was
	 * given.
	 */
	public void sendDataTestMsg(SocketAddress srcAddr,U2DataTestMsg msg){
		this.send(srcAddr, msg.encode());
	}
	
	/**
	 * Logs at ERROR whatever logLevel is passed, and does nothing when no log service is set.
	 */
	@Override
	protected void onSocLogErr(LogUtil.LogLevel logLevel, String logName,
			String logTag, Throwable e) {
		if(logService!=null){
			logService.logError(alliasName, LogUtil.LogLevel.ERROR, "--", e.toString(), e);
		}
	}
	
	@Override
	protected void onRecvPacket(SocketAddress remoteSocAddr, byte[] recvData,
			int offset) {
		
		ProcessRecv(remoteSocAddr, recvData,offset);
	}
	/**
	 * The decode sits outside the try, so only listener exceptions are caught and logged; with no
	 * listener the decoded message is dropped.
	 */
	private void ProcessRecv(SocketAddress remoteSocAddr, byte[] recvData, int offset){
		U2DataTestMsg msg = new U2DataTestMsg();
		msg.decode(recvData, offset);
		//onRecv msg
		try{
			if(this.listener!=null)
				this.listener.onTestDataMsg(remoteSocAddr,msg,this);
		}catch(Exception e){
			if(logService!=null){
				logService.logError("DataTestTcpServer "+alliasName, LogUtil.LogLevel.ERROR, "--", e.toString(), e);
			}
		}
	}
}
