/*
 * Converts between the service's request and response objects and org.json JSONObjects for REST
 * calls. Each getJSONObject overload copies a request's getters into a new JSONObject under fixed
 * keys, and each parseJsonObjectAs method reads a server JSONObject into a new response object
 * through its setters. The class keeps no state: every method is static and builds a fresh object
 * per call, so calls can come in any order. Encoders swallow JSONException and return what they
 * built. All decoders except the language-ID one let the first missing or mistyped key abort with
 * a JSONException, while parseJsonObjectAsRestErrorException turns an error body into one display
 * string.
 */
package com.lanterio.service.rest;

import com.lanterio.service.rmi.ActivationReq;
import com.lanterio.service.rmi.AppCheckReq;
import com.lanterio.service.rmi.AppCheckResp;
import com.lanterio.service.rmi.AudioProfileReq;
import com.lanterio.service.rmi.AudioProfileResp;
import com.lanterio.service.rmi.CallMeReq;
import com.lanterio.service.rmi.GetCallForwardInfoResp;
import com.lanterio.service.rmi.GetSysMsgListResp;
import com.lanterio.service.rmi.GetVMLanguageIDResp;
import com.lanterio.service.rmi.GetVMMCNListReq;
import com.lanterio.service.rmi.GetVMMCNListResp;
import com.lanterio.service.rmi.OperatorInfoReq;
import com.lanterio.service.rmi.OperatorInfoResp;
import com.lanterio.service.rmi.PostCallInfoReq;
import com.lanterio.service.rmi.PostRegisterCheckReq;
import com.lanterio.service.rmi.ProfileReq;
import com.lanterio.service.rmi.ProfileResp;
import com.lanterio.service.rmi.SysMsgItem;
import com.lanterio.service.rmi.UpdateCallForwardInfoReq;
import com.lanterio.service.rmi.UpdateVMMCNListReq;
import com.lanterio.service.rmi.VMMCNitem;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaviRmiJsonCodec {
	/**
	 * Builds the body from five device and app fields. A getter that returns null leaves its key
	 * out, because JSONObject.put with a null value removes the key instead of storing it.
	 */
	public static JSONObject getJSONObject (OperatorInfoReq req)
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("deviceType", req.getDeviceType() );
			obj.put("model", req.getModel() );
			obj.put("osVersion", req.getOsVersion() );
			obj.put("simInfo", req.getSimInfo() );
			obj.put("appVersion", req.getAppVersion() );
		} catch (JSONException e) {
		}
		// This is reached even after a failed put, so the caller may get a body that lacks every
		// key after the failing one, and no error is signalled.
		return obj;
	}
	
	/**
	 * Every key is required: the catch only rethrows, so the first absent or mistyped value ends
	 * parsing and no response object is returned. featureMaskList is read as an int and the other
	 * seven keys as strings.
	 */
	public static OperatorInfoResp parseJsonObjectAsOperatorInfoResp (JSONObject obj) throws JSONException
	{
		OperatorInfoResp resp = new OperatorInfoResp();
		try {
			resp.setOperatorType(obj.getString("operatorType"));
			resp.setProvType(obj.getString("provType"));
			resp.setLatestAppVersion(obj.getString("latestAppVersion"));
			resp.setFeatureMaskList(obj.getInt("featureMaskList"));
			resp.setDefaultCountryCode(obj.getString("defaultCountryCode"));
			resp.setDefaultLangCode(obj.getString("defaultLangCode"));
			resp.setSecondLangCode(obj.getString("secondLangCode"));
			resp.setDebuglogFtpAddress(obj.getString("debuglogFtpAddress"));
		} catch (JSONException e) {
			throw e;
		}
		return resp;
	}
	
	/**
	 * Sends the device description together with the account fields and the two network flags.
	 * bWifiStatus and b3GStatus come from boolean getters, so they are written as JSON true or
	 * false.
	 */
	public static JSONObject getJSONObject (ActivationReq req)
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("username", req.getUsername() );
			obj.put("regMsisdn", req.getRegMsisdn() );
			obj.put("deviceType", req.getDeviceType() );
			obj.put("model", req.getModel() );
			obj.put("osVersion", req.getOsVersion() );
			obj.put("deviceId", req.getDeviceId() );
			obj.put("simInfo", req.getSimInfo() );
			obj.put("deviceLang", req.getDeviceLang() );
			obj.put("bWifiStatus", req.isbWifiStatus() );
			obj.put("b3GStatus", req.isB3GStatus() );
			obj.put("appVersion", req.getAppVersion() );
			obj.put("notificationToken", req.getNotificationToken() );
			
		} catch (JSONException e) {
		}
		return obj;
	}
	
	/**
	 * Carries the activationCode together with the account and device identifiers. As in the other
	 * encoders, a null field simply leaves its key out.
	 */
	public static JSONObject getJSONObject (ProfileReq req)
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("username", req.getUsername() );
			obj.put("regMsisdn", req.getRegMsisdn() );
			obj.put("deviceId", req.getDeviceId() );
			obj.put("simInfo", req.getSimInfo() );
			obj.put("activationCode", req.getActivationCode() );
			obj.put("notificationToken", req.getNotificationToken() );
		} catch (JSONException e) {
		}
		return obj;
	}
	
	/**
	 * The secure and tunnel transports are optional and are checked with has. When they are
	 * absent, their setters are never called and ProfileResp keeps its own defaults. Every other
	 * key is required, including expired, which is read as a long.
	 */
	public static ProfileResp parseJsonObjectAsProfileResp (JSONObject obj) throws JSONException
	{
		ProfileResp resp = new ProfileResp();
		try {
			resp.setDefaultSipServer1	(obj.getString("defaultSipServer1"));
			resp.setDefaultSipServer2	(obj.getString("defaultSipServer2"));
			resp.setDefaultSipPort		(obj.getInt	   ("defaultSipPort"));
			resp.setLocalSipPort		(obj.getInt	   ("localSipPort"));
			resp.setDefaultApiServer1	(obj.getString ("defaultApiServer1"));
			resp.setDefaultApiServer2	(obj.getString ("defaultApiServer2"));
			resp.setDefaultApiPort		(obj.getInt	   ("defaultApiPort"));
			resp.setSipUsername			(obj.getString ("sipUsername"));
			resp.setSipPassword			(obj.getString ("sipPassword"));
			resp.setFeatureClass		(obj.getInt	   ("featureClass"));
			resp.setCfAllowedCountryCodeList (obj.getString	   ("cfAllowedCountryCodeList"));
			resp.setSipTransport		(obj.getString ("sipTransport"));
			resp.setNormalSipTransport		(obj.getString ("normalSipTransport"));
			if (obj.has("secureSipTransport"))
				resp.setSecureSipTransport		(obj.getString ("secureSipTransport"));
			if (obj.has("tunnelSipTransport"))
				resp.setTunnelSipTransport		(obj.getString ("tunnelSipTransport"));
			resp.setExpired	(obj.getLong   ("expired"));
		} catch (JSONException e) {
			throw e;
		}
		return resp;
	}
	
	public static JSONObject getJSONObject (AppCheckReq req)
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("username", req.getUsername() );
			obj.put("regMsisdn", req.getRegMsisdn() );
			obj.put("deviceType", req.getDeviceType() );
			obj.put("model", req.getModel() );
			obj.put("osVersion", req.getOsVersion() );
			obj.put("deviceId", req.getDeviceId() );
			obj.put("simInfo", req.getSimInfo() );
			obj.put("appVersion", req.getAppVersion() );
			obj.put("deviceLang", req.getDeviceLang() );
			obj.put("notificationToken", req.getNotificationToken() );
		} catch (JSONException e) {
		}
		return obj;
	}
	
	/**
	 * Reads operator data and the full server profile (servers, ports, transports, expiry) from a
	 * single reply. The secure and tunnel transports follow the same optional rule as in the
	 * profile decoder, and all other keys are required.
	 */
	public static AppCheckResp parseJsonObjectAsAppCheckResp (JSONObject obj) throws JSONException
	{
		AppCheckResp resp = new AppCheckResp();
		try {
			resp.setOperatorType(obj.getString    ("operatorType"));
			resp.setProvType(obj.getString ("provType"));
			resp.setLatestAppVersion (obj.getString ("latestAppVersion"));
			resp.setDefaultSipServer1(obj.getString ("defaultSipServer1"));
			resp.setDefaultSipServer2(obj.getString ("defaultSipServer2"));
			resp.setDefaultSipPort    (obj.getInt 	 ("defaultSipPort"));
			resp.setLocalSipPort    (obj.getInt 	 ("localSipPort"));
			resp.setDefaultApiServer1(obj.getString ("defaultApiServer1"));
			resp.setDefaultApiServer2(obj.getString ("defaultApiServer2"));
			resp.setDefaultApiPort	  (obj.getInt	 ("defaultApiPort"));
			resp.setFeatureMaskList	  (obj.getInt	 ("featureMaskList"));
			resp.setDefaultCountryCode(obj.getString ("defaultCountryCode"));
			resp.setDebugFlag		  (obj.getString ("debugFlag"));
			resp.setFeatureClass	  (obj.getInt    ("featureClass"));
			resp.setCfAllowedCountryCodeList (obj.getString	    ("cfAllowedCountryCodeList"));
			resp.setSipTransport		(obj.getString ("sipTransport"));
			resp.setNormalSipTransport 	(obj.getString ("normalSipTransport"));
			if (obj.has("secureSipTransport"))
				resp.setSecureSipTransport		(obj.getString ("secureSipTransport"));
			if (obj.has("tunnelSipTransport"))
				resp.setTunnelSipTransport		(obj.getString ("tunnelSipTransport"));
			resp.setExpired	  (obj.getLong 	 ("expired"));
		} catch (JSONException e) {
			throw e;
		}
		return resp;
	}
	
	/**
	 * Only the account pair and the two network booleans are sent, with no device or app details.
	 */
	public static JSONObject getJSONObject (PostRegisterCheckReq req)
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("username", req.getUsername() );
			obj.put("regMsisdn", req.getRegMsisdn() );
			obj.put("bWifiStatus", req.isbWifiStatus() );
			obj.put("b3GStatus", req.isB3GStatus() );
		} catch (JSONException e) {
		}
		return obj;
	}
	
	/**
	 * Returns a message picked by the device locale. It returns null when the text is not a JSON
	 * object or lacks any of the four keys, so callers must handle null.
	 */
	public static String parseJsonObjectAsRestErrorException (String entityStr)
	{
		try{
			JSONObject obj = new JSONObject(entityStr);
			String defaultLangCode = obj.getString("defaultLangCode");
			String secondLangCode = obj.getString("secondLangCode");
			String defaultLang = obj.getString("defaultLang");
			String secondLang = obj.getString("secondLang");
			
			// For example, device language "en" becomes "EN". A defaultLangCode of "EN-US"
			// matches, so defaultLang is used. Any other code falls through to the second
			// language.
			if (defaultLangCode.startsWith(Locale.getDefault().getLanguage().toUpperCase(Locale.getDefault())) )
			{
				// An empty message is replaced by the code plus " message", so with
				// defaultLangCode "EN-US" the result is "EN-US message" and never an empty string.
				if (defaultLang.equals(""))
					return (defaultLangCode + " message");
				else
					return (defaultLang);
			}
			else
			{
				if (secondLang.equals(""))
					return (secondLangCode + " message");
				else
					return (secondLang);
			}
		}catch(JSONException e){
			return null;
		}
	}
	
	/**
	 * Both fields are required strings. The flag is kept as text and is not converted to a
	 * boolean.
	 */
	public static GetCallForwardInfoResp parseJsonObjectAsCallForwardInfo(JSONObject obj) throws JSONException
	{
		GetCallForwardInfoResp resp = new GetCallForwardInfoResp();
		try {
			resp.setCallForwardFlag	(obj.getString("callForwardFlag"));
			resp.setCallForwardNum(obj.getString("callForwardNum"));
		} catch (JSONException e) {
			throw e;
		}
		return resp;
	}
	
	/**
	 * Writes back the same two keys that parseJsonObjectAsCallForwardInfo reads, so the same key
	 * names are used in both directions.
	 */
	public static JSONObject getJSONObject (UpdateCallForwardInfoReq req)
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("callForwardFlag", req.getCallForwardFlag() );
			obj.put("callForwardNum", req.getCallForwardNum() );
		} catch (JSONException e) {
		}
		return obj;
	}
	
	public static JSONObject getJSONObject (AudioProfileReq req)
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("deviceType", req.getDeviceType() );
			obj.put("model", req.getModel() );
			obj.put("osVersion", req.getOsVersion() );
		} catch (JSONException e) {
		}
		return obj;
	}
	
	/**
	 * Every field is required. elThres arrives as a JSON number and is narrowed from double to
	 * float, so values with more precision than float can hold are rounded.
	 */
	public static AudioProfileResp parseJsonObjectAsAudioProfileReq (JSONObject obj) throws JSONException
	{
		AudioProfileResp resp = new AudioProfileResp();
		try {
			resp.setAudioProfileName(obj.getString ("audioProfileName"));
			resp.setAudioSource    (obj.getInt 	 ("audioSource"));
			resp.setMicGainDefault(obj.getInt 	("micGainDefault"));
			resp.setMicGainUnit (obj.getInt 	("micGainUnit"));
			resp.setPlaybackGainDefault(obj.getInt 	("playbackGainDefault"));
			resp.setPlaybackGainUnit	  (obj.getInt	 ("playbackGainUnit"));
			resp.setEchoCancelInitStatus	  (obj.getInt	 ("echoCancelInitStatus"));
			resp.setEcDelay(obj.getInt 	("ecDelay"));
			resp.setEcTailLen (obj.getInt 	("ecTailLen"));
			resp.setEcholimiter(obj.getInt 	("echolimiter"));
			resp.setElForce(obj.getInt 	("elForce"));
			resp.setElSustain	  (obj.getInt	 ("elSustain"));
			resp.setElThres		(((float)obj.getDouble("elThres")));
		} catch (JSONException e) {
			throw e;
		}
		return resp;
	}
	
	/**
	 * Reports call-quality figures for one call, identified by callSignallingId. Note that the key
	 * rtDelay is filled from getRTDelay. If a put fails, callScore and any other keys after it are
	 * missing from the body.
	 */
	public static JSONObject getJSONObject (PostCallInfoReq req)
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("username", req.getUsername() );
			obj.put("callSignallingId", req.getCallSignallingId() );
			obj.put("mediaType", req.getMediaType() );
			obj.put("senderLostRate", req.getSenderLostRate() );
			
			obj.put("receiverLostRate", req.getReceiverLostRate() );
			obj.put("senderIAJitter", req.getSenderIAJitter() );
			obj.put("receiverIAJitter", req.getReceiverIAJitter() );
			obj.put("rtDelay", req.getRTDelay() );
			obj.put("accumLatePackets", req.getAccumLatePackets() );
			obj.put("callScore", req.getCallScore() );
		} catch (JSONException e) {
		}
		return obj;
	}
	
	/**
	 * Pages through the message list. prevMsgId and limit are sent unchanged, and the reply's
	 * hasMore flag, parsed below, tells the caller whether to ask again.
	 */
	public static JSONObject getJSONObject (GetVMMCNListReq req)
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("username", req.getUsername() );
			obj.put("msgMode", req.getMsgMode() );
			obj.put("prevMsgId", req.getPrevMsgId() );
			obj.put("autoCheckedFlag", req.isAutoCheckedFlag() );
			obj.put("limit", req.getLimit() );
		} catch (JSONException e) {
		}
		return obj;
	}
	
	public static GetVMMCNListResp parseJsonObjectAsGetVMMCNListResp (JSONObject obj) throws JSONException
	{
		GetVMMCNListResp resp = new GetVMMCNListResp();
		// A missing or mistyped hasMore, or a broken list item, propagates to the caller, so the
		// page counts as failed rather than as empty.
		resp.setHasMoreMsg(obj.getBoolean("hasMore"));
		
		// An absent msgList gives an empty array rather than null, so callers can iterate over the
		// result without a null check.
		if(obj.has("msgList")) {
			JSONArray msgList = obj.getJSONArray("msgList");
			// The array is sized to the JSON length, and every slot is filled. If an item
			// fails, the exception leaves before setMsgList, so a half-filled array is never
			// stored.
			VMMCNitem[] list = new VMMCNitem[msgList.length()];
			
			for( int i=0; i<msgList.length(); i++ ){
				JSONObject jsonMCN = msgList.getJSONObject(i);
				list[i] = new VMMCNitem();
				list[i].setMsgType( jsonMCN.getString("msgType") );
				list[i].setMsgId( jsonMCN.getString("msgId") );
				list[i].setCallingPartyNum( jsonMCN.getString("callingPartyNum") );
				list[i].setCalledPartyNum( jsonMCN.getString("calledPartyNum") );
				list[i].setMsgUTCTimestamp( jsonMCN.getLong("msgUTCTimestamp") );
				// The voicemail fields are set only when both keys exist and the URL is not empty.
				// For example, a duration of 30 with an empty URL leaves both fields unset, so the
				// item reads as a missed call.
				if (jsonMCN.has("voiceMailDuration") && jsonMCN.has("voiceMailUrl"))
				{
					String voiceMailUrl = jsonMCN.getString("voiceMailUrl");
					if (voiceMailUrl != null && !voiceMailUrl.equals("") )
					{
						list[i].setVoiceMailUrl(voiceMailUrl);
						list[i].setVoiceMailDuration(jsonMCN.getInt("voiceMailDuration"));
					}
				}
			}
			resp.setMsgList(list);
		}else{
			resp.setMsgList(new VMMCNitem[0]);
		}
		return resp;
	}
	
	public static JSONObject getJSONObject (UpdateVMMCNListReq req)
	{
		JSONObject obj = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			// missCallList is always written, even as an empty array, and each id is copied
			// unchanged.
			for (String msgID : req.getMissCallList() )
				array.put(msgID);
			obj.put("missCallList", array );
			
			JSONArray array2 = new JSONArray();
			// Each voicemail id gets the suffix "|R", so id "42" is sent as "42|R".
			for (String msgID : req.getVoiceMailList() )
				array2.put(msgID + "|R");
			// voiceMailList is written only when it has at least one entry, while missCallList is
			// always present.
			if (array2.length() >0 )
				obj.put("voiceMailList", array2 );
		} catch (JSONException e) {
		}
		return obj;
	}
	
	/**
	 * Uses the same fields as the activation body without notificationToken, and the same key
	 * names.
	 */
	public static JSONObject getJSONObject(CallMeReq req) 
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("username", req.getUsername() );
			obj.put("regMsisdn", req.getRegMsisdn() );
			obj.put("deviceType", req.getDeviceType() );
			obj.put("model", req.getModel() );
			obj.put("osVersion", req.getOsVersion() );
			obj.put("deviceId", req.getDeviceId() );
			obj.put("simInfo", req.getSimInfo() );
			obj.put("deviceLang", req.getDeviceLang() );
			obj.put("bWifiStatus", req.isbWifiStatus() );
			obj.put("b3GStatus", req.isB3GStatus() );
			obj.put("appVersion", req.getAppVersion() );
		} catch (JSONException e) {
		}
		return obj;
	}
	
	/**
	 * Unlike the other decoders, this one does not throw. A missing vmLangId leaves the id unset,
	 * and the caller still receives a response object.
	 */
	public static GetVMLanguageIDResp parseJsonObjectAsGetVMLanguageIDResp (JSONObject obj)
	{
		GetVMLanguageIDResp resp = new GetVMLanguageIDResp();
		try {
			resp.setVmLangId(obj.getString("vmLangId"));
		} catch (JSONException e) {
		}
		return resp;
	}
	
	public static GetSysMsgListResp parseJsonObjectAsGetSysMsgListResp (JSONObject obj) throws JSONException
	{
		GetSysMsgListResp resp = new GetSysMsgListResp();
		// hasMore and lastMsgId are required, and errors while reading sysMsgList items also
		// propagate, so the page counts as failed rather than as empty.
		resp.setHasMore(obj.getBoolean("hasMore"));
		// lastMsgId is also required, so a page without it fails before the list is read.
		resp.setLastMsgId(obj.getString("lastMsgId"));
		
		// An absent sysMsgList yields an empty array, matching the voicemail list decoder.
		if(obj.has("sysMsgList")) {
			JSONArray sysMsgList = obj.getJSONArray("sysMsgList");
			SysMsgItem[] list = new SysMsgItem[sysMsgList.length()];
			
			// Each item needs id, msgContent, msgUTCTimestamp as a long, and sysMsgType. The first
			// gap throws before setSysMsgList, so a partly filled array is never stored.
			for( int i=0; i<sysMsgList.length(); i++ ){
				JSONObject jsonSys = sysMsgList.getJSONObject(i);
				list[i] = new SysMsgItem();
				list[i].setId(jsonSys.getString("id"));
				list[i].setMsgContent(jsonSys.getString("msgContent"));
				list[i].setMsgUTCTimestamp(jsonSys.getLong("msgUTCTimestamp"));
				list[i].setSysMsgType(jsonSys.getString("sysMsgType"));
			}
			resp.setSysMsgList(list);
		}else{
			resp.setSysMsgList(new SysMsgItem[0]);
		}
		return resp;
	}
}
