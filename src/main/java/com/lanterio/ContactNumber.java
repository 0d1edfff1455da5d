/*
 * Holds one phone number of a contact as a mutable value: the number string, an integer type code
 * and a free-text label. toString renders it for display by putting a bracketed type name in front
 * of the number.
 */
package com.lanterio;

/*
 * A phone number of a contact.
 */
public class ContactNumber {
	private String number;
	/**
	 * Type code read by toString: 0 shows the custom label, 1 to 20 show fixed names, and any
	 * other value shows the bare number.
	 */
	private int type;
	private String label;

	public ContactNumber(String number, int type, String label) {
		this.number = number;
		this.type = type;
		this.label = label;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	// note: check Phone.getTypeLabel for types
	@Override
	public String toString() {
		// For example, type 2 with number 5551234 gives "(Mobile) 5551234", and type 0 with label
		// Gym gives "(Gym) 5551234". A type of 21 or -1 returns the number alone.
		switch (type) {
		case 0:
			return "("+this.label+") "+this.number;
		case 1:
			return "(Home) "+this.number;
		case 2:
			return "(Mobile) "+this.number;
		case 3:
			return "(Work) "+this.number;
		case 4:
			return "(Fax Work) "+this.number;
		case 5:
			return "(Fax Home) "+this.number;
		case 6:
			return "(Pager) "+this.number;
		case 7:
			return "(Other) "+this.number;
		case 8:
			return "(Callback) "+this.number;
		case 9:
			return "(Car) "+this.number;
		case 10:
			return "(Company_Main) "+this.number;
		case 11:
			return "(ISDN) "+this.number;
		case 12:
			return "(Main) "+this.number;
		case 13:
			return "(Other Fax) "+this.number;
		case 14:
			return "(Radio) "+this.number;
		case 15:
			return "(Telex) "+this.number;
		case 16:
			return "(TTY TDD) "+this.number;
		case 17:
			return "(Work Mobile) "+this.number;
		case 18:
			return "(Work Pager) "+this.number;
		case 19:
			return "(Assistant) "+this.number;
		case 20:
			return "(MMS) "+this.number;
		default:
			return number;
		}
	}
}
