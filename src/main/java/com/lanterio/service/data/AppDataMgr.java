package com.lanterio.service.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lanterio.Log;
import com.lanterio.WaviUtils;
import com.lanterio.main.R;
import com.lanterio.service.data.model.AppInfo;
import com.lanterio.service.rest.RestService;

import org.json.JSONArray;
import org.linphone.core.LinphoneCoreFactoryImpl;

public class AppDataMgr {
	
	private static AppInfo appInfo = null;
	/**
	 * Guards the cached instance and both preference writers.
	 */
	private static Object appInfoLock = new Object();
	
	private static AppInfo newAppInfo(Context context) {
		AppInfo appInfo = new AppInfo();
		
		SharedPreferences appInfoDb = context.getSharedPreferences("appinfo", Context.MODE_PRIVATE);
		appInfo.setActivated(appInfoDb.getBoolean("is_activated", false));
		// Empty strings and zeros mean "unset"; setDefaultConfiguration relies on them to decide
		// what to fill.
		appInfo.setSimInfo(appInfoDb.getString("sim_info", ""));
		appInfo.setSipUsername(appInfoDb.getString("sip_user_name", ""));
		appInfo.setSipPassword(appInfoDb.getString("sip_password", ""));
		appInfo.setUsername(appInfoDb.getString("username", ""));
		appInfo.setUsernameCountryCode(appInfoDb.getString("username_countrycode", ""));
		appInfo.setMsisdn(appInfoDb.getString("msisdn", ""));
		appInfo.setMsisdnCountryCode(appInfoDb.getString("msisdn_countrycode", ""));
		// When no ID is stored, a fresh one is computed. commitAppInfo then persists it, so later
		// loads return the same value.
		appInfo.setDeviceId(appInfoDb.getString("combine_device_id", WaviUtils.getCombineDeviceId(context)));
		appInfo.setApiServer1Addr(appInfoDb.getString("api_server1_addr", ""));
		appInfo.setApiServer2Addr(appInfoDb.getString("api_server2_addr", ""));
		appInfo.setApiServerPort(appInfoDb.getInt("api_server_port", 0));
		appInfo.setSipServer1Addr(appInfoDb.getString("sip_server1_addr", ""));
		appInfo.setSipServer2Addr(appInfoDb.getString("sip_server2_addr", ""));
		appInfo.setSipServerPort(appInfoDb.getInt("sip_server_port", 0));
		appInfo.setSipLocalPort(appInfoDb.getInt("sip_local_port", 0));
		appInfo.setOperatorType(appInfoDb.getString("operator_type", ""));
		appInfo.setProvType(appInfoDb.getString("prov_type", ""));
		// Keys must match commitAppInfo exactly, including this one and vm_auto_download, or
		// stored values read back as defaults.
		appInfo.setLatestAppVersion(appInfoDb.getString("latest_app_info", ""));
		appInfo.setFeatureMaskList(appInfoDb.getInt("feature_mask_list", 0));
		appInfo.setDefaultCountryCode(appInfoDb.getString("default_country_code", ""));
		appInfo.setDefaultLangCode(appInfoDb.getString("default_lang_code", ""));
		appInfo.setSecondLangCode(appInfoDb.getString("second_lang_code", ""));
		appInfo.setDebugFlag(appInfoDb.getString("debug_flag", ""));
		appInfo.setSingleStepActivation(appInfoDb.getBoolean("single_step_activation", false));
		appInfo.setRequireMsisdn(appInfoDb.getBoolean("require_msisdn", false));
		appInfo.setAllowAutoConnect(appInfoDb.getBoolean("allow_auto_connect", false));
		appInfo.setShowCallFowardOption(appInfoDb.getBoolean("show_call_forward", false));
		appInfo.setCallForwardFlag(appInfoDb.getString("call_forward_flag", ""));
		appInfo.setCallForwardNum(appInfoDb.getString("call_forward_num", ""));
		appInfo.setAudioProfileName(appInfoDb.getString("audio_profile_name", ""));
		appInfo.setAudioSource(appInfoDb.getInt("audio_source", 0));
		appInfo.setMicGainDefault(appInfoDb.getInt("mic_gain_default", 0));
		appInfo.setMicGainUnit(appInfoDb.getInt("mic_gain_unit", 0));
		appInfo.setPlaybackGainDefault(appInfoDb.getInt("playback_gain_default", 0));
	    appInfo.setPlaybackGainUnit(appInfoDb.getInt("playback_gain_unit", 0));
	    appInfo.setEchoCancelInitStatus(appInfoDb.getInt("echo_cancel_init_status", 0));
	    appInfo.setEcDelay(appInfoDb.getInt("echo_delay", 0));
		appInfo.setEcTailLen(appInfoDb.getInt("echo_tail_len", 0));
		appInfo.setEcholimiter(appInfoDb.getInt("echo_limiter", 0));
		appInfo.setElForce(appInfoDb.getInt("echo_force", 0));
		appInfo.setElSustain(appInfoDb.getInt("echo_sustain", 0));
		appInfo.setElThres(appInfoDb.getFloat("echo_thres", 0f));
		appInfo.setFeatureClass(appInfoDb.getInt("feature_class", 0));
		appInfo.setVmLanguageID(appInfoDb.getString("vm_language_id", ""));
		appInfo.setPreventVMAutoDownloadOnData(appInfoDb.getBoolean("vm_auto_download", false));
		appInfo.setCfAllowedCountryCodeList(appInfoDb.getString("cf_allowed_country_code_list", ""));
		appInfo.setNotificationToken(appInfoDb.getString("notification_token", ""));
		appInfo.setDebuglogFtpAddress(appInfoDb.getString("debuglog_ftp_address", ""));
		appInfo.setSipTransport(appInfoDb.getString("sip_transport", ""));
		appInfo.setNormalSipTransport(appInfoDb.getString("normal_sip_transport", ""));
		appInfo.setSecureSipTransport(appInfoDb.getString("secure_sip_transport", ""));
		appInfo.setTunnelSipTransport(appInfoDb.getString("tunnel_sip_transport", ""));
		appInfo.setExpired(appInfoDb.getLong("expired", 0));
		appInfo.setPerLineBlockingEnable(appInfoDb.getBoolean("per_line_blocking", false));
		appInfo.setPerCallBlockingEnable(appInfoDb.getBoolean("per_call_blocking", false));

		return appInfo;
	}
	
	/**
	 * Persists every AppInfo field synchronously and makes the given object the cached instance.
	 * Returns false only for null; the result of the write itself is not checked.
	 */
	public static boolean commitAppInfo(final Context context, final AppInfo appInfo) {
		if(appInfo == null) {
			return false;
		}
		
		synchronized(appInfoLock) {
			SharedPreferences.Editor editor = context.getSharedPreferences("appinfo", Context.MODE_PRIVATE).edit();
			editor.putBoolean("is_activated", appInfo.isActivated());
			editor.putString("sim_info", appInfo.getSimInfo());
			editor.putString("sip_user_name", appInfo.getSipUsername());
			editor.putString("sip_password", appInfo.getSipPassword());
			editor.putString("username", appInfo.getUsername());
			editor.putString("username_countrycode", appInfo.getUsernameCountryCode());
			editor.putString("msisdn", appInfo.getMsisdn());
			editor.putString("msisdn_countrycode", appInfo.getMsisdnCountryCode());
			editor.putString("combine_device_id", appInfo.getDeviceId());
			editor.putString("api_server1_addr", appInfo.getApiServer1Addr());
			editor.putString("api_server2_addr", appInfo.getApiServer2Addr());
			editor.putInt("api_server_port", appInfo.getApiServerPort());
			editor.putString("sip_server1_addr", appInfo.getSipServer1Addr());
			editor.putString("sip_server2_addr", appInfo.getSipServer2Addr());
			editor.putInt("sip_server_port", appInfo.getSipServerPort());
			editor.putInt("sip_local_port", appInfo.getSipLocalPort());
			editor.putString("operator_type", appInfo.getOperatorType());
			editor.putString("prov_type", appInfo.getProvType());
			editor.putString("latest_app_info", appInfo.getLatestAppVersion());
			editor.putInt("feature_mask_list", appInfo.getFeatureMaskList());
			editor.putString("default_country_code", appInfo.getDefaultCountryCode());
			editor.putString("default_lang_code", appInfo.getDefaultLangCode());
			editor.putString("second_lang_code", appInfo.getSecondLangCode());
			editor.putString("debug_flag", appInfo.getDebugFlag());
			editor.putBoolean("single_step_activation", appInfo.isSingleStepActivation());
			editor.putBoolean("require_msisdn", appInfo.isRequireMsisdn());
			editor.putBoolean("allow_auto_connect", appInfo.isAllowAutoConnect());
			editor.putBoolean("show_call_forward", appInfo.isShowCallFowardOption());
			editor.putString("call_forward_flag", appInfo.getCallForwardFlag());
			editor.putString("call_forward_num", appInfo.getCallForwardNum());
			editor.putString("audio_profile_name", appInfo.getAudioProfileName());
			editor.putInt("audio_source", appInfo.getAudioSource());
			editor.putInt("mic_gain_default", appInfo.getMicGainDefault());
			editor.putInt("mic_gain_unit", appInfo.getMicGainUnit());
			editor.putInt("playback_gain_default", appInfo.getPlaybackGainDefault());
			editor.putInt("playback_gain_unit", appInfo.getPlaybackGainUnit());
			editor.putInt("echo_cancel_init_status", appInfo.getEchoCancelInitStatus());
			editor.putInt("echo_delay", appInfo.getEcDelay());
			editor.putInt("echo_tail_len", appInfo.getEcTailLen());
			editor.putInt("echo_limiter", appInfo.getEcholimiter());
			editor.putInt("echo_force", appInfo.getElForce());
			editor.putInt("echo_sustain", appInfo.getElSustain());
			editor.putFloat("echo_thres", appInfo.getElThres());
			editor.putInt("feature_class", appInfo.getFeatureClass());
			editor.putString("vm_language_id", appInfo.getVmLanguageID());
			editor.putBoolean("vm_auto_download", appInfo.isPreventVMAutoDownloadOnData());
			editor.putString("cf_allowed_country_code_list", appInfo.getCfAllowedCountryCodeList());
			editor.putString("notification_token", appInfo.getNotificationToken());
			editor.putString("debuglog_ftp_address", appInfo.getDebuglogFtpAddress());
			editor.putString("sip_transport", appInfo.getSipTransport());
			editor.putString("normal_sip_transport", appInfo.getNormalSipTransport());
			editor.putString("secure_sip_transport", appInfo.getSecureSipTransport());
			editor.putString("tunnel_sip_transport", appInfo.getTunnelSipTransport());
			editor.putLong("expired", appInfo.getExpired());
			editor.putBoolean("per_line_blocking", appInfo.isPerLineBlockingEnable());
			editor.putBoolean("per_call_blocking", appInfo.isPerCallBlockingEnable());
			editor.commit();
			
			// The cache is replaced only after the write, so getAppInfo returns this same object
			// from now on. commitLinphoneConfig also reads this cached object.
			AppDataMgr.appInfo = appInfo;
			
			return true;
		}
	}
	
	/**
	 * Writes SIP settings into the default shared preferences under resource keys. There are three
	 * outcomes: the local tunnel proxy, the first secure or normal transport, or a UDP fallback to
	 * the secondary server.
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
			// Domain is "host:port", e.g. "sip.server.example:5060".
			editor.putString(context.getString(R.string.pref_domain_key), String.format("%s:%s", appInfo.getSipServer1Addr(), String.valueOf(appInfo.getSipServerPort())));
			
			editor.putString(context.getString(R.string.pref_sip_port_key), String.valueOf(appInfo.getSipLocalPort()));
			
			if(LinphoneCoreFactoryImpl.isCosstcLoaded) {
				// Any exception while parsing the tunnel list is swallowed, and the non-tunnel
				// path below runs with the keys already put.
				try {
					// the feature class is read from the cached app info
					if((AppDataMgr.appInfo.getFeatureClass() & 0x00000200) == 0x00000200) {
						// tunnel
						
						String tunnelSipTransportJsonStr = appInfo.getTunnelSipTransport();
						
						if(!TextUtils.isEmpty(tunnelSipTransportJsonStr) && !tunnelSipTransportJsonStr.equals("[]")) {
							JSONArray tunnelSipTransportJsonArray = new JSONArray(tunnelSipTransportJsonStr);
							String proxyPort = null;
							boolean isTunnelIpGiven = false;
							
							for(int idx = 0; idx < tunnelSipTransportJsonArray.length(); idx++) {
								String tunnelTransport = tunnelSipTransportJsonArray.getString(idx);
								
								// Only the presence of an "IP" entry matters, not its value. For
								// "Port:7000" the proxy port is "7000"; if several Port entries
								// exist, the last one wins.
								if(tunnelTransport.startsWith("IP")) {
									isTunnelIpGiven = true;
								} else if(tunnelTransport.startsWith("Port")) {
									proxyPort = tunnelTransport.replace("Port:", "");
								}
							}
							
							// Both an IP entry and a non-empty port are required; otherwise the
							// non-tunnel path is used.
							if(isTunnelIpGiven && !TextUtils.isEmpty(proxyPort)) {
								// enable cosstc tunnel
								Log.d("Cosstc local proxy - 127.0.0.1:" + proxyPort);
								
								editor.putString(context.getString(R.string.pref_proxy_key), "127.0.0.1:" + proxyPort);
								editor.putString(context.getString(R.string.pref_transport_key), context.getString(R.string.pref_transport_udp_key));
								editor.putString(context.getString(R.string.pref_media_encryption_key), context.getString(R.string.pref_media_encryption_key_none));
								editor.putBoolean("SIP_USING_COSSTC_TUNNEL", true);
								// This path commits and returns early, so the keys written after
								// the tunnel block, such as the PCMA flag, are not set here.
								editor.commit();
								
								return true;
							}
						}
					}
				} catch(Exception e) {
					
				}
			}

			// Cleared on every non-tunnel outcome so a previous tunnel setup does not stay active.
			editor.putBoolean("SIP_USING_COSSTC_TUNNEL", false);
			
			try {
				// A secure list wins whenever it is non-empty and not "[]"; the presence check
				// uses the given object, not the cache.
				String sipProxyAddrList = appInfo.getSecureSipTransport();
				String proxyAddr[];
				
				// the presence of a secure transport is checked on the given app info
				if(TextUtils.isEmpty(sipProxyAddrList) || sipProxyAddrList.equals("[]")) {
					// no secure sip transport or it is empty -> TCP / UDP

					JSONArray normalSipTransportJsonArray = new JSONArray(appInfo.getNormalSipTransport());
					String sipTransport = normalSipTransportJsonArray.getString(0); // pick up the first one
					// Entries are "TRANSPORT:host:port", e.g. "TCP:sip.server.example:5060" gives
					// the proxy "sip.server.example:5060". Fewer than three parts, or an empty or
					// invalid JSON list, throws and lands in the fallback below.
					proxyAddr = sipTransport.split(":");
					
					// Any entry containing "TCP" selects TCP; everything else selects UDP. Media
					// stays unencrypted in both cases.
					if(sipTransport.contains("TCP")) {
						editor.putString(context.getString(R.string.pref_transport_key), context.getString(R.string.pref_transport_tcp_key));
						editor.putString(context.getString(R.string.pref_media_encryption_key), context.getString(R.string.pref_media_encryption_key_none));
					} else {
						editor.putString(context.getString(R.string.pref_transport_key), context.getString(R.string.pref_transport_udp_key));
						editor.putString(context.getString(R.string.pref_media_encryption_key), context.getString(R.string.pref_media_encryption_key_none));
					}
					
					editor.putBoolean(context.getResources().getString(R.string.pref_sip_encrypt_key), false);
				} else {
					JSONArray secureSipTransportJsonArray = new JSONArray(sipProxyAddrList);
					String sipTransport = secureSipTransportJsonArray.getString(0); // pick up the first one
					proxyAddr = sipTransport.split(":");
					
					// Both secure cases use TLS transport; only an entry containing "TLSSRTP" also
					// turns on SRTP.
					if(sipTransport.contains("TLSSRTP")) {
						editor.putString(context.getString(R.string.pref_transport_key), context.getString(R.string.pref_transport_tls_key));
						editor.putString(context.getString(R.string.pref_media_encryption_key), context.getString(R.string.pref_media_encryption_key_srtp));
					} else {
						editor.putString(context.getString(R.string.pref_transport_key), context.getString(R.string.pref_transport_tls_key));
						editor.putString(context.getString(R.string.pref_media_encryption_key), context.getString(R.string.pref_media_encryption_key_none));
					}
				}
				
				editor.putString(context.getString(R.string.pref_proxy_key), proxyAddr[1] + ":" + proxyAddr[2]);
			} catch(Exception e) {
				// fall back to UDP through the secondary sip server
				editor.putString(context.getString(R.string.pref_transport_key), context.getString(R.string.pref_transport_udp_key));
				editor.putString(context.getString(R.string.pref_media_encryption_key), context.getString(R.string.pref_media_encryption_key_none));
				// E.g. "sip.server.example:5060": the secondary address combined with the shared
				// SIP server port.
				editor.putString(context.getString(R.string.pref_proxy_key), String.format("%s:%s", appInfo.getSipServer2Addr(), String.valueOf(appInfo.getSipServerPort())));
			}
			
			editor.putBoolean(context.getString(R.string.pref_codec_pcma_key), false); // disable PCMA by default
			
			boolean debug = RestService.debug;
			
			// Nothing put above is stored until this single commit.
			editor.commit();	
			
			return true;
		}
	}
	
	/**
	 * Lazily loads from preferences once under the lock and returns the shared, mutable instance.
	 * Changes made to it persist only through commitAppInfo.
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
	 * Fills only unset fields (empty string or 0), so stored values are never overwritten.
	 * commitAppInfo runs first so the cache is set before commitLinphoneConfig reads its feature
	 * class.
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
		
		commitAppInfo(context, appInfo);
		commitLinphoneConfig(context, appInfo);
	}
	
	public static String getStar21SvcRmiEndPoint1(AppInfo appInfo) {
		return "https://{API_SERVER_IP}:{API_SERVER_PORT}".replace("{API_SERVER_IP}", appInfo.getApiServer1Addr()).replace("{API_SERVER_PORT}", String.valueOf(appInfo.getApiServerPort()));
	}
	
	public static String getStar21SvcRmiEndPoint2(AppInfo appInfo) {
		return "https://{API_SERVER_IP}:{API_SERVER_PORT}".replace("{API_SERVER_IP}", appInfo.getApiServer2Addr()).replace("{API_SERVER_PORT}", String.valueOf(appInfo.getApiServerPort()));
	}
}
