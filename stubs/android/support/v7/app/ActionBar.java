/*
 * Stand-in for the support library's ActionBar: each member the app calls hands on to the
 * platform action bar.
 */
package android.support.v7.app;

import android.graphics.drawable.Drawable;

public class ActionBar {

	private final android.app.ActionBar bar;

	public ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	public void setDisplayHomeAsUpEnabled(boolean enabled) {
		bar.setDisplayHomeAsUpEnabled(enabled);
	}

	public void setDisplayShowHomeEnabled(boolean enabled) {
		bar.setDisplayShowHomeEnabled(enabled);
	}

	public void setDisplayUseLogoEnabled(boolean enabled) {
		bar.setDisplayUseLogoEnabled(enabled);
	}

	public void setHomeButtonEnabled(boolean enabled) {
		bar.setHomeButtonEnabled(enabled);
	}

	public void setTitle(CharSequence title) {
		bar.setTitle(title);
	}

	public void setSubtitle(CharSequence subtitle) {
		bar.setSubtitle(subtitle);
	}

	public void setIcon(Drawable icon) {
		bar.setIcon(icon);
	}
}
