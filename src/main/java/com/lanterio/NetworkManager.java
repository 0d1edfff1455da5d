/*
 * Receives network-change broadcasts, logs each one at error level, and tells LinphoneManager when
 * an instance exists.
 */
package com.lanterio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkManager extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Broadcast received network change");
        if (LinphoneManager.isInstanciated())
            LinphoneManager.getInstance().onNetworkStatusChange();
    }
}
