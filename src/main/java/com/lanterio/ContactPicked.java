/*
 * Callbacks that pass a picked contact on to calling, or open the dialer.
 */
package com.lanterio;

import android.net.Uri;

interface ContactPicked {
	void setAddresGoToDialerAndCall(String number, String name, Uri photo);
	
	void goToDialer();
}
