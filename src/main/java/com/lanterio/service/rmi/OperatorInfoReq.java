/*
 * Request bean of seven string fields, all empty until a setter runs. toString lists all seven in
 * declaration order as key:value pairs separated by semicolons.
 */
package com.lanterio.service.rmi;

/**
 * Operator info request, sent as the JSON body while serviceName and operatorId fill the URL path.
 */
public class OperatorInfoReq {
    private String deviceType = "";
    private String model = "";
    private String osVersion = "";
    /**
     * Stored as a single free-form string; nothing here checks its content or format.
     */
    private String simInfo = "";
    private String appVersion = "";
    private String serviceName = "";
    private String operatorId = "";

    @Override
    public String toString() {
        // Every field appears even when empty, so a missing value shows as a key followed by a
        // bare colon, as in ;simInfo:;appVersion:1.0;.
        StringBuilder stBuilder = new StringBuilder();
        stBuilder.append("deviceType:").append(this.deviceType);
        stBuilder.append(";model:").append(this.model);
        stBuilder.append(";osVersion:").append(this.osVersion);
        stBuilder.append(";simInfo:").append(this.simInfo);
        stBuilder.append(";appVersion:").append(this.appVersion);
        stBuilder.append(";serviceName:").append(this.serviceName);
        stBuilder.append(";operatorId:").append(this.operatorId);
        return stBuilder.toString();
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

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }
}
