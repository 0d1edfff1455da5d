/*
 * Holds one contact: an id, a display name, an optional photo URI and bitmap, a linked
 * LinphoneFriend and a list of numbers or addresses. The two-argument constructor leaves both
 * photo fields null.
 */
package com.lanterio;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.linphone.core.LinphoneFriend;

public class Contact implements Serializable {
	private static final long serialVersionUID = 3790717505065723499L;
	
	private String id;
	private String name;
	/**
	 * Transient, so serialization skips the photo URI and bitmap and a deserialized copy has both
	 * null.
	 */
	private transient Uri photoUri;
	private transient Bitmap photo;
	private ContactNumber[] numbers;
	private List<String> numerosOrAddresses; 
	private LinphoneFriend friend;

	public Contact(String id, String name) {
		super();
		this.id = id;
		this.name = name;
		this.photoUri = null;
	}

	public Contact(String id, String name, Uri photoUri) {
		super();
		this.id = id;
		this.name = name;
		this.photoUri = photoUri;
		this.photo = null;
	}
	
	public Contact(String id, String name, Uri photoUri, Bitmap photo) {
		super();
		this.id = id;
		this.name = name;
		this.photoUri = photoUri;
		this.photo = photo;
	}
	
	public void setFriend(LinphoneFriend friend) {
		this.friend = friend;
	}
	
	public LinphoneFriend getFriend() {
		return friend;
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Uri getPhotoUri() {
		return photoUri;
	}
	
	public Bitmap getPhoto() {
		return photo;
	}
	
	/**
	 * Creates the list on first call, so it never returns null; callers get the stored list itself
	 * and can add to it.
	 */
	public List<String> getNumerosOrAddresses() {
		if(numerosOrAddresses == null)
			numerosOrAddresses = new ArrayList<String>();
		return numerosOrAddresses;
	}

	public ContactNumber[] getNumbers() {
		return numbers;
	}
}
