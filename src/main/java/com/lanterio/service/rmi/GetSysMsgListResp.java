package com.lanterio.service.rmi;

/**
 * One page of system messages, with hasMore and lastMsgId carried alongside the list.
 */
public class GetSysMsgListResp
{
	private SysMsgItem[] 	sysMsgList;	
	private boolean 		hasMore;
	private String 			lastMsgId;
	
	
	public GetSysMsgListResp()
	{
	}


	/**
	 * Prints the item count, not the items, for example "sysMsgList:3;..." for three items, and
	 * "sysMsgList:null;..." when no list is set.
	 */
	@Override
	public java.lang.String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("sysMsgList:").append(sysMsgList == null ? "null" : String.valueOf(sysMsgList.length));
		sb.append(";hasMore:").append(hasMore);
		sb.append(";lastMsgId:").append(lastMsgId);

		return sb.toString();
	}


	public SysMsgItem[] getSysMsgList() {
		return sysMsgList;
	}


	public void setSysMsgList(SysMsgItem[] sysMsgList) {
		this.sysMsgList = sysMsgList;
	}


	public boolean isHasMore() {
		return hasMore;
	}


	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}


	public String getLastMsgId() {
		return lastMsgId;
	}


	public void setLastMsgId(String lastMsgId) {
		this.lastMsgId = lastMsgId;
	}	
}
