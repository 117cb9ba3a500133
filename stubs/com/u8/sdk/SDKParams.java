// Replacement for the U8 SDK framework, which no registry serves: written from its callers here.
package com.u8.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The U8 settings; getString gives null for a missing key. */
public class SDKParams {
	private final Properties params = new Properties();

	public SDKParams(InputStream in) throws IOException {
		params.load(in);
	}

	public String getString(String key) {
		return params.getProperty(key);
	}

	public int getInt(String key) {
		return Integer.parseInt(getString(key));
	}
}
