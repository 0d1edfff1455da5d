/*
 * Carries the four values of a voice-mail language change, each an empty string until set.
 * toString prints them as semicolon-separated key:value pairs.
 */
package com.lanterio.service.rmi;

/**
 * Voice-mail language change; every field, the new language id included, fills the URL path.
 */
public class UpdateVMLanguageIDReq {
    private String username = "";
    /**
     * Kept as a string like the other fields, so nothing here checks that it is numeric.
     */
    private String languageId = "";
    private String serviceName = "";
    private String operatorId = "";

    @Override
    public String toString() {
        // For example, username 1001 and languageId 2 with the rest unset print
        // username:1001;languageId:2;serviceName:;operatorId:.
        StringBuilder stBuilder = new StringBuilder();
        stBuilder.append("username:").append(this.username);
        stBuilder.append(";languageId:").append(this.languageId);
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

    public String getLanguageId() {
        return languageId;
    }

    public void setLanguageId(String languageId) {
        this.languageId = languageId;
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
