/*
 * Runs a network-quality test from an Android device and reports each stage to a UI listener.
 * startTest checks the app host settings, then starts a background thread that holds testLock
 * while it works. That thread fetches a server profile, which picks a server name and the first
 * test-server location, reads a private IPv4 address and asks the test server for the public IP.
 * It then runs delay/jitter and bandwidth test services, whose callbacks into this object fill the
 * ScoreCriteria fields. submitResult sends those fields for scoring and, when the returned score
 * qualifies, posts them with device and network details to the app host. The listener is static,
 * so it is shared by every instance and by the static session helpers.
 */
package com.u2.dataqualitytest.service;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.u2.data.quality.test.ClientTestSession;
import com.u2.data.quality.test.TestResult;
import com.u2.dataquality.bean.ErrorMsgResp;
import com.u2.dataquality.bean.ScoreCriteria;
import com.u2.dataquality.bean.ScoreResultReq;
import com.u2.dataquality.bean.ScoreResultResp;
import com.u2.dataquality.bean.StartSessionResp;
import com.u2.dataquality.bean.StoreResultReq;
import com.u2.dataquality.bean.TestServerProfResp;
import com.u2.dataquality.rest.JsonCodec;
import com.u2.dataqualitytest.listener.DataQualityTestListener;
import com.u2.dataqualitytest.listener.DataQualityTestUIListener;
import com.u2.dataqualitytest.util.LogSvc;
import com.lanterio.service.rest.RestService;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONObject;

public class DataQualityTestSvc implements DataQualityTestListener {
	/**
	 * Each constant is a separate bit, so a test selection is their bitwise OR; for example
	 * UDP_DELAY_TEST | BANDWIDTH_DOWN_TEST gives 0x11. startTest only checks that the combined
	 * value is positive before passing it to both test services.
	 */
	public static final int UDP_DELAY_TEST					= 0x00000001;
	public static final int JITTER_UP_TEST					= 0x00000002;
	public static final int JITTER_DOWN_TEST				= 0x00000004;
	public static final int BANDWIDTH_UP_TEST				= 0x00000008;
	public static final int BANDWIDTH_DOWN_TEST				= 0x00000010;

	private Context context;
	/**
	 * Static, so setListener on any instance replaces the listener for all instances and for the
	 * static log, createNewSession and closeTestSession methods.
	 */
	private static DataQualityTestUIListener listener;

	/**
	 * Rounds to at most two decimals; it is used only for the latency average, so 23.456 is stored
	 * as 23.46.
	 */
	private final DecimalFormat df = new DecimalFormat("#.##");

	private String appHostUrl;
	private int appHostPort;
	private String appOperatorId;
	private String username;
	private String connectionType;
	private String testServerUrl;
	private int testServerPort;
	
	private String privateIP;
	private String publicIP;
	private String serverName;
	/**
	 * The run body holds this lock, so a second startTest on the same instance waits until the
	 * first run has finished its tests and its submission.
	 */
	private Object testLock = new Object();

	/**
	 * Each field stays null until the matching completion callback receives a non-null result.
	 * submitResult replaces any that are still null with empty criteria before storing.
	 */
	private ScoreCriteria udpDelayCriteria;
	private ScoreCriteria udpJitterUpCriteria;
	private ScoreCriteria udpJitterDownCriteria;
	private ScoreCriteria tcpBandwidthUpCriteria;
	private ScoreCriteria tcpBandwidthDownCriteria;

	private Gson gson = new Gson();

	private static final String TAGS = DataQualityTestSvc.class.getName();
	private String getServerProfUrl;
	private String insertDataQualityTestUrl;
	private String accessToken;
	
	public DataQualityTestSvc(Context context, String appHostUrl, int appHostPort, String appOperatorId, String username) {
		this.appHostUrl = appHostUrl;
		this.appHostPort = appHostPort;
		this.appOperatorId = appOperatorId;
		this.username = username;
		this.context = context;
	}
	
	public void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}

	public void setListener(DataQualityTestUIListener listener) {
		DataQualityTestSvc.listener = listener;
	}
	
	public static void log(String msg) {
		if (listener != null) {
			try {
				listener.log(msg);
			} catch (Exception e) { }
		}
	}
	
	public static void log(String msg, Exception ex) {
		if (listener != null) {
			try {
				listener.logException(msg, ex);
			} catch (Exception e) { }
		}		
	}
	
	/**
	 * onTestStart always fires first. If the host URL or port is invalid, onTestComplete fires and
	 * the method returns on the caller's thread without starting any test.
	 */
	public void startTest(final int flag) {
		onTestStart();
		
		if (appHostUrl == null || appHostUrl.equals("")) {
			log("DataQualityTestSvc appHostUrl is NULL or EMPTY");
			onTestComplete();		
			return;
		}

		// Ports 0 through 65535 are accepted.
		if (appHostPort < 0 || appHostPort > 65535) {
			log("DataQualityTestSvc appHostPort is not between 0 to 65536");
			onTestComplete();		
			return;
		}

		// Local copy so the anonymous thread class can read the context.
		final Context context = this.context;
		
		new Thread() {
			@Override
			public void run() {
				synchronized (testLock) {
					try {
						// Returning from run here also skips the onTestComplete call after the
						// synchronized block, so a flag of zero or below produces no completion
						// callback.
						if (flag <= 0) {
							log("DataQualityTestSvc no pending test");
							return;
						}

						// Besides returning the name, getServerProf sets testServerUrl and
						// testServerPort, which every later step reads. This call must therefore
						// come first.
						serverName = getServerProf();
						if (serverName == null) {
							log("DataQualityTestSvc serverName empty");
							onTestFailed();
							return;
						}

						// May be null if no suitable address is found; the null is still logged
						// and reported to the listener.
						privateIP = getPrivateIp();
						log("DataQualityTestSvc privateIP " + privateIP);
						onObtainPrivateIP(privateIP);

						publicIP = getPublicIp();
						log("DataQualityTestSvc publicIP " + publicIP);
						onObtainPublicIP(publicIP);
						
						// Both test services get this object as their listener, so their
						// completion callbacks store the criteria that submitResult reads.
						// Delay/jitter is started before bandwidth, and submission only happens
						// after both startTest calls return.
						DelayJitterTestSvc delayJitterTest = new DelayJitterTestSvc(context, testServerUrl, testServerPort);
						delayJitterTest.setListener(DataQualityTestSvc.this);
						delayJitterTest.startTest(flag);

						BandwidthTestSvc bandwidthTest = new BandwidthTestSvc(context, testServerUrl, testServerPort);
						bandwidthTest.setListener(DataQualityTestSvc.this);
						bandwidthTest.startTest(flag);
					} catch (Exception ex) {
						Log.d(TAGS, "Exception in execution " + ex.getMessage());
						log("DataQualityTestSvc execution exception", ex);
						onTestFailed();
						return;
					}

					// A submission failure is only logged; the run still ends with onTestComplete.
					try {
						submitResult();
					} catch (Exception e) {
						log("DataQualityTestSvc submitResult exception", e);
					}
				}  // synchronized

				// Called after the lock is released.
				onTestComplete();
			}
		}.start();
	}

	private String getServerProf() {
		String serverName = null;
		
		try {
			// Fetches the profile from the configured getServerProfUrl on the app host port.
			String result = RestService.performHttpGetJson(context, "DataQualityTestServerProf", getServerProfUrl, appHostPort, 20000, null);

			try {
				TestServerProfResp testServerProfResp = gson.fromJson(result, TestServerProfResp.class);
				// The device language is upper-cased and matched as a prefix. A device language
				// "en" becomes "EN", so a defaultLangCode of "EN_US" selects the default server
				// name; any other code selects the second name.
				if (testServerProfResp.getDefaultLangCode().startsWith(Locale.getDefault().getLanguage().toUpperCase(Locale.getDefault()))) {
					serverName = testServerProfResp.getDefaultQualityServerName();
				} else {
					serverName = testServerProfResp.getSecondQualityServerName();
				}
				if (testServerProfResp.getServerLocationList() != null && testServerProfResp.getServerLocationList().size() > 0) {
					// get first one only
					String testServerString = testServerProfResp.getServerLocationList().get(0);
					testServerUrl = "http://" + testServerString;
					testServerPort = Integer.parseInt(testServerString.substring(testServerString.lastIndexOf(':') + 1).trim());
					log("DataQualityTestSvc testServer " + testServerUrl + ":" + testServerPort);
					onObtainServerLocation(serverName);
				}
			} catch (Exception ex) {
				// The response is parsed again as an error message for the listener. If that parse
				// also throws, the outer catch logs it. When the port parse fails after serverName
				// was set, the name is still returned.
				log("DataQualityTestSvc DataQualityTestServerProf exception", ex);
				ErrorMsgResp errorMsgResp = gson.fromJson(result, ErrorMsgResp.class);
				onObtainServerLocationError(errorMsgResp.getDefaultLang()); 
			}
			
		} catch (Exception ex) {
			log("DataQualityTestSvc getServerProf exception", ex);
		}

		return serverName;
	}

	/**
	 * Returns the first address, in interface enumeration order, that is not loopback, belongs to
	 * an interface that is up and contains no colon; IPv6 text forms always contain one. Returns
	 * null if none matches or enumeration throws.
	 */
	private String getPrivateIp() {
		try {
			String ipv4;
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && ni.isUp()) {
						ipv4 = addr.getHostAddress().toUpperCase(Locale.getDefault());
						boolean isIPv4 = ipv4.indexOf(':') < 0;
						if (isIPv4) { 
							return ipv4;
						}
					}
				}
			}
			
		} catch (Exception ex) {
			log("DataQualityTestSvc getPrivateIp exception", ex);
		}

		return null;
	}

	private String getPublicIp() {
		try {
			// The raw response body of the test server's getPublicIp endpoint is taken as the
			// address.
			return RestService.performHttpGetJson(context, "getPublicIp", testServerUrl + "/getPublicIp", testServerPort, 20000, null);
		} catch (Exception ex) {
			log("DataQualityTestSvc getPublicIp exception", ex);
		}
		return null;
	}
	
	/**
	 * Posts the stored criteria to the test server's scoreResult endpoint; Gson omits null fields
	 * by default, so tests that never reported are absent. The response goes to the listener even
	 * when it parses to null. The result is stored on the app host only for an overall score other
	 * than -1 and 5, and the method then returns true. Exceptions propagate to startTest.
	 */
	private boolean submitResult() throws Exception {
		ScoreResultReq submitResultReq = new ScoreResultReq();

		submitResultReq.setUdpDelay(udpDelayCriteria);
		submitResultReq.setUdpJitterUp(udpJitterUpCriteria);
		submitResultReq.setUdpJitterDown(udpJitterDownCriteria);
		submitResultReq.setTcpBandwidthUp(tcpBandwidthUpCriteria);
		submitResultReq.setTcpBandwidthDown(tcpBandwidthDownCriteria);

		String jsonScoreResultRequest = gson.toJson(submitResultReq);
		log("DataQualityTestSvc ScoreResultRequest " + jsonScoreResultRequest);

		try {
			String result = RestService.performHttpPostJson(context, "scoreResult", testServerUrl + "/scoreResult",
					jsonScoreResultRequest, testServerPort, 20000, null);

			log("DataQualityTestSvc ScoreResultResponse " + result);					
			ScoreResultResp scoreResultResp = gson.fromJson(result, ScoreResultResp.class);
			
			onSubmitResultComplete(scoreResultResp);
			
			if (scoreResultResp != null && scoreResultResp.getOverallScore() != -1 && scoreResultResp.getOverallScore() != 5) {
				// Tests the flag left out have no criteria; they are stored as empty ones.
				if (udpDelayCriteria == null) udpDelayCriteria = new ScoreCriteria();
				if (udpJitterUpCriteria == null) udpJitterUpCriteria = new ScoreCriteria();
				if (udpJitterDownCriteria == null) udpJitterDownCriteria = new ScoreCriteria();
				if (tcpBandwidthUpCriteria == null) tcpBandwidthUpCriteria = new ScoreCriteria();
				if (tcpBandwidthDownCriteria == null) tcpBandwidthDownCriteria = new ScoreCriteria();
				// store result
				StoreResultReq storeResultReq = new StoreResultReq();
				storeResultReq.setOperatorId(appOperatorId);
				storeResultReq.setUsername(username);
				storeResultReq.setModel(Build.MANUFACTURER + " " + Build.MODEL);
				storeResultReq.setPrivateIp(privateIP);
				storeResultReq.setPublicIp(publicIP);
				storeResultReq.setServerName(serverName);
				storeResultReq.setConnectionType(connectionType);
				storeResultReq.setDeviceType("Android");
				storeResultReq.setOverallScore(scoreResultResp.getOverallScore());
				storeResultReq.setPacketLossScore(scoreResultResp.getPacketLossScore());
				storeResultReq.setOutOfOrderScore(scoreResultResp.getOutOfOrderScore());
				storeResultReq.setLatencyScore(scoreResultResp.getLatencyScore());
				// Only the latency average goes through df. For example 23.456 becomes the string
				// "23.46" and is parsed back to 23.46. The jitter averages are stored unrounded.
				storeResultReq.setLatencyDelayInMs(Double.parseDouble(df.format(udpDelayCriteria.getAvg())));
				storeResultReq.setLatencyOutOfOrder(udpDelayCriteria.getOutOfOrder());
				storeResultReq.setLatencyPacketLoss(udpDelayCriteria.getPacketLoss());
				storeResultReq.setJitterUpScore(scoreResultResp.getJitterUpScore());
				storeResultReq.setJitterUpInMs(udpJitterUpCriteria.getAvg());
				storeResultReq.setJitterUpOutOfOrder(udpJitterUpCriteria.getOutOfOrder());
				storeResultReq.setJitterUpPacketLoss(udpJitterUpCriteria.getPacketLoss());
				storeResultReq.setJitterDownScore(scoreResultResp.getJitterDownScore());
				storeResultReq.setJitterDownInMs(udpJitterDownCriteria.getAvg());
				storeResultReq.setJitterDownOutOfOrder(udpJitterDownCriteria.getOutOfOrder());
				storeResultReq.setJitterDownPacketLoss(udpJitterDownCriteria.getPacketLoss());
				// The raw result value is divided by 1024.0, so 2048 is stored as 2.0.
				storeResultReq.setBwUpInkbps(tcpBandwidthUpCriteria.getResultVal() / 1024.0);
				storeResultReq.setBwUpScore(scoreResultResp.getBwUpScore());
				storeResultReq.setBwUpOutOfOrder(tcpBandwidthUpCriteria.getOutOfOrder());
				storeResultReq.setBwUpPacketLoss(tcpBandwidthUpCriteria.getPacketLoss());
				storeResultReq.setBwDownInkbps(tcpBandwidthDownCriteria.getResultVal() / 1024.0);
				storeResultReq.setBwDownScore(scoreResultResp.getBwDownScore());
				storeResultReq.setBwDownOutOfOrder(tcpBandwidthDownCriteria.getOutOfOrder());
				storeResultReq.setBwDownPacketLoss(tcpBandwidthDownCriteria.getPacketLoss());
				
				String jsonInsertDataQualityResult = gson.toJson(storeResultReq);
				log("DataQualityTestSvc InsertDataQualityResult " + jsonInsertDataQualityResult);					
				// This is the only request that carries accessToken. It goes to
				// insertDataQualityTestUrl on the app host port, and its response is ignored.
				RestService.performHttpPostJson(context, "InsertDataQualityResult", insertDataQualityTestUrl, jsonInsertDataQualityResult, appHostPort, 20000, accessToken);
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}	

	/**
	 * Asks the app at appUrl to start a session. A result of 1 opens a ClientTestSession on the
	 * returned host and UDP/TCP ports. On a successful initSession, the sessionId is written into
	 * the caller's startSessionRequest, so a later closeTestSession with the same object sends it
	 * to stopSession. Any other result returns null without calling stopSession.
	 */
	public static ClientTestSession createNewSession(Context context, String appUrl, int appPort, JSONObject startSessionRequest) {
		log("DataQualityTestSvc createNewSession");
		
		ClientTestSession session = null;
		
		try {
			String result = RestService.performHttpPostJson(context, "startNewSession", appUrl + "/startNewSession", startSessionRequest.toString(), appPort, 20000, null);
			JSONObject startSessionResponse = new JSONObject(result);
			StartSessionResp startSessionResp = JsonCodec.parseJsonObjectAsStartSessionResp(startSessionResponse);
			
			if (startSessionResp.getResult() == 1) {
				session = new ClientTestSession("test", startSessionResp.getSessionInfo().getHostIpAddr(), startSessionResp.getSessionInfo().getUdpPort(), startSessionResp.getSessionInfo().getTcpPort());
				session.setLogService(new LogSvc());

				if (session.initSession()) {
					log("DataQualityTestSvc createNewSession connected");
					startSessionRequest.put("sessionId", startSessionResp.getSessionInfo().getSessionId());
				} else {
					log("DataQualityTestSvc createNewSession connection failed");
					// After a failed connection the session is ended and stopSession posted, but
					// the session object is still returned.
					closeTestSession(context, appUrl, appPort, session, startSessionRequest);					
				}
			}
		} catch (Exception ex) {
			log("DataQualityTestSvc createNewSession exception", ex);
			// session may still be null here; closeTestSession skips endSession in that case and
			// still posts stopSession.
			closeTestSession(context, appUrl, appPort, session, startSessionRequest);
		}
		
		return session;
	}
	
	/**
	 * Ends the session if one exists, then always posts stopSession with the request JSON.
	 * Failures in either step never reach the caller; stopSession errors are not even logged.
	 */
	public static void closeTestSession(Context context, String appUrl, int appPort, ClientTestSession session, JSONObject startSessionRequest) {
		log("DataQualityTestSvc closeTestSession");
		
		try {
			if (session != null) {
				log("DataQualityTestSvc closeTestSession endSession");
				session.endSession();
			}
		} catch (Exception ex) {
			log("DataQualityTestSvc closeTestSession exception", ex);
		}

		try {
			RestService.performHttpPostJson(context, "stopSession", appUrl + "/stopSession", startSessionRequest.toString(), appPort, 20000, null);
		} catch (Exception ex) {
		}
	}

	// DataQualityTestListener
	@Override
	public void onUDPDelayTestComplete(TestResult testResult) {
		log("DataQualityTestSvc onUDPDelayTestComplete");
		
		// A null result leaves the previous udpDelayCriteria in place, but the listener still
		// receives the null. The other four completion callbacks follow this same pattern for
		// their own field.
		if (testResult != null) {
			ScoreCriteria scoreCriteria = new ScoreCriteria();
			scoreCriteria.setByTestResult(testResult);
			scoreCriteria.setSuccess(true);
			udpDelayCriteria = scoreCriteria;
		}
		
		if (listener != null) {
			listener.onUDPDelayTestComplete(testResult);
		}
		
	}

	@Override
	public void onJitterUpComplete(TestResult testResult) {
		log("DataQualityTestSvc onJitterUpComplete");
		
		if (testResult != null) {
			ScoreCriteria scoreCriteria = new ScoreCriteria();
			scoreCriteria.setByTestResult(testResult);
			scoreCriteria.setSuccess(true);
			udpJitterUpCriteria = scoreCriteria;
		}
		
		if (listener != null) {
			listener.onJitterUpComplete(testResult);
		}
	}

	@Override
	public void onJitterDownComplete(TestResult testResult) {
		log("DataQualityTestSvc onJitterDownComplete");
		
		if (testResult != null) {
			ScoreCriteria scoreCriteria = new ScoreCriteria();
			scoreCriteria.setByTestResult(testResult);
			scoreCriteria.setSuccess(true);
			udpJitterDownCriteria = scoreCriteria;
		}
		
		if (listener != null) {
			listener.onJitterDownComplete(testResult);
		}
		
	}

	@Override
	public void onBandwidthUpComplete(TestResult testResult) {
		log("DataQualityTestSvc onBandwidthUpComplete");
		
		if (testResult != null) {
			ScoreCriteria scoreCriteria = new ScoreCriteria();
			scoreCriteria.setByTestResult(testResult);
			scoreCriteria.setSuccess(true);
			tcpBandwidthUpCriteria = scoreCriteria;
		}		

		if (listener != null) {
			listener.onBandwidthUpComplete(testResult);
		}
	}

	@Override
	public void onBandwidthDownComplete(TestResult testResult) {
		log("DataQualityTestSvc onBandwidthDownComplete");
		
		if (testResult != null) {
			ScoreCriteria scoreCriteria = new ScoreCriteria();
			scoreCriteria.setByTestResult(testResult);
			scoreCriteria.setSuccess(true);
			tcpBandwidthDownCriteria = scoreCriteria;
		}
		
		if (listener != null) {
			listener.onBandwidthDownComplete(testResult);
		}
	}

	@Override
	public void onUDPDelayTestStart() {
		// The five start callbacks only log and forward to the UI listener.
		log("DataQualityTestSvc onUDPDelayTestStart");
		
		if (listener != null) {
			listener.onUDPDelayTestStart();
		}
	}

	@Override
	public void onJitterUpStart() {
		log("DataQualityTestSvc onJitterUpStart");
		
		if (listener != null) {
			listener.onJitterUpStart();
		}
	}

	@Override
	public void onJitterDownStart() {
		log("DataQualityTestSvc onJitterDownStart");
		
		if (listener != null) {
			listener.onJitterDownStart();
		}
	}

	@Override
	public void onBandwidthUpStart() {
		log("DataQualityTestSvc onBandwidthUpStart");
		
		if (listener != null) {
			listener.onBandwidthUpStart();
		}
	}

	@Override
	public void onBandwidthDownStart() {
		log("DataQualityTestSvc onBandwidthDownStart");
		
		if (listener != null) {
			listener.onBandwidthDownStart();
		}
	}

	public void onSubmitResultComplete(ScoreResultResp scoreResult) {
		// scoreResult may be null when the score response body parses to null.
		if (listener != null) {
			listener.onSubmitResultComplete(scoreResult);
		}
	}

	public void onObtainServerLocation(String serverName) {
		if (listener != null) {
			listener.onObtainServerLocation(serverName);
		}
	}
	
	public void onObtainServerLocationError(String message) {
		if (listener != null) {
			listener.onObtainServerLocationError(message);
		}
	}

	public void onObtainPublicIP(String publicIP) {
		if (listener != null) {
			listener.onObtainPublicIP(publicIP);
		}
	}

	public void onObtainPrivateIP(String privateIP) {
		if (listener != null) {
			listener.onObtainPrivateIP(privateIP);
		}
	}

	public void onTestStart() {
		if (listener != null) {
			listener.onTestStart();
		}
	}

	public void onTestComplete() {
		if (listener != null) {
			listener.onTestComplete();
		}
	}

	public void onTestFailed() {
		if (listener != null) {
			listener.onTestFailed();
		}
	}

	public String getGetServerProfUrl() {
		return getServerProfUrl;
	}

	/**
	 * Must be set before startTest, because getServerProf reads it from this field.
	 */
	public void setGetServerProfUrl(String getServerProfUrl) {
		this.getServerProfUrl = getServerProfUrl;
	}

	public String getInsertDataQualityTestUrl() {
		return insertDataQualityTestUrl;
	}

	/**
	 * Read only by submitResult when a qualifying score is stored.
	 */
	public void setInsertDataQualityTestUrl(String insertDataQualityTestUrl) {
		this.insertDataQualityTestUrl = insertDataQualityTestUrl;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * Sent only with the stored-result post; every other request in this class passes null.
	 */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}	
}
