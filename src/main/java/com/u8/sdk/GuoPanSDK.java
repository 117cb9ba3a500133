/*
 * Bridges the U8 framework to the GuoPan platform SDK through one shared instance. initSDK reads
 * the app id and key from SDKParams, asynchronously obtains the platform API object, registers a
 * logout observer and starts platform initialization. Login and pay then call that stored API
 * object, so they depend on initialization having delivered it. Each platform callback is
 * translated into U8SDK.onResult codes, and a successful login is packed into a JSON string for
 * U8SDK.onLoginResult. Exit, player-data upload and logout are forwarded in the same way.
 */
package com.u8.sdk;

import android.util.Log;

import com.flamingo.sdk.access.Callback;
import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.flamingo.sdk.access.GPUploadPlayerInfoResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPApi;
import com.flamingo.sdk.access.IGPExitObsv;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.flamingo.sdk.access.IGPSDKInnerEventObserver;
import com.flamingo.sdk.access.IGPUploadPlayerInfoObsv;
import com.flamingo.sdk.access.IGPUserObsv;

import org.json.JSONObject;

public class GuoPanSDK {
	private String appKey;
	private String appId;
	private boolean switching;
	private boolean loginAfterInit;

	private static GuoPanSDK instance;
	private static String TAG = "GuoPanSDK";

	/**
	 * Assigned only in the factory callback started by initSDK, so it is null until that callback
	 * has run; exit checks for this, while login and pay report the resulting exception as a
	 * failure.
	 */
	private IGPApi mIGPApi;

	private GuoPanSDK() {
	}

	/**
	 * Creates the instance on the first call and returns the same object afterwards, so the app
	 * id, key and API object set through one caller are seen by all others.
	 */
	public static GuoPanSDK getInstance() {
		if (instance == null) {
			instance = new GuoPanSDK();
		}
		return instance;
	}

	/**
	 * Both values must be in place before the factory callback in initSDK passes them to initSdk.
	 */
	private void parseParams(SDKParams params) {
		appKey = params.getString("GuoPan_APPKey");
		appId = params.getString("GuoPan_APPId");
	}

	/**
	 * 初始化游戏
	 */
	public void initSDK(SDKParams params) {
		parseParams(params);
		initSDK();
	}

	/**
	 * The init observer is built first but handed over only once the factory callback supplies the
	 * API object; the factory call returns before initialization finishes, so results arrive later
	 * through onInitFinish.
	 */
	private void initSDK() {
		try {
			final IGPSDKInitObsv initObsv = new IGPSDKInitObsv() {
				@Override
				public void onInitFinish(GPSDKInitResult initResult) {
					// Error code 0 is reported as U8 code 1; codes 1, 2 and 3 are all reported as
					// code 2 with differing messages; any other code reports nothing.
					switch (initResult.mInitErrCode) {
					case 0: // 初始化成功
						Log.d(TAG, "init success");
						U8SDK.getInstance().onResult(1,
								"init success");

						break;
					case 1: // 网络错误
						U8SDK.getInstance().onResult(2,
								"init fail net");

						Log.d(TAG, "nit fail net");
						break;
					case 2: // 初始化配置错误
						Log.d(TAG, "初始化回调:初始化配置错误");
						U8SDK.getInstance()
								.onResult(2,
										"init fail pei zhi ");

						break;
					case 3:
						U8SDK.getInstance().onResult(2,
								"init fail net");

						Log.d(TAG, "nit fail net");
						break;
					default:
						break;
					}

				}
			};

			GPApiFactory.getGPApiForMarshmellow(U8SDK.getInstance()
					.getContext(), new Callback() {

				@Override
				public void onCallBack(IGPApi igApi) {
					// The API object is stored before onCreate and initSdk so that later login,
					// pay and exit calls can reach it.
					mIGPApi = igApi;
					mIGPApi.setLogOpen(false);

					mIGPApi.onCreate(U8SDK.getInstance().getContext());
					// SDK 内部事件回调：注销时通知 U8SDK
					mIGPApi.setSDKInnerEventObserver(new IGPSDKInnerEventObserver() {

						@Override
						public void onSdkSwitchAccount() {
						}

						// A platform-side logout goes straight to U8SDK.onLogout, the same
						// notification the game-side logout method sends.
						@Override
						public void onSdkLogout() {
							Log.d(TAG, "onSdkLogout");
							U8SDK.getInstance().onLogout();
						}
					});

					if (mIGPApi != null) {
						mIGPApi.initSdk(U8SDK.getInstance().getContext(),
								GuoPanSDK.this.appId, GuoPanSDK.this.appKey,
								initObsv);
					}

				}
			});

		} catch (Exception e) {
			// Only exceptions thrown while requesting the API object land here; failures reported
			// later through the observer go through the switch above instead.
			e.printStackTrace();

			U8SDK.getInstance().onResult(2,
					"init failed. exception:" + e.getMessage());
		}
	}

	/**
	 * 登录游戏
	 */
	public void login() {
		// Without a network, login reports code 0 and never contacts the platform.
		if (!SDKTools.isNetworkAvailable(U8SDK.getInstance().getContext())) {
			U8SDK.getInstance().onResult(0, "The network now is unavailable");
			return;
		}
		// 账号登陆

		try {
			mIGPApi.login(U8SDK.getInstance().getContext(),
					new IGPUserObsv() {
						@Override
						public void onFinish(GPUserResult result) {
							// On code 0 the U8 success code 4 is sent first, then the account
							// name, uin and token are read back from the platform and passed on as
							// JSON; code 1 sends 5, and other codes send nothing.
							switch (result.mErrCode) {
							case 0:

								Log.d(TAG, "login success");
								U8SDK.getInstance().onResult(4, "success");
								String uin = GPApiFactory.getGPApi()
										.getLoginUin();
								String token = GPApiFactory.getGPApi()
										.getLoginToken();
								String name = GPApiFactory.getGPApi()
										.getAccountName();

								String loginResult = encodeLoginResult(name, uin,
										token);

								U8SDK.getInstance().onLoginResult(loginResult);

								break;
							case 1:

								U8SDK.getInstance().onResult(5, "login fail");
								Log.d(TAG, "login failed");

								break;

							default:
								break;
							}

						}
					});
		} catch (Exception e) {
			// Any exception, including one from calling login before initialization has stored the
			// API object, is reported as login failure code 5.
			switching = false;
			e.printStackTrace();
			U8SDK.getInstance().onResult(5, "login failed. exception:" + e.getMessage());
		}
	}

	public void pay(PayParams params) {
		if (!SDKTools.isNetworkAvailable(U8SDK.getInstance().getContext())) {
			U8SDK.getInstance().onResult(0, "The network now is unavailable");
			return;
		}

		try {
			GPSDKGamePayment payParam = new GPSDKGamePayment();
			payParam.mItemName = params.getProductName(); // 道具名

			payParam.mPaymentDes = params.getProductDesc(); // 道具描述

			// Appends ".00" to the price before parsing it as a float; for example, a price of 6
			// becomes "6.00" and then 6.0. A string that does not parse throws and is reported as
			// pay failure 11 below.
			payParam.mItemPrice = Float.valueOf(params.getPrice() + ".00"); // 价格

			payParam.mItemId = params.getProductId(); // 道具id

			payParam.mItemCount = params.getBuyNum(); // 数量

			payParam.mSerialNumber = params.getOrderID();// 单号

			payParam.mCurrentActivity = U8SDK.getInstance().getContext();

			// The extension string is passed through unchanged as the reserved field.
			payParam.mReserved = params.getExtension();

			mIGPApi.buy(payParam, new IGPPayObsv() {
				@Override
				public void onPayFinish(GPPayResult result) {
					// A null result counts as a failure.
					if (result == null) {
						U8SDK.getInstance().onResult(11, "pay fail");
						return;
					}

					// Codes 0, 3, 6 and 7 map to U8 success code 10, and code 2 sends no result at
					// all; every other value, including 1000 and the default, maps to failure code
					// 11.
					switch (result.mErrCode) {

					case -2:
						U8SDK.getInstance().onResult(11, "pay fail");
						break;
					case -1:
						U8SDK.getInstance().onResult(11, "pay fail");
						break;
					case 0:
						U8SDK.getInstance().onResult(10, "pay success");
						break;
					case 1:
						U8SDK.getInstance().onResult(11, "pay fail");
						break;
					case 2:
						// 不回调结果
						break;
					case 3:
						U8SDK.getInstance().onResult(10, "pay success");
						break;
					case 4:
						U8SDK.getInstance().onResult(11, "pay fail");
						break;
					case 5:
						U8SDK.getInstance().onResult(11, "pay fail");
						break;
					case 6:
						U8SDK.getInstance().onResult(10, "pay success");
						break;
					case 7:
						U8SDK.getInstance().onResult(10, "pay success");
						break;
					case 8:
						U8SDK.getInstance().onResult(11, "pay fail");
						break;
					case 9:
						U8SDK.getInstance().onResult(11, "pay fail");
						break;
					case 1000:
						U8SDK.getInstance().onResult(11, "pay fail");
						break;
					default:
						U8SDK.getInstance().onResult(11, "pay fail");
						break;

					}

				}
			});
		} catch (Exception e) {
			U8SDK.getInstance().onResult(11, "pay failed. exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Loads the app id and key only; unlike initSDK, it does not request the platform API.
	 */
	public void onProxyCreate() {
		parseParams(U8SDK.getInstance().getSDKParams());
	}

	/**
	 * 退出游戏
	 */
	public void exit() {
		// Exit does nothing until initialization has stored the API object.
		if (mIGPApi == null) {
			return;
		}
		mIGPApi.exit(new IGPExitObsv() {
			@Override
			public void onExitFinish(GPExitResult result) {

				// Result code 1 finishes the game's activity and then ends the process, both by
				// killing its pid and by calling System.exit; code 6 is only logged, and other
				// codes leave the game running.
				switch (result.mResultCode) {
				case 1: {
					try {
						U8SDK.getInstance().getContext().finish();
						android.os.Process
								.killProcess(android.os.Process.myPid());
						System.exit(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
					break;
				case 6:
					Log.d(TAG, "退出回调:调用退出弹框失败");

					break;
				default:
					break;

				}
			}
		});

	}

	public void submitExtraData(UserExtraData data) {

		try {
		// Logs each role field before building the upload; a null data object throws here, and the
		// catch below only logs it.
		Log.d(TAG,data.getRoleID());
			Log.d(TAG,data.getRoleLevel());
			Log.d(TAG,data.getRoleName());
			Log.d(TAG,data.getServerName());
			Log.d(TAG,data.getDataType()+"");
			Log.d(TAG,data.getMoneyNum()+"");
			Log.d(TAG,data.getRoleCreateTime()+"");
			Log.d(TAG,data.getRoleLevelUpTime()+"");
			Log.d(TAG,data.getServerID()+"");
		
			
			
			GPSDKPlayerInfo gpsdkPlayerInfo = new GPSDKPlayerInfo();
			gpsdkPlayerInfo.mGameLevel=data.getRoleLevel();
			gpsdkPlayerInfo.mPlayerId=data.getRoleID();
			gpsdkPlayerInfo.mPlayerNickName=data.getRoleName();
			// The server id is turned into text by string concatenation; for example, 12 becomes
			// "12".
			gpsdkPlayerInfo.mServerId = data.getServerID()+"";
			gpsdkPlayerInfo.mServerName=data.getServerName();

			// Balance, VIP level and party name are not taken from the data but sent as fixed
			// values.
			gpsdkPlayerInfo.mBalance = 0;
			gpsdkPlayerInfo.mGameVipLevel = "0";
			gpsdkPlayerInfo.mPartyName = "";

			// Uploads through GPApiFactory.getGPApi() rather than the stored API object, and the
			// completion callback ignores the result.
			GPApiFactory.getGPApi().uploadPlayerInfo(gpsdkPlayerInfo,
					new IGPUploadPlayerInfoObsv() {
						@Override
						public void onUploadFinish(GPUploadPlayerInfoResult result) {
							
						}
					});
		} catch (Exception e) {
		
			Log.d(TAG, "e=="+e.toString());

		}
	}



	/**
	 * 注销游戏，在该注销中，你应该去回到登录状态。
	 */
	public void logout() {
		// Only notifies U8SDK; no call is made to the platform API.
		Log.d(TAG, "start logout");
		U8SDK.getInstance().onLogout();
	}

	/**
	 * Builds a JSON object with keys username, uin and token; org.json leaves out a key whose
	 * value is null, and if a put throws, the fields added before it are still returned.
	 */
	private String encodeLoginResult(String name, String uid, String token) {

		JSONObject json = new JSONObject();
		try {
			json.put("username", name);
			json.put("uin", uid);
			json.put("token", token);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json.toString();
	}

}
