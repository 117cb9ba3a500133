// Stand-in for the GuoPan channel SDK (sign-in and billing), which is not rebuilt here.
package com.flamingo.sdk.access;

import android.app.Activity;

public class GPSDKGamePayment {
	public String mItemName;
	public String mPaymentDes;
	public float mItemPrice;
	public String mItemId;
	public int mItemCount;
	public String mSerialNumber;
	public Activity mCurrentActivity;
	public String mReserved;
}
