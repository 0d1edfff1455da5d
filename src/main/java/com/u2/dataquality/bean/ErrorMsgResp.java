/*
 * Holds an error message in two languages, each with its own language code, and prints them for
 * logging.
 */
package com.u2.dataquality.bean;

public class ErrorMsgResp {
	/**
	 * Taken from the runtime class, so a subclass prints its own simple name in toString.
	 */
	private final String beanName = this.getClass().getSimpleName();
	/**
	 * Fields start as empty strings, so untouched values print as nothing rather than null; a
	 * setter given null prints null.
	 */
	private String defaultLang = "";
	private String secondLang = "";
	private String defaultLangCode = "";
	private String secondLangCode = "";
	
	public String getDefaultLang() {
		return defaultLang;
	}
	public String getSecondLang() {
		return secondLang;
	}
	public void setDefaultLang(String defaultLang) {
		this.defaultLang = defaultLang;
	}
	public void setSecondLang(String secondLang) {
		this.secondLang = secondLang;
	}
	public String getDefaultLangCode() {
		return defaultLangCode;
	}
	public void setDefaultLangCode(String defaultLangCode) {
		this.defaultLangCode = defaultLangCode;
	}
	public String getSecondLangCode() {
		return secondLangCode;
	}
	public void setSecondLangCode(String secondLangCode) {
		this.secondLangCode = secondLangCode;
	}
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(beanName).append(":{");
		sb.append("defaultLang:").append(this.defaultLang);
		sb.append(";secondLang:").append(this.secondLang);
		sb.append(";defaultLangCode:").append(this.defaultLangCode);
		sb.append(";secondLangCode:").append(this.secondLangCode);
		sb.append("}");
		return sb.toString();
	}
}
