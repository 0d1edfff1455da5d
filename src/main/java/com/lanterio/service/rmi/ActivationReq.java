/*
 * Carries the data of an activation request. WaviRmiRestSvc.invokeActivationReq reads serviceName
 * and operatorId to fill the URL and hands the whole object to WaviRmiJsonCodec.getJSONObject,
 * which builds the posted body. Every string starts as an empty string and both flags as false, so
 * an unset field is never null unless a setter stores null.
 */
package com.lanterio.service.rmi;

/**
 * Plain data holder with no checks: each setter stores its argument as given, and each getter
 * returns the stored value.
 */
public class ActivationReq {
    private String username = "";
    private String regMsisdn = "";
    private String deviceType = "";
    private String model = "";
    private String osVersion = "";
    private String deviceId = "";
    private String simInfo = "";
    private String deviceLang = "";
    /**
     * These two flags are the only non-string fields and start as false.
     */
    private boolean bWifiStatus = false;
    private boolean b3GStatus = false;
    private String appVersion = "";
    private String notificationToken = "";
    /**
     * Read by invokeActivationReq for the URL placeholders as well as serialized, so a null value
     * here throws before the request is sent.
     */
    private String serviceName = "";
    private String operatorId = "";

    @Override
    public String toString() {
        // Joins name:value pairs with ';' in a fixed order that puts notificationToken last,
        // though it is not the last field declared; a field set to null prints as "null".
        StringBuilder stBuilder = new StringBuilder();
        stBuilder.append("username:").append(this.username);
        stBuilder.append(";regMsisdn:").append(this.regMsisdn);
        stBuilder.append(";deviceType:").append(this.deviceType);
        stBuilder.append(";model:").append(this.model);
        stBuilder.append(";osVersion:").append(this.osVersion);
        stBuilder.append(";deviceId:").append(this.deviceId);
        stBuilder.append(";simInfo:").append(this.simInfo);
        stBuilder.append(";deviceLang:").append(this.deviceLang);
        stBuilder.append(";bWifiStatus:").append(this.bWifiStatus);
        stBuilder.append(";b3GStatus:").append(this.b3GStatus);
        stBuilder.append(";appVersion:").append(this.appVersion);
        stBuilder.append(";serviceName:").append(this.serviceName);
        stBuilder.append(";operatorId:").append(this.operatorId);
        stBuilder.append(";notificationToken:").append(this.notificationToken);
        return stBuilder.toString();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRegMsisdn() {
        return regMsisdn;
    }

    public void setRegMsisdn(String regMsisdn) {
        this.regMsisdn = regMsisdn;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSimInfo() {
        return simInfo;
    }

    public void setSimInfo(String simInfo) {
        this.simInfo = simInfo;
    }

    public String getDeviceLang() {
        return deviceLang;
    }

    public void setDeviceLang(String deviceLang) {
        this.deviceLang = deviceLang;
    }

    public boolean isbWifiStatus() {
        return bWifiStatus;
    }

    public void setbWifiStatus(boolean bWifiStatus) {
        this.bWifiStatus = bWifiStatus;
    }

    public boolean isB3GStatus() {
        return b3GStatus;
    }

    public void setB3GStatus(boolean b3GStatus) {
        this.b3GStatus = b3GStatus;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * Used by invokeActivationReq to fill the operator placeholder of the URL.
     */
    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getNotificationToken() {
        return notificationToken;
    }

    /**
     * No validation; any string, including null, is stored as given.
     */
    public void setNotificationToken(String notificationToken) {
        this.notificationToken = notificationToken;
    }
}
