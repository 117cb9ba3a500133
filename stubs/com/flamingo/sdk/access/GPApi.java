// Stand-in for the GuoPan channel SDK (sign-in and billing), which is not rebuilt here.
package com.flamingo.sdk.access;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The API object: init checks the app id and key, login signs in one stand-in account, buy always
 * answers unpaid and exit answers that the player confirmed. The last payment and player info are
 * kept for reading.
 */
public class GPApi implements IGPApi {
	public GPSDKGamePayment lastPayment;
	public GPSDKPlayerInfo lastPlayerInfo;
	private String uin;
	private String token;
	private String accountName;

	@Override
	public void setLogOpen(boolean open) {
	}

	@Override
	public void onCreate(Context context) {
	}

	@Override
	public void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer) {
	}

	/** 0: success; 2: configuration error, when the app id or key is missing. */
	@Override
	public void initSdk(Context context, String appId, String appKey, IGPSDKInitObsv obsv) {
		GPSDKInitResult result = new GPSDKInitResult();
		result.mInitErrCode = TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) ? 2 : 0;
		obsv.onInitFinish(result);
	}

	@Override
	public void login(Context context, IGPUserObsv obsv) {
		uin = "10001";
		accountName = "guopan_player";
		token = UUID.randomUUID().toString();
		obsv.onFinish(new GPUserResult());
	}

	@Override
	public String getLoginUin() {
		return uin;
	}

	@Override
	public String getLoginToken() {
		return token;
	}

	@Override
	public String getAccountName() {
		return accountName;
	}

	/** No billing here: every purchase ends unpaid (1). */
	@Override
	public void buy(GPSDKGamePayment payment, IGPPayObsv obsv) {
		lastPayment = payment;
		GPPayResult result = new GPPayResult();
		result.mErrCode = 1;
		obsv.onPayFinish(result);
	}

	/** The player confirms leaving (1). */
	@Override
	public void exit(IGPExitObsv obsv) {
		GPExitResult result = new GPExitResult();
		result.mResultCode = 1;
		obsv.onExitFinish(result);
	}

	@Override
	public void uploadPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv obsv) {
		lastPlayerInfo = info;
		obsv.onUploadFinish(new GPUploadPlayerInfoResult());
	}
}
