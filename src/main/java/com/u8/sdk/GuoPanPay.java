/*
 * Pay plugin that passes each purchase unchanged to the GuoPanSDK singleton.
 */
package com.u8.sdk;

import android.app.Activity;

public class GuoPanPay implements IPay {

	public GuoPanPay(Activity activity) {
	}

	@Override
	public void pay(PayParams data) {
		GuoPanSDK.getInstance().pay(data);
	}
}
