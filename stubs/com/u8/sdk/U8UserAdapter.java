// Replacement for the U8 SDK framework, which no registry serves: written from its callers here.
package com.u8.sdk;

/** A user plugin, created by U8SDK from the settings. */
public abstract class U8UserAdapter {
	public abstract boolean isSupportMethod(String methodName);

	public abstract void exit();

	public abstract void login();

	public abstract void logout();

	public abstract boolean showAccountCenter();

	public abstract void submitExtraData(UserExtraData extraData);

	public abstract void switchLogin();
}
