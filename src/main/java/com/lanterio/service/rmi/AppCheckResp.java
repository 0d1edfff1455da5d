/*
 * Holds the reply of the app-check call. invokeAppCheckReq builds it from the server's JSON
 * through WaviRmiJsonCodec.parseJsonObjectAsAppCheckResp and returns it to the caller. The class
 * has no logic beyond a getter and setter per field and a toString for logging. Its values are
 * whatever the codec stores, so a caller sees an empty string or 0 for any field that was never
 * set.
 */
package com.lanterio.service.rmi;

/**
 * Mutable holder: any caller holding the returned object can change its fields through the
 * setters.
 */
public class AppCheckResp {
    private String operatorType = "";
    private String provType = "";
    private String latestAppVersion = "";
    private String defaultSipServer1 = "";
    private String defaultSipServer2 = "";
    /**
     * Port fields are plain ints with no range check, and 0 is the value before anything is set.
     */
    private int defaultSipPort = 0;
    private int localSipPort = 0;
    private String defaultApiServer1 = "";
    private String defaultApiServer2 = "";
    private int defaultApiPort = 0;
    /**
     * Stored as a single int; this class does not read or combine its bits.
     */
    private int featureMaskList = 0;
    private String defaultCountryCode = "";
    private String debugFlag = "";
    private int featureClass = 0;
    private String cfAllowedCountryCodeList = "";
    private String sipTransport = "";
    private String normalSipTransport = "";
    private String secureSipTransport = "";
    private String tunnelSipTransport = "";
    /**
     * expired has no initializer, so it starts at 0 like the other numeric fields; this class
     * fixes no unit for it.
     */
    private long expired;

    @Override
    public String toString() {
        // Lists all 20 fields in declaration order as name:value pairs separated by ';'; for
        // example a fresh object prints
        // "operatorType:;provType:;latestAppVersion:;...;defaultSipPort:0;...;expired:0".
        StringBuilder stBuilder = new StringBuilder();
        stBuilder.append("operatorType:").append(this.operatorType);
        stBuilder.append(";provType:").append(this.provType);
        stBuilder.append(";latestAppVersion:").append(this.latestAppVersion);
        stBuilder.append(";defaultSipServer1:").append(this.defaultSipServer1);
        stBuilder.append(";defaultSipServer2:").append(this.defaultSipServer2);
        stBuilder.append(";defaultSipPort:").append(this.defaultSipPort);
        stBuilder.append(";localSipPort:").append(this.localSipPort);
        stBuilder.append(";defaultApiServer1:").append(this.defaultApiServer1);
        stBuilder.append(";defaultApiServer2:").append(this.defaultApiServer2);
        stBuilder.append(";defaultApiPort:").append(this.defaultApiPort);
        stBuilder.append(";featureMaskList:").append(this.featureMaskList);
        stBuilder.append(";defaultCountryCode:").append(this.defaultCountryCode);
        stBuilder.append(";debugFlag:").append(this.debugFlag);
        stBuilder.append(";featureClass:").append(this.featureClass);
        stBuilder.append(";cfAllowedCountryCodeList:").append(this.cfAllowedCountryCodeList);
        stBuilder.append(";sipTransport:").append(this.sipTransport);
        stBuilder.append(";normalSipTransport:").append(this.normalSipTransport);
        stBuilder.append(";secureSipTransport:").append(this.secureSipTransport);
        stBuilder.append(";tunnelSipTransport:").append(this.tunnelSipTransport);
        stBuilder.append(";expired:").append(this.expired);

        return stBuilder.toString();
    }

    public String getOperatorType() {
        return operatorType;
    }

    public void setOperatorType(String operatorType) {
        this.operatorType = operatorType;
    }

    public String getProvType() {
        return provType;
    }

    public void setProvType(String provType) {
        this.provType = provType;
    }

    public String getLatestAppVersion() {
        return latestAppVersion;
    }

    public void setLatestAppVersion(String latestAppVersion) {
        this.latestAppVersion = latestAppVersion;
    }

    public String getDefaultSipServer1() {
        return defaultSipServer1;
    }

    public void setDefaultSipServer1(String defaultSipServer1) {
        this.defaultSipServer1 = defaultSipServer1;
    }

    public String getDefaultSipServer2() {
        return defaultSipServer2;
    }

    public void setDefaultSipServer2(String defaultSipServer2) {
        this.defaultSipServer2 = defaultSipServer2;
    }

    /**
     * Returned as stored, with no check that it is a valid port number.
     */
    public int getDefaultSipPort() {
        return defaultSipPort;
    }

    public void setDefaultSipPort(int defaultSipPort) {
        this.defaultSipPort = defaultSipPort;
    }

    public int getLocalSipPort() {
        return localSipPort;
    }

    public void setLocalSipPort(int localSipPort) {
        this.localSipPort = localSipPort;
    }

    public String getDefaultApiServer1() {
        return defaultApiServer1;
    }

    public void setDefaultApiServer1(String defaultApiServer1) {
        this.defaultApiServer1 = defaultApiServer1;
    }

    public String getDefaultApiServer2() {
        return defaultApiServer2;
    }

    public void setDefaultApiServer2(String defaultApiServer2) {
        this.defaultApiServer2 = defaultApiServer2;
    }

    public int getDefaultApiPort() {
        return defaultApiPort;
    }

    public void setDefaultApiPort(int defaultApiPort) {
        this.defaultApiPort = defaultApiPort;
    }

    /**
     * Returned as stored, with no bits interpreted here.
     */
    public int getFeatureMaskList() {
        return featureMaskList;
    }

    public void setFeatureMaskList(int featureMaskList) {
        this.featureMaskList = featureMaskList;
    }

    public String getDefaultCountryCode() {
        return defaultCountryCode;
    }

    public void setDefaultCountryCode(String defaultCountryCode) {
        this.defaultCountryCode = defaultCountryCode;
    }

    public String getDebugFlag() {
        return debugFlag;
    }

    public void setDebugFlag(String debugFlag) {
        this.debugFlag = debugFlag;
    }

    public int getFeatureClass() {
        return featureClass;
    }

    public void setFeatureClass(int featureClass) {
        this.featureClass = featureClass;
    }

    public String getCfAllowedCountryCodeList() {
        return cfAllowedCountryCodeList;
    }

    public void setCfAllowedCountryCodeList(String cfAllowedCountryCodeList) {
        this.cfAllowedCountryCodeList = cfAllowedCountryCodeList;
    }

    /**
     * sipTransport and the three transport fields after it are independent strings; nothing here
     * keeps them consistent with one another.
     */
    public String getSipTransport() {
        return sipTransport;
    }

    public void setSipTransport(String sipTransport) {
        this.sipTransport = sipTransport;
    }

    public String getNormalSipTransport() {
        return normalSipTransport;
    }

    public void setNormalSipTransport(String normalSipTransport) {
        this.normalSipTransport = normalSipTransport;
    }

    public String getSecureSipTransport() {
        return secureSipTransport;
    }

    public void setSecureSipTransport(String secureSipTransport) {
        this.secureSipTransport = secureSipTransport;
    }

    public String getTunnelSipTransport() {
        return tunnelSipTransport;
    }

    public void setTunnelSipTransport(String tunnelSipTransport) {
        this.tunnelSipTransport = tunnelSipTransport;
    }

    /**
     * Returns 0 unless a setter has stored another value.
     */
    public long getExpired() {
        return expired;
    }

    /**
     * Any long is accepted, including negative values.
     */
    public void setExpired(long expired) {
        this.expired = expired;
    }
}
