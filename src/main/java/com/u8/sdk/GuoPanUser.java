/*
 * Adapts the U8 user interface to GuoPanSDK by forwarding login, exit, logout and player-data
 * calls to its shared instance; building the adapter starts platform initialization.
 */
package com.u8.sdk;

import android.app.Activity;

import com.u8.sdk.utils.Arrays;

public class GuoPanUser extends U8UserAdapter {

	/**
	 * These are the names isSupportMethod checks; showAccountCenter and switchLogin are not
	 * listed.
	 */
	private String[] supportedMethods = new String[] { "login", "exit",
			"submitExtraData", "logout" };

	public GuoPanUser(Activity activity) {
		GuoPanSDK.getInstance().initSDK(U8SDK.getInstance().getSDKParams());
	}

	@Override
	public boolean isSupportMethod(String methodName) {
		return Arrays.contain(supportedMethods, methodName);
	}

	@Override
	public void exit() {
		GuoPanSDK.getInstance().exit();
	}

	@Override
	public void login() {
		GuoPanSDK.getInstance().login();
	}

	@Override
	public void logout() {
		GuoPanSDK.getInstance().logout();
	}

	@Override
	public boolean showAccountCenter() {
		return false;
	}

	@Override
	public void submitExtraData(UserExtraData extraData) {
		GuoPanSDK.getInstance().submitExtraData(extraData);
	}

	@Override
	public void switchLogin() {

	}
}
