/*
 * Wraps a UDP client socket to carry U2DataTestMsg messages. Outgoing messages are encoded and
 * sent as packets, and each received packet is decoded into a new message and handed to the
 * registered DataTestUdpClientListener together with this client. The alias given at construction
 * labels the client and its error logs. While no listener is set, decoded messages are dropped,
 * and while no log service is set, errors only reach the stack-trace print.
 */
package com.u2.data.quality.udp;

import com.u2.data.quality.U2DataTestMsg;
import com.u2.nio.socket.clt.UdpClient;
import com.u2.util.LogUtil;
import com.u2.util.logging.LogService;

public class DataTestUdpClient extends UdpClient{
	private String alliasName;
	private LogService logService;
	
	private DataTestUdpClientListener listener = null;
	
	/**
	 * Calls this class's three-argument setServerInfo, so the alias is stored and passed to
	 * setName during construction.
	 */
	public DataTestUdpClient(String alliasName, String host, int port){
		super();
		setServerInfo(alliasName,host,port);
		
	}
	public void initDataTestClient(){
		this.start();
	}
	public String getAlliasName() {
		return alliasName;
	}
	public void setListener(DataTestUdpClientListener listener) {
		this.listener = listener;
	}
	public void setLogService(LogService logService) {
		this.logService = logService;
	}
	
	public void setServerInfo(String alliasName, String host, int port) {
		super.setServerInfo(host, port);
		this.alliasName = alliasName;
		setName(alliasName);
	}
	public void sendDataTestMsg(U2DataTestMsg msg){
		this.sendPacket(msg.encode());
	}
	/**
	 * Always prints the stack trace, and logs at ERROR whatever logLevel is passed.
	 */
	@Override
	protected void onSocCltLogErr(LogUtil.LogLevel logLevel, String logName,
			String logTag, Throwable e) {
		e.printStackTrace();
		if(logService!=null){
			logService.logError(alliasName, LogUtil.LogLevel.ERROR, "--", e.toString(), e);
		}
	}
	@Override
	protected void onInitFinish() {
		if(null!=listener)
			listener.onInitFinish(this);
	}
	
	@Override
	protected void onRecvPacket(byte[] recvData, int offset) {
		ProcessRecv(recvData,offset);
	}
	
	/**
	 * The decode runs outside the try, so only exceptions thrown by the listener are caught and
	 * logged; each packet gets its own message object.
	 */
	private void ProcessRecv(byte[] recvData, int offset){
		U2DataTestMsg msg = new U2DataTestMsg();
		msg.decode(recvData, offset);
		
		try{
			if(this.listener!=null)
				this.listener.onTestDataMsg(msg,this);
		}catch(Exception e){
			if(logService!=null){
				logService.logError("DataTestUdpServer "+alliasName, LogUtil.LogLevel.ERROR, "--", e.toString(), e);
			}
		}
	}
}
