/*
 * Stand-in for the ad service's 320x50 banner (the real SDK is not available here): the plain
 * MobclixAdView stand-in, which serves no ad.
 */
package com.mobclix.android.sdk;

import android.content.Context;
import android.util.AttributeSet;

public class MobclixMMABannerXLAdView extends MobclixAdView {

	public MobclixMMABannerXLAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
