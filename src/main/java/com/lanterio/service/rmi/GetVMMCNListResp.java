/*
 * Returns an array of VMMCNitem entries and the hasMoreMsg flag. toString logs only the array's
 * length, or "null" when no array is set, under the label "VMMCN", and prints the flag under the
 * label "hasMore".
 */
package com.lanterio.service.rmi;

public class GetVMMCNListResp
{
	private VMMCNitem[] 	msgList;
	private boolean 		hasMoreMsg;

	public GetVMMCNListResp()
	{
	}


	@Override
	public java.lang.String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("VMMCN:").append(msgList == null ? "null" : String.valueOf(msgList.length));
		sb.append(";hasMore:").append(hasMoreMsg);
		
		return sb.toString();
	}


	public VMMCNitem[] getMsgList() {
		return msgList;
	}


	public void setMsgList(VMMCNitem[] msgList) {
		this.msgList = msgList;
	}


	public boolean isHasMoreMsg() {
		return hasMoreMsg;
	}


	public void setHasMoreMsg(boolean hasMoreMsg) {
		this.hasMoreMsg = hasMoreMsg;
	}

}
