/*
 * Stand-in for the ad service's listener interface (the real SDK is not available here), with the
 * callbacks that the app implements.
 */
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {

	void onSuccessfulLoad(MobclixAdView view);

	void onFailedLoad(MobclixAdView view, int errorCode);

	void onAdClick(MobclixAdView view);

	void onCustomAdTouchThrough(MobclixAdView view, String string);

	boolean onOpenAllocationLoad(MobclixAdView view, int openAllocationCode);

	String keywords();

	String query();
}
