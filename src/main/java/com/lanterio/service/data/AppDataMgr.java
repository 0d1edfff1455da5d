/*
 * Keeps one process-wide AppInfo cached in a static field and backed by a private
 * SharedPreferences file. getAppInfo loads it lazily through newAppInfo, and commitAppInfo writes
 * every field back and then replaces the cache. commitLinphoneConfig copies SIP credentials,
 * server addresses and a transport choice from an AppInfo into the default SharedPreferences,
 * under keys taken from string resources. It chooses between a local tunnel proxy, the secure
 * transport list and the normal transport list. setDefaultConfiguration fills empty or zero server
 * fields and then calls both commit methods in that order. Both commit methods and getAppInfo work
 * under appInfoLock.
 */
package com.lanterio.service.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lanterio.Log;
import com.lanterio.WaviUtils;
import com.lanterio.service.WaviConstant;
import com.lanterio.service.WaviService;
import com.lanterio.main.R;
import com.lanterio.service.data.model.AppInfo;
import com.lanterio.service.rest.RestService;

import org.json.JSONArray;
import org.linphone.core.LinphoneCoreFactoryImpl;

public class AppDataMgr {
	
	/**
	 * Null until the first getAppInfo or commitAppInfo. getAppInfo hands out this same reference,
	 * so a caller's setters change the cached values at once, but they reach storage only through
	 * commitAppInfo.
	 */
	private static AppInfo appInfo = null;
	/**
	 * Guards the cache and both commit methods, so a lazy load cannot interleave with a write or
	 * with the Linphone preference update.
	 */
	private static Object appInfoLock = new Object();
	
	/**
	 * Called only from getAppInfo, under the lock. Keys that were never stored fall back to an
	 * empty string, 0, 0f or false, which is what setDefaultConfiguration later tests for.
	 */
	private static AppInfo newAppInfo(Context context) {
		AppInfo appInfo = new AppInfo();
		
		// Each key is read with the same type that commitAppInfo writes it with. SharedPreferences
		// throws ClassCastException when a key holds another type, so changing a field's type
		// means changing both methods.
		SharedPreferences appInfoDb = context.getSharedPreferences(WaviConstant.APP_INFO_PREFERENCE, Context.MODE_PRIVATE);
		appInfo.setActivated(appInfoDb.getBoolean(WaviConstant.APP_INFO_IS_ACTIVATED, false));
		appInfo.setSimInfo(appInfoDb.getString(WaviConstant.APP_INFO_SIM_INFO, ""));
		appInfo.setSipUsername(appInfoDb.getString(WaviConstant.APP_INFO_SIP_USER_NAME, ""));
		appInfo.setSipPassword(appInfoDb.getString(WaviConstant.APP_INFO_SIP_PASSWORD, ""));
		appInfo.setUsername(appInfoDb.getString(WaviConstant.APP_INFO_USERNAME, ""));
		appInfo.setUsernameCountryCode(appInfoDb.getString(WaviConstant.APP_INFO_USERNAME_COUNTRYCODE, ""));
		appInfo.setMsisdn(appInfoDb.getString(WaviConstant.APP_INFO_MSISDN, ""));
		appInfo.setMsisdnCountryCode(appInfoDb.getString(WaviConstant.APP_INFO_MSISDN_COUNTRYCODE, ""));
		// The fallback device id is computed on every load, even when a stored id exists, because
		// Java evaluates the argument before getString runs.
		appInfo.setDeviceId(appInfoDb.getString(WaviConstant.APP_INFO_DEVICE_ID, WaviUtils.getCombineDeviceId(context)));
		appInfo.setApiServer1Addr(appInfoDb.getString(WaviConstant.APP_INFO_API_SERVER1_ADDR, ""));
		appInfo.setApiServer2Addr(appInfoDb.getString(WaviConstant.APP_INFO_API_SERVER2_ADDR, ""));
		appInfo.setApiServerPort(appInfoDb.getInt(WaviConstant.APP_INFO_API_SERVER_PORT, 0));
		appInfo.setSipServer1Addr(appInfoDb.getString(WaviConstant.APP_INFO_SIP_SERVER1_ADDR, ""));
		appInfo.setSipServer2Addr(appInfoDb.getString(WaviConstant.APP_INFO_SIP_SERVER2_ADDR, ""));
		appInfo.setSipServerPort(appInfoDb.getInt(WaviConstant.APP_INFO_SIP_SERVER_PORT, 0));
		appInfo.setSipLocalPort(appInfoDb.getInt(WaviConstant.APP_INFO_SIP_LOCAL_PORT, 0));
		appInfo.setOperatorType(appInfoDb.getString(WaviConstant.APP_INFO_OPERATOR_TYPE, ""));
		appInfo.setProvType(appInfoDb.getString(WaviConstant.APP_INFO_PROV_TYPE, ""));
		appInfo.setLatestAppVersion(appInfoDb.getString(WaviConstant.APP_INFO_LATEST_APP_INFO, ""));
		appInfo.setFeatureMaskList(appInfoDb.getInt(WaviConstant.APP_INFO_FEATURE_MASK_LIST, 0));
		appInfo.setDefaultCountryCode(appInfoDb.getString(WaviConstant.APP_INFO_DEFAULT_COUNTRY_CODE, ""));
		appInfo.setDefaultLangCode(appInfoDb.getString(WaviConstant.APP_INFO_DEFAULT_LANG_CODE, ""));
		appInfo.setSecondLangCode(appInfoDb.getString(WaviConstant.APP_INFO_SECOND_LANG_CODE, ""));
		appInfo.setDebugFlag(appInfoDb.getString(WaviConstant.APP_INFO_DEBUG_FLAG, ""));
		appInfo.setSingleStepActivation(appInfoDb.getBoolean(WaviConstant.APP_INFO_SINGLE_STEP_ACTIVATION, false));
		appInfo.setRequireMsisdn(appInfoDb.getBoolean(WaviConstant.APP_INFO_REQUIRE_MSISDN, false));
		appInfo.setAllowAutoConnect(appInfoDb.getBoolean(WaviConstant.APP_INFO_ALLOW_AUTO_CONNECT, false));
		appInfo.setShowCallFowardOption(appInfoDb.getBoolean(WaviConstant.APP_INFO_SHOW_CALL_FORWARD, false));
		appInfo.setCallForwardFlag(appInfoDb.getString(WaviConstant.APP_INFO_CALL_FORWARD_FLAG, ""));
		appInfo.setCallForwardNum(appInfoDb.getString(WaviConstant.APP_INFO_CALL_FORWARD_NUM, ""));
		appInfo.setAudioProfileName(appInfoDb.getString(WaviConstant.APP_INFO_AUDIO_PROFILE_NAME, ""));
		appInfo.setAudioSource(appInfoDb.getInt(WaviConstant.APP_INFO_AUDIO_SOURCE, 0));
		appInfo.setMicGainDefault(appInfoDb.getInt(WaviConstant.APP_INFO_MIC_GAIN_DEFAULT, 0));
		appInfo.setMicGainUnit(appInfoDb.getInt(WaviConstant.APP_INFO_MIC_GAIN_UNIT, 0));
		appInfo.setPlaybackGainDefault(appInfoDb.getInt(WaviConstant.APP_INFO_PLAYBACK_GAIN_DEFAULT, 0));
	    appInfo.setPlaybackGainUnit(appInfoDb.getInt(WaviConstant.APP_INFO_PLAYBACK_GAIN_UNIT, 0));
	    appInfo.setEchoCancelInitStatus(appInfoDb.getInt(WaviConstant.APP_INFO_ECHO_CANCAL_INIT_STATUS, 0));
	    appInfo.setEcDelay(appInfoDb.getInt(WaviConstant.APP_INFO_ECHO_DELAY, 0));
		appInfo.setEcTailLen(appInfoDb.getInt(WaviConstant.APP_INFO_ECHO_TAIL_LEN, 0));
		appInfo.setEcholimiter(appInfoDb.getInt(WaviConstant.APP_INFO_ECHO_LIMITER, 0));
		appInfo.setElForce(appInfoDb.getInt(WaviConstant.APP_INFO_ECHO_FORCE, 0));
		appInfo.setElSustain(appInfoDb.getInt(WaviConstant.APP_INFO_ECHO_SUSTAIN, 0));
		appInfo.setElThres(appInfoDb.getFloat(WaviConstant.APP_INFO_ECHO_THRES, 0f));
		appInfo.setFeatureClass(appInfoDb.getInt(WaviConstant.APP_INFO_FEATURE_CLASS, 0));
		appInfo.setVmLanguageID(appInfoDb.getString(WaviConstant.APP_INFO_VM_LANGUAGE_ID, ""));
		appInfo.setPreventVMAutoDownloadOnData(appInfoDb.getBoolean(WaviConstant.APP_INFO_VM_AUTO_DOWNLOAD, false));
		appInfo.setCfAllowedCountryCodeList(appInfoDb.getString(WaviConstant.APP_INFO_CF_COUNTRY_CODE_LIST, ""));
		appInfo.setNotificationToken(appInfoDb.getString(WaviConstant.APP_INFO_NOTIFICATION_TOKEN, ""));
		appInfo.setDebuglogFtpAddress(appInfoDb.getString(WaviConstant.APP_INFO_DEBUG_LOG_FTP_ADDRESS, ""));
		appInfo.setSipTransport(appInfoDb.getString(WaviConstant.APP_INFO_SIP_TRANSPORT, ""));
		appInfo.setNormalSipTransport(appInfoDb.getString(WaviConstant.APP_INFO_NORMAL_SIP_TRANSPORT, ""));
		appInfo.setSecureSipTransport(appInfoDb.getString(WaviConstant.APP_INFO_SECURE_SIP_TRANSPORT, ""));
		appInfo.setTunnelSipTransport(appInfoDb.getString(WaviConstant.APP_INFO_TUNNEL_SIP_TRANSPORT, ""));
		// Read with getLong to match the putLong in commitAppInfo. Reading it with getInt would
		// throw.
		appInfo.setExpired(appInfoDb.getLong(WaviConstant.APP_INFO_EXPIRED, 0));
		appInfo.setPerLineBlockingEnable(appInfoDb.getBoolean(WaviConstant.APP_INFO_PER_LINE_BLOCKING, false));
		appInfo.setPerCallBlockingEnable(appInfoDb.getBoolean(WaviConstant.APP_INFO_PER_CALL_BLOCKING, false));

		return appInfo;
	}
	
	/**
	 * A null appInfo returns false and leaves storage and the cache untouched. Otherwise every
	 * field is written, and true is returned.
	 */
	public static boolean commitAppInfo(final Context context, final AppInfo appInfo) {
		if(appInfo == null) {
			return false;
		}
		
		synchronized(appInfoLock) {
			SharedPreferences.Editor editor = context.getSharedPreferences(WaviConstant.APP_INFO_PREFERENCE, Context.MODE_PRIVATE).edit();
			editor.putBoolean(WaviConstant.APP_INFO_IS_ACTIVATED, appInfo.isActivated());
			editor.putString(WaviConstant.APP_INFO_SIM_INFO, appInfo.getSimInfo());
			editor.putString(WaviConstant.APP_INFO_SIP_USER_NAME, appInfo.getSipUsername());
			editor.putString(WaviConstant.APP_INFO_SIP_PASSWORD, appInfo.getSipPassword());
			editor.putString(WaviConstant.APP_INFO_USERNAME, appInfo.getUsername());
			editor.putString(WaviConstant.APP_INFO_USERNAME_COUNTRYCODE, appInfo.getUsernameCountryCode());
			editor.putString(WaviConstant.APP_INFO_MSISDN, appInfo.getMsisdn());
			editor.putString(WaviConstant.APP_INFO_MSISDN_COUNTRYCODE, appInfo.getMsisdnCountryCode());
			editor.putString(WaviConstant.APP_INFO_DEVICE_ID, appInfo.getDeviceId());
			editor.putString(WaviConstant.APP_INFO_API_SERVER1_ADDR, appInfo.getApiServer1Addr());
			editor.putString(WaviConstant.APP_INFO_API_SERVER2_ADDR, appInfo.getApiServer2Addr());
			editor.putInt(WaviConstant.APP_INFO_API_SERVER_PORT, appInfo.getApiServerPort());
			editor.putString(WaviConstant.APP_INFO_SIP_SERVER1_ADDR, appInfo.getSipServer1Addr());
			editor.putString(WaviConstant.APP_INFO_SIP_SERVER2_ADDR, appInfo.getSipServer2Addr());
			editor.putInt(WaviConstant.APP_INFO_SIP_SERVER_PORT, appInfo.getSipServerPort());
			editor.putInt(WaviConstant.APP_INFO_SIP_LOCAL_PORT, appInfo.getSipLocalPort());
			editor.putString(WaviConstant.APP_INFO_OPERATOR_TYPE, appInfo.getOperatorType());
			editor.putString(WaviConstant.APP_INFO_PROV_TYPE, appInfo.getProvType());
			editor.putString(WaviConstant.APP_INFO_LATEST_APP_INFO, appInfo.getLatestAppVersion());
			editor.putInt(WaviConstant.APP_INFO_FEATURE_MASK_LIST, appInfo.getFeatureMaskList());
			editor.putString(WaviConstant.APP_INFO_DEFAULT_COUNTRY_CODE, appInfo.getDefaultCountryCode());
			editor.putString(WaviConstant.APP_INFO_DEFAULT_LANG_CODE, appInfo.getDefaultLangCode());
			editor.putString(WaviConstant.APP_INFO_SECOND_LANG_CODE, appInfo.getSecondLangCode());
			editor.putString(WaviConstant.APP_INFO_DEBUG_FLAG, appInfo.getDebugFlag());
			editor.putBoolean(WaviConstant.APP_INFO_SINGLE_STEP_ACTIVATION, appInfo.isSingleStepActivation());
			editor.putBoolean(WaviConstant.APP_INFO_REQUIRE_MSISDN, appInfo.isRequireMsisdn());
			editor.putBoolean(WaviConstant.APP_INFO_ALLOW_AUTO_CONNECT, appInfo.isAllowAutoConnect());
			editor.putBoolean(WaviConstant.APP_INFO_SHOW_CALL_FORWARD, appInfo.isShowCallFowardOption());
			editor.putString(WaviConstant.APP_INFO_CALL_FORWARD_FLAG, appInfo.getCallForwardFlag());
			editor.putString(WaviConstant.APP_INFO_CALL_FORWARD_NUM, appInfo.getCallForwardNum());
			editor.putString(WaviConstant.APP_INFO_AUDIO_PROFILE_NAME, appInfo.getAudioProfileName());
			editor.putInt(WaviConstant.APP_INFO_AUDIO_SOURCE, appInfo.getAudioSource());
			editor.putInt(WaviConstant.APP_INFO_MIC_GAIN_DEFAULT, appInfo.getMicGainDefault());
			editor.putInt(WaviConstant.APP_INFO_MIC_GAIN_UNIT, appInfo.getMicGainUnit());
			editor.putInt(WaviConstant.APP_INFO_PLAYBACK_GAIN_DEFAULT, appInfo.getPlaybackGainDefault());
			editor.putInt(WaviConstant.APP_INFO_PLAYBACK_GAIN_UNIT, appInfo.getPlaybackGainUnit());
			editor.putInt(WaviConstant.APP_INFO_ECHO_CANCAL_INIT_STATUS, appInfo.getEchoCancelInitStatus());
			editor.putInt(WaviConstant.APP_INFO_ECHO_DELAY, appInfo.getEcDelay());
			editor.putInt(WaviConstant.APP_INFO_ECHO_TAIL_LEN, appInfo.getEcTailLen());
			editor.putInt(WaviConstant.APP_INFO_ECHO_LIMITER, appInfo.getEcholimiter());
			editor.putInt(WaviConstant.APP_INFO_ECHO_FORCE, appInfo.getElForce());
			editor.putInt(WaviConstant.APP_INFO_ECHO_SUSTAIN, appInfo.getElSustain());
			editor.putFloat(WaviConstant.APP_INFO_ECHO_THRES, appInfo.getElThres());
			editor.putInt(WaviConstant.APP_INFO_FEATURE_CLASS, appInfo.getFeatureClass());
			editor.putString(WaviConstant.APP_INFO_VM_LANGUAGE_ID, appInfo.getVmLanguageID());
			editor.putBoolean(WaviConstant.APP_INFO_VM_AUTO_DOWNLOAD, appInfo.isPreventVMAutoDownloadOnData());
			editor.putString(WaviConstant.APP_INFO_CF_COUNTRY_CODE_LIST, appInfo.getCfAllowedCountryCodeList());
			editor.putString(WaviConstant.APP_INFO_NOTIFICATION_TOKEN, appInfo.getNotificationToken());
			editor.putString(WaviConstant.APP_INFO_DEBUG_LOG_FTP_ADDRESS, appInfo.getDebuglogFtpAddress());
			editor.putString(WaviConstant.APP_INFO_SIP_TRANSPORT, appInfo.getSipTransport());
			editor.putString(WaviConstant.APP_INFO_NORMAL_SIP_TRANSPORT, appInfo.getNormalSipTransport());
			editor.putString(WaviConstant.APP_INFO_SECURE_SIP_TRANSPORT, appInfo.getSecureSipTransport());
			editor.putString(WaviConstant.APP_INFO_TUNNEL_SIP_TRANSPORT, appInfo.getTunnelSipTransport());
			editor.putLong(WaviConstant.APP_INFO_EXPIRED, appInfo.getExpired());
			editor.putBoolean(WaviConstant.APP_INFO_PER_LINE_BLOCKING, appInfo.isPerLineBlockingEnable());
			editor.putBoolean(WaviConstant.APP_INFO_PER_CALL_BLOCKING, appInfo.isPerCallBlockingEnable());
			// commit writes synchronously before returning, so the file already holds the new
			// values when the cache is swapped below and when the lock is released.
			editor.commit();
			
			// Later getAppInfo calls return this exact object rather than reloading it.
			// commitLinphoneConfig also reads this reference for the feature class.
			AppDataMgr.appInfo = appInfo;
			
			return true;
		}
	}
	
	/**
	 * Writes into the default SharedPreferences, which is separate from the APP_INFO_PREFERENCE
	 * file. Credentials, the domain and the local port are always set. Exactly one of three
	 * transport setups follows: tunnel (with an early return), secure, or normal, with a UDP
	 * fallback if parsing fails. It returns false only for a null appInfo.
	 */
	public static boolean commitLinphoneConfig(Context context, AppInfo appInfo) {
		if(appInfo == null) {
			return false;
		}
		
		synchronized(appInfoLock) {
			SharedPreferences senttingsPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = senttingsPrefs.edit();
			editor.putString(context.getString(R.string.pref_username_key), appInfo.getSipUsername());
			editor.putString(context.getString(R.string.pref_passwd_key), appInfo.getSipPassword());
			// With server 1 set to "sip.server.example" and port 5060, the domain becomes
			// "sip.server.example:5060".
			editor.putString(context.getString(R.string.pref_domain_key), String.format("%s:%s", appInfo.getSipServer1Addr(), String.valueOf(appInfo.getSipServerPort())));
			
			editor.putString(context.getString(R.string.pref_sip_port_key), String.valueOf(appInfo.getSipLocalPort()));
			
			// The tunnel path is tried only when LinphoneCoreFactoryImpl.isCosstcLoaded is true.
			// Any exception inside it is caught, and control falls through to the non-tunnel setup
			// below. This includes a null cached AppInfo or malformed JSON.
			if(LinphoneCoreFactoryImpl.isCosstcLoaded) {
				try {
					// the feature class is read from the cached app info
					if((AppDataMgr.appInfo.getFeatureClass() & WaviService.FEATURE_CLASS_SECURE_TALK_FLAG) == WaviService.FEATURE_CLASS_SECURE_TALK_FLAG) {
						// tunnel
						
						String tunnelSipTransportJsonStr = appInfo.getTunnelSipTransport();
						
						// An empty string or an empty JSON array skips the tunnel and leaves the
						// non-tunnel setup to run.
						if(!TextUtils.isEmpty(tunnelSipTransportJsonStr) && !tunnelSipTransportJsonStr.equals("[]")) {
							JSONArray tunnelSipTransportJsonArray = new JSONArray(tunnelSipTransportJsonStr);
							String proxyPort = null;
							boolean isTunnelIpGiven = false;
							
							// An entry starting with "IP" only marks that an address was given;
							// its value is not used. An entry starting with "Port" supplies the
							// port, and a later one overwrites an earlier one. Example: ["IP:...",
							// "Port:9000"] gives isTunnelIpGiven true and proxyPort "9000".
							for(int idx = 0; idx < tunnelSipTransportJsonArray.length(); idx++) {
								String tunnelTransport = tunnelSipTransportJsonArray.getString(idx);
								
								if(tunnelTransport.startsWith("IP")) {
									isTunnelIpGiven = true;
								} else if(tunnelTransport.startsWith("Port")) {
									proxyPort = tunnelTransport.replace("Port:", "");
								}
							}
							
							if(isTunnelIpGiven && !TextUtils.isEmpty(proxyPort)) {
								// enable cosstc tunnel
								Log.d("Cosstc local proxy - 127.0.0.1:" + proxyPort);
								
								editor.putString(context.getString(R.string.pref_proxy_key), "127.0.0.1:" + proxyPort);
								editor.putString(context.getString(R.string.pref_transport_key), context.getString(R.string.pref_transport_udp_key));
								editor.putString(context.getString(R.string.pref_media_encryption_key), context.getString(R.string.pref_media_encryption_key_none));
								editor.putBoolean(WaviConstant.SIP_USING_COSSTC_TUNNEL, true);
								editor.commit();
								
								return true;
							}
						}
					}
				} catch(Exception e) {
					
				}
			}

			// Cleared whenever the tunnel was not set up, so a value left by an earlier tunnel
			// configuration does not carry over.
			editor.putBoolean(WaviConstant.SIP_USING_COSSTC_TUNNEL, false);
			
			try {
				// Unlike the tunnel check, this uses the appInfo passed in, not the cached one.
				String sipProxyAddrList = appInfo.getSecureSipTransport();
				String proxyAddr[];
				
				// the presence of a secure transport is checked on the given app info
				if(TextUtils.isEmpty(sipProxyAddrList) || sipProxyAddrList.equals("[]")) {
					// no secure sip transport or it is empty -> TCP / UDP

					JSONArray normalSipTransportJsonArray = new JSONArray(appInfo.getNormalSipTransport());
					// JSONArray throws for an empty or non-JSON string, and getString(0) throws
					// for an empty array. Either way the catch below takes over.
					String sipTransport = normalSipTransportJsonArray.getString(0); // pick up the first one
					// An entry such as "TCP:host:5061" splits into ["TCP", "host", "5061"], and
					// later gives the proxy "host:5061".
					proxyAddr = sipTransport.split(":");
					
					// Any entry containing "TCP" selects TCP and everything else selects UDP. Both
					// run without media encryption.
					if(sipTransport.contains("TCP")) {
						editor.putString(context.getString(R.string.pref_transport_key), context.getString(R.string.pref_transport_tcp_key));
						editor.putString(context.getString(R.string.pref_media_encryption_key), context.getString(R.string.pref_media_encryption_key_none));
					} else {
						editor.putString(context.getString(R.string.pref_transport_key), context.getString(R.string.pref_transport_udp_key));
						editor.putString(context.getString(R.string.pref_media_encryption_key), context.getString(R.string.pref_media_encryption_key_none));
					}
					
					// Only this branch clears the encrypt preference. The secure branch leaves
					// whatever value is already stored.
					editor.putBoolean(context.getResources().getString(R.string.pref_sip_encrypt_key), false);
				} else {
					JSONArray secureSipTransportJsonArray = new JSONArray(sipProxyAddrList);
					String sipTransport = secureSipTransportJsonArray.getString(0); // pick up the first one
					proxyAddr = sipTransport.split(":");
					
					// TLS transport is used either way. The substring "TLSSRTP" adds SRTP media
					// encryption, and any other entry uses none.
					if(sipTransport.contains("TLSSRTP")) {
						editor.putString(context.getString(R.string.pref_transport_key), context.getString(R.string.pref_transport_tls_key));
						editor.putString(context.getString(R.string.pref_media_encryption_key), context.getString(R.string.pref_media_encryption_key_srtp));
					} else {
						editor.putString(context.getString(R.string.pref_transport_key), context.getString(R.string.pref_transport_tls_key));
						editor.putString(context.getString(R.string.pref_media_encryption_key), context.getString(R.string.pref_media_encryption_key_none));
					}
				}
				
				// Needs at least three colon-separated parts. A shorter entry throws
				// ArrayIndexOutOfBoundsException, which the catch turns into the UDP fallback,
				// overwriting transport and encryption already set above.
				editor.putString(context.getString(R.string.pref_proxy_key), proxyAddr[1] + ":" + proxyAddr[2]);
			} catch(Exception e) {
				// fall back to UDP through the secondary sip server
				editor.putString(context.getString(R.string.pref_transport_key), context.getString(R.string.pref_transport_udp_key));
				editor.putString(context.getString(R.string.pref_media_encryption_key), context.getString(R.string.pref_media_encryption_key_none));
				// The fallback uses server 2's address with the shared SIP server port, for
				// example "sip.server.example:5060".
				editor.putString(context.getString(R.string.pref_proxy_key), String.format("%s:%s", appInfo.getSipServer2Addr(), String.valueOf(appInfo.getSipServerPort())));
			}
			
			// Written on every non-tunnel path, including the fallback.
			editor.putBoolean(context.getString(R.string.pref_codec_pcma_key), false); // disable PCMA by default
			
			boolean debug = RestService.debug;
			
			// The edits made since edit() are written together here. Until this call none of the
			// non-tunnel changes are stored.
			editor.commit();	
			
			return true;
		}
	}
	
	/**
	 * Loads once and then always returns the same instance until commitAppInfo replaces it. The
	 * load needs a Context only the first time.
	 */
	public static AppInfo getAppInfo(Context context) {
		synchronized(appInfoLock) {
			if(appInfo != null) {
				return appInfo;
			} else {
				AppInfo appInfo = newAppInfo(context);
				AppDataMgr.appInfo = appInfo;
				return appInfo;
			}
		}
	}
	
	/**
	 * Only empty addresses and zero ports are replaced, so any stored value wins. For example, a
	 * stored API port of 0 becomes 443, while 8443 stays. Both SIP ports default to 5060.
	 */
	public static void setDefaultConfiguration(Context context) {
		AppInfo appInfo = AppDataMgr.getAppInfo(context);

		if(appInfo.getApiServer1Addr().equals("")) {
			appInfo.setApiServer1Addr("api.server.example");
		}
		
		if(appInfo.getApiServer2Addr().equals("")) {
			appInfo.setApiServer2Addr("api.server.example");
		}
		
		if(appInfo.getApiServerPort() == 0) {
			appInfo.setApiServerPort(443);
		}
		
		if(appInfo.getSipServer1Addr().equals("")) {
			appInfo.setSipServer1Addr("sip.server.example");

		}
		
		if(appInfo.getSipServer2Addr().equals("")) {
			appInfo.setSipServer2Addr("sip.server.example");
		}

		if(appInfo.getSipServerPort() == 0) {
			appInfo.setSipServerPort(5060);
		}
		
		if(appInfo.getSipLocalPort() == 0) {
			appInfo.setSipLocalPort(5060);
		}
		
		// The order matters: commitAppInfo first makes this object the cache, which the tunnel
		// check in commitLinphoneConfig reads for the feature class.
		commitAppInfo(context, appInfo);
		commitLinphoneConfig(context, appInfo);
	}
	
	/**
	 * String.replace substitutes every occurrence of each placeholder. Server 1's address and the
	 * API port (e.g. 443 becomes "443") fill in STAR21_RMI_END_POINT_PATTERN.
	 */
	public static String getStar21SvcRmiEndPoint1(AppInfo appInfo) {
		return WaviConstant.STAR21_RMI_END_POINT_PATTERN.replace("{API_SERVER_IP}", appInfo.getApiServer1Addr()).replace("{API_SERVER_PORT}", String.valueOf(appInfo.getApiServerPort()));
	}
	
	/**
	 * Same pattern and the same port as endpoint 1, but with server 2's address.
	 */
	public static String getStar21SvcRmiEndPoint2(AppInfo appInfo) {
		return WaviConstant.STAR21_RMI_END_POINT_PATTERN.replace("{API_SERVER_IP}", appInfo.getApiServer2Addr()).replace("{API_SERVER_PORT}", String.valueOf(appInfo.getApiServerPort()));
	}
}
