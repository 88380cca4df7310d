/*
 * Pairs a section title with the list of call entries shown under it; the constructor keeps the
 * list it is given rather than a copy.
 */
package com.tortenia.adapters;

import java.util.ArrayList;

public class ContactGroup {
	
	private String title;
	private ArrayList<ContactItem2> contacts = new ArrayList<ContactItem2>();
	
	public ContactGroup(String title, ArrayList<ContactItem2> list){
		this.title = title;
		this.contacts = list;
	}
	
	public String getTitle(){
		return title;
	}
	
	public ArrayList<ContactItem2> getContacts(){
		return contacts;
	}

}
