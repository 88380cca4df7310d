/*
 * Holds one call entry for the list adapters: a raw string that the adapters treat as a
 * recording's file name, a call-time value, a flag, and display fields (contact name, formatted
 * number, photo URI, date text, direction icon). Most display fields start null, and
 * GroupedContactAdapter fills them on first display and stores them back here. Later binds of the
 * same object can then skip the lookups.
 */
package com.tortenia.adapters;

import android.graphics.drawable.Drawable;

public class ContactItem2 {
	
	private Drawable actionIcon;
	private String callTime;
	private String rawNumber;
	private String dateText;
	private String contactName;
	private String formattedNumber;
	private String photoUri;
	private boolean flagged;
	
	/**
	 * Leaves every field null and flagged false.
	 */
	public ContactItem2(){
		
	}
	
	public ContactItem2(String callTime){
		this.callTime = callTime;
	}
	
	/**
	 * The icon, date text, name, formatted number and photo URI stay null until a setter or an
	 * adapter fills them.
	 */
	public ContactItem2(String callTime, String rawNumber, boolean flagged){
		this.callTime = callTime;
		this.rawNumber = rawNumber;
		this.flagged = flagged;
	}
	
	/**
	 * Takes the icon and date text ready-made; these are the only two fields HistoryAdapter reads.
	 */
	public ContactItem2(Drawable actionIcon, String callTime, String dateText){
		this.actionIcon = actionIcon;
		this.callTime = callTime;
		this.dateText = dateText;
	}
	
	/**
	 * rawNumber comes before callTime here, the reverse of the three-argument String constructor,
	 * so the two strings are easy to swap by mistake.
	 */
	public ContactItem2(Drawable actionIcon, String rawNumber, String callTime, boolean flagged){
		this.actionIcon = actionIcon;
		this.rawNumber = rawNumber;
		this.callTime = callTime;
		this.flagged = flagged;
	}

	public Drawable getActionIcon() {
		return actionIcon;
	}

	public String getCallTime() {
		return callTime;
	}

	public String getRawNumber() {
		return rawNumber;
	}

	public String getDateText() {
		return dateText;
	}

	public String getContactName() {
		return contactName;
	}

	public String getFormattedNumber() {
		return formattedNumber;
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public void setActionIcon(Drawable actionIcon) {
		this.actionIcon = actionIcon;
	}

	public void setCallTime(String callTime) {
		this.callTime = callTime;
	}

	public void setRawNumber(String rawNumber) {
		this.rawNumber = rawNumber;
	}

	public void setDateText(String dateText) {
		this.dateText = dateText;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void setFormattedNumber(String formattedNumber) {
		this.formattedNumber = formattedNumber;
	}

	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

}
