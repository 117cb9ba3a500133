// Replacement for the U8 SDK framework, which no registry serves: written from its callers here.
package com.u8.sdk;

/** What the U8 SDK reports to the game. */
public interface IU8SDKListener {
	void onResult(int code, String msg);

	void onLoginResult(String result);

	void onLogout();
}
