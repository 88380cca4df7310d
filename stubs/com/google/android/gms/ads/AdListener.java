/* Stand-in for the ad service's listener: called when an ad loads, which never happens here. */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}
}
