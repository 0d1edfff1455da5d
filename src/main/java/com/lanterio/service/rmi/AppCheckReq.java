/*
 * Carries the data of the app-check request. WaviRmiRestSvc.invokeAppCheckReq reads serviceName
 * and operatorId to fill the URL, and WaviRmiJsonCodec turns the object into the posted JSON. It
 * holds the same device fields as the activation request except the two network flags. Every field
 * starts as an empty string.
 */
package com.lanterio.service.rmi;

/**
 * Getters and setters store and return values unchanged; nothing is checked or trimmed.
 */
public class AppCheckReq {
    private String username = "";
    private String regMsisdn = "";
    private String deviceType = "";
    private String model = "";
    private String osVersion = "";
    private String deviceId = "";
    private String simInfo = "";
    private String appVersion = "";
    private String deviceLang = "";
    private String notificationToken = "";
    private String serviceName = "";
    /**
     * serviceName and operatorId must not be null when the request is sent, because
     * invokeAppCheckReq replaces URL placeholders with them.
     */
    private String operatorId = "";

    public String getNotificationToken() {
        return notificationToken;
    }

    public void setNotificationToken(String notificationToken) {
        this.notificationToken = notificationToken;
    }

    @Override
    public String toString() {
        // Same ';'-separated name:value format as the activation request, with notificationToken
        // again last; a null field prints as "null".
        StringBuilder stBuilder = new StringBuilder();
        stBuilder.append("username:").append(this.username);
        stBuilder.append(";regMsisdn:").append(this.regMsisdn);
        stBuilder.append(";deviceType:").append(this.deviceType);
        stBuilder.append(";model:").append(this.model);
        stBuilder.append(";osVersion:").append(this.osVersion);
        stBuilder.append(";deviceId:").append(this.deviceId);
        stBuilder.append(";simInfo:").append(this.simInfo);
        stBuilder.append(";appVersion:").append(this.appVersion);
        stBuilder.append(";deviceLang:").append(this.deviceLang);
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

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDeviceLang() {
        return deviceLang;
    }

    public void setDeviceLang(String deviceLang) {
        this.deviceLang = deviceLang;
    }

    /**
     * Read by invokeAppCheckReq for the service placeholder of the URL.
     */
    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getOperatorId() {
        return operatorId;
    }

    /**
     * Stored as given; a null here makes invokeAppCheckReq throw NullPointerException.
     */
    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }
}
