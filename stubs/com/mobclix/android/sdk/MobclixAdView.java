/*
 * Stand-in for the ad service's banner view (the real SDK is not available here). It serves no
 * ad: once the view is shown it tells its listeners that the load failed.
 */
package com.mobclix.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MobclixAdView extends FrameLayout {

	/** Error code reported when no ad is available. */
	public static final int NO_AD = -503;

	private final List<MobclixAdViewListener> listeners = new ArrayList<MobclixAdViewListener>();

	public MobclixAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean addMobclixAdViewListener(MobclixAdViewListener listener) {
		return listeners.add(listener);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new Runnable() {
			public void run() {
				for (MobclixAdViewListener listener : new ArrayList<MobclixAdViewListener>(listeners)) {
					listener.onFailedLoad(MobclixAdView.this, NO_AD);
				}
			}
		});
	}
}
