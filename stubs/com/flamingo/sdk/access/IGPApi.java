// Stand-in for the GuoPan channel SDK (sign-in and billing), which is not rebuilt here.
package com.flamingo.sdk.access;

import android.content.Context;

public interface IGPApi {
	void setLogOpen(boolean open);

	void onCreate(Context context);

	void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer);

	void initSdk(Context context, String appId, String appKey, IGPSDKInitObsv obsv);

	void login(Context context, IGPUserObsv obsv);

	String getLoginUin();

	String getLoginToken();

	String getAccountName();

	void buy(GPSDKGamePayment payment, IGPPayObsv obsv);

	void exit(IGPExitObsv obsv);

	void uploadPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv obsv);
}
