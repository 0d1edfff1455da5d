/*
 * Holds a flat, mutable set of account, server, feature-flag, call-forward and audio-tuning
 * values, and carries the whole set between Android components through a Parcel. writeToParcel
 * writes all 57 fields in one fixed sequence. The private Parcel constructor, reached through
 * CREATOR, reads them back in that same sequence, so the two methods form one wire format and must
 * change together. Booleans cross the Parcel as the strings "true" or "false", not as native
 * values. toString builds a semicolon-separated key:value text of most fields, and the other
 * members are plain getters and setters over the fields.
 */
package com.lanterio.service.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Instances are mutable and unsynchronized. Unparcelling builds a new object through
 * createFromParcel, so setters called on one copy never reach the other.
 */
public class AppInfo implements Parcelable {
    /**
     * Every field starts at a non-null default ("" for strings, 0 for numbers, false for flags),
     * so a freshly built instance never prints or parcels null. Null can only appear if a setter
     * stores it or a Parcel carries it back.
     */
    private boolean isActivated = false;
    private int sipServerPort = 0;
    private int sipLocalPort = 0;
    private String sipServer1Addr = "";
    private String sipServer2Addr = "";
    private int apiServerPort = 0;
    private String apiServer1Addr = "";
    private String apiServer2Addr = "";
    private String sipUsername = "";
    private String sipPassword = "";
    private String simInfo = "";
    private String username = "";
    private String usernameCountryCode = "";
    private String msisdn = "";
    private String msisdnCountryCode = "";
    private String deviceId = "";
    private String operatorType = "";
    private String provType = "";
    private String latestAppVersion = "";
    /**
     * featureMaskList is only stored, parcelled with writeInt and printed here; no bit in it is
     * read or set by this class.
     */
    private int featureMaskList = 0;
    private String defaultCountryCode = "";
    private String defaultLangCode = "";
    private String secondLangCode = "";
    private String debugFlag = "";
    private boolean singleStepActivation = false;
    private boolean requireMsisdn = false;
    private boolean allowAutoConnect = false;
    private boolean showCallFowardOption = false;
    private boolean showDataQualityTestOption = false;
    private String callForwardFlag = "";
    private String callForwardNum = "";
    private String audioProfileName = "";
    private int audioSource = 0;
    private int micGainDefault = 0;
    private int micGainUnit = 0;
    private int playbackGainDefault = 0;
    private int playbackGainUnit = 0;
    private int echoCancelInitStatus = 0;
    private int ecDelay = 0;
    private int ecTailLen = 0;
    private int echolimiter = 0;
    private int elForce = 0;
    private int elSustain = 0;
    /**
     * elThres is the only float field; it goes through writeFloat/readFloat, so its exact float
     * value survives the round trip.
     */
    private float elThres = 0;
    private int featureClass = 0;
    private String vmLanguageID = "";
    private boolean preventVMAutoDownloadOnData = false;
    private String cfAllowedCountryCodeList = "";
    private String notificationToken = "";
    private String debuglogFtpAddress = "";
    private String sipTransport = "";
    private String normalSipTransport = "";
    private String secureSipTransport = "";
    private String tunnelSipTransport = "";
    /**
     * expired is the only long field; it is sent with writeLong/readLong, and its unit is not
     * fixed by this class.
     */
    private long expired = 0;
    private boolean perLineBlockingEnable = false;
    private boolean perCallBlockingEnable = false;


    // Creator
    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        // Only allocates an array of null slots of the requested size; no AppInfo objects are
        // built here.
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    /**
     * Leaves every field at its declared default; callers fill it in through the setters.
     */
    public AppInfo() {
        // do nothing
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, which is not declaration order
     * (sipUsername comes before sipServerPort here). A Parcel holds no field names, so one missed
     * or swapped line shifts every later read. For example, reading sipServerPort before deviceId
     * would make readInt consume data written by writeString(deviceId), and every value after it
     * would be misread.
     */
    private AppInfo(Parcel in) {
        // Boolean.parseBoolean gives true only for "true" in any letter case and false for
        // anything else, including null. A malformed or null entry therefore becomes false instead
        // of throwing.
        isActivated = Boolean.parseBoolean(in.readString());
        sipUsername = in.readString();
        sipPassword = in.readString();
        simInfo = in.readString();
        username = in.readString();
        usernameCountryCode = in.readString();
        msisdn = in.readString();
        msisdnCountryCode = in.readString();
        deviceId = in.readString();
        // This is the first int position. From here strings and ints interleave, and each readInt
        // must sit where the writer used writeInt.
        sipServerPort = in.readInt();
        sipLocalPort = in.readInt();
        sipServer1Addr = in.readString();
        sipServer2Addr = in.readString();
        apiServerPort = in.readInt();
        apiServer1Addr = in.readString();
        apiServer2Addr = in.readString();
        operatorType = in.readString();
        provType = in.readString();
        latestAppVersion = in.readString();
        featureMaskList = in.readInt();
        defaultCountryCode = in.readString();
        defaultLangCode = in.readString();
        secondLangCode = in.readString();
        debugFlag = in.readString();
        singleStepActivation = Boolean.parseBoolean(in.readString());
        requireMsisdn = Boolean.parseBoolean(in.readString());
        allowAutoConnect = Boolean.parseBoolean(in.readString());
        showCallFowardOption = Boolean.parseBoolean(in.readString());
        showDataQualityTestOption = Boolean.parseBoolean(in.readString());
        callForwardFlag = in.readString();
        callForwardNum = in.readString();
        audioProfileName = in.readString();
        audioSource = in.readInt();
        micGainDefault = in.readInt();
        micGainUnit = in.readInt();
        playbackGainDefault = in.readInt();
        playbackGainUnit = in.readInt();
        echoCancelInitStatus = in.readInt();
        ecDelay = in.readInt();
        ecTailLen = in.readInt();
        echolimiter = in.readInt();
        elForce = in.readInt();
        elSustain = in.readInt();
        // readFloat pairs with the single writeFloat in writeToParcel; reading it as an int would
        // misinterpret its bits.
        elThres = in.readFloat();
        featureClass = in.readInt();
        vmLanguageID = in.readString();
        preventVMAutoDownloadOnData = Boolean.parseBoolean(in.readString());
        cfAllowedCountryCodeList = in.readString();
        notificationToken = in.readString();
        debuglogFtpAddress = in.readString();
        sipTransport = in.readString();
        normalSipTransport = in.readString();
        secureSipTransport = in.readString();
        tunnelSipTransport = in.readString();
        // readLong pairs with writeLong. An int read here would take only part of the value and
        // shift the two flags after it.
        expired = in.readLong();
        perLineBlockingEnable = Boolean.parseBoolean(in.readString());
        // The last read must match the last write. A new field is appended after this line and
        // after the final write in writeToParcel, at the same position in both.
        perCallBlockingEnable = Boolean.parseBoolean(in.readString());
    }

    /**
     * Returns 0 because no field is a file descriptor; the Parcelable contract asks for
     * CONTENTS_FILE_DESCRIPTOR only when one is written.
     */
    @Override
    public int describeContents() {
        return 0; // none
    }

    /**
     * flags is unused. Every field is a primitive or a String, so there is no nested Parcelable to
     * pass it on to. The order of the writes below is the wire format that the private constructor
     * expects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as String.valueOf(...), giving "true" or "false", so the reader
        // must decode them with Boolean.parseBoolean. Changing the encoding on only one side
        // breaks every later read.
        dest.writeString(String.valueOf(isActivated));
        // writeString accepts null. A field set to null through its setter arrives as null on the
        // other side, not as the "" default.
        dest.writeString(sipUsername);
        dest.writeString(sipPassword);
        dest.writeString(simInfo);
        dest.writeString(username);
        dest.writeString(usernameCountryCode);
        dest.writeString(msisdn);
        dest.writeString(msisdnCountryCode);
        dest.writeString(deviceId);
        dest.writeInt(sipServerPort);
        dest.writeInt(sipLocalPort);
        dest.writeString(sipServer1Addr);
        dest.writeString(sipServer2Addr);
        dest.writeInt(apiServerPort);
        dest.writeString(apiServer1Addr);
        dest.writeString(apiServer2Addr);
        dest.writeString(operatorType);
        dest.writeString(provType);
        dest.writeString(latestAppVersion);
        dest.writeInt(featureMaskList);
        dest.writeString(defaultCountryCode);
        dest.writeString(defaultLangCode);
        dest.writeString(secondLangCode);
        dest.writeString(debugFlag);
        dest.writeString(String.valueOf(singleStepActivation));
        dest.writeString(String.valueOf(requireMsisdn));
        dest.writeString(String.valueOf(allowAutoConnect));
        dest.writeString(String.valueOf(showCallFowardOption));
        dest.writeString(String.valueOf(showDataQualityTestOption));
        dest.writeString(callForwardFlag);
        dest.writeString(callForwardNum);
        dest.writeString(audioProfileName);
        dest.writeInt(audioSource);
        dest.writeInt(micGainDefault);
        dest.writeInt(micGainUnit);
        dest.writeInt(playbackGainDefault);
        dest.writeInt(playbackGainUnit);
        dest.writeInt(echoCancelInitStatus);
        dest.writeInt(ecDelay);
        dest.writeInt(ecTailLen);
        dest.writeInt(echolimiter);
        dest.writeInt(elForce);
        dest.writeInt(elSustain);
        dest.writeFloat(elThres);
        dest.writeInt(featureClass);
        dest.writeString(vmLanguageID);
        // Uses the same "true"/"false" string encoding as the earlier flags; the extra parentheses
        // do nothing.
        dest.writeString((String.valueOf(preventVMAutoDownloadOnData)));
        dest.writeString(cfAllowedCountryCodeList);
        dest.writeString(notificationToken);
        dest.writeString(debuglogFtpAddress);
        dest.writeString(sipTransport);
        dest.writeString(normalSipTransport);
        dest.writeString(secureSipTransport);
        dest.writeString(tunnelSipTransport);
        // Writes the full 8-byte long, matching readLong in the constructor.
        dest.writeLong(expired);
        dest.writeString((String.valueOf(perLineBlockingEnable)));
        dest.writeString((String.valueOf(perCallBlockingEnable)));
    }

    /**
     * Each entry after the first starts with ";". For example, a default instance begins
     * "isActivated:false;sipUserName:;simInfo:;msisdn:;deviceId:;sipServerPort:0". username,
     * usernameCountryCode, msisdnCountryCode, sipPassword and debugFlag are not included. The
     * label "sipUserName" differs in case from the field sipUsername, and a null string prints as
     * "null".
     */
    @Override
    public String toString() {
        String isActivatedStr = "isActivated:" + isActivated;
        String sipUserNameStr = ";sipUserName:" + sipUsername;
        String simInfoStr = ";simInfo:" + simInfo;
        String msisdnStr = ";msisdn:" + msisdn;
        String deviceIdStr = ";deviceId:" + deviceId;

        // Ints print in plain decimal, so a port of 5060 gives ";sipServerPort:5060".
        String sipServerPortStr = ";sipServerPort:" + sipServerPort;
        String sipLocalPortStr = ";sipLocalPort:" + sipLocalPort;
        String sipServer1AddrStr = ";sipServer1Addr:" + sipServer1Addr;
        String sipServer2AddrStr = ";sipServer2Addr:" + sipServer2Addr;

        String apiServerPortStr = ";apiServerPort:" + apiServerPort;
        String apiServer1AddrStr = ";apiServer1Addr:" + apiServer1Addr;
        String apiServer2AddrStr = ";apiServer2Addr:" + apiServer2Addr;

        String operatorTypeStr = ";operatorType:" + operatorType;
        String provTypeStr = ";provType:" + provType;
        String latestAppVersionStr = ";latestAppVersion:" + latestAppVersion;
        String featureMaskListStr = ";featureMaskList:" + featureMaskList;
        String defaultCountryCodeStr = ";defaultCountryCode:" + defaultCountryCode;
        String defaultLangCodeStr = ";defaultLangCode:" + defaultLangCode;
        String secondLangCodeStr = ";secondLangCode:" + secondLangCode;
        String singleStepActivationStr = ";singleStepActivation:" + singleStepActivation;
        String requireMsisdnStr = ";requireMsisdn:" + requireMsisdn;
        String allowAutoConnectStr = ";allowAutoConnect:" + allowAutoConnect;
        String showCallFowardOptionStr = ";showCallFowardOption:" + showCallFowardOption;
        String showDataQualityTestOptionStr = ";showDataQualityTestOption:" + showDataQualityTestOption;
        String callForwardFlagStr = ";callForwardFlag:" + callForwardFlag;
        String callForwardNumStr = ";callForwardNum:" + callForwardNum;

        String audioProfileNameStr = ";audioProfileName:" + audioProfileName;
        String audioSourceStr = ";audioSource:" + audioSource;
        String micGainDefaultStr = ";micGainDefault:" + micGainDefault;
        String micGainUnitStr = ";micGainUnit:" + micGainUnit;
        String playbackGainDefaultStr = ";playbackGainDefault:" + playbackGainDefault;
        String playbackGainUnitStr = ";playbackGainUnit:" + playbackGainUnit;
        String echoCancelInitStatusStr = ";echoCancelInitStatus:" + echoCancelInitStatus;
        String ecDelayStr = ";ecDelay:" + ecDelay;
        String ecTailLenStr = ";ecTailLen:" + ecTailLen;
        String echolimiterStr = ";echolimiter:" + echolimiter;
        String elForceStr = ";elForce:" + elForce;
        String elSustainStr = ";elSustain:" + elSustain;
        // Uses Java float-to-string conversion, so the default 0 prints as "0.0" and NaN prints as
        // "NaN".
        String elThresStr = ";elThres:" + elThres;

        String featureClassStr = ";featureClass:" + featureClass;
        String vmLanguageIDStr = ";vmLanguageID:" + vmLanguageID;
        String preventVMAutoDownloadOnDataStr = ";preventVMAutoDownloadOnData:" + preventVMAutoDownloadOnData;
        String cfAllowedCountryCodeListStr = ";cfAllowedCountryCodeList:" + cfAllowedCountryCodeList;
        String notificationTokenStr = ";notificationToken:" + notificationToken;
        String debuglogFtpAddressStr = ";debuglogFtpAddress:" + debuglogFtpAddress;
        String sipTransportStr = ";sipTransport:" + sipTransport;
        String normalSipTransportStr = ";normalSipTransport:" + normalSipTransport;
        String secureSipTransportStr = ";secureSipTransport:" + secureSipTransport;
        String tunnelSipTransportStr = ";tunnelSipTransport:" + tunnelSipTransport;
        // The long prints in plain decimal with no date or unit formatting.
        String expiredStr = ";expired:" + expired;
        String perLineBlockingEnableStr = ";perLineBlockingEnable:" + perLineBlockingEnable;
        String perCallBlockingEnableStr = ";perCallBlockingEnable:" + perCallBlockingEnable;

        // The output order is set by this concatenation alone. It follows neither the declaration
        // order nor the Parcel order.
        return isActivatedStr + sipUserNameStr + simInfoStr + msisdnStr + deviceIdStr +
                sipServerPortStr + sipLocalPortStr + sipServer1AddrStr + sipServer2AddrStr +
                apiServerPortStr + apiServer1AddrStr + apiServer2AddrStr +
                operatorTypeStr + provTypeStr + latestAppVersionStr + featureMaskListStr +
                defaultCountryCodeStr + defaultLangCodeStr + secondLangCodeStr +
                singleStepActivationStr + requireMsisdnStr + allowAutoConnectStr + showCallFowardOptionStr + showDataQualityTestOptionStr + callForwardFlagStr + callForwardNumStr +
                audioProfileNameStr + audioSourceStr + micGainDefaultStr + micGainUnitStr + playbackGainDefaultStr +
                playbackGainUnitStr + echoCancelInitStatusStr + ecDelayStr + ecTailLenStr + echolimiterStr + elForceStr +
                elSustainStr + elThresStr +
                featureClassStr + vmLanguageIDStr + preventVMAutoDownloadOnDataStr +
                cfAllowedCountryCodeListStr + notificationTokenStr + debuglogFtpAddressStr +
                sipTransportStr + normalSipTransportStr + secureSipTransportStr +
                tunnelSipTransportStr + expiredStr + perLineBlockingEnableStr + perCallBlockingEnableStr;
    }

    /**
     * Each accessor below reads or assigns one field, with no validation, copying or
     * synchronization. A String setter given null stores null, which then flows into writeToParcel
     * and toString.
     */
    public boolean isActivated() {
        return isActivated;
    }

    /**
     * Changes only this flag. Nothing in the class ties activation to credentials, servers or
     * expired.
     */
    public void setActivated(boolean activated) {
        isActivated = activated;
    }

    public String getSimInfo() {
        return simInfo;
    }

    public void setSimInfo(String simInfo) {
        this.simInfo = simInfo;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * There is no range check: any int, including negative values or values above 65535, is kept
     * and parcelled as is.
     */
    public int getSipServerPort() {
        return sipServerPort;
    }

    public void setSipServerPort(int sipServerPort) {
        this.sipServerPort = sipServerPort;
    }

    public int getSipLocalPort() {
        return sipLocalPort;
    }

    public void setSipLocalPort(int sipLocalPort) {
        this.sipLocalPort = sipLocalPort;
    }

    public String getSipServer1Addr() {
        return sipServer1Addr;
    }

    /**
     * The two SIP server addresses are stored separately, and the class never chooses between them
     * or falls back from one to the other.
     */
    public void setSipServer1Addr(String sipServer1Addr) {
        this.sipServer1Addr = sipServer1Addr;
    }

    public String getSipServer2Addr() {
        return sipServer2Addr;
    }

    public void setSipServer2Addr(String sipServer2Addr) {
        this.sipServer2Addr = sipServer2Addr;
    }

    public int getApiServerPort() {
        return apiServerPort;
    }

    public void setApiServerPort(int apiServerPort) {
        this.apiServerPort = apiServerPort;
    }

    public String getApiServer1Addr() {
        return apiServer1Addr;
    }

    public void setApiServer1Addr(String apiServer1Addr) {
        this.apiServer1Addr = apiServer1Addr;
    }

    public String getApiServer2Addr() {
        return apiServer2Addr;
    }

    public void setApiServer2Addr(String apiServer2Addr) {
        this.apiServer2Addr = apiServer2Addr;
    }

    public String getSipUsername() {
        return sipUsername;
    }

    public void setSipUsername(String sipUsername) {
        this.sipUsername = sipUsername;
    }

    public String getSipPassword() {
        return sipPassword;
    }

    /**
     * This value is written by writeToParcel but never appears in toString output.
     */
    public void setSipPassword(String sipPassword) {
        this.sipPassword = sipPassword;
    }

    public String getOperatorType() {
        return operatorType;
    }

    public void setOperatorType(String operatorType) {
        this.operatorType = operatorType;
    }

    public String getProvType() {
        return provType;
    }

    public void setProvType(String provType) {
        this.provType = provType;
    }


    public String getLatestAppVersion() {
        return latestAppVersion;
    }

    public void setLatestAppVersion(String latestAppVersion) {
        this.latestAppVersion = latestAppVersion;
    }

    public int getFeatureMaskList() {
        return featureMaskList;
    }

    /**
     * Replaces the whole int; the new value is not merged bitwise with the old one.
     */
    public void setFeatureMaskList(int featureMaskList) {
        this.featureMaskList = featureMaskList;
    }

    public String getDefaultCountryCode() {
        return defaultCountryCode;
    }

    public void setDefaultCountryCode(String defaultCountryCode) {
        this.defaultCountryCode = defaultCountryCode;
    }

    public String getDefaultLangCode() {
        return defaultLangCode;
    }

    public void setDefaultLangCode(String defaultLangCode) {
        this.defaultLangCode = defaultLangCode;
    }

    public String getSecondLangCode() {
        return secondLangCode;
    }

    public void setSecondLangCode(String secondLangCode) {
        this.secondLangCode = secondLangCode;
    }

    public String getDebugFlag() {
        return debugFlag;
    }

    public void setDebugFlag(String debugFlag) {
        this.debugFlag = debugFlag;
    }

    public boolean isSingleStepActivation() {
        return singleStepActivation;
    }

    public void setSingleStepActivation(boolean singleStepActivation) {
        this.singleStepActivation = singleStepActivation;
    }

    public boolean isRequireMsisdn() {
        return requireMsisdn;
    }

    /**
     * Independent of msisdn. Setting true does not check that msisdn is non-empty.
     */
    public void setRequireMsisdn(boolean requireMsisdn) {
        this.requireMsisdn = requireMsisdn;
    }

    public boolean isAllowAutoConnect() {
        return allowAutoConnect;
    }

    public void setAllowAutoConnect(boolean allowAutoConnect) {
        this.allowAutoConnect = allowAutoConnect;
    }

    public boolean isShowCallFowardOption() {
        return showCallFowardOption;
    }

    public void setShowCallFowardOption(boolean showCallFowardOption) {
        this.showCallFowardOption = showCallFowardOption;
    }

    public boolean isShowDataQualityTestOption() {
        return showDataQualityTestOption;
    }

    public void setShowDataQualityTestOption(boolean showDataQualityTestOption) {
        this.showDataQualityTestOption = showDataQualityTestOption;
    }

    public String getCallForwardFlag() {
        return callForwardFlag;
    }

    /**
     * callForwardFlag is a String, not a boolean, so unlike the flag fields it is not parsed. Any
     * text, including "", passes through the Parcel unchanged.
     */
    public void setCallForwardFlag(String callForwardFlag) {
        this.callForwardFlag = callForwardFlag;
    }

    public String getCallForwardNum() {
        return callForwardNum;
    }

    public void setCallForwardNum(String callForwardNum) {
        this.callForwardNum = callForwardNum;
    }

    public String getAudioProfileName() {
        return audioProfileName;
    }

    /**
     * The audio-tuning values are plain ints, apart from elThres, with no ranges enforced. They
     * are carried verbatim through the Parcel and toString.
     */
    public int getAudioSource() {
        return audioSource;
    }

    public int getMicGainDefault() {
        return micGainDefault;
    }

    public int getMicGainUnit() {
        return micGainUnit;
    }

    public int getPlaybackGainDefault() {
        return playbackGainDefault;
    }

    public int getPlaybackGainUnit() {
        return playbackGainUnit;
    }

    public int getEchoCancelInitStatus() {
        return echoCancelInitStatus;
    }

    public int getEcDelay() {
        return ecDelay;
    }

    public int getEcTailLen() {
        return ecTailLen;
    }

    public int getEcholimiter() {
        return echolimiter;
    }

    public int getElForce() {
        return elForce;
    }

    public int getElSustain() {
        return elSustain;
    }

    public float getElThres() {
        return elThres;
    }

    public void setAudioProfileName(String audioProfileName) {
        this.audioProfileName = audioProfileName;
    }

    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    public void setMicGainDefault(int micGainDefault) {
        this.micGainDefault = micGainDefault;
    }

    public void setMicGainUnit(int micGainUnit) {
        this.micGainUnit = micGainUnit;
    }

    public void setPlaybackGainDefault(int playbackGainDefault) {
        this.playbackGainDefault = playbackGainDefault;
    }

    public void setPlaybackGainUnit(int playbackGainUnit) {
        this.playbackGainUnit = playbackGainUnit;
    }

    public void setEchoCancelInitStatus(int echoCancelInitStatus) {
        this.echoCancelInitStatus = echoCancelInitStatus;
    }

    public void setEcDelay(int ecDelay) {
        this.ecDelay = ecDelay;
    }

    public void setEcTailLen(int ecTailLen) {
        this.ecTailLen = ecTailLen;
    }

    public void setEcholimiter(int echolimiter) {
        this.echolimiter = echolimiter;
    }

    public void setElForce(int elForce) {
        this.elForce = elForce;
    }

    public void setElSustain(int elSustain) {
        this.elSustain = elSustain;
    }

    /**
     * NaN or infinity is stored as given, and writeFloat keeps the exact bits across the Parcel.
     */
    public void setElThres(float elThres) {
        this.elThres = elThres;
    }

    public int getFeatureClass() {
        return featureClass;
    }

    public void setFeatureClass(int featureClass) {
        this.featureClass = featureClass;
    }

    public String getVmLanguageID() {
        return vmLanguageID;
    }

    public void setVmLanguageID(String vmLanguageID) {
        this.vmLanguageID = vmLanguageID;
    }

    public String getCfAllowedCountryCodeList() {
        return cfAllowedCountryCodeList;
    }

    /**
     * The list is held as one String. This class never splits or parses it, so separators are left
     * to whoever reads it.
     */
    public void setCfAllowedCountryCodeList(String cfAllowedCountryCodeList) {
        this.cfAllowedCountryCodeList = cfAllowedCountryCodeList;
    }

    public String getNotificationToken() {
        return notificationToken;
    }

    public String getDebuglogFtpAddress() {
        return debuglogFtpAddress;
    }

    public void setDebuglogFtpAddress(String debuglogFtpAddress) {
        this.debuglogFtpAddress = debuglogFtpAddress;
    }

    /**
     * The token is written to the Parcel and also appears in full in toString output.
     */
    public void setNotificationToken(String notificationToken) {
        this.notificationToken = notificationToken;
    }

    public boolean isPreventVMAutoDownloadOnData() {
        return preventVMAutoDownloadOnData;
    }

    public void setPreventVMAutoDownloadOnData(boolean preventVMAutoDownloadOnData) {
        this.preventVMAutoDownloadOnData = preventVMAutoDownloadOnData;
    }

    public String getSipTransport() {
        return sipTransport;
    }

    /**
     * The four transport strings are separate fields, and setting one does not update the others.
     */
    public void setSipTransport(String sipTransport) {
        this.sipTransport = sipTransport;
    }

    public String getNormalSipTransport() {
        return normalSipTransport;
    }

    public void setNormalSipTransport(String normalSipTransport) {
        this.normalSipTransport = normalSipTransport;
    }

    public String getSecureSipTransport() {
        return secureSipTransport;
    }

    public void setSecureSipTransport(String secureSipTransport) {
        this.secureSipTransport = secureSipTransport;
    }

    public String getTunnelSipTransport() {
        return tunnelSipTransport;
    }

    public void setTunnelSipTransport(String tunnelSipTransport) {
        this.tunnelSipTransport = tunnelSipTransport;
    }

    public long getExpired() {
        return expired;
    }

    /**
     * Any long is accepted, including negative values; 0 is the default.
     */
    public void setExpired(long expired) {
        this.expired = expired;
    }

    public String getUsernameCountryCode() {
        return usernameCountryCode;
    }

    /**
     * Carried through the Parcel but absent from toString, like msisdnCountryCode.
     */
    public void setUsernameCountryCode(String usernameCountryCode) {
        this.usernameCountryCode = usernameCountryCode;
    }

    public String getMsisdnCountryCode() {
        return msisdnCountryCode;
    }

    public void setMsisdnCountryCode(String msisdnCountryCode) {
        this.msisdnCountryCode = msisdnCountryCode;
    }

    public boolean isPerLineBlockingEnable() {
        return perLineBlockingEnable;
    }

    /**
     * This flag and perCallBlockingEnable are the last two Parcel entries, both as string-encoded
     * booleans, so new fields go after them.
     */
    public void setPerLineBlockingEnable(boolean perLineBlockingEnable) {
        this.perLineBlockingEnable = perLineBlockingEnable;
    }

    public boolean isPerCallBlockingEnable() {
        return perCallBlockingEnable;
    }

    /**
     * Independent of perLineBlockingEnable; the class enforces no relation between the two flags.
     */
    public void setPerCallBlockingEnable(boolean perCallBlockingEnable) {
        this.perCallBlockingEnable = perCallBlockingEnable;
    }
}
