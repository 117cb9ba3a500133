// Replacement for the U8 SDK framework, which no registry serves: written from its callers here.
package com.u8.sdk.plugin;

import com.u8.sdk.IPay;
import com.u8.sdk.PayParams;

/** Passes each payment to the pay plugin that U8SDK created. */
public class U8Pay {
	private static U8Pay instance;

	private IPay payPlugin;

	public static U8Pay getInstance() {
		if (instance == null) {
			instance = new U8Pay();
		}
		return instance;
	}

	public void init(IPay plugin) {
		payPlugin = plugin;
	}

	public void pay(PayParams data) {
		payPlugin.pay(data);
	}
}
