// Replacement for the U8 SDK framework, which no registry serves: written from its callers here.
package com.u8.sdk.plugin;

import com.u8.sdk.U8UserAdapter;
import com.u8.sdk.UserExtraData;

/** Passes each user call to the user plugin that U8SDK created. */
public class U8User {
	private static U8User instance;

	private U8UserAdapter userPlugin;

	public static U8User getInstance() {
		if (instance == null) {
			instance = new U8User();
		}
		return instance;
	}

	public void init(U8UserAdapter plugin) {
		userPlugin = plugin;
	}

	public boolean isSupport(String method) {
		return userPlugin.isSupportMethod(method);
	}

	public void login() {
		userPlugin.login();
	}

	public void logout() {
		userPlugin.logout();
	}

	public void exit() {
		userPlugin.exit();
	}

	public void submitExtraData(UserExtraData extraData) {
		userPlugin.submitExtraData(extraData);
	}
}
