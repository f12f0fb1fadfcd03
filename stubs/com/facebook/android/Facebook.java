/*
 * Stand-in for the Facebook sign-in service (not rebuilt here). Sign-in completes at once; a
 * dialog logs what it would post, under the tag "Facebook", and completes with a post id.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Facebook {

	private static final String TAG = "Facebook";
	private static int posts = 0;

	private final String appId;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		authorize(activity, permissions, 0, listener);
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", "token-" + appId);
		listener.onComplete(values);
	}

	/**
	 * Does nothing here, whereas the SDK's version completes a single sign-on that authorize
	 * started in another activity.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		StringBuilder post = new StringBuilder(action);
		for (String key : parameters.keySet()) {
			post.append('\n').append(key).append('=').append(parameters.getString(key));
		}
		Log.i(TAG, post.toString());
		Bundle values = new Bundle();
		values.putString("post_id", appId + "_" + (++posts));
		listener.onComplete(values);
	}

	public static interface DialogListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
