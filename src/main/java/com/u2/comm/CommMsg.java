/*
 * Holds one message as a header and a body, and converts it to and from the wire frame. The frame
 * is 0x02, a 4-byte header length, the header, a 4-byte body length, then the body. Example: an
 * 18-byte header with an empty body encodes to 1 + 4 + 18 + 4 + 0 = 27 bytes.
 */
package com.u2.comm;

import com.u2.util.HexFunc;

public class CommMsg
{
	//Define
	public static final int HEADER_LEN_LENGTH = 4;
	public static final int MSG_LEN_LENGTH = 4;
	public static final int STX_LENGTH = 1;	
	/**
	 * The header length field starts right after the single STX byte.
	 */
	public static final int SHIFT_BYTE_TO_HEADER_LEN = 1;  
		 
	//Variable
	private byte[] header = null;
	private byte[] message = null;
	    
	//Constructor
	public CommMsg()
	{
		header = new byte[]{};
		message = new byte[]{};
	}
	
	//Method
	public byte[] getHeader()
	{	return header;	}
	
	public byte[] getMessage()
	{	return message;	}
	
	public void setHeader(byte [] header)
	{ this.header = header;  }
	
	public void setMessage(byte [] message)
	{ this.message = message;  }
	
	/**
	 * Expects aByteMsg to start at the 0x02 byte. The header is read from offset 5, the body
	 * length from 5 + headerLen, and the body from 9 + headerLen.
	 */
	public void decode(byte[] aByteMsg, int aMsgLength)
	{		
		byte[] tempByte;

		//Decode Header Length
		int headerLen = HexFunc.bytesToInt(aByteMsg, SHIFT_BYTE_TO_HEADER_LEN, HEADER_LEN_LENGTH);
		tempByte = new byte[headerLen];
		System.arraycopy(aByteMsg, HEADER_LEN_LENGTH+SHIFT_BYTE_TO_HEADER_LEN, tempByte, 0, headerLen);

		//Decode Header
		header = new byte[headerLen];
		// Replaces the array allocated on the line above with the copied bytes.
		header = tempByte;
		
		//Decode Message Length
		int msgLen = HexFunc.bytesToInt(aByteMsg, HEADER_LEN_LENGTH + 
				                                  headerLen + SHIFT_BYTE_TO_HEADER_LEN, MSG_LEN_LENGTH);

		tempByte = new byte[msgLen];
		System.arraycopy(aByteMsg, HEADER_LEN_LENGTH + headerLen + MSG_LEN_LENGTH + 
				              SHIFT_BYTE_TO_HEADER_LEN, tempByte, 0, msgLen);

		//Decode Message
		message = new byte[msgLen];
		message = tempByte;				 
	}
	
	public byte[] encode()
	{
		 // The output size is the 9 fixed bytes plus both payloads.
		 byte[] byteMsg = new byte[HEADER_LEN_LENGTH + MSG_LEN_LENGTH + STX_LENGTH + 
		                                  header.length + message.length];
		 
		 //put x'02'
		 byteMsg[0] = 0x02;
		 
		 //put header length
		 HexFunc.intToBytes(header.length, HEADER_LEN_LENGTH, byteMsg, SHIFT_BYTE_TO_HEADER_LEN);
		 
		 //put header
		 System.arraycopy(header, 0, byteMsg, HEADER_LEN_LENGTH + SHIFT_BYTE_TO_HEADER_LEN, header.length);
		 
		 //put message length
		 HexFunc.intToBytes(message.length, MSG_LEN_LENGTH, byteMsg, 
				 HEADER_LEN_LENGTH + SHIFT_BYTE_TO_HEADER_LEN + header.length);
		
		 //put message
		 System.arraycopy(message, 0, byteMsg, 
				 HEADER_LEN_LENGTH + MSG_LEN_LENGTH + STX_LENGTH + header.length, message.length);

		 return byteMsg;
	}

	/**
	 * Shows both lengths plus the header and body as hex, for logging.
	 */
	public String toString()
	{
		return "HeaderLen:"+header.length+" Header:"+
				HexFunc.byteArray2HexString(header, header.length)+" MsgLen:"+message.length+" Msg:"+
				HexFunc.byteArray2HexString(message, message.length);
	}
}
