/*
 * Holds compile-time constants shared across the service package: keys for stored app settings,
 * REST path templates with placeholders in braces, default server addresses and ports, and
 * patterns for matching call-blocking numbers. The class has no state or methods, so every reader
 * sees the same values. Java inlines static final strings and ints at their points of use, so
 * classes that read them must be rebuilt to pick up a change here.
 */
package com.lanterio.service;

public class WaviConstant {
	public final static int REST_TIMEOUT_MILI = 20000;
    public static final String DEVICE_TYPE = "Android";

	public static final String APP_INFO_PREFERENCE = "appinfo";
	/**
	 * Each APP_INFO_ key below has a distinct string value. If two constants were given the same
	 * text, they would read and write one shared stored entry.
	 */
	public static final String APP_INFO_DEFAULT_COUNTRY_CODE = "default_country_code";
	
	public final static String APP_INFO_PER_LINE_BLOCKING = "per_line_blocking";
	public final static String APP_INFO_AUDIO_PROFILE_NAME = "audio_profile_name";
	public final static String APP_INFO_PER_CALL_BLOCKING = "per_call_blocking";
	public final static String APP_INFO_MIC_GAIN_DEFAULT = "mic_gain_default";
	public final static String APP_INFO_MIC_GAIN_UNIT = "mic_gain_unit";
	public final static String APP_INFO_PLAYBACK_GAIN_DEFAULT = "playback_gain_default";
	public final static String APP_INFO_PLAYBACK_GAIN_UNIT = "playback_gain_unit";
	public final static String APP_INFO_ECHO_DELAY = "echo_delay";
	public final static String APP_INFO_ECHO_TAIL_LEN = "echo_tail_len";
	public final static String APP_INFO_ECHO_LIMITER = "echo_limiter";
	public final static String APP_INFO_ECHO_SUSTAIN = "echo_sustain";
	public final static String APP_INFO_ECHO_THRES = "echo_thres";
	public final static String APP_INFO_ECHO_FORCE = "echo_force";
	public final static String APP_INFO_ECHO_CANCAL_INIT_STATUS = "echo_cancel_init_status";
	public final static String APP_INFO_DEBUG_FLAG = "debug_flag";
	public final static String APP_INFO_DEBUG_LOG_FTP_ADDRESS = "debuglog_ftp_address";
	public final static String APP_INFO_FEATURE_CLASS = "feature_class";
	public final static String APP_INFO_EXPIRED = "expired";
	public final static String APP_INFO_IS_ACTIVATED = "is_activated";
	public final static String APP_INFO_LATEST_APP_INFO = "latest_app_info";
	public final static String APP_INFO_DEFAULT_LANG_CODE = "default_lang_code";
	public final static String APP_INFO_SECOND_LANG_CODE = "second_lang_code";
	public final static String APP_INFO_OPERATOR_TYPE = "operator_type";
	public final static String APP_INFO_DEVICE_ID = "combine_device_id";
	public final static String APP_INFO_USERNAME = "username";
	public final static String APP_INFO_USERNAME_COUNTRYCODE = "username_countrycode";
	public final static String APP_INFO_MSISDN = "msisdn";
	public final static String APP_INFO_MSISDN_COUNTRYCODE = "msisdn_countrycode";

	public final static String APP_INFO_SIP_USER_NAME = "sip_user_name";
	public final static String APP_INFO_SIP_PASSWORD = "sip_password";

	/**
	 * One key holds the transport in use, and the next three hold the normal, secure and tunnel
	 * variants separately.
	 */
	public final static String APP_INFO_SIP_TRANSPORT = "sip_transport";
	public final static String APP_INFO_NORMAL_SIP_TRANSPORT = "normal_sip_transport";
    public final static String APP_INFO_SECURE_SIP_TRANSPORT = "secure_sip_transport";
    public final static String APP_INFO_TUNNEL_SIP_TRANSPORT = "tunnel_sip_transport";

	
	/**
	 * Keys for two SIP and two API server addresses with their shared ports. Matching DEFAULT_
	 * values appear further down.
	 */
	public final static String APP_INFO_SIP_SERVER1_ADDR = "sip_server1_addr";
	public final static String APP_INFO_SIP_SERVER2_ADDR = "sip_server2_addr";
	public final static String APP_INFO_API_SERVER1_ADDR = "api_server1_addr";
	public final static String APP_INFO_API_SERVER2_ADDR = "api_server2_addr";
	public final static String APP_INFO_SIP_SERVER_PORT = "sip_server_port";
	public final static String APP_INFO_API_SERVER_PORT = "api_server_port";
	public final static String APP_INFO_SIP_LOCAL_PORT = "sip_local_port";
	public final static String APP_INFO_AUDIO_SOURCE = "audio_source";
	public final static String APP_INFO_SIM_INFO = "sim_info";
	public final static String APP_INFO_VM_AUTO_DOWNLOAD = "vm_auto_download";
	public final static String APP_INFO_ALLOW_AUTO_CONNECT = "allow_auto_connect";
	public final static String APP_INFO_VM_LANGUAGE_ID = "vm_language_id";
	public final static String APP_INFO_FEATURE_MASK_LIST = "feature_mask_list";
	public final static String APP_INFO_CF_COUNTRY_CODE_LIST = "cf_allowed_country_code_list";
	public final static String APP_INFO_SHOW_CALL_FORWARD = "show_call_forward";
	public final static String APP_INFO_CALL_FORWARD_FLAG = "call_forward_flag";
	public final static String APP_INFO_CALL_FORWARD_NUM = "call_forward_num";
	public final static String APP_INFO_SINGLE_STEP_ACTIVATION = "single_step_activation";
	public final static String APP_INFO_PROV_TYPE = "prov_type";
	public final static String APP_INFO_REQUIRE_MSISDN = "require_msisdn";
	public final static String APP_INFO_NOTIFICATION_TOKEN = "notification_token";
	
	/**
	 * The last_ prefix keeps these apart from APP_INFO_USERNAME and APP_INFO_MSISDN, so the
	 * current and last-registered values can be stored side by side.
	 */
	public static final String LAST_REGISTERED_USERNAME_COUNTRY_CODE = "last_username_countrycode";
	public static final String LAST_REGISTERED_MSISDN_COUNTRY_CODE = "last_msisdn_countrycode";
	public static final String LAST_REGISTERED_USERNAME = "last_username";
	public static final String LAST_REGISTERED_MSISDN = "last_msisdn";
	
	
	// SMS
	public static final String MESSAGE_LAST_ID = "sms_last_message_id";
	/**
	 * Distinct from MESSAGE_LAST_ID and from VMMCN_LAST_ID further down, so each message stream
	 * keeps its own last id.
	 */
	public static final String SYSTEM_LAST_ID = "system_last_message_id";
	
	// For OperatorInfo
	public static final String OPERATOR_ID="YOUR_OPERATOR_ID";
	
	/**
	 * Braced segments such as {operatorID} and {lang} must be replaced to form a concrete path.
	 * The H2U, SD, TNC and FAQ zip templates differ only in the word before {lang}.
	 */
	public static final String H2U_ZIP_URI = "/download/{operatorID}/android_h2u_{lang}.zip";
	public static final String SD_ZIP_URI = "/download/{operatorID}/android_sd_{lang}.zip";

	// For get operator info
	public static final String OPERATOR_INFO_URI="/{serviceName}/Service/OperatorInfo/{operatorID}";
	/**
	 * Server 1 and server 2 defaults hold identical text for both SIP and API.
	 */
	public static final String DEFAULT_SIP_SERVER1_ADDR="voice.provider.example";
	public static final String DEFAULT_SIP_SERVER2_ADDR="voice.provider.example";
	public static final String DEFAULT_API_SERVER1_ADDR="rest.provider.example";
	public static final String DEFAULT_API_SERVER2_ADDR="rest.provider.example";
	/**
	 * 5060 is the standard SIP port, and 443 is the standard HTTPS port, matching the https scheme
	 * in STAR21_RMI_END_POINT_PATTERN.
	 */
	public static final int DEFAULT_SIP_SERVER_PORT=5060;
	public static final int DEFAULT_API_SERVER_PORT=443;
	public static final int DEFAULT_SIP_LOCAL_PORT=5060;
	/**
	 * Matches the {serviceName} placeholder. For example, putting it into OPERATOR_INFO_URI gives
	 * /VoiceService/Service/OperatorInfo/{operatorID}.
	 */
	public static final String SERVICE_NAME = "VoiceService";
	
	// For get activate
	public static final String ACTIVATION_URI = "/{serviceName}/Service/Activation/{operatorID}";
	
	// For get callme
	public static final String CALL_ME_URI = "/{serviceName}/Service/CallMe/{operatorID}";
	
	public static final String POST_REGISTER_CHECK_URI="/{serviceName}/Service/PostRegisterCheck/{operatorID}";
	
	// For post call info
	public static final String POST_CALL_INFO_URI="/{serviceName}/Service/PostCallInfo/{operatorID}";
	
	// For App check
	public static final String APP_CHECK_URI = "/{serviceName}/Service/AppCheck/{operatorID}";
	public static final String AUDIO_PROFILE_URI = "/{serviceName}/Service/AudioProfile";
	public static final String PROFILE_URI = "/{serviceName}/Service/Profile/{operatorID}";
	
	/**
	 * Unlike the other templates, this one carries a query string with three placeholders in
	 * addition to the four in the path.
	 */
	public static final String GET_SYS_MSG_LIST_URI = "/{serviceName}/Service/SysMsgList/{operatorID}/{username}?previousLastMsgId={prevMsgId}&limit={limit}&autoCheck={autoCheckFlag}";
	
	/**
	 * Host and port are substituted separately. With DEFAULT_API_SERVER_PORT the result ends in
	 * :443.
	 */
	public static final String STAR21_RMI_END_POINT_PATTERN = "https://{API_SERVER_IP}:{API_SERVER_PORT}";
	/**
	 * A date pattern of the SimpleDateFormat form that yields 14 digits with no separators. HH is
	 * the 24-hour hour, so afternoon times never repeat morning ones.
	 */
	public static final String DATE_FORMAT_NOW = "yyyyMMddHHmmss";
	/**
	 * The value of each of these four keys equals its constant name.
	 */
	public static final String SIP_USING_COSSTC_TUNNEL = "SIP_USING_COSSTC_TUNNEL";
	public static final String SIP_SHOULD_REGISTER_GAIN = "SIP_SHOULD_REGISTER_GAIN";
	public static final String SIP_COSSTC_TUNNEL_CALL_CONNECT_NETWORK_CHANGE = "SIP_COSSTC_TUNNEL_CALL_CONNECT_NETWORK_CHANGE";
	public static final String HAS_INITIALIZE_KEY = "HAS_INITIALIZE_KEY";
	public static final String SIP_CALLER_UNAVAILABLE = "unavailable";
	public static final String SIP_CALLER_ANONYMOUS = "anonymous";
	/**
	 * In Java source this gives the pattern ^1357\d{4,8}, which requires 4 to 8 digits after the
	 * prefix. So 13571234 matches, while 1357123 has only three and does not. Under a whole-string
	 * match the number must be 8 to 12 characters long.
	 */
	public static final String CALL_BLOCKING_SHOW_REGEX = "^1357\\d{4,8}";
	/**
	 * Must stay equal to the literal head of CALL_BLOCKING_SHOW_REGEX, or prefix checks and regex
	 * checks will disagree.
	 */
	public static final String CALL_BLOCKING_SHOW_PREFIX = "1357";	
	/**
	 * Requires 4 to 8 digits after 133. The third digit differs from the show pattern (3 versus
	 * 5), so no single number can match both.
	 */
	public static final String CALL_BLOCKING_HIDE_REGEX = "^133\\d{4,8}";
	/**
	 * Must stay equal to the literal head of CALL_BLOCKING_HIDE_REGEX.
	 */
	public static final String CALL_BLOCKING_HIDE_PREFIX = "133";
	public static final String LAST_TUNNEL_TRANSPORT_SEQUENCE = "LAST_TUNNEL_TRANSPORT_SEQUENCE";
    
	public static final String VMMCN_LAST_ID = "vmmcn_last_message_id";
	
	public static final String TNC_ZIP_URI = "/download/{operatorID}/android_tnc_{lang}.zip"; 
	public static final String FAQ_ZIP_URI = "/download/{operatorID}/android_faq_{lang}.zip"; 
	
	// For VM LANGUAGE
	public static final String GET_VM_LANGUAGE_URI = "/{serviceName}/Service/VMLanguageID/{operatorID}/{username}";
	/**
	 * Adds {languageId} after {username}, so three path values plus the service name must be
	 * filled.
	 */
	public static final String UPDATE_VM_LANGUAGE_URI = "/{serviceName}/Service/UpdateVMLanguageId/{operatorID}/{username}/{languageId}";
    
	// For Call Forward
	public static final String GET_CALL_FORWARD_INFO_URI = "/{serviceName}/Service/CallForwardInfo/{operatorID}/{username}";
	/**
	 * The text is identical to GET_CALL_FORWARD_INFO_URI. Editing one does not change the other,
	 * so they must be kept in step by hand.
	 */
	public static final String UPDATE_CALL_FORWARD_INFO_URI = "/{serviceName}/Service/CallForwardInfo/{operatorID}/{username}";
	
	/**
	 * Has a scheme and no trailing slash, while the zip templates begin with a slash. Joining the
	 * two therefore gives exactly one separator.
	 */
	public final static String FILE_HOST = "https://files.provider.example";
	public static final String GET_VM_MCN_URI = "/{serviceName}/Service/VMMCNList/{operatorID}";
	/**
	 * Unlike GET_VM_MCN_URI, this template also requires {username}.
	 */
	public static final String UPDATE_VM_MCN_URI = "/{serviceName}/Service/UpdateVMMCNList/{operatorID}/{username}";

}
