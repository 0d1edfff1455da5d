/*
 * Converts parsed org.json objects into response beans through static methods that hold no state.
 * Each field is read with a typed getter, which throws JSONException when the key is missing or
 * its value cannot be converted. So one absent field fails the whole parse instead of producing a
 * half-filled bean. Callers pass an already-parsed JSONObject and pick the method that matches the
 * response shape they expect.
 */
package com.u2.dataquality.rest;

import com.u2.data.quality.test.TestResult;
import com.u2.dataquality.bean.RestResp;
import com.u2.dataquality.bean.ScoreResultResp;
import com.u2.dataquality.bean.SessionInfo;
import com.u2.dataquality.bean.StartSessionResp;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonCodec {

    /**
     * Reads result and errorCode from the top level and the four session fields from the nested
     * sessionInfo object. A missing sessionInfo throws before any bean is returned.
     */
    public static StartSessionResp parseJsonObjectAsStartSessionResp(JSONObject jsonObject) throws JSONException {
        
        StartSessionResp startSessionResp = new StartSessionResp();
        SessionInfo sessionInfo = new SessionInfo();
        
        startSessionResp.setResult(jsonObject.getInt("result"));
        startSessionResp.setErrorCode(jsonObject.getString("errorCode"));
        
        JSONObject sessionInfoJsonObj = jsonObject.getJSONObject("sessionInfo");
        
        sessionInfo.setSessionId(sessionInfoJsonObj.getString("sessionId"));
        sessionInfo.setHostIpAddr(sessionInfoJsonObj.getString("hostIpAddr"));
        sessionInfo.setTcpPort(sessionInfoJsonObj.getInt("tcpPort"));
        sessionInfo.setUdpPort(sessionInfoJsonObj.getInt("udpPort"));
        
        startSessionResp.setSessionInfo(sessionInfo);
        
        return startSessionResp;
    }
    
    /**
     * Reads only the top-level result and errorCode pair that the session response also carries,
     * with no session data.
     */
    public static RestResp parseJsonObjectAsRestResp(JSONObject jsonObject) throws JSONException {
        
        RestResp restResp = new RestResp();
        
        restResp.setResult(jsonObject.getInt("result"));
        restResp.setErrorCode(jsonObject.getString("errorCode"));
        
        return restResp;
    }
    
    public static TestResult parseAsTestResultBean(JSONObject testResultJsonObj) throws Exception {
        
        // Expects its fields nested under a testResult object. Iteration and the packet counts are
        // read as long, and the timing statistics and resultVal as double.
        JSONObject jsonTestResultObj = testResultJsonObj.getJSONObject("testResult");
        if (jsonTestResultObj == null) {
            return null;
        }

        TestResult testResultBean = new TestResult();
        
        testResultBean.setTestType(jsonTestResultObj.getString("testType"));
        testResultBean.setIteration(jsonTestResultObj.getLong("iteration"));
        testResultBean.setPacketLost(jsonTestResultObj.getLong("packetLost"));
        testResultBean.setPacketOutOfOrder(jsonTestResultObj.getLong("packetOutOfOrder"));
        testResultBean.setAvg(jsonTestResultObj.getDouble("avg"));
        testResultBean.setMin(jsonTestResultObj.getDouble("min"));
        testResultBean.setMax(jsonTestResultObj.getDouble("max"));
        testResultBean.setStdDeviation(jsonTestResultObj.getDouble("stdDeviation"));
        testResultBean.setResultVal(jsonTestResultObj.getDouble("resultVal"));
        
        return testResultBean;
    }
    
    public static ScoreResultResp parseAsScoreResultResp(JSONObject jsonObject) throws JSONException {
        
        ScoreResultResp scoreResultResp = new ScoreResultResp();
        
        // All six scores are read as int. overallScore is the value DataQualityTestActivity maps
        // to a poor, fair or good rating, with -1, 5 and other values shown as a failure.
        scoreResultResp.setOverallScore(jsonObject.getInt("overallScore"));
        scoreResultResp.setPacketLossScore(jsonObject.getInt("packetLossScore"));
        scoreResultResp.setOutOfOrderScore(jsonObject.getInt("outOfOrderScore"));
        scoreResultResp.setLatencyScore(jsonObject.getInt("latencyScore"));
        scoreResultResp.setJitterScore(jsonObject.getInt("jitterScore"));
        scoreResultResp.setBwScore(jsonObject.getInt("bwScore"));
        
        return scoreResultResp;
    }
}
