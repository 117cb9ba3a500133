// Replacement for the U8 SDK framework, which no registry serves: written from its callers here.
package com.u8.sdk;

import android.content.Context;

import com.miberel.NtModule;

public class SDKTools {
	public static boolean isNetworkAvailable(Context context) {
		return NtModule.isNetworkAvailable(context);
	}
}
