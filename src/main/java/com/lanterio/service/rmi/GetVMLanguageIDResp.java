/*
 * Carries a single vmLangId string, empty by default, and prints it as "vmLangId:" followed by the
 * value.
 */
package com.lanterio.service.rmi;

public class GetVMLanguageIDResp
{
	private String vmLangId;
	
	public GetVMLanguageIDResp()
	{
		vmLangId = "";
	}


	@Override
	public java.lang.String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("vmLangId:").append(vmLangId);
		
		return sb.toString();
	}


	public String getVmLangId() {
		return vmLangId;
	}


	public void setVmLangId(String vmLangId) {
		this.vmLangId = vmLangId;
	}	
}
