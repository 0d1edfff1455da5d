/*
 * Lets a view receive the shared address text field it should read or edit.
 */
package com.lanterio.ui;

public interface AddressAware {
	public void setAddressWidget(AddressText address);
}
