/*
 * Builds and sends the REST calls for a set of remote operations. Each invoke method fills the
 * placeholders of a URI template from its request object and puts a server address in front. It
 * then sends the request through RestService, either as a JSON POST built by WaviRmiJsonCodec or
 * as a GET, and where a reply type exists it parses the body into a JSONObject and hands it to the
 * codec. Operator info, activation and profile go to an address built from
 * WaviConstant.STAR21_RMI_END_POINT_PATTERN with port 443, and every later call uses the endPoint
 * field. Transport and parsing errors are not caught and reach the caller as exceptions.
 */
package com.lanterio.service.rest;

import android.content.Context;

import com.lanterio.service.WaviConstant;
import com.lanterio.service.rmi.ActivationReq;
import com.lanterio.service.rmi.AppCheckReq;
import com.lanterio.service.rmi.AppCheckResp;
import com.lanterio.service.rmi.AudioProfileReq;
import com.lanterio.service.rmi.AudioProfileResp;
import com.lanterio.service.rmi.CallMeReq;
import com.lanterio.service.rmi.GetCallForwardInfoResp;
import com.lanterio.service.rmi.GetSysMsgListReq;
import com.lanterio.service.rmi.GetSysMsgListResp;
import com.lanterio.service.rmi.GetVMLanguageIDReq;
import com.lanterio.service.rmi.GetVMLanguageIDResp;
import com.lanterio.service.rmi.GetVMMCNListReq;
import com.lanterio.service.rmi.GetVMMCNListResp;
import com.lanterio.service.rmi.OperatorInfoReq;
import com.lanterio.service.rmi.OperatorInfoResp;
import com.lanterio.service.rmi.PostCallInfoReq;
import com.lanterio.service.rmi.PostRegisterCheckReq;
import com.lanterio.service.rmi.ProfileReq;
import com.lanterio.service.rmi.ProfileResp;
import com.lanterio.service.rmi.UpdateCallForwardInfoReq;
import com.lanterio.service.rmi.UpdateVMLanguageIDReq;
import com.lanterio.service.rmi.UpdateVMMCNListReq;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * Keeps no state between calls except the three fields below, which the invoke methods read but
 * never write.
 */
public class WaviRmiRestSvc {
    /**
     * Base address put in front of the URI of every call from invokeAppCheckReq on; the
     * constructor also parses it to get port.
     */
    private String endPoint = "";
    /**
     * Passed unchanged as the timeout argument of every RestService call in this class.
     */
    private int timeOutMiliSeconds = 0;
    /**
     * The explicit port of the constructor's end point URL, or -1 when the URL names none
     * (URL.getPort), or 0 when parsing fails; every RestService call gets it, including those sent
     * to the fixed 443 address.
     */
    private int port = 0;

    public WaviRmiRestSvc(String endPoint, int timeOutMiliSeconds){
        this.endPoint = endPoint;
        this.timeOutMiliSeconds = timeOutMiliSeconds;
        try {
            URL aURL = new URL(this.endPoint);
            port = aURL.getPort();
        } catch (MalformedURLException e) {
            // port stays 0 when the end point cannot be parsed
        }
    }

    /**
     * Only endPoint changes; port keeps the value parsed in the constructor, so a new address with
     * a different explicit port is still called with the old port argument.
     */
    public void setEndPoint(String endPoint){
        this.endPoint = endPoint;
    }

    public OperatorInfoResp invokeOperatorInfoReq(Context ctx, OperatorInfoReq req) throws Exception {
        String url = WaviConstant.OPERATOR_INFO_URI;
        // String.replace swaps every occurrence of the placeholder; a null service name or
        // operator ID throws NullPointerException here, before any request is sent.
        url = url.replace("{serviceName}", req.getServiceName());
        url = url.replace("{operatorID}", req.getOperatorId());

        // Operator info goes to the fixed API server, not to the configured end point
        String apiAddr = WaviConstant.STAR21_RMI_END_POINT_PATTERN;
        // Host and then port are written into the pattern; the result does not depend on endPoint,
        // so setEndPoint has no effect on this call.
        apiAddr = apiAddr.replace("{API_SERVER_IP}", "webapi.voip-provider.example");
        apiAddr = apiAddr.replace("{API_SERVER_PORT}", String.valueOf(443));
        // Placeholders are filled before the address is put in front, so text inside the address
        // is never touched by the replacements.
        url = apiAddr + url;

        // The codec turns the request into the JSON body, and its string form is what gets posted.
        JSONObject reqJsonObj = WaviRmiJsonCodec.getJSONObject(req);
        // The second argument is a per-operation name string; port is the value parsed from
        // endPoint, not the 443 written into the URL, and every call passes null as the last
        // argument.
        String strResp = RestService.performHttpPostJson(ctx,
                                            "OperatorInfo",
                                            url,
                                            reqJsonObj.toString(),
                                            port,
                                            this.timeOutMiliSeconds,
                                            null);

        // new JSONObject throws JSONException when the body is not a JSON object, such as a
        // plain-text error page, so such a reply never reaches the codec.
        JSONObject jsonObj= new JSONObject(strResp);
        OperatorInfoResp resp = WaviRmiJsonCodec.parseJsonObjectAsOperatorInfoResp(jsonObj);
        return resp;
    }

    /**
     * Returns the raw reply body without JSON parsing, unlike the other calls that expect a reply,
     * so the caller must interpret it.
     */
    public String invokeActivationReq(Context ctx, ActivationReq req) throws Exception {
        String url = WaviConstant.ACTIVATION_URI;
        url = url.replace("{serviceName}", req.getServiceName());
        url = url.replace("{operatorID}", req.getOperatorId());

        // Same fixed API address as the operator info call, so activation also ignores endPoint.
        String apiAddr = WaviConstant.STAR21_RMI_END_POINT_PATTERN;
        apiAddr = apiAddr.replace("{API_SERVER_IP}", "webapi.voip-provider.example");
        apiAddr = apiAddr.replace("{API_SERVER_PORT}", String.valueOf(443));
        url = apiAddr + url;

        JSONObject reqJsonObj = WaviRmiJsonCodec.getJSONObject(req);
        String strResp = RestService.performHttpPostJson(ctx,
                                            "Activation",
                                            url,
                                            reqJsonObj.toString(),
                                            port,
                                            this.timeOutMiliSeconds,
                                            null);

        // Whatever RestService returned is passed back unchanged.
        return strResp;
    }

    public ProfileResp invokeProfileReq(Context ctx, ProfileReq req) throws Exception {
        String url = WaviConstant.PROFILE_URI;
        url = url.replace("{serviceName}", req.getServiceName());
        url = url.replace("{operatorID}", req.getOperatorId());

        // Profile is the third and last call sent to the fixed API address instead of endPoint.
        String apiAddr = WaviConstant.STAR21_RMI_END_POINT_PATTERN;
        apiAddr = apiAddr.replace("{API_SERVER_IP}", "webapi.voip-provider.example");
        apiAddr = apiAddr.replace("{API_SERVER_PORT}", String.valueOf(443));
        url = apiAddr + url;

        JSONObject reqJsonObj = WaviRmiJsonCodec.getJSONObject(req);
        String strResp = RestService.performHttpPostJson(ctx,
                                            "Profile",
                                            url,
                                            reqJsonObj.toString(),
                                            port,
                                            timeOutMiliSeconds,
                                            null);

        // Same parse step as operator info: a non-JSON body throws here, before the codec runs.
        JSONObject jsonObj= new JSONObject(strResp);
        ProfileResp resp = WaviRmiJsonCodec.parseJsonObjectAsProfileResp(jsonObj);
        return resp;
    }

    public AppCheckResp invokeAppCheckReq(Context ctx, AppCheckReq req) throws Exception {
        String url = WaviConstant.APP_CHECK_URI;
        url = url.replace("{serviceName}", req.getServiceName());
        url = url.replace("{operatorID}", req.getOperatorId());
        // From here on every call is addressed relative to endPoint, so setEndPoint redirects all
        // of them.
        url = endPoint + url;

        JSONObject reqJsonObj = WaviRmiJsonCodec.getJSONObject(req);
        String strResp = RestService.performHttpPostJson(ctx,
                "AppCheck",
                url,
                reqJsonObj.toString(),
                port,
                timeOutMiliSeconds,
                null);

        JSONObject jsonObj= new JSONObject(strResp);
        AppCheckResp resp = WaviRmiJsonCodec.parseJsonObjectAsAppCheckResp(jsonObj);
        return resp;
    }

    /**
     * Takes a GetCallForwardInfoResp as its argument and reads only service name, operator ID and
     * username from it, because the GET carries no body.
     */
    public GetCallForwardInfoResp invokeGetCallForwardInfo(Context ctx, GetCallForwardInfoResp req) throws Exception {
        String url = WaviConstant.GET_CALL_FORWARD_INFO_URI;
        url = url.replace("{serviceName}", req.getServiceName());
        url = url.replace("{operatorID}", req.getOperatorId());
        // The username becomes part of the path, so a null username throws here just as the other
        // placeholders do.
        url = url.replace("{username}", req.getUsername());
        url = endPoint + url;

        // GET with no body: all input travels in the URL built above.
        String strResp = RestService.performHttpGetJson(ctx,
                "GetCallForwardInfo",
                url,
                port,
                timeOutMiliSeconds,
                null);
        JSONObject jsonObj= new JSONObject(strResp);
        // The parsed reply is a new object; the argument passed in is not updated.
        GetCallForwardInfoResp resp = WaviRmiJsonCodec.parseJsonObjectAsCallForwardInfo(jsonObj);
        return resp;
    }

    /**
     * Returns true whenever RestService returns without throwing; the reply body is discarded, so
     * only an exception signals failure.
     */
    public boolean invokeUpdateCallForwardInfo(Context ctx, UpdateCallForwardInfoReq req) throws Exception {
        String url = WaviConstant.UPDATE_CALL_FORWARD_INFO_URI;
        url = url.replace("{serviceName}", req.getServiceName());
        url = url.replace("{operatorID}", req.getOperatorId());
        url = url.replace("{username}", req.getUsername());
        url = endPoint + url;

        JSONObject reqJsonObj = WaviRmiJsonCodec.getJSONObject(req);
        RestService.performHttpPostJson(ctx,
                "UpdateCallForwardInfo",
                url,
                reqJsonObj.toString(),
                port,
                timeOutMiliSeconds,
                null);
        return true;
    }

    public AudioProfileResp invokeAudioProfileReq(Context ctx, AudioProfileReq req) throws Exception {
        String url = WaviConstant.AUDIO_PROFILE_URI;
        url = url.replace("{serviceName}", req.getServiceName());
        url = url.replace("{operatorID}", req.getOperatorId());
        url = endPoint + url;

        JSONObject reqJsonObj = WaviRmiJsonCodec.getJSONObject(req);
        // The operation name string sent here is "GetAudioProfile", not the method's name.
        String strResp = RestService.performHttpPostJson(ctx,
                "GetAudioProfile",
                url,
                reqJsonObj.toString(),
                port,
                timeOutMiliSeconds,
                null);
        JSONObject jsonObj = new JSONObject(strResp);
        AudioProfileResp resp = WaviRmiJsonCodec.parseJsonObjectAsAudioProfileReq(jsonObj);
        return resp;
    }

    /**
     * The request body goes through the codec, and the reply comes back through
     * parseJsonObjectAsGetVMMCNListResp.
     */
    public GetVMMCNListResp invokeGetVMMCNListReq(Context ctx, GetVMMCNListReq req) throws Exception {
        String url = WaviConstant.GET_VM_MCN_URI;
        url = url.replace("{serviceName}", req.getServiceName());
        url = url.replace("{operatorID}", req.getOperatorId());
        url = endPoint + url;
        JSONObject reqJsonObj = WaviRmiJsonCodec.getJSONObject(req);
        String strResp = RestService.performHttpPostJson(ctx,
                "GetVMMCNList",
                url,
                reqJsonObj.toString(),
                port,
                timeOutMiliSeconds,
                null);
        JSONObject jsonObj = new JSONObject(strResp);
        GetVMMCNListResp resp = WaviRmiJsonCodec.parseJsonObjectAsGetVMMCNListResp(jsonObj);
        return resp;
    }

    /**
     * Unlike the get call just above, this one also puts the username into the path.
     */
    public boolean invokeUpdateVMMCNListReq(Context ctx, UpdateVMMCNListReq req) throws Exception {
        String url = WaviConstant.UPDATE_VM_MCN_URI;
        url = url.replace("{serviceName}", req.getServiceName());
        url = url.replace("{operatorID}", req.getOperatorId());
        url = url.replace("{username}", req.getUsername());
        url = endPoint + url;

        JSONObject reqJsonObj = WaviRmiJsonCodec.getJSONObject(req);
        RestService.performHttpPostJson(ctx,
                "UpdateVMMCNList",
                url,
                reqJsonObj.toString(),
                port,
                timeOutMiliSeconds,
                null);
        return true;
    }

    /**
     * Same pattern as the other update calls: post the codec's JSON, ignore the reply and return
     * true.
     */
    public boolean invokeCallMeReq(Context ctx, CallMeReq req) throws Exception {
        String url = WaviConstant.CALL_ME_URI;
        url = url.replace("{serviceName}", req.getServiceName());
        url = url.replace("{operatorID}", req.getOperatorId());
        url = endPoint + url;
        JSONObject reqJsonObj = WaviRmiJsonCodec.getJSONObject(req);
        RestService.performHttpPostJson(ctx,
                "CallMe",
                url,
                reqJsonObj.toString(),
                port,
                timeOutMiliSeconds,
                null);
        return true;
    }

    /**
     * Sent after each successful registration; an error reply reaches the caller as an exception.
     */
    public boolean invokePostRegisterCheckReq(Context ctx, PostRegisterCheckReq req) throws Exception {
        // Only service name and operator ID are put in the path here; there is no username
        // placeholder.
        String url = WaviConstant.POST_REGISTER_CHECK_URI;
        url = url.replace("{serviceName}", req.getServiceName());
        url = url.replace("{operatorID}", req.getOperatorId());
        url = endPoint + url;
        JSONObject reqJsonObj = WaviRmiJsonCodec.getJSONObject(req);
        RestService.performHttpPostJson(ctx,
                "PostRegisterCheck",
                url,
                reqJsonObj.toString(),
                port,
                timeOutMiliSeconds,
                null);
        return true;
    }

    /**
     * The true result only means no exception was thrown; nothing from the reply is checked.
     */
    public boolean invokePostCallInfoReq(Context ctx, PostCallInfoReq req) throws Exception {
        String url = WaviConstant.POST_CALL_INFO_URI;
        url = url.replace("{serviceName}", req.getServiceName());
        url = url.replace("{operatorID}", req.getOperatorId());
        url = endPoint + url;
        JSONObject reqJsonObj = WaviRmiJsonCodec.getJSONObject(req);
        RestService.performHttpPostJson(ctx,
                "PostCallInfo",
                url,
                reqJsonObj.toString(),
                port,
                timeOutMiliSeconds,
                null);
        return true;
    }

    public GetVMLanguageIDResp invokeGetVMLanguageIDReq(Context ctx, GetVMLanguageIDReq req) throws Exception {
        String url = WaviConstant.GET_VM_LANGUAGE_URI;
        url = url.replace("{serviceName}", req.getServiceName());
        url = url.replace("{operatorID}", req.getOperatorId());
        // The username placeholder is filled in the path because this GET has no body.
        url = url.replace("{username}", req.getUsername());
        url = endPoint + url;
        String strResp = RestService.performHttpGetJson(ctx,
                "GetVMLanguageID",
                url,
                port,
                timeOutMiliSeconds,
                null);
        JSONObject jsonObj = new JSONObject(strResp);
        GetVMLanguageIDResp resp = WaviRmiJsonCodec.parseJsonObjectAsGetVMLanguageIDResp(jsonObj);
        return resp;
    }

    /**
     * Sends the new language ID as part of the URL of a GET, so no JSON body is built; the reply
     * is ignored and true is returned.
     */
    public boolean invokeUpdateVMLanguageIDReq(Context ctx, UpdateVMLanguageIDReq req) throws Exception {
        String url = WaviConstant.UPDATE_VM_LANGUAGE_URI;
        url = url.replace("{serviceName}", req.getServiceName());
        url = url.replace("{operatorID}", req.getOperatorId());
        url = url.replace("{username}", req.getUsername());
        // The language ID is replaced last, and a null value throws NullPointerException before
        // the request.
        url = url.replace("{languageId}", req.getLanguageId());
        url = endPoint + url;
        RestService.performHttpGetJson(ctx,
                "UpdateVMLanguageID",
                url,
                port,
                timeOutMiliSeconds,
                null);
        return true;
    }

    public GetSysMsgListResp invokeGetSysMsgListReq(Context ctx, GetSysMsgListReq req) throws Exception {
        String url = WaviConstant.GET_SYS_MSG_LIST_URI;
        url = url.replace("{serviceName}", req.getServiceName());
        url = url.replace("{operatorID}", req.getOperatorId());
        url = url.replace("{username}", req.getUsername());
        // prevMsgId goes into the path as given, and a null value throws here.
        url = url.replace("{prevMsgId}", req.getPrevMsgId());
        // Numbers and booleans are written with String.valueOf, so a limit of 20 becomes "20" and
        // an auto-check flag of true becomes "true".
        url = url.replace("{limit}", String.valueOf(req.getLimit()));
        url = url.replace("{autoCheckFlag}", String.valueOf(req.isAutoCheckedFlag()));
        url = endPoint + url;
        String strResp = RestService.performHttpGetJson(ctx,
                "GetSysMsgList",
                url,
                port,
                timeOutMiliSeconds,
                null);
        // The reply must be a JSON object, or JSONException is thrown before the codec sees it.
        JSONObject jsonObj = new JSONObject(strResp);
        GetSysMsgListResp resp = WaviRmiJsonCodec.parseJsonObjectAsGetSysMsgListResp(jsonObj);
        return resp;
    }
}
