/*
 * TCP client that splits the received byte stream into CommMsg frames. Each frame is 0x02, a
 * 4-byte header length, the header, a 4-byte body length, then the body. Partial frames wait in
 * tempBuffer between onRecvPacket calls. Complete frames are decoded, heartbeat requests are
 * answered directly, and other messages go to the listener. setCfgString must be called before
 * initCommClt, which parses the server address from it and starts the connection.
 */
package com.u2.comm;

import com.u2.nio.socket.clt.TcpClient;
import com.u2.util.HexFunc;
import com.u2.util.LogUtil;
import com.u2.util.logging.LogService;

import java.io.IOException;

public class CommClt extends TcpClient 
{
	//Define
	public static final int TMPMAX_BUFFER = 0x20000;
	public static final int PROCESS_BUFFER = 0x10000;
	
	//Variable
	private CommCltListener commCltListener;	
	private String alliasName; 
	private LogService logService;
	private  String cfgString;
	
	//temporary variable - for packet buffering
	private byte[] tempBuffer = new byte[TMPMAX_BUFFER];
	private int byteLeft = 0;   
	private byte[] processBuffer = new byte[PROCESS_BUFFER];
	private int processLen = 0;		
	private int byteCount = 0; 
    	
    //Initialization
	public CommClt()
	{				
	}
	
	/**
	 * Example config: "Name=a;IPAddr=<host>;Port=5000". Keys match case-insensitively, and tokens
	 * without '=' or with unknown keys are ignored. A non-numeric Port makes parseInt throw out of
	 * this method. Missing entries leave the IP empty and the port 0.
	 */
	public void initCommClt() throws IOException, Exception
	{
	   if(cfgString==null || cfgString.equals(""))
	   { throw new Exception("No Configuration String had been configured.");  }
	   
	   String ServerIP = ""; 
	   int ServerPort = 0;
	   
	   //parsing config string (CfgString= Name=; IPAddr=; Port=;)
	   String []tokens = cfgString.split("[;]");
	   for (String cfg : tokens) 
	   {
			// A value that itself contains '=' keeps only the part before its next '='.
			String []keyvals = cfg.split("[=]");
			if(keyvals.length>=2)
			{
				if(keyvals[0].equalsIgnoreCase("Name")) alliasName = keyvals[1];
				else if(keyvals[0].equalsIgnoreCase("IPAddr")) ServerIP = keyvals[1];
				else if(keyvals[0].equalsIgnoreCase("Port")) ServerPort = Integer.parseInt(keyvals[1]);
			}
	   }
	   
	   //connect to server
	   setServerInfo(ServerIP, ServerPort);
	   start();
	}
	
	//set-get
	public void setCfgString(String value)
	{ this.cfgString = value; }
	
	public String getAlliasName()
	{ return alliasName; }

	public void setLogService(LogService value)
	{ this.logService = value; }
	
	public void setCommCltListener(CommCltListener listener)
	{ commCltListener = listener; }

	public void sendCommMsg(CommMsg commMsg)
	{ sendPacket(commMsg.encode()); }
	
	@Override
	protected void onDisconnect()
	{
		// Drops any half-received frame, so its bytes are never joined with data from a new
		// connection.
		byteLeft = 0;
		byteCount = 0;
		processLen = 0;  
				
		if(commCltListener!=null)
		{ commCltListener.onDisconnected(this); }
	}

	@Override
	protected void onConnected()
	{
		if(commCltListener!=null)
		{ commCltListener.onConnected(this); }
	}

	@Override
	protected void onConnecting()
	{ 
		if(commCltListener!=null)
		{ commCltListener.onConnecting(this); }
	}

	@Override
	protected void onSocCltLogErr(LogUtil.LogLevel logLevel, String errorCode,
			String errMsg, Throwable throwable) 
	{
		if(logService!=null)
		{
			logService.logError(alliasName, LogUtil.LogLevel.ERROR, 
				   "--",  throwable.toString(), throwable);
		}
	}

	@Override
	protected void onRecvPacket(byte[] buffer, int recvLen)
	{
		if(recvLen<=0 || recvLen>TMPMAX_BUFFER)
		{ return; }
		// If the new bytes do not fit after the leftover bytes, the leftover bytes are discarded
		// and the new data starts at offset 0.
		if(recvLen>TMPMAX_BUFFER-byteLeft)
		{ byteLeft = 0; }
		System.arraycopy(buffer, 0, tempBuffer, byteLeft, recvLen);  
		byteLeft = byteLeft + recvLen;
		byteCount = 0;
		     
		//Loop
		while(byteLeft>0)
		{
			//packet not complete
			 if(byteLeft< (CommMsg.STX_LENGTH+CommMsg.HEADER_LEN_LENGTH+CommMsg.MSG_LEN_LENGTH))
			 { 
				 // Moves the unread bytes to the front, so the next call appends after them at
				 // offset byteLeft.
				 System.arraycopy(tempBuffer, byteCount, tempBuffer, 0, byteLeft);			  
				  return;
			 }
			 
			//Validate STX (x'02')
			if(tempBuffer[byteCount]!=0x02)
			{
				byteLeft = 0;
				byteCount = 0;
				return;
			}

			//Calculate Header Length
			int headerLength = HexFunc.bytesToInt(tempBuffer, byteCount+CommMsg.STX_LENGTH, CommMsg.HEADER_LEN_LENGTH);
			if(headerLength<0 || headerLength>PROCESS_BUFFER)
			{  byteLeft = 0; continue; }
			// This is the offset of the body length field. Example: an 18-byte header gives 18 + 4
			// + 1 = 23.
			int messageLength =  headerLength + CommMsg.HEADER_LEN_LENGTH + CommMsg.STX_LENGTH;
			
			///throw away
			if(messageLength>PROCESS_BUFFER || messageLength==0)
			{  byteLeft = 0; continue; }

			//Calculate Message Length
			if((messageLength + CommMsg.MSG_LEN_LENGTH)>byteLeft)
			{
				System.arraycopy(tempBuffer, byteCount, tempBuffer, 0, byteLeft);
				return;
			}

			int bodyLength = HexFunc.bytesToInt(tempBuffer, messageLength+byteCount , 
					                             CommMsg.MSG_LEN_LENGTH);
			if(bodyLength<0 || bodyLength>PROCESS_BUFFER)
			{ byteLeft = 0; return; }
			// Full frame size. Continuing the example, a 10-byte body gives 23 + 4 + 10 = 37
			// bytes.
			messageLength += CommMsg.MSG_LEN_LENGTH + bodyLength;
			
			//throw away
			if(messageLength>PROCESS_BUFFER || messageLength==0)
			{ byteLeft = 0; return; }

			//complete packet
			if(messageLength<=byteLeft)
			{
				//copy memory: from tmp to processed buffer
				System.arraycopy(tempBuffer, byteCount, processBuffer, 0, messageLength);
				processLen = messageLength;
				// byteCount advances past the frame, so the loop parses the next frame already in
				// tempBuffer.
				byteCount +=  messageLength;
				byteLeft -= messageLength;
				
			 	//processing recv data
				ProcessRecv(processBuffer, messageLength);		         
		    }
			else
			{
				//waiting data
				System.arraycopy(tempBuffer, byteCount, tempBuffer, 0, byteLeft);
                return;
		    }
		 }

		 if(byteLeft!=0)
		 { byteLeft = 0; }
	}
	
	//private methods
	private void ProcessRecv(byte[] processBuffer, int processLen)
	{
		//decode message
		CommMsg aCommMsg = new CommMsg();
		aCommMsg.decode(processBuffer, processLen);
		 		
		//Check Heartbeat MessageType
		String messageType = new String(aCommMsg.getHeader());
		
		// Heartbeat requests are answered with an empty-bodied HBResp and are never passed to the
		// listener.
		if(messageType.equals("CommMsgType:HBReq"))
		{
			CommMsg sendHBMsg = new CommMsg();
			sendHBMsg.setHeader("CommMsgType:HBResp".getBytes());
			sendCommMsg(sendHBMsg);
		}
		else
		{
			// Listener exceptions are logged and swallowed, so the parse loop in onRecvPacket
			// keeps going.
			try
			{
				//Call Listener
				if(commCltListener!=null)
				{ commCltListener.onCommMsg(aCommMsg, this); }	
			}
			catch (Exception e) 
			{
				//logging
				  if(logService!=null)
				  {
					    logService.logError("CommSvr "+alliasName, LogUtil.LogLevel.ERROR, 
						   "--",  e.toString(), e);
				  }
			}
		}  
	}
}
