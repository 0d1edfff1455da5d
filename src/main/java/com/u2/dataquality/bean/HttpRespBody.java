/*
 * Carries an HTTP response's status code and body text; a new one holds status 0 and an empty
 * body.
 */
package com.u2.dataquality.bean;

public class HttpRespBody {
	private int statusCode = 0;
	private String strBody = "";
	
	@Override
	public String toString(){
		return "HttpGetResp {statusCode:"+statusCode+";strBody:"+strBody+"}";
	}
	public int getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	public String getStrBody() {
		return strBody;
	}
	public void setStrBody(String strBody) {
		this.strBody = strBody;
	}
	
}
