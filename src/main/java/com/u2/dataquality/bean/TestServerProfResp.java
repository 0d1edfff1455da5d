/*
 * Holds a server-profile response: a default and a second quality-server name, their language
 * codes and a list of server locations. The fields are set and read through plain getters and
 * setters with no validation, and toString gives a one-line dump of them.
 */
package com.u2.dataquality.bean;

import java.util.List;

public class TestServerProfResp {

    /**
     * Computed per instance from the runtime class, so a subclass prints its own simple name in
     * toString.
     */
    private final String beanName = getClass().getSimpleName();

    /**
     * Strings start empty rather than null, so toString prints an empty value for any field that
     * was never set.
     */
    private String defaultQualityServerName = "";
    private String secondQualityServerName = "";
    
    private String defaultLangCode = "";
    private String secondLangCode = "";
    
    /**
     * Stays null until set, and toString omits it while it is null; the getter returns the stored
     * reference itself.
     */
    private List<String>serverLocationList = null;
    
    public TestServerProfResp () {
    }
    
    public String getDefaultQualityServerName() {
        return defaultQualityServerName;
    }

    public void setDefaultQualityServerName(String defaultQualityServerName) {
        this.defaultQualityServerName = defaultQualityServerName;
    }

    public String getSecondQualityServerName() {
        return secondQualityServerName;
    }

    public void setSecondQualityServerName(String secondQualityServerName) {
        this.secondQualityServerName = secondQualityServerName;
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

    public List<String> getServerLocationList() {
        return serverLocationList;
    }

    public void setServerLocationList(List<String> serverLocationList) {
        this.serverLocationList = serverLocationList;
    }

    @Override
    public String toString () {
        StringBuffer sb = new StringBuffer();
        sb.append(this.beanName).append(":{");
        
        sb.append("defaultQualityServerName:").append(this.defaultQualityServerName);
        sb.append(";secondQualityServerName:").append(this.secondQualityServerName);
        sb.append(";defaultLangCode:").append(this.defaultLangCode);
        sb.append(";secondLangCode:").append(this.secondLangCode);

        // A fresh object prints
        // TestServerProfResp:{defaultQualityServerName:;secondQualityServerName:;defaultLangCode:;secondLangCode:}
        // with no list entry.
        if (this.serverLocationList != null) {
            sb.append(";ServerLocationList:").append(this.serverLocationList);
        }
        
        sb.append("}");
        return sb.toString();
    }
    
}
