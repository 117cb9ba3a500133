// Stand-in for the GuoPan channel SDK (sign-in and billing), which is not rebuilt here.
package com.flamingo.sdk.access;

import android.content.Context;

public class GPApiFactory {
	private static GPApi api;

	/** Hands the one API object to the callback, at once. */
	public static void getGPApiForMarshmellow(Context context, Callback callback) {
		if (api == null) {
			api = new GPApi();
		}
		callback.onCallBack(api);
	}

	public static IGPApi getGPApi() {
		return api;
	}
}
