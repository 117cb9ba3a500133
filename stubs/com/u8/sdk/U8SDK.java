// Replacement for the U8 SDK framework, which no registry serves: written from its callers here.
package com.u8.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8User;

import java.io.IOException;
import java.io.InputStream;

/**
 * init loads the settings from assets/developer_config.properties and creates the user and pay
 * plugins named there; results from the plugins go on to the listener.
 */
public class U8SDK {
	private static U8SDK instance;

	private Activity context;
	private SDKParams sdkParams;
	private IU8SDKListener listener;

	public static U8SDK getInstance() {
		if (instance == null) {
			instance = new U8SDK();
		}
		return instance;
	}

	public void setSDKListener(IU8SDKListener listener) {
		this.listener = listener;
	}

	public void init(Activity activity) {
		context = activity;
		try (InputStream in = activity.getAssets().open("developer_config.properties")) {
			sdkParams = new SDKParams(in);
			U8User.getInstance().init((U8UserAdapter) newPlugin("U8_UserPlugin"));
			U8Pay.getInstance().init((IPay) newPlugin("U8_PayPlugin"));
		} catch (IOException | ReflectiveOperationException e) {
			throw new IllegalStateException("U8SDK init failed", e);
		}
	}

	private Object newPlugin(String key) throws ReflectiveOperationException {
		return Class.forName(sdkParams.getString(key)).getConstructor(Activity.class)
				.newInstance(context);
	}

	public Activity getContext() {
		return context;
	}

	public SDKParams getSDKParams() {
		return sdkParams;
	}

	public int getCurrChannel() {
		return sdkParams.getInt("U8_Channel");
	}

	public void runOnMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public void onResult(int code, String msg) {
		listener.onResult(code, msg);
	}

	public void onLoginResult(String result) {
		listener.onLoginResult(result);
	}

	public void onLogout() {
		listener.onLogout();
	}
}
