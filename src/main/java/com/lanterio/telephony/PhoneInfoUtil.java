/*
 * Builds a new PhoneInfo from Android services each time getInfo is called, with nothing cached
 * between calls. Screen density comes from the context's resources and mobile and Wi-Fi state from
 * ConnectivityManager. OS version and model come from Build, and operator, SIM, roaming, network
 * type and phone type come from TelephonyManager, with the numeric codes turned into short text
 * labels. Fields it never sets keep the empty or false values from the PhoneInfo constructor.
 */
package com.lanterio.telephony;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class PhoneInfoUtil {

	public static PhoneInfo getInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();  
        
        // networkInfo and networkState are reused, first for the mobile check and then for the
        // Wi-Fi check, and each check reads only the values it has just fetched.
        NetworkInfo networkInfo = null;
        NetworkInfo.State networkState = null;
        
        // Starts from the constructor's empty and false values; each block below overwrites only
        // its own fields.
        PhoneInfo phoneInfo = new PhoneInfo();
        
        // get screen dpi
        if(dm.densityDpi == DisplayMetrics.DENSITY_HIGH){
        	// Exact matches are tested first, so 240 gives H, 120 gives L and 160 gives M; any
        	// value at or above DENSITY_XHIGH (320), such as 480, gives XH.
        	phoneInfo.setScreenDpi("H");
        } else if(dm.densityDpi == DisplayMetrics.DENSITY_LOW){
        	phoneInfo.setScreenDpi("L");
        } else if(dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM){
        	phoneInfo.setScreenDpi("M");
        } else if(dm.densityDpi >= DisplayMetrics.DENSITY_XHIGH){
        	phoneInfo.setScreenDpi("XH");
        } else{
        	// Reached by a density that matches none of the three exact values and is below 320,
        	// for example 213, which is then labelled L like the low density.
        	phoneInfo.setScreenDpi("L");
        }
                
        // get mobileData state
        networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A null NetworkInfo for the mobile type counts as not connected, the same as a
        // disconnected state.
        if (networkInfo != null) {
        	networkState = networkInfo.getState();
        	
        	// CONNECTING counts the same as CONNECTED; every other state, such as DISCONNECTED or
        	// SUSPENDED, gives false.
        	if((networkState == NetworkInfo.State.CONNECTED) || (networkState == NetworkInfo.State.CONNECTING)) {
        		phoneInfo.setMobileDataConnected(true);
        	} else {
        		phoneInfo.setMobileDataConnected(false);
        	}
        } else {
        	phoneInfo.setMobileDataConnected(false);
        }
        
        // get wifi state
        networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Same rules as the mobile check: null, or any state other than CONNECTED or CONNECTING,
        // gives false.
        if (networkInfo != null) {
        	networkState = networkInfo.getState();
        	
        	if((networkState == NetworkInfo.State.CONNECTED) || (networkState == NetworkInfo.State.CONNECTING)) {
        		phoneInfo.setWifiConnected(true);
        	} else {
        		phoneInfo.setWifiConnected(false);
        	}
        } else {
        	phoneInfo.setWifiConnected(false);
        }
        
        phoneInfo.setOSVersion(Build.VERSION.RELEASE);
        
        phoneInfo.setPhoneModel(Build.MODEL);
        phoneInfo.setOperatorName(telephonyManager.getNetworkOperatorName());
        phoneInfo.setSimCountryIso(telephonyManager.getSimCountryIso());
        phoneInfo.setSimOperatorName(telephonyManager.getSimOperatorName());
        
        // getNetworkOperator returns the numeric MCC+MNC code, which is kept in carrierInfo apart
        // from the display name read above.
        phoneInfo.setCarrierInfo(telephonyManager.getNetworkOperator());
        phoneInfo.setRoaming(telephonyManager.isNetworkRoaming());

        // Only the listed codes get labels; any other code, for example NETWORK_TYPE_LTE, hits the
        // default branch, and networkType stays the empty string.
        switch (telephonyManager.getNetworkType()) {
        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
        	phoneInfo.setNetworkType("UNKNOWN");
            break;
        case TelephonyManager.NETWORK_TYPE_GPRS:
        	phoneInfo.setNetworkType("GPRS");
            break;
        case TelephonyManager.NETWORK_TYPE_EDGE:
        	phoneInfo.setNetworkType("EDGE");
            break;
        case TelephonyManager.NETWORK_TYPE_UMTS:
        	phoneInfo.setNetworkType("UMTS");
            break;
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        	phoneInfo.setNetworkType("HSDPA");
            break;
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        	phoneInfo.setNetworkType("HSUPA");
            break;
        case TelephonyManager.NETWORK_TYPE_HSPA:
        	phoneInfo.setNetworkType("HSPA");
            break;
        case TelephonyManager.NETWORK_TYPE_CDMA:
        	phoneInfo.setNetworkType("CDMA");
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        	phoneInfo.setNetworkType("EVDO-0");
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        	phoneInfo.setNetworkType("EVDO-A");
            break;
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        	phoneInfo.setNetworkType("1xRTT");
            break;
        case TelephonyManager.NETWORK_TYPE_IDEN:
        	phoneInfo.setNetworkType("IDEN");
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        	phoneInfo.setNetworkType("EVDO-B");
            break;
        default:
            break;
        }

        // This switch has no default branch, so a platform value outside NONE, GSM and CDMA, such
        // as PHONE_TYPE_SIP, leaves phoneType as the empty string.
        switch (telephonyManager.getPhoneType()) {
        case TelephonyManager.PHONE_TYPE_NONE:
        	phoneInfo.setPhoneType("NONE");
            break;
        case TelephonyManager.PHONE_TYPE_GSM:
        	phoneInfo.setPhoneType("GSM");
            break;
        case TelephonyManager.PHONE_TYPE_CDMA:
        	phoneInfo.setPhoneType("CDMA");
            break;
        }
        
        return phoneInfo;
	}
}
