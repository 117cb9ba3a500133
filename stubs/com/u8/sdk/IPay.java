// Replacement for the U8 SDK framework, which no registry serves: written from its callers here.
package com.u8.sdk;

/** A pay plugin, created by U8SDK from the settings. */
public interface IPay {
	void pay(PayParams data);
}
