package com.tortenia.adapters;

import android.graphics.drawable.Drawable;

/**
 * One call entry. Formatted number, contact name, photo URI, action icon and date text start null,
 * and GroupedContactAdapter fills them on first bind; null means not yet worked out. rawNumber is
 * parsed for the number and for the "incoming" marker.
 */
public class ContactItem2 {
	
	private Drawable actionIcon;
	private String callTime;
	private String rawNumber;
	private String dateText;
	private String contactName;
	private String formattedNumber;
	private String photoUri;
	private boolean flagged;
	
	public ContactItem2(){
		
	}
	
	public ContactItem2(String ct){
		this.callTime = ct;
	}
	
	public ContactItem2(String name, String pic, boolean flag){
		this.callTime = name;
		this.rawNumber = pic;
		this.flagged = flag;
	}
	
	public ContactItem2(Drawable ai, String ct, String dt){
		this.actionIcon = ai;
		this.callTime = ct;
		this.dateText = dt;
	}
	
	public ContactItem2(Drawable ai, String rn, String ct, boolean flag){
		this.actionIcon = ai;
		this.rawNumber = rn;
		this.callTime = ct;
		this.flagged = flag;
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
