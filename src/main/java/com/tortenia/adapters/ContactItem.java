package com.tortenia.adapters;

/**
 * One contact row; selected starts false and is changed by the pickers' check boxes.
 */
public class ContactItem {

	private String name;
	private String phoneNumber;
	private String label;
	private boolean selected;

	public ContactItem(String name, String phoneNumber, String label) {
		this.name = name;
		this.phoneNumber = phoneNumber;
		this.label = label;
	}

	/**
	 * With this constructor label stays null until setLabel is called.
	 */
	public ContactItem(String name, String phoneNumber) {
		this.name = name;
		this.phoneNumber = phoneNumber;
	}

	public String getName() {

		return name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
