package com.tortenia.adapters;

import android.graphics.drawable.Drawable;

/**
 * One row of the main menu. checked is read only for the recorder switch in row 0.
 */
public class MenuItem {

	private String label;
	private Drawable icon;
	private boolean checked;

	public MenuItem(String label, Drawable icon, boolean checked) {
		this.label = label;
		this.icon = icon;
		this.checked = checked;
	}

	public String getLabel() {
		return label;
	}

	public Drawable getIcon() {
		return icon;
	}

	public boolean isChecked() {
		return checked;
	}
}
