/*
 * Bound Android service that runs the app's account lifecycle and its sync with the server. Each
 * operation builds a request from the stored AppInfo, device details and network state, and sends
 * it through one shared REST client. The reply is written back into AppInfo, into shared
 * preferences and into the call history content provider. Startup goes through initializeApp,
 * which runs an app-check flow for an activated account and an operator-info flow otherwise, and
 * reports to an optional AppListener. Voicemail, missed-call and system messages are paged into
 * the provider under separate locks, and voicemail read state is pushed back. Most public calls
 * turn transport failures into RemoteException and server-reported failures into an RmiResult.
 */
package com.lanterio.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;

import com.lanterio.Log;
import com.lanterio.MainActivity;
import com.lanterio.WaviUtils;
import com.lanterio.WaviUtils.ConnectState;
import com.lanterio.main.R;
import com.lanterio.permission.PermissionUtils;
import com.lanterio.service.data.AppDataMgr;
import com.lanterio.service.data.CallHistoryConstants;
import com.lanterio.service.data.model.AppInfo;
import com.lanterio.service.data.model.AppListener;
import com.lanterio.service.download.FileDownloadListener;
import com.lanterio.service.download.Mp3DownloadTask;
import com.lanterio.service.download.ZipDownloadTask;
import com.lanterio.service.exception.RestHttpException;
import com.lanterio.service.exception.RestMessageException;
import com.lanterio.service.rest.RestService;
import com.lanterio.service.rest.RmiResult;
import com.lanterio.service.rest.WaviRmiJsonCodec;
import com.lanterio.service.rest.WaviRmiRestSvc;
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
import com.lanterio.service.rmi.SysMsgItem;
import com.lanterio.service.rmi.UpdateCallForwardInfoReq;
import com.lanterio.service.rmi.UpdateVMLanguageIDReq;
import com.lanterio.service.rmi.UpdateVMMCNListReq;
import com.lanterio.service.rmi.VMMCNitem;
import com.lanterio.telephony.PhoneInfo;
import com.lanterio.telephony.PhoneInfoUtil;

import hk.com.pelvelor.supertalk.service.data.CallHistoryProvider;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WaviService extends Service 
{
    /**
     * Projections for provider queries. getPrevMsgId and getAllVMMCNId use the single message id
     * column. performSyncVoiceMailState uses the two-column form but reads only the message id
     * from it.
     */
    private static final String[] PROJECTION_MESSAGE_ID     = {CallHistoryConstants.MESSAGE_ID};
    private static final String[] PROJECTION_VOICE_MAIL     = {CallHistoryConstants.MESSAGE_ID, CallHistoryConstants.VOICE_MAIL_URL};
    /**
     * Fixed notification id shared by voicemail, missed-call and system-message alerts, so a newer
     * alert replaces the one already shown instead of stacking.
     */
    private static final int VMMCN_NOTIF_ID                 = 5;
    /**
     * Bits of the server's featureClass value. In this class only the per-line (0x80) and per-call
     * (0x100) blocking bits are tested, by readFeatureClassAndSetAppInfo.
     */
    private static final int FEATURE_CLASS_LOCAL_USE_ONLY   = 0x01;
    private static final int FEATURE_CLASS_VOICE_MAIL       = 0x02;
    private static final int FEATURE_CLASS_MISSED_CALL_NOTIFICATION   = 0x04;
    private static final int FEATURE_CLASS_FOLLOW_ME_SMS   = 0x08;
    private static final int FEATURE_CLASS_FOLLOW_ME_CALL   = 0x10;
    private static final int FEATURE_CLASS_SIP_TRANSPORT1   = 0x20;
    private static final int FEATURE_CLASS_SIP_TRANSPORT2   = 0x40;
    private static final int FEATURE_CLASS_PER_LINE_BLOCKING_FLAG = 0x80;
    private static final int FEATURE_CLASS_PER_CALL_BLOCKING_FLAG = 0x100;
    public static final int FEATURE_CLASS_SECURE_TALK_FLAG  = 0x200;
    /**
     * Bits of featureMaskList, read by readFeatureMaskAndSetAppInfo. Whether the single-step,
     * MSISDN and call-forward bits count depends on operatorType; auto connect and data quality
     * test count for every type.
     */
    private static final int FEATURE_MASK_SINGLE_STEP_ACTIVATION_FLAG   = 0x01;
    private static final int FEATURE_MASK_REQUIRE_MSISDN_FLAG           = 0x02;
    private static final int FEATURE_MASK_AUTO_CONNECT_FLAG             = 0x04;
    private static final int FEATURE_MASK_SHOW_CALL_FORWARD_FLAG        = 0x08;
    private static final int FEATURE_MASK_SHOW_DATA_QUALITY_TEST_FLAG        = 0x10;
    /**
     * Result codes for the UI. sendActivationRequest returns -2 when it only stored the user and a
     * code must follow through sendProfileRequest, and -1 when activation finished.
     * sendProfileRequest, sendCallMeRequest and sendPostRegisterCheck also return -1 on success.
     * After a RestMessageException the result holds the server status instead.
     */
    public static final int ACTIVATION_SINGLE_STEP_RESULT        = -1;
    public static final int ACTIVATION_NORMAL_RESULT        = -2;
    /**
     * Static, assigned in onCreate and read by every request builder and download URL, so it is
     * null until the service has been created.
     */
    public static String OPERATOR_ID;
    /**
     * Zip download tasks. Each is built by its setXxxListenerAndUpdate method on first use and
     * then kept for the life of this service instance.
     */
    private ZipDownloadTask sdDownloadtask;
    private ZipDownloadTask h2ucDownloadtask;
    private ZipDownloadTask faqDownloadtask;
    private ZipDownloadTask tncDownloadtask;
    
    /**
     * Returned from onBind so that clients in the same process can call this object's public
     * methods directly.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Used only as monitors. syncCallHistory and syncSystemMessage each hold their own, so two
     * call history syncs never overlap and two system message syncs never overlap, but one of each
     * may run at the same time.
     */
    private Object[] callHistoryLock = new Object[0];
    private Object[] systemMessageLock = new Object[0];
    /**
     * Guards performSyncVoiceMailState, which runs inside syncCallHistory and also alone through
     * syncVoiceMailState.
     */
    private Object syncVMLock = new Object();
    /**
     * Set to this service in onCreate and passed to every REST call and download task.
     */
    private Context context;

    /**
     * Single REST client for all requests. Its endpoint first comes from the stored AppInfo, and
     * setEndPoint replaces it whenever a profile or app-check reply brings new API server
     * addresses.
     */
    protected WaviRmiRestSvc star21RmiSvcInterface;
    /**
     * Optional. Only the two initializeApp flows call it, and each call is skipped while it is
     * null, so a client must set it before initializeApp to hear results.
     */
    protected AppListener appListenerCallBack;
    
    @Override
    public void onCreate() {
        super.onCreate();
        context=this;
        // Assigned before any client can bind, because onBind only follows onCreate, so every
        // request built later carries this operator id.
        OPERATOR_ID="m01wavi_hgc_com_hk";
        // Defaults are applied before AppInfo is read. The REST client's first endpoint is derived
        // from that AppInfo, with the fixed REST timeout constant.
        AppDataMgr.setDefaultConfiguration(this);
        AppInfo appInfo = AppDataMgr.getAppInfo(this);
        star21RmiSvcInterface=new WaviRmiRestSvc(AppDataMgr.getStar21SvcRmiEndPoint1(appInfo), WaviConstant.REST_TIMEOUT_MILI);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    /**
     * Picks the startup flow from the stored activation flag and returns that flow's outcome. Both
     * flows catch every exception themselves. Each returns false after an error callback, or true
     * after its complete callback, so a failure reaches the caller through the return value and
     * the listener.
     */
    public boolean initializeApp()
            throws RemoteException {

        PhoneInfo phoneInfo = PhoneInfoUtil.getInfo(this.getApplicationContext());
        AppInfo appInfo = AppDataMgr.getAppInfo(this);
        //if app is in activated state
        if (appInfo.isActivated()) {
            return executeActivatedFlow(phoneInfo,null);
        }
        else {
            return executeNonActivatedFlow(phoneInfo);
        }
    }
    
    /**
     * Replaces any earlier listener. Passing null silences the flow callbacks.
     */
    public void setAppListener(AppListener listener)
        throws RemoteException {
        this.appListenerCallBack = listener;
    }
    
    public AppInfo getAppInfo() {
        return AppDataMgr.getAppInfo(this);
    }
    
    /**
     * Every flow in this class reads an AppInfo, changes it and commits it through AppDataMgr.
     * This method does the same commit for callers outside the service.
     */
    public void updateAppInfo(AppInfo appInfo) {
        AppDataMgr.commitAppInfo(this, appInfo);
    }
    
    /**
     * Commits a blank AppInfo, writes the commitLinphoneConfig settings from it, reapplies the
     * defaults and blanks the last-call preference. The LAST_REGISTERED_* preferences are kept. A
     * later activation therefore still compares its username with the last activated one before
     * deciding whether to wipe call history.
     */
    public void resetAppInfo() {
        AppInfo appInfo = new AppInfo();
        AppDataMgr.commitAppInfo(this, appInfo);
        AppDataMgr.commitLinphoneConfig(this, appInfo);
        AppDataMgr.setDefaultConfiguration(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getString(R.string.pref_last_call_key), "");
        editor.commit();
    }
    
    /**
     * Sends the activation request and returns -2 or -1. In two-step mode it only stores the
     * entered identity and returns -2. In single-step mode the reply body is parsed as a profile
     * and the account is activated here, returning -1. A RestMessageException, including the code
     * 999 raised when the SIP server name fails to resolve, becomes the result code and text. HTTP
     * failures and anything else become RemoteException.
     */
    public RmiResult sendActivationRequest(String username, String usernameCountryCode, String msisdn, String msisdnCountryCode)
            throws RemoteException {
        RmiResult rmiResultObj = new RmiResult();
        try {
            AppInfo appInfo = getAppInfo();
            ActivationReq req = new ActivationReq();
            // When the operator does not require a separate MSISDN, the username is used in its
            // place, both in the request and in what is stored afterwards.
            if (appInfo.isRequireMsisdn()==false) {
                msisdn = username;
            }
            req.setUsername(username);
            req.setRegMsisdn(msisdn);
            req.setDeviceType(WaviConstant.DEVICE_TYPE);
            req.setModel(Build.MODEL);
            req.setOsVersion(Build.VERSION.RELEASE);
            req.setDeviceId(appInfo.getDeviceId());
            req.setSimInfo(appInfo.getSimInfo());
            // The device language is the default locale uppercased; for example en_US is sent as
            // EN_US.
            String lang=Locale.getDefault().toString().toUpperCase(Locale.getDefault());
            req.setDeviceLang(lang);
            // The push token is sent only in single-step mode, where this same call returns the
            // full profile.
            if (appInfo.isSingleStepActivation()) {
            	req.setNotificationToken(appInfo.getNotificationToken());
            }
            // Maps the connection state to two flags. Mobile data sets only the 3G flag, Wi-Fi
            // sets only the Wi-Fi flag, and any other state clears both.
            ConnectState s=WaviUtils.haveNetworkConnectionGetState(getApplicationContext());
            if(s==ConnectState.MOBILE_CONNECTED){
                req.setbWifiStatus(false);
                req.setB3GStatus(true);
            }else if(s==ConnectState.WIFI_CONNECTED){
                req.setbWifiStatus(true);
                req.setB3GStatus(false);
            }else{
                req.setbWifiStatus(false);
                req.setB3GStatus(false);
            }
            req.setAppVersion(getString(hk.com.pelvelor.supertalk.R.string.string_internal_version_name));
            req.setServiceName("HGCwavi");
            req.setOperatorId(OPERATOR_ID);
            Log.i("ActivationReq:" + req.toString());
            String responseTxt = star21RmiSvcInterface.invokeActivationReq(context, req);
            // The entered identity is copied into appInfo only after invokeActivationReq returns.
            // If the call throws, this step is skipped and nothing is stored for the failed
            // request.
            appInfo.setUsername(username);
            appInfo.setUsernameCountryCode(usernameCountryCode);
            appInfo.setMsisdn(msisdn);
            appInfo.setMsisdnCountryCode(msisdnCountryCode);
            // Two-step mode commits here because sendProfileRequest later reads the username,
            // MSISDN and country code from the stored AppInfo to finish activation.
            if (appInfo.isSingleStepActivation() == false) {
                AppDataMgr.commitAppInfo(this, appInfo);
                rmiResultObj.setResult(ACTIVATION_NORMAL_RESULT);
            }
            else {
                // Single-step reply. A malformed body throws a JSONException, which the generic
                // catch below turns into RemoteException.
                JSONObject resJsonObj = new JSONObject(responseTxt);
                ProfileResp resp = WaviRmiJsonCodec.parseJsonObjectAsProfileResp(resJsonObj);
                Log.i("ProfileResp:" + resp.toString());
                appInfo.setApiServer1Addr(resp.getDefaultApiServer1());
                appInfo.setApiServer2Addr(resp.getDefaultApiServer2());
                appInfo.setApiServerPort(resp.getDefaultApiPort());
                
                appInfo.setSipServer1Addr(resp.getDefaultSipServer1());
                appInfo.setSipServer2Addr(resp.getDefaultSipServer2());
                appInfo.setSipServerPort(resp.getDefaultSipPort());
                appInfo.setSipLocalPort(resp.getLocalSipPort());
                
                appInfo.setSipUsername(resp.getSipUsername());
                appInfo.setSipPassword(resp.getSipPassword());
                appInfo.setFeatureClass(resp.getFeatureClass());
                appInfo.setCfAllowedCountryCodeList(resp.getCfAllowedCountryCodeList());
                appInfo.setSipTransport(resp.getSipTransport());
                appInfo.setNormalSipTransport(resp.getNormalSipTransport());
                appInfo.setSecureSipTransport(resp.getSecureSipTransport());
                appInfo.setTunnelSipTransport(resp.getTunnelSipTransport());
                appInfo.setExpired(resp.getExpired());
                // The endpoint is switched before sendAudioProfileRequest, so the audio profile is
                // fetched from the API server this profile just delivered.
                star21RmiSvcInterface.setEndPoint(AppDataMgr.getStar21SvcRmiEndPoint1(appInfo));
                readFeatureClassAndSetAppInfo(appInfo);
                // Runs before setActivated and before any commit. If the name does not resolve,
                // the code-999 RestMessageException is caught below and nothing from this profile
                // is stored, so the app stays not activated. The per-line blocking preference may
                // already have been written by the step before.
                resolveSIPserverIP(appInfo);
                appInfo.setActivated(true);
                // Must come before saveLastActivateUsername. It compares with the previously saved
                // username and starts a background wipe of call history when a different user
                // activates.
                deleteCallHistoryBasedOnLastUsername(appInfo.getUsername(), appInfo.getMsisdn());
                saveLastActivateUsername(appInfo.getUsername(), appInfo.getUsernameCountryCode(), appInfo.getMsisdn(), appInfo.getMsisdnCountryCode());
                // Audio settings are fetched into appInfo before the commits so they are saved
                // with the profile. Failures there are only logged and do not stop activation.
                sendAudioProfileRequest(appInfo);
                AppDataMgr.commitAppInfo(this, appInfo);
                // Written after commitAppInfo from the same appInfo, so the SIP settings match the
                // profile just stored.
                AppDataMgr.commitLinphoneConfig(this, appInfo);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = prefs.edit();
                // Manual mode is switched on after every successful single-step activation;
                // sendProfileRequest does the same.
                editor.putBoolean(getResources().getString(R.string.pref_last_manual_mode_on), true);
                editor.commit();
                rmiResultObj.setResult(ACTIVATION_SINGLE_STEP_RESULT);
                }
        }
        catch (RestHttpException e) {
            // HTTP-level failures reach the caller as a bare RemoteException with no status. Only
            // a RestMessageException brings a code and text back inside the result.
            Log.i("ActivationRequest HttpException:" + String.valueOf(e.getStatusCode()) + " - " + e.getMessage());
            throw new RemoteException();
        }
        catch (RestMessageException e) {
            Log.i("ActivationRequest RestException:" + String.valueOf(e.getStatusCode()) + " - " + e.getMessage());
            // The result holds the exception's status, for example 999 from resolveSIPserverIP.
            // Callers tell success apart by comparing against -1 and -2.
            rmiResultObj.setResult(e.getStatusCode());
            rmiResultObj.setAsciiErrorMsg(e.getMessage());
            rmiResultObj.setUtf8ErrorMsg(e.getMessage());
            }
        catch (Exception e) {
            Log.i("Activation " + String.valueOf(e.getClass()) + ":" + e.getMessage());
            throw new RemoteException();
        }
        return rmiResultObj;
    }
    
    /**
     * Second step of two-step activation. It sends the activation code with the identity stored by
     * sendActivationRequest. On success it applies the returned profile as the single-step branch
     * does and returns -1. Server message errors, including code 999 from SIP name resolution,
     * come back in the result; other failures become RemoteException.
     */
    public RmiResult sendProfileRequest(String activationCode) throws RemoteException {
        RmiResult rmiResultObj = new RmiResult();
        try {
            AppInfo appInfo = getAppInfo();
            ProfileReq req = new ProfileReq();
            req.setUsername(appInfo.getUsername());
            req.setRegMsisdn(appInfo.getMsisdn());
            req.setDeviceId(appInfo.getDeviceId());
            req.setSimInfo(appInfo.getSimInfo());
            req.setActivationCode(activationCode);
            req.setServiceName("HGCwavi");
            req.setOperatorId(OPERATOR_ID);
            // Unlike the activation request, the push token is always sent here.
            req.setNotificationToken(appInfo.getNotificationToken());
            Log.i("ProfileReq:" + req.toString());
            ProfileResp resp = star21RmiSvcInterface.invokeProfileReq(context, req);
            Log.i("ProfileResp:" + resp.toString());
            appInfo.setApiServer1Addr(resp.getDefaultApiServer1());
            appInfo.setApiServer2Addr(resp.getDefaultApiServer2());
            appInfo.setApiServerPort(resp.getDefaultApiPort());
            
            appInfo.setSipServer1Addr(resp.getDefaultSipServer1());
            appInfo.setSipServer2Addr(resp.getDefaultSipServer2());
            appInfo.setSipServerPort(resp.getDefaultSipPort());
            appInfo.setSipLocalPort(resp.getLocalSipPort());
            
            appInfo.setSipUsername(resp.getSipUsername());
            appInfo.setSipPassword(resp.getSipPassword());
            appInfo.setFeatureClass(resp.getFeatureClass());
            appInfo.setCfAllowedCountryCodeList(resp.getCfAllowedCountryCodeList());
            appInfo.setSipTransport(resp.getSipTransport());
            appInfo.setNormalSipTransport(resp.getNormalSipTransport());
            appInfo.setSecureSipTransport(resp.getSecureSipTransport());
            appInfo.setTunnelSipTransport(resp.getTunnelSipTransport());
            appInfo.setExpired(resp.getExpired());
            star21RmiSvcInterface.setEndPoint(AppDataMgr.getStar21SvcRmiEndPoint1(appInfo));
            readFeatureClassAndSetAppInfo(appInfo);
            resolveSIPserverIP(appInfo);
            appInfo.setActivated(true);
            // Same order as in sendActivationRequest: the call history check runs before the saved
            // username is overwritten, and both commits come last. The username country code saved
            // here is the one stored by the first step.
            deleteCallHistoryBasedOnLastUsername(appInfo.getUsername(), appInfo.getMsisdn());
            saveLastActivateUsername(appInfo.getUsername(), appInfo.getUsernameCountryCode(), appInfo.getMsisdn(), appInfo.getMsisdnCountryCode());
            sendAudioProfileRequest(appInfo);
            AppDataMgr.commitAppInfo(this, appInfo);
            AppDataMgr.commitLinphoneConfig(this, appInfo);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(getResources().getString(R.string.pref_last_manual_mode_on), true);
            editor.commit();
            rmiResultObj.setResult(ACTIVATION_SINGLE_STEP_RESULT);
        }
        catch (RestHttpException e) {
            Log.i("ProfileRequest HttpException:" + String.valueOf(e.getStatusCode()) + " - " + e.getMessage());
            throw new RemoteException();
        }
        catch (RestMessageException e) {
            Log.i("ProfileRequest RestException:" + String.valueOf(e.getStatusCode()) + " - " + e.getMessage());
            rmiResultObj.setResult(e.getStatusCode());
            rmiResultObj.setAsciiErrorMsg(e.getMessage());
            rmiResultObj.setUtf8ErrorMsg(e.getMessage());
            }
        catch (Exception e) {
            Log.i("ProfileRequest " + String.valueOf(e.getClass()) + ":" + e.getMessage());
            throw new RemoteException();
        }
        return rmiResultObj;
    }
    
    /**
     * Replaces the second SIP server name with the first address it resolves to. If the name
     * resolves to several addresses, only the first one is kept. The first SIP server stays a
     * name. Any failure is rethrown as a RestMessageException with status 999 and the localized
     * connect-failure text, which callers then report as a server error.
     */
    private void resolveSIPserverIP(AppInfo appInfo) throws Exception {
        try {
            InetAddress[] hostIPAddress = InetAddress.getAllByName(appInfo.getSipServer2Addr());
            String ipAddress = String.valueOf(hostIPAddress[0].getHostAddress());
            Log.i("SipServer2Addr [" + appInfo.getSipServer2Addr() + "] resolved to " + ipAddress);
            appInfo.setSipServer2Addr(ipAddress);
        }
        catch (Exception e) {
            Log.i("SipServer2Addr [" + appInfo.getSipServer2Addr() + "] resolve failed");
            throw new RestMessageException(this.getString(hk.com.pelvelor.supertalk.R.string.string_error_fail_to_connect), 999);
        }
    }
    
    /**
     * Compares the new username with the last activated one. The lookup defaults to the new
     * username itself, so on a first activation with nothing saved no wipe happens. A null
     * username also skips the wipe.
     */
    private void deleteCallHistoryBasedOnLastUsername(String username, String msisdn) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String lastUsername = prefs.getString(WaviConstant.LAST_REGISTERED_USERNAME, username);
        if (username != null && username.equals(lastUsername) == false) {
            // The delete runs on its own thread and is not waited for, so activation can commit
            // while rows and files are still being removed. It deletes every call history row,
            // then passes the parent folder of the voicemail directory, built for an empty file
            // name, to WaviUtils.deleteDirectory.
            Thread deleteThread = new Thread() {
                public void run() {
                    getContentResolver().delete(CallHistoryProvider.CONTENT_URI, null, null);
                    File volDir = new File(WaviUtils.getVoiceMailDirectory(WaviService.this, "", getString(hk.com.pelvelor.supertalk.R.string.log_file_directory)));
                    WaviUtils.deleteDirectory(volDir.getParentFile());
                }
            };
            deleteThread.start();
        }
    }
    
    /**
     * Records the identity that deleteCallHistoryBasedOnLastUsername will compare against next
     * time. commit writes synchronously, so the values are saved before this method returns.
     */
    private void saveLastActivateUsername(String username, String usernameCountryCode, String msisdn, String msisdnCountryCode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(WaviConstant.LAST_REGISTERED_USERNAME, username);
        editor.putString(WaviConstant.LAST_REGISTERED_USERNAME_COUNTRY_CODE, usernameCountryCode);
        editor.putString(WaviConstant.LAST_REGISTERED_MSISDN, msisdn);
        editor.putString(WaviConstant.LAST_REGISTERED_MSISDN_COUNTRY_CODE, msisdnCountryCode);
        editor.commit();
    }
    
    /**
     * Fetches the call forwarding flag and number, stores them and returns 1. Unlike the update
     * method, a server message error is not returned in the result: every failure,
     * RestMessageException included, becomes RemoteException.
     */
    public RmiResult getCallForwardInfoRequest()
            throws RemoteException {
        try {
            RmiResult rmiResultObj= new RmiResult();
            AppInfo appInfo = getAppInfo();
            GetCallForwardInfoResp req = new GetCallForwardInfoResp();
            req.setUsername(appInfo.getUsername());
            req.setServiceName("HGCwavi");
            req.setOperatorId(OPERATOR_ID);
            Log.i("GetCallForwardInfoReq:" + req.toString());
            GetCallForwardInfoResp resp = star21RmiSvcInterface.invokeGetCallForwardInfo(context, req);
            Log.i("GetCallForwardInfoResp:" + resp.toString());
            appInfo.setCallForwardFlag(resp.getCallForwardFlag());
            appInfo.setCallForwardNum(resp.getCallForwardNum());
            AppDataMgr.commitAppInfo(this, appInfo);
            rmiResultObj.setResult(1);
            return rmiResultObj;
        }
        catch (RestMessageException e) {
            Log.i("GetCallForwardInfo RestException:" + String.valueOf(e.getStatusCode()) + " - " + e.getMessage());
            throw new RemoteException();
        }
        catch (RestHttpException e) {
            Log.i("GetCallForwardInfo HttpException:" + String.valueOf(e.getStatusCode()) + " - " + e.getMessage());
            throw new RemoteException();
        }
        catch (Exception e) {
            Log.i("GetCallForwardInfo " + String.valueOf(e.getClass()) + ":" + e.getMessage());
            throw new RemoteException();
        }
    }
    
    /**
     * Stores the new flag and number only when the server returns true, giving result 1. False
     * gives 0 and stores nothing, so local state never shows a change the server refused. A
     * RestMessageException also gives 0, with the server text. HTTP and other failures throw
     * RemoteException.
     */
    public RmiResult updateCallForwardInfoRequest(String callForwardFlag, String callForwardNum)
            throws RemoteException {
        // Assigned as the first statement of the try, so the RestMessageException handler always
        // has an object to fill.
        RmiResult rmiResultObj=null;
        try {
            rmiResultObj= new RmiResult();
            AppInfo appInfo = getAppInfo();
            UpdateCallForwardInfoReq req = new UpdateCallForwardInfoReq();
            req.setUsername(appInfo.getUsername());
            req.setCallForwardFlag(callForwardFlag);
            req.setCallForwardNum(callForwardNum);
            req.setServiceName("HGCwavi");
            req.setOperatorId(OPERATOR_ID);
            Log.i("UpdateCallForwardInfoReq:" + req.toString());
            if (star21RmiSvcInterface.invokeUpdateCallForwardInfo(context, req) == true) {
                rmiResultObj.setResult(1);
                appInfo.setCallForwardFlag(req.getCallForwardFlag());
                appInfo.setCallForwardNum(req.getCallForwardNum());
                AppDataMgr.commitAppInfo(this, appInfo);
            }
            else {
                rmiResultObj.setResult(0);
            }
        }
        catch (RestHttpException e) {
            Log.i("UpdateCallForwardInfo HttpException:" + String.valueOf(e.getStatusCode()) + " - " + e.getMessage());
            throw new RemoteException();
        }
        catch (RestMessageException e) {
            Log.i("UpdateCallForwardInfo RestException:" + String.valueOf(e.getStatusCode()) + " - " + e.getMessage());
            rmiResultObj.setResult(0);
            rmiResultObj.setUtf8ErrorMsg(e.getMessage());
            rmiResultObj.setAsciiErrorMsg(e.getMessage());
        }
        catch (Exception e) {
            Log.i("UpdateCallForwardInfo " + String.valueOf(e.getClass()) + ":" + e.getMessage());
            throw new RemoteException();
        }
        return rmiResultObj;
    }
    
    /**
     * Pulls new voicemail and missed-call entries, then reports retrieved voicemails back, in that
     * order. Both steps run under callHistoryLock and only for an activated account.
     * messageContent is the notification text: it is shown only when new rows arrive, and null
     * stores them without a notification.
     */
    public void syncCallHistory(String messageContent)
            throws RemoteException {
        synchronized (callHistoryLock) {
            AppInfo appInfo=AppDataMgr.getAppInfo(this);
            if (!appInfo.isActivated()) {
                return;
            }
            retrieveVMMCN(messageContent);
            performSyncVoiceMailState();
        }
    }
    
    /**
     * System-message counterpart of syncCallHistory, with its own lock and the same activation
     * check and notification rule.
     */
    public void syncSystemMessage(String messageContent)
            throws RemoteException {
        synchronized (systemMessageLock) {
            AppInfo appInfo=AppDataMgr.getAppInfo(this);
            if (!appInfo.isActivated()) {
                return;
            }
            retrieveSystemMessage(messageContent);
        }
    }
    
    /**
     * Reads the voicemail language from the server into AppInfo and returns 1. A server message
     * error returns -1 with its text; other failures throw RemoteException.
     */
    public RmiResult getVMLanguageID()
            throws RemoteException {
        RmiResult rmiResultObj=null;
        try {
            rmiResultObj= new RmiResult();
            AppInfo appInfo = getAppInfo();
            GetVMLanguageIDReq req = new GetVMLanguageIDReq();
            req.setUsername(appInfo.getUsername());
            req.setServiceName("HGCwavi");
            req.setOperatorId(OPERATOR_ID);
            Log.i("GetVMLanguageIDReq:" + req.toString());
            GetVMLanguageIDResp resp = star21RmiSvcInterface.invokeGetVMLanguageIDReq(context, req);
            Log.i("GetVMLanguageIDResp:" + resp.toString());
            appInfo.setVmLanguageID(resp.getVmLangId());
            AppDataMgr.commitAppInfo(this, appInfo);
            rmiResultObj.setResult(1);
        }
        catch (RestMessageException e) {
            Log.i("GetVMLanguageID RestException:" + String.valueOf(e.getStatusCode()) + " - " + e.getMessage());
            rmiResultObj.setResult(-1);
            rmiResultObj.setAsciiErrorMsg(e.getMessage());
            rmiResultObj.setUtf8ErrorMsg(e.getMessage());
        }
        catch (RestHttpException e) {
            Log.i("GetVMLanguageID HttpException:" + String.valueOf(e.getStatusCode()) + " - " + e.getMessage());
            throw new RemoteException();
        }
        catch (Exception e) {
            Log.i("GetVMLanguageID " + String.valueOf(e.getClass()) + ":" + e.getMessage());
            throw new RemoteException();
        }
        return rmiResultObj;
    }
    
    /**
     * Stores languageId only when the server returns true, giving result 1. False gives 0, and a
     * server message error gives -1 with its text. HTTP and other failures throw RemoteException.
     */
    public RmiResult updateVMLanguageID(String languageId)
            throws RemoteException {
        RmiResult rmiResultObj=null;
        try {
            rmiResultObj = new RmiResult();
            AppInfo appInfo = getAppInfo();
            UpdateVMLanguageIDReq req = new UpdateVMLanguageIDReq();
            req.setUsername(appInfo.getUsername());
            req.setLanguageId(languageId);
            req.setServiceName("HGCwavi");
            req.setOperatorId(OPERATOR_ID);
            Log.i("UpdateVMLanguageIDReq:" + req.toString());
            boolean resp = star21RmiSvcInterface.invokeUpdateVMLanguageIDReq(context, req);
            Log.i("UpdateVMLanguageIDResp:" + resp);
            if (resp == true) {
                rmiResultObj.setResult(1);
                appInfo.setVmLanguageID(req.getLanguageId());
                AppDataMgr.commitAppInfo(this, appInfo);
            }
            else {
                rmiResultObj.setResult(0);
            }
        }
        catch (RestMessageException e) {
            Log.i("UpdateVMLanguageID RestException:" + String.valueOf(e.getStatusCode()) + " - " + e.getMessage());
            rmiResultObj.setResult(-1);
            rmiResultObj.setAsciiErrorMsg(e.getMessage());
            rmiResultObj.setUtf8ErrorMsg(e.getMessage());
        }
        catch (RestHttpException e) {
            Log.i("UpdateVMLanguageID HttpException:" + String.valueOf(e.getStatusCode()) + " - " + e.getMessage());
            throw new RemoteException();
        }
        catch (Exception e) {
            Log.i("UpdateVMLanguageID " + String.valueOf(e.getClass()) + ":" + e.getMessage());
            throw new RemoteException();
        }
        return rmiResultObj;
    }
    
    /**
     * Sends the same device, locale and network fields as the activation request but reads no
     * reply. Returning normally gives -1; a server message error returns its status and text;
     * other failures throw RemoteException.
     */
    public RmiResult sendCallMeRequest()
            throws RemoteException {
        RmiResult rmiResultObj = new RmiResult();
        try {
            AppInfo appInfo = getAppInfo();
            CallMeReq req = new CallMeReq();
            req.setUsername(appInfo.getUsername());
            req.setRegMsisdn(appInfo.getMsisdn());
            req.setDeviceType(WaviConstant.DEVICE_TYPE);
            req.setModel(Build.MODEL);
            req.setOsVersion(Build.VERSION.RELEASE);
            req.setDeviceId(appInfo.getDeviceId());
            req.setSimInfo(appInfo.getSimInfo());
            String lang=Locale.getDefault().toString().toUpperCase(Locale.getDefault());
            req.setDeviceLang(lang);
            ConnectState s=WaviUtils.haveNetworkConnectionGetState(getApplicationContext());
            if(s==ConnectState.MOBILE_CONNECTED){
                req.setbWifiStatus(false);
                req.setB3GStatus(true);
            }else if(s==ConnectState.WIFI_CONNECTED){
                req.setbWifiStatus(true);
                req.setB3GStatus(false);
            }else{
                req.setbWifiStatus(false);
                req.setB3GStatus(false);
            }
            req.setAppVersion(getString(hk.com.pelvelor.supertalk.R.string.string_internal_version_name));
            req.setServiceName("HGCwavi");
            req.setOperatorId(OPERATOR_ID);
            Log.i("CallMeReq:" + req.toString());
            star21RmiSvcInterface.invokeCallMeReq(context, req);
            rmiResultObj.setResult(ACTIVATION_SINGLE_STEP_RESULT);
        }
        catch (RestHttpException e) {
            Log.i("CallMeRequest HttpException:" + String.valueOf(e.getStatusCode()) + " - " + e.getMessage());
            throw new RemoteException();
        }
        catch (RestMessageException e) {
            Log.i("CallMeRequest RestException:" + String.valueOf(e.getStatusCode()) + " - " + e.getMessage());
            rmiResultObj.setResult(e.getStatusCode());
            rmiResultObj.setAsciiErrorMsg(e.getMessage());
            rmiResultObj.setUtf8ErrorMsg(e.getMessage());
        }
        catch (Exception e) {
            Log.i("CallMeRequest " + String.valueOf(e.getClass()) + ":" + e.getMessage());
            throw new RemoteException();
        }
        return rmiResultObj;
    }
    
    /**
     * Tells the server that the SIP account registered. Result -1 when it accepts, else its
     * status and error text.
     */
    public RmiResult sendPostRegisterCheck()
            throws RemoteException {
        RmiResult rmiResultObj = new RmiResult();
        try {
            AppInfo appInfo = getAppInfo();
            PostRegisterCheckReq req = new PostRegisterCheckReq();
            req.setUsername(appInfo.getUsername());
            req.setRegMsisdn(appInfo.getMsisdn());
            ConnectState s=WaviUtils.haveNetworkConnectionGetState(getApplicationContext());
            // Same mapping as the other requests, written as comparisons. Wi-Fi sets only the
            // Wi-Fi flag, mobile data only the 3G flag, and any other state neither.
            req.setbWifiStatus(s==ConnectState.WIFI_CONNECTED);
            req.setB3GStatus(s==ConnectState.MOBILE_CONNECTED);
            req.setServiceName("HGCwavi");
            req.setOperatorId(OPERATOR_ID);
            Log.i("PostRegisterCheckReq:" + req.toString());
            star21RmiSvcInterface.invokePostRegisterCheckReq(context, req);
            rmiResultObj.setResult(ACTIVATION_SINGLE_STEP_RESULT);
        }
        catch (RestHttpException e) {
            Log.i("PostRegisterCheck HttpException:" + String.valueOf(e.getStatusCode()) + " - " + e.getMessage());
            throw new RemoteException();
        }
        catch (RestMessageException e) {
            Log.i("PostRegisterCheck RestException:" + String.valueOf(e.getStatusCode()) + " - " + e.getMessage());
            rmiResultObj.setResult(e.getStatusCode());
            rmiResultObj.setAsciiErrorMsg(e.getMessage());
            rmiResultObj.setUtf8ErrorMsg(e.getMessage());
        }
        catch (Exception e) {
            Log.i("PostRegisterCheck " + String.valueOf(e.getClass()) + ":" + e.getMessage());
            throw new RemoteException();
        }
        return rmiResultObj;
    }

    /**
     * Reports a finished call's figures; failures are only logged.
     */
    public void sendPostCallInfo(String callSignallingId, float callScore) {
        try {
            AppInfo appInfo = getAppInfo();
            PostCallInfoReq req = new PostCallInfoReq();
            req.setUsername(appInfo.getUsername());
            req.setCallSignallingId(callSignallingId);
            req.setMediaType("audio");
            req.setCallScore(callScore);
            req.setServiceName("HGCwavi");
            req.setOperatorId(OPERATOR_ID);
            Log.i("PostCallInfoReq:" + req.toString());
            star21RmiSvcInterface.invokePostCallInfoReq(context, req);
        }
        catch (Exception e) {
            Log.i("PostCallInfo " + String.valueOf(e.getClass()) + ":" + e.getMessage());
        }
    }

    /**
     * Runs the voicemail state push without taking callHistoryLock. The syncVMLock inside
     * performSyncVoiceMailState still keeps it from overlapping a push started by syncCallHistory.
     */
    public void syncVoiceMailState()
            throws RemoteException {
        performSyncVoiceMailState();
    }
    
    /**
     * Creates a new Mp3DownloadTask on each call, aimed at the call history provider URI with a
     * timeout value of 20000. The listener is attached before startDownload so it is already in
     * place when the task begins. A failure to start is only logged and nothing is returned to the
     * caller.
     */
    public void setFileListenerAndDownload(FileDownloadListener listener, String downloadUrl,
                                           String fileName, String messageId)
            throws RemoteException {
        Mp3DownloadTask downloadTask = new Mp3DownloadTask(this,downloadUrl, fileName, messageId);
        downloadTask.setListener(listener);
        try {
            downloadTask.startDownload(CallHistoryProvider.CONTENT_URI, 20000);
        }
        catch (Exception e) {
            Log.i("Download VoiceMail - " + String.valueOf(e.getClass()) + ":" + e.getMessage());
        }
    }
    
    /**
     * Builds the task only once. Later calls reuse it and pass only the new listener and the
     * current locale language, so the URL and timeout fixed on first use stay. The URL is the
     * fixed host followed by the SD_ZIP_URI path, with its {operatorID} placeholder replaced by
     * OPERATOR_ID.
     */
    public void setServiceDetailListenerAndUpdate(FileDownloadListener listener)
            throws RemoteException {
    	if(sdDownloadtask==null){
        	String remoteEndPoint="https://download.example";
        	String url=WaviConstant.SD_ZIP_URI;
        	url= url.replace("{operatorID}", OPERATOR_ID);
        	String downloadUrl=remoteEndPoint+url;
        	sdDownloadtask=new ZipDownloadTask(context,downloadUrl, 20000);
    	}
    	sdDownloadtask.setListener(listener,WaviUtils.getLocaleLanguage());
    }
    
    /**
     * Same create-once pattern as setServiceDetailListenerAndUpdate, built from the H2U_ZIP_URI
     * path.
     */
    public void setHowToUseListenerAndUpdate(FileDownloadListener listener)
            throws RemoteException {
    	if(h2ucDownloadtask==null){
        	String remoteEndPoint="https://download.example";
        	String url=WaviConstant.H2U_ZIP_URI;
        	url= url.replace("{operatorID}", OPERATOR_ID);
        	String downloadUrl=remoteEndPoint+url;
        	h2ucDownloadtask=new ZipDownloadTask(context,downloadUrl, 20000);
    	}
    	h2ucDownloadtask.setListener(listener,WaviUtils.getLocaleLanguage());
    }
    
    /**
     * Same create-once pattern, built from the FAQ_ZIP_URI path. Its task is kept in its own
     * field, so each zip keeps its own listener.
     */
    public void setFaqListenerAndUpdate(FileDownloadListener listener)
            throws RemoteException {
    	if(faqDownloadtask==null){
	    	String remoteEndPoint="https://download.example";
	    	String url=WaviConstant.FAQ_ZIP_URI;
	    	url= url.replace("{operatorID}", OPERATOR_ID);
	    	String downloadUrl=remoteEndPoint+url;
	    	faqDownloadtask=new ZipDownloadTask(context,downloadUrl, 20000);
    	}
    	faqDownloadtask.setListener(listener,WaviUtils.getLocaleLanguage());
    }
    
    /**
     * Same create-once pattern, built from the TNC_ZIP_URI path.
     */
    public void setTnCListenerAndUpdate(FileDownloadListener listener)
            throws RemoteException {
    	if(tncDownloadtask==null){
	    	String remoteEndPoint="https://download.example";
	    	String url=WaviConstant.TNC_ZIP_URI;
	    	url= url.replace("{operatorID}", OPERATOR_ID);
	    	String downloadUrl=remoteEndPoint+url;
	    	tncDownloadtask=new ZipDownloadTask(context,downloadUrl, 20000);
    	}
    	tncDownloadtask.setListener(listener,WaviUtils.getLocaleLanguage());
    }
    
    /**
     * App check for an activated account. It refreshes servers, feature flags, transports and
     * audio settings, commits them, saves the identity again, calls onAppCheckComplete and returns
     * true. On error it returns false after a callback. Server message errors, including code 999
     * from SIP resolution, pass status and text. HTTP errors pass only the status, JSON errors
     * pass -1, and anything else calls connectionError.
     */
    private boolean executeActivatedFlow(PhoneInfo phoneInfo,String appType) {
        try {
            //Transfer object
            AppInfo appInfo = AppDataMgr.getAppInfo(this);
            Log.i("AppInfo before appCheckReq:" + appInfo.toString());
            AppCheckReq req = new AppCheckReq();
            req.setUsername(appInfo.getUsername());
            req.setRegMsisdn(appInfo.getMsisdn());
            req.setDeviceType(WaviConstant.DEVICE_TYPE);
            req.setModel(Build.MODEL);
            req.setOsVersion(Build.VERSION.RELEASE);
            req.setDeviceId(appInfo.getDeviceId());
            req.setSimInfo(appInfo.getSimInfo());
            req.setAppVersion(getString(hk.com.pelvelor.supertalk.R.string.string_internal_version_name));
            String lang=Locale.getDefault().toString().toUpperCase(Locale.getDefault());
            req.setDeviceLang(lang);
            req.setServiceName("HGCwavi");
            req.setOperatorId(OPERATOR_ID);
            // The notification token field carries appType; initializeApp passes null, so from
            // startup the token is sent as null.
            req.setNotificationToken(appType);
            Log.i("AppCheckReq:" + req.toString());
            AppCheckResp resp = star21RmiSvcInterface.invokeAppCheckReq(context, req);
            Log.i("AppCheckResp:" + resp.toString());
            // Reply values are applied to the in-memory appInfo. It is committed only after every
            // later step succeeds, so a failure leaves the stored AppInfo unchanged.
            appInfo.setOperatorType(resp.getOperatorType());
            appInfo.setProvType(resp.getProvType());
            appInfo.setLatestAppVersion(resp.getLatestAppVersion());
            
            appInfo.setSipServer1Addr(resp.getDefaultSipServer1());
            appInfo.setSipServer2Addr(resp.getDefaultSipServer2());
            appInfo.setSipServerPort(resp.getDefaultSipPort());
            appInfo.setSipLocalPort(resp.getLocalSipPort());
            appInfo.setApiServer1Addr(resp.getDefaultApiServer1());
            appInfo.setApiServer2Addr(resp.getDefaultApiServer2());
            appInfo.setApiServerPort(resp.getDefaultApiPort());
            appInfo.setFeatureMaskList(resp.getFeatureMaskList());
            appInfo.setDefaultCountryCode(resp.getDefaultCountryCode());
            appInfo.setDebugFlag(resp.getDebugFlag());
            appInfo.setFeatureClass(resp.getFeatureClass());
            appInfo.setCfAllowedCountryCodeList(resp.getCfAllowedCountryCodeList());
            appInfo.setSipTransport(resp.getSipTransport());
            appInfo.setNormalSipTransport(resp.getNormalSipTransport());
            appInfo.setSecureSipTransport(resp.getSecureSipTransport());
            appInfo.setTunnelSipTransport(resp.getTunnelSipTransport());
            appInfo.setExpired(resp.getExpired());
            star21RmiSvcInterface.setEndPoint(AppDataMgr.getStar21SvcRmiEndPoint1(appInfo));
            // Here resolution runs before the feature helpers, so a failed name lookup stops the
            // flow before either helper writes any preference.
            resolveSIPserverIP(appInfo);
            readFeatureClassAndSetAppInfo(appInfo);
            readFeatureMaskAndSetAppInfo(appInfo);
            sendAudioProfileRequest(appInfo);
            Log.i("AppInfo after appCheckReq:" + appInfo.toString());
            AppDataMgr.commitAppInfo(this, appInfo);
            AppDataMgr.commitLinphoneConfig(this, appInfo);
            // There is no call history check here because the identity has not changed. Only the
            // saved copy of it is refreshed.
            saveLastActivateUsername(appInfo.getUsername(), appInfo.getUsernameCountryCode(), appInfo.getMsisdn(), appInfo.getMsisdnCountryCode());
        }
        catch (RestMessageException e) {
            Log.i("AppCheckReq RestException:" + String.valueOf(e.getStatusCode()) + " - " + e.getMessage());
            if (this.appListenerCallBack != null) {
                appListenerCallBack.onAppCheckError(e.getStatusCode(), e.getMessage(), e);
            }
            return false;
        }
        catch (RestHttpException e) {
            Log.i("AppCheckReq HttpException:" + String.valueOf(e.getStatusCode()) + " - " + e.getMessage());
            if (this.appListenerCallBack != null) {
                appListenerCallBack.onAppCheckError(e.getStatusCode(), null, e);
            }
            return false;
        }
        catch (JSONException e) {
            // Parsing errors are reported with status -1 and no message text.
            Log.i("AppCheckReq " + String.valueOf(e.getClass()) + ":" + e.getMessage());
            if (this.appListenerCallBack != null) {
                appListenerCallBack.onAppCheckError(-1, null, e);
            }
            return false;
        }
        catch (Exception e) {
            // Any other failure, such as a lost connection, uses connectionError instead of the
            // status-based callback.
            Log.i("AppCheckReq " + String.valueOf(e.getClass()) + ":" + e.getMessage());
            if (this.appListenerCallBack != null) {
                appListenerCallBack.connectionError();
            }
            return false;
        }
        if (this.appListenerCallBack != null) {
            appListenerCallBack.onAppCheckComplete();
        }
        return true;
    }
    
    /**
     * Startup for an account that is not activated yet. It asks the server for operator settings
     * using device details, then stores them with any device id, subscriber id and phone number
     * the device reports. It derives flags and preferences, commits, and calls
     * onOperatorInfoComplete. On failure the listener gets status and text for server message
     * errors, status only for HTTP errors, and 0 otherwise; false is returned.
     */
    private boolean executeNonActivatedFlow(PhoneInfo phoneInfo) {

        try {
            //Transfer object
            AppInfo appInfo = AppDataMgr.getAppInfo(this);
            Log.i("AppInfo Before OperatorInfoReq:" + appInfo.toString());
            OperatorInfoReq req = new OperatorInfoReq();
            req.setDeviceType(WaviConstant.DEVICE_TYPE);
            req.setModel(Build.MODEL);
            req.setOsVersion(Build.VERSION.RELEASE);
            req.setSimInfo(phoneInfo.getSubsciberId());
            req.setAppVersion(getString(hk.com.pelvelor.supertalk.R.string.string_internal_version_name));
            req.setServiceName("HGCwavi");
            req.setOperatorId(OPERATOR_ID);
            Log.i("OperatorInfoReq:" + req.toString());
            OperatorInfoResp resp = star21RmiSvcInterface.invokeOperatorInfoReq(context, req);
            Log.i("OperatorInfoResp:" + resp.toString());
            appInfo.setOperatorType(resp.getOperatorType());
            appInfo.setProvType(resp.getProvType());
            appInfo.setLatestAppVersion(resp.getLatestAppVersion());
            appInfo.setFeatureMaskList(resp.getFeatureMaskList());
            appInfo.setDefaultCountryCode(resp.getDefaultCountryCode());
            appInfo.setDefaultLangCode(resp.getDefaultLangCode());
            appInfo.setSecondLangCode(resp.getSecondLangCode());
            appInfo.setDebuglogFtpAddress(resp.getDebuglogFtpAddress());
            // A device value replaces the stored one only when it is non-null and non-empty. If
            // the device stops reporting a value, the earlier one is kept.
            if (phoneInfo.getDeviceId() != null && phoneInfo.getDeviceId().equals("") == false) {
                appInfo.setDeviceId(phoneInfo.getDeviceId());
            }
            if (phoneInfo.getSubsciberId() != null && phoneInfo.getSubsciberId().equals("") == false) {
                appInfo.setSimInfo(phoneInfo.getSubsciberId());
            }
            if (phoneInfo.getPhoneNumber() != null && phoneInfo.getPhoneNumber().equals("") == false) {
                appInfo.setMsisdn(phoneInfo.getPhoneNumber());
            }
            // Must follow the reply fields above because it reads operatorType and featureMaskList
            // from appInfo. A null operatorType throws here, and the generic catch then reports
            // status 0.
            readFeatureMaskAndSetAppInfo(appInfo);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            // readFeatureMaskAndSetAppInfo has already turned both service-mode preferences off
            // when auto connect is not allowed. This turns them on when it is allowed, so in this
            // flow they always end up matching the flag.
            if (appInfo.isAllowAutoConnect() == true) {
                editor.putBoolean(getString(R.string.pref_service_mode_actual), true);
                editor.putBoolean(getString(R.string.pref_service_mode_display), true);
            }
            // This flow does not call sendAudioProfileRequest, so the echo status comes from the
            // stored AppInfo. A value of 0 turns echo cancellation off; any other value turns it
            // on.
            if (appInfo.getEchoCancelInitStatus() == 0) {
                editor.putBoolean(getString(R.string.pref_echo_cancellation_key), false);
            }
            else {
                editor.putBoolean(getString(R.string.pref_echo_cancellation_key), true);
            }
            editor.commit();
            Log.i("AppInfo After OperatorInfoReq:" + appInfo.toString());
            AppDataMgr.commitAppInfo(this, appInfo);
        }
        catch (RestMessageException e) {
            Log.i("OperatorInfoReq RestException:" + String.valueOf(e.getStatusCode()) + " - " + e.getMessage());
            if (this.appListenerCallBack != null) {
                appListenerCallBack.onOperatorInfoError(e.getStatusCode(), e.getMessage(), e);
            }
            return false;
        }
        catch (RestHttpException e) {
            Log.i("OperatorInfoReq HttpException:" + String.valueOf(e.getStatusCode()) + " - " + e.getMessage());
            if (this.appListenerCallBack != null) {
                appListenerCallBack.onOperatorInfoError(e.getStatusCode(), null, e);
            }
            return false;
        }
        catch (Exception e) {
            Log.i("OperatorInfoReq " + String.valueOf(e.getClass()) + ":" + e.getMessage());
            if (this.appListenerCallBack != null) {
                appListenerCallBack.onOperatorInfoError(0, null, e);
            }
            return false;
        }
        if (this.appListenerCallBack != null) {
            appListenerCallBack.onOperatorInfoComplete();
        }
        return true;
    }
    
    /**
     * Per-call blocking counts only when per-line blocking is on. For example, 0x180 enables both,
     * 0x80 enables only per-line, and 0x100 alone enables neither because the per-line bit is
     * missing. Both flags are always set, so values left from an earlier profile are overwritten.
     */
    private void readFeatureClassAndSetAppInfo(AppInfo appInfo) {
        int featureClass = appInfo.getFeatureClass();
        if (RestService.debug) {
        }
        if ((featureClass & FEATURE_CLASS_PER_LINE_BLOCKING_FLAG) == FEATURE_CLASS_PER_LINE_BLOCKING_FLAG) {
            appInfo.setPerLineBlockingEnable(true);
            if ((featureClass & FEATURE_CLASS_PER_CALL_BLOCKING_FLAG) == FEATURE_CLASS_PER_CALL_BLOCKING_FLAG) {
                appInfo.setPerCallBlockingEnable(true);
            }
            else {
                appInfo.setPerCallBlockingEnable(false);
            }
        }
        else {
            appInfo.setPerCallBlockingEnable(false);
            appInfo.setPerLineBlockingEnable(false);
        }

        // without per line blocking, the caller number is always displayed
        if (appInfo.isPerLineBlockingEnable() == false) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            // When per-line blocking is on, the stored caller-number preference is left as it was.
            editor.putBoolean(this.getString(R.string.pref_caller_number_display), true).commit();
        }
    }
    
    /**
     * For operatorType M, in any case, only bit 0x01 decides single-step activation, and MSISDN
     * entry and call forwarding are forced off. For any other type single-step is off, and bits
     * 0x02 and 0x08 decide those two. Bits 0x04 and 0x10 apply to every type. Example: mask 0x0D
     * enables single-step and auto connect for M, but call forwarding and auto connect otherwise.
     */
    private void readFeatureMaskAndSetAppInfo(AppInfo appInfo) {
        String operatorType = appInfo.getOperatorType();
        int featureMaskList = appInfo.getFeatureMaskList();
        //Check operatorType
        if (operatorType.equalsIgnoreCase("M") == true) {
            if ((featureMaskList & FEATURE_MASK_SINGLE_STEP_ACTIVATION_FLAG) == FEATURE_MASK_SINGLE_STEP_ACTIVATION_FLAG) {
                appInfo.setSingleStepActivation(true);
            }
            else {
                appInfo.setSingleStepActivation(false);
            }
            appInfo.setRequireMsisdn(false);
            appInfo.setShowCallFowardOption(false);
        }
        else {
            appInfo.setSingleStepActivation(false);
            if ((featureMaskList & FEATURE_MASK_REQUIRE_MSISDN_FLAG) == FEATURE_MASK_REQUIRE_MSISDN_FLAG) {
                appInfo.setRequireMsisdn(true);
            }
            else {
                appInfo.setRequireMsisdn(false);
            }
            if ((featureMaskList & FEATURE_MASK_SHOW_CALL_FORWARD_FLAG) == FEATURE_MASK_SHOW_CALL_FORWARD_FLAG) {
                appInfo.setShowCallFowardOption(true);
            }
            else {
                appInfo.setShowCallFowardOption(false);
            }
        }
        if ((featureMaskList & FEATURE_MASK_AUTO_CONNECT_FLAG) == FEATURE_MASK_AUTO_CONNECT_FLAG) {
            appInfo.setAllowAutoConnect(true);
        }
        else {
            appInfo.setAllowAutoConnect(false);
        }
        if ((featureMaskList & FEATURE_MASK_SHOW_DATA_QUALITY_TEST_FLAG) == FEATURE_MASK_SHOW_DATA_QUALITY_TEST_FLAG) {
            appInfo.setShowDataQualityTestOption(true);
        }
        else {
            appInfo.setShowDataQualityTestOption(false);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // Disallowing auto connect also clears both service-mode preferences. Setting them on is
        // left to the caller, which executeNonActivatedFlow does.
        if (appInfo.isAllowAutoConnect() == false) {
            editor.putBoolean(getString(R.string.pref_service_mode_actual), false);
            editor.putBoolean(getString(R.string.pref_service_mode_display), false);
        }
        // Debug flag e, in any case, switches the debug-log preference on and logs the phone type
        // once. Any other flag value switches it off.
        if (appInfo.getDebugFlag().equalsIgnoreCase("e")) {
            editor.putBoolean(getString(R.string.pref_debug_log), true);
                int type = ((TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType();
                switch (type) {
                case TelephonyManager.PHONE_TYPE_NONE:
                    Log.d("Phone Type: NONE");
                    break;
                case TelephonyManager.PHONE_TYPE_GSM:
                    Log.d("Phone Type: GSM");
                    break;
                case TelephonyManager.PHONE_TYPE_CDMA:
                    Log.d("Phone Type: CDMA");
                    break;
                case TelephonyManager.PHONE_TYPE_SIP:
                    Log.d("Phone Type: SIP");
                    break;
            default:
                    Log.d("Phone Type: UNKNOWN");
               }
        }
        else {
            editor.putBoolean(getString(R.string.pref_debug_log), false);
        }
        editor.commit();
        
    }
    
    /**
     * Fills the audio and echo settings of the given appInfo without committing them; the caller
     * commits. Every failure is only logged and leaves the earlier audio values in appInfo, so
     * activation and app check still succeed without a profile.
     */
    private void sendAudioProfileRequest(AppInfo appInfo) {
        try {
            AudioProfileReq req = new AudioProfileReq();
            req.setDeviceType(WaviConstant.DEVICE_TYPE);
            req.setModel(Build.MODEL);
            req.setOsVersion(Build.VERSION.RELEASE);
            req.setServiceName("HGCwavi");
            req.setOperatorId(OPERATOR_ID);
            Log.i("AudioProfileReq:" + req.toString());
            AudioProfileResp resp = star21RmiSvcInterface.invokeAudioProfileReq(context, req);
            Log.i("AudioProfileResp:" + resp.toString());
            appInfo.setAudioProfileName(resp.getAudioProfileName());
            appInfo.setAudioSource(resp.getAudioSource());
            appInfo.setMicGainDefault(resp.getMicGainDefault());
            appInfo.setMicGainUnit(resp.getMicGainUnit());
            appInfo.setPlaybackGainDefault(resp.getPlaybackGainDefault());
            appInfo.setPlaybackGainUnit(resp.getPlaybackGainUnit());
            appInfo.setEchoCancelInitStatus(resp.getEchoCancelInitStatus());
            appInfo.setEcDelay(resp.getEcDelay());
            appInfo.setEcTailLen(resp.getEcTailLen());
            appInfo.setEcholimiter(resp.getEcholimiter());
            appInfo.setElForce(resp.getElForce());
            appInfo.setElSustain(resp.getElSustain());
            appInfo.setElThres(resp.getElThres());
        }
        catch (RestHttpException e) {
            Log.i("AudioProfileRequest HttpException:" + String.valueOf(e.getStatusCode()) + " - " + e.getMessage());
        }
        catch (RestMessageException e) {
            Log.i("AudioProfileRequest RestException:" + String.valueOf(e.getStatusCode()) + " - " + e.getMessage());
        }
        catch (Exception e) {
            Log.i("AudioProfileRequest " + String.valueOf(e.getClass()) + ":" + e.getMessage());
        }
    }
    
    /**
     * Paging cursor for retrieveVMMCN: the message id of the newest row, by start_time, whose type
     * column is VM or MCN. Returns an empty string when there is no such row or the query returns
     * no cursor.
     */
    private String getPrevMsgId() {
        String prevMsgId = "";
        Cursor cursor = getContentResolver().query(CallHistoryProvider.CONTENT_URI, PROJECTION_MESSAGE_ID, "type=? OR type=?", new String[] {"VM", "MCN"}, "start_time DESC LIMIT 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String messageID = cursor.getString(cursor.getColumnIndex(CallHistoryConstants.MESSAGE_ID));
                prevMsgId = messageID;
            }
            cursor.close();
        }
        return prevMsgId;
    }
    
    /**
     * Ids of every stored row that has a message id, of any type, so system messages are included.
     * retrieveVMMCN and retrieveSystemMessage both use it as their duplicate filter. Returns an
     * empty set when the query returns no cursor; the sort order has no effect on a set.
     */
    private Set<String> getAllVMMCNId() {
        Cursor cursor = getContentResolver().query(CallHistoryProvider.CONTENT_URI, PROJECTION_MESSAGE_ID, "message_id IS NOT NULL", null, "start_time DESC");
        Set<String> messageIDset;
        if (cursor != null) {
            messageIDset = new HashSet<String>(cursor.getCount());
            while (cursor.moveToNext()) {
                messageIDset.add(cursor.getString(cursor.getColumnIndex(CallHistoryConstants.MESSAGE_ID)));
            }
            cursor.close();
        }
        else {
            messageIDset = new HashSet<String>(0);
        }
        return messageIDset;
    }
    
    private void retrieveVMMCN(String messageContent) {
        AppInfo appInfo = AppDataMgr.getAppInfo(this);
        GetVMMCNListReq req = new GetVMMCNListReq();
        req.setUsername(appInfo.getUsername());
        req.setAutoCheckedFlag(true);
        // Each page asks for up to 100 messages in mode N with the auto-checked flag set.
        req.setLimit(100);
        req.setMsgMode("N");
        req.setServiceName("HGCwavi");
        req.setOperatorId(OPERATOR_ID);
        GetVMMCNListResp resp = null;
        boolean hasMoreMsg = true;
        // Paging loop. Each pass takes its cursor from the newest stored VM or MCN row, so rows
        // inserted from one page move the cursor for the next. The loop ends on an empty page,
        // when hasMoreMsg is false, when a page leaves the cursor where it was (it would only be
        // asked for again), or on any error; errors are only logged.
        do {
            try {
                req.setPrevMsgId(getPrevMsgId());
                Log.i("GetVMMCNListReq:" + req.toString());
                resp = star21RmiSvcInterface.invokeGetVMMCNListReq(context, req);
                Log.i("GetVMMCNListResp:" + resp.toString());
                VMMCNitem[] items = resp.getMsgList();
                // A missing or empty list ends paging at once; nothing is inserted and no
                // notification is shown.
                if (items == null || items.length <= 0) { break; }
                List<ContentValues> contentValList = new ArrayList<ContentValues>(resp.getMsgList().length);
                // The id set is reloaded from the provider for each page, and every accepted id is
                // added to it. A message repeated within one page is therefore inserted only once.
                Set<String> messageIDset = getAllVMMCNId();
                for (VMMCNitem vmmcnItem : resp.getMsgList()) {
                    if (messageIDset.contains(vmmcnItem.getMsgId()) == false) {
                        ContentValues contentValues = new ContentValues();
                        // Only VM, MCN and CFMCN items are stored, each mapped to its
                        // CallHistoryConstants type. Any other type is skipped before its id is
                        // recorded.
                        String type = vmmcnItem.getMsgType();
                        if (type.equals("VM")) {
                            contentValues.put(CallHistoryConstants.TYPE, CallHistoryConstants.TYPE_VM);
                            
                        }
                        else if (type.equals("MCN")) {
                            contentValues.put(CallHistoryConstants.TYPE, CallHistoryConstants.TYPE_MCN);
                        }
                        else if (type.equals("CFMCN")) {
                        	contentValues.put(CallHistoryConstants.TYPE,CallHistoryConstants.TYPE_CFMCN);
                        }else {
                            continue;
                        }
                        String callingpartynumber = vmmcnItem.getCallingPartyNum();
                        // Anonymous and unavailable callers, matched without regard to case, are
                        // both stored as the anonymous constant, so the history shows one form for
                        // both.
                        if (WaviConstant.SIP_CALLER_ANONYMOUS.equalsIgnoreCase(callingpartynumber) || WaviConstant.SIP_CALLER_UNAVAILABLE.equalsIgnoreCase(callingpartynumber)) {
                            contentValues.put(CallHistoryConstants.PHONE_NUMBER, WaviConstant.SIP_CALLER_ANONYMOUS);
                        }
                        else {
                            contentValues.put(CallHistoryConstants.PHONE_NUMBER, callingpartynumber);
                        }
                        // Server timestamps are in seconds; for example 86400 becomes 86400000 ms.
                        // Start and end time both get this same value.
                        long millis = vmmcnItem.getMsgUTCTimestamp() * 1000L;
                        contentValues.put(CallHistoryConstants.START_TIME, millis);
                        contentValues.put(CallHistoryConstants.END_TIME, millis);
                        contentValues.put(CallHistoryConstants.MESSAGE_ID, vmmcnItem.getMsgId());
                        contentValues.put(CallHistoryConstants.VOICE_MAIL_DURATION, vmmcnItem.getVoiceMailDuration());
                        contentValues.put(CallHistoryConstants.VOICE_MAIL_URL, vmmcnItem.getVoiceMailUrl());
                        contentValues.put(CallHistoryConstants.SHOW_BADGE, 1);
                        contentValList.add(contentValues);
                        messageIDset.add(vmmcnItem.getMsgId());
                    }
                }
                // The notification is shown before the insert, and only when this page produced at
                // least one new row.
                if (contentValList.size() > 0) {
                    if (messageContent != null) {                  
                    	showVMMCNnotification(messageContent);
                    }
                    getContentResolver().bulkInsert(CallHistoryProvider.CONTENT_URI, contentValList.toArray(new ContentValues[contentValList.size()]));
                }
                // Compares the cursor after the insert with the one just sent. If the newest VM or
                // MCN row did not change, for example because every item was a duplicate, asking
                // again would return the same page, so paging stops.
                hasMoreMsg = resp.isHasMoreMsg() && !getPrevMsgId().equals(req.getPrevMsgId());
            }
            catch (RestMessageException e) {            
                Log.i("GetVMMCNList RestException:" + String.valueOf(e.getStatusCode()) + " - " + e.getMessage());
                // An error ends the whole retrieval. Pages inserted earlier stay, and the next
                // sync restarts from the newest stored row.
                return;
            }
            catch (RestHttpException e) {        
            	Log.i("GetVMMCNList HttpException:" + String.valueOf(e.getStatusCode()) + " - " + e.getMessage());
                return;
            }
            catch (Exception e) {       
            	Log.i("GetVMMCNList " + String.valueOf(e.getClass()) + ":" + e.getMessage());
                return;
            }
        }
        while (hasMoreMsg);
    }
    
    /**
     * Reports voicemails that are retrieved but not yet synced, oldest first, then marks each
     * reported id as synced. Null or empty ids are left out, and when nothing is pending no
     * request is made.
     */
    private void performSyncVoiceMailState() {
        Set<String> messageIDset = null;
        AppInfo appInfo = getAppInfo();
        synchronized (syncVMLock) {
            try {
                // Selects VM rows with voice_mail_retrieved 1 and voice_mail_sync 0, which are the
                // rows a user has fetched but the server has not been told about.
                Cursor cursor = getContentResolver().query(CallHistoryProvider.CONTENT_URI, PROJECTION_VOICE_MAIL, "type=? AND voice_mail_retrieved=? AND voice_mail_sync=?", new String[] {"VM", String.valueOf(1), String.valueOf(0)}, "start_time ASC");
                if (cursor != null) {
                    messageIDset = new HashSet<String>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String messageID = cursor.getString(cursor.getColumnIndex(CallHistoryConstants.MESSAGE_ID));
                        if ((messageID != null) && (messageID.length() != 0)) {
                            messageIDset.add(messageID);
                        }
                    }
                    cursor.close();
                    if (messageIDset.size() < 1) {
                        return;
                    }
                    String[] messageIDs = messageIDset.toArray(new String[messageIDset.size()]);
                    UpdateVMMCNListReq req = new UpdateVMMCNListReq();
                    req.setMissCallList(new String[0]);
                    req.setVoiceMailList(messageIDs);
                    req.setOperatorId(OPERATOR_ID);
                    req.setServiceName("HGCwavi");
                    req.setUsername(appInfo.getUsername());
                    Log.i("UpdateVMMCNListReq:" + req.toString());
                    // Rows are marked only after this call returns. If it throws, nothing is
                    // marked and the same ids are sent again on the next sync. The missed-call
                    // list is always sent empty.
                    star21RmiSvcInterface.invokeUpdateVMMCNListReq(context, req);
                    int messageIDsLength = messageIDs.length;
                    String messageID;
                    // Each row is updated on its own by message id. If one update throws, the
                    // remaining ids keep sync 0 and are sent again next time.
                    for (int i = 0; i < messageIDsLength; i++) {
                         messageID = messageIDs[i];
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(CallHistoryConstants.VOICE_MAIL_SYNC, 1);
                        getContentResolver().update(CallHistoryProvider.CONTENT_URI, contentValues, "message_id=?", new String[] {messageID});
                    }
                }
            } catch (RestMessageException e) {        
            	Log.i("UpdateVMMCNList RestException:" + String.valueOf(e.getStatusCode()) + " - " + e.getMessage());
                return;
            }
            catch (RestHttpException e) {            
            	Log.i("UpdateVMMCNList HttpException:" + String.valueOf(e.getStatusCode()) + " - " + e.getMessage());
                return;
            }
            catch (Exception e) {     
            	Log.i("UpdateVMMCNList " + String.valueOf(e.getClass()) + ":" + e.getMessage());
                return;
            }
        }
    }
    
    /**
     * Posts an auto-cancelling notification with the given text that opens MainActivity when
     * tapped, under the fixed id, so a newer one replaces the older. On Android O and later the
     * high-importance channel is created first, because notifications on those versions need an
     * existing channel.
     */
    private void showVMMCNnotification(String contentText) {
    	if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
    		PermissionUtils.createChannelHigh(context);
    	}
    	NotificationCompat.Builder notif = new NotificationCompat.Builder(this, "supertalk_sms_notification_channel")
                                                              .setSmallIcon(hk.com.pelvelor.supertalk.R.drawable.app_notification_status_green)
                                                              .setContentTitle(getString(hk.com.pelvelor.supertalk.R.string.string_app_name))
                                                              .setContentText(contentText)
                                                              .setDefaults(0xFFFFFFFF)
                                                              .setAutoCancel(true);
        Intent intent = new  Intent(this, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every such
        // notification. FLAG_IMMUTABLE stops the receiving side from changing the wrapped intent.
        PendingIntent resultIntent = PendingIntent.getActivity(this,
                                            0,
                                            intent,
                                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notif.setContentIntent(resultIntent);
        ((NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE)).notify(VMMCN_NOTIF_ID, notif.build());
    }
    
    /**
     * Pages system messages, 100 per request, starting after the id saved under SYSTEM_LAST_ID,
     * and stores new ones as TYPE_SYSTEM rows. After each non-empty page the server's last id is
     * saved and used as the next cursor, so a later call resumes where this one stopped. An empty
     * page, a page whose hasMore is false, or any error ends the loop; errors are only logged.
     */
    private void retrieveSystemMessage(String messageContent) {
        GetSysMsgListResp resp = null;
        AppInfo appInfo = AppDataMgr.getAppInfo(this);
        String lastMsgId = "";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty string when nothing has been saved yet; it is then sent as the first cursor.
        lastMsgId = prefs.getString(WaviConstant.SYSTEM_LAST_ID, "");
        GetSysMsgListReq req = new GetSysMsgListReq();
        req.setUsername(appInfo.getUsername());
        req.setAutoCheckedFlag(true);
        req.setLimit(100);           
        req.setServiceName("HGCwavi");
        req.setOperatorId(OPERATOR_ID);
        boolean needcontinue = true;
        while (needcontinue == true) {
            try {
                req.setPrevMsgId(lastMsgId);
                Log.i("GetSysMsgListReq:" + req.toString());
                resp = star21RmiSvcInterface.invokeGetSysMsgListReq(context, req);
                Log.i("GetSysMsgListResp:" + resp.toString());
                boolean hasMoreMsg = resp.isHasMore();
                SysMsgItem[] items = resp.getSysMsgList();
                String sysMsgType ;
                String content;
				// An empty page returns before the saved id is updated, so the next call sends the
				// same cursor.
				if(items==null || items.length<=0){
					return;
				}
				List<ContentValues> contentValList = new ArrayList<ContentValues>(resp.getSysMsgList().length);
	            // Uses the shared set of all stored ids, so a system message whose id matches any
	            // stored message id, of any type, is skipped.
	            Set<String> messageIDset = getAllVMMCNId();
	            for (SysMsgItem sysItem : resp.getSysMsgList()) {
	                if (messageIDset.contains(sysItem.getId())==false) {
	                    ContentValues contentValues = new ContentValues();
	                    contentValues.put(CallHistoryConstants.TYPE, CallHistoryConstants.TYPE_SYSTEM);
	
	                     sysMsgType = sysItem.getSysMsgType();
	                    // System rows reuse call history columns: the message type goes into the
	                    // voicemail URL column and the text into the phone number column. Code
	                    // that reads TYPE_SYSTEM rows must look there.
	                    contentValues.put(CallHistoryConstants.VOICE_MAIL_URL, sysMsgType);
	
	                     content = sysItem.getMsgContent();
	                    contentValues.put(CallHistoryConstants.PHONE_NUMBER, content);    
	                    long millis = sysItem.getMsgUTCTimestamp() * 1000L;
	                    contentValues.put(CallHistoryConstants.START_TIME, millis);
	                    contentValues.put(CallHistoryConstants.END_TIME, millis);
	                    contentValues.put(CallHistoryConstants.MESSAGE_ID, sysItem.getId());
	                    contentValues.put(CallHistoryConstants.SHOW_BADGE, 1);
	                    contentValList.add(contentValues);
	                    messageIDset.add(sysItem.getId());
	                }
	            }
	            if (contentValList.size() > 0) {
	                if (messageContent != null) {
	                	showVMMCNnotification(messageContent);
	                }
	                getContentResolver().bulkInsert(CallHistoryProvider.CONTENT_URI, contentValList.toArray(new ContentValues[contentValList.size()]));
	            }

                SharedPreferences.Editor editor;
                editor = prefs.edit();
                // The cursor is saved even when every item was a duplicate, so a later call does
                // not ask for the same page again.
                lastMsgId = resp.getLastMsgId();
                editor.putString(WaviConstant.SYSTEM_LAST_ID, lastMsgId);
                editor.commit();
                needcontinue = hasMoreMsg;
            } catch (RestMessageException e) {        
            Log.i("GetSysMsgList RestException:" + String.valueOf(e.getStatusCode()) + " - " + e.getMessage());
                return;
            }
            catch (RestHttpException e) {            
            Log.i("GetSysMsgList HttpException:" + String.valueOf(e.getStatusCode()) + " - " + e.getMessage());
                return;
            }
            catch (Exception e) {         
            Log.i("GetSysMsgList " + String.valueOf(e.getClass()) + ":" + e.getMessage());
                return;
            }

            
        }
    }
    
    /**
     * Binder for same-process clients. getService returns the running service, so callers run its
     * methods on their own thread and block while the REST calls inside them complete.
     */
    public class LocalBinder extends Binder 
    {
    	public WaviService getService() {
            return WaviService.this;
        }
    }
}
