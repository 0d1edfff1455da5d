/*
 * Holds the three values of a voice-mail language lookup, each defaulting to an empty string
 * rather than null.
 */
package com.lanterio.service.rmi;

/**
 * Voice-mail language query; every field fills the URL path.
 */
public class GetVMLanguageIDReq {
    private String username = "";
    private String serviceName = "";
    private String operatorId = "";

    @Override
    public String toString() {
        // For example, with username 1001 and the rest unset, the output is
        // username:1001;serviceName:;operatorId:.
        StringBuilder stBuilder = new StringBuilder();
        stBuilder.append("username:").append(this.username);
        stBuilder.append(";serviceName:").append(this.serviceName);
        stBuilder.append(";operatorId:").append(this.operatorId);
        return stBuilder.toString();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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
