/*
 * Static bridge that Unity script calls into. It forwards auth, payment, exit and startup requests
 * to one platform implementation held in mModule, and it also offers device helpers: restart,
 * dialogs, photo saving, and cached battery and signal levels. mModule stays null until
 * realApplicationStartup picks an implementation from the "ModuleType" field of a JSON option, so
 * until then every forwarded call does nothing or returns a default. Most forwarders move onto the
 * UI thread with runOnUiThread, while the query methods, iapFinishOrder and onRefreshToken run on
 * the caller's thread. Results go back to Unity through UnitySendMessage, mostly to the "GameData"
 * object.
 */
package com.miberel;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.ljapps.p3578.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class NtModule
{
	/**
	 * Platform implementation chosen once by realApplicationStartup; null means none has been
	 * selected yet, and every forwarder checks it before each call.
	 */
	private static NtModuleImpl mModule = null;

	/**
	 * Cached values pushed in by setBatteryLevel, setWifiLevel and setNetworkDataLevel and handed
	 * back by the getters; they read 0 until the first set.
	 */
	private static float mBatteryLevel = 0.0f;
	private static float wifiLevel = 0.0f;
	private static float dataNetworkLevel = 0.0f;

	/**
	 * Relaunches the app's launch activity with FLAG_ACTIVITY_CLEAR_TOP, which removes activities
	 * above an existing instance in the task; unlike doRestart, the current process keeps running.
	 */
	public static void ReStart(){

		Intent i = UnityPlayer.currentActivity.getPackageManager()
				.getLaunchIntentForPackage(UnityPlayer.currentActivity.getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		UnityPlayer.currentActivity.startActivity(i);
	}

	public static void addLocalNotification(String datetimeString,int identifier) {
	}
	
	public static void clearAllLocalNotification()
	{

	}

	/**
	 * Casts the current activity to UnityPlayerActivity, so the running Unity activity must be
	 * that subclass or the cast throws ClassCastException.
	 */
	public static void SelectPhoto() {

		((UnityPlayerActivity) UnityPlayer.currentActivity).choosePhoto();
	}

	/**
	 * Each button reports back to callbackObjName.callbackObjFuncName: positive sends "1",
	 * negative sends "0". A button is added only when its label is non-empty, so passing "" for
	 * both shows a dialog with no buttons. No cancel listener is set, so closing the dialog any
	 * other way sends nothing.
	 */
	public static void ShowDialog(final String title, final String content,
								  final String yesContent, final String noContent,
								  final String callbackObjName,
								  final String callbackObjFuncName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
		builder.setTitle(title);
		builder.setMessage(content);
		if (!yesContent.isEmpty()) {
			builder.setPositiveButton(yesContent,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							UnityPlayer.UnitySendMessage(callbackObjName,
									callbackObjFuncName, "1");

						}
					});
		}

		if (!noContent.isEmpty()) {
			builder.setNegativeButton(noContent,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							UnityPlayer.UnitySendMessage(callbackObjName,
									callbackObjFuncName, "0");
						}
					});
		}
		builder.create().show();
	}

	/**
	 * Runs realApplicationStartup on the UI thread, so the module is created and started there
	 * rather than on the calling thread.
	 */
	public static void applicationStartup(final String jsonOption) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				realApplicationStartup(jsonOption);
			}
		});
	}

	public static void authEnterAppBBS() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mModule != null)
					mModule.authEnterAppBBS();
			}
		});
	}

	public static void authEnterPlatform() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mModule != null)
					mModule.authEnterPlatform();
			}
		});
	}

	/**
	 * The query methods run synchronously on the caller's thread and fall back to "" or false
	 * while no module is selected.
	 */
	public static String authGetNickname() {
		String ret = "";
		if (mModule != null)
			ret = mModule.authGetNickname();
		return ret;
	}

	public static boolean authHandleExtraData(final String extraJsonMsg) {
		boolean ret = false;
		if (mModule != null) {
			ret = mModule.authHandleExtraData(extraJsonMsg);
		}
		return ret;
	}

	public static boolean authIsGuest() {
		boolean ret = false;
		if (mModule != null)
			ret = mModule.authIsGuest();
		return ret;
	}

	public static boolean authIsLogined() {
		boolean ret = false;
		if (mModule != null)
			ret = mModule.authIsLogined();
		return ret;
	}

	/**
	 * Connectivity is checked before the module is asked to log in. When offline, {"Error":"Login
	 * Failed"} goes to GameData's callbackFuncName instead, so Unity still gets an answer. If
	 * building that JSON throws, noNetAndExit offers a dialog that ends the process.
	 */
	public static void authLogin(final String roleInfo, final String callbackFuncName) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mModule != null){
					if (isNetworkAvailable(UnityPlayer.currentActivity))
						{
							Log.w("Unity","Go To Login.....");
							mModule.authLogin(roleInfo,callbackFuncName);
						}
						else
						{
							try
							{
								JSONObject json = new JSONObject();								
								json.put("Error", "Login Failed");		
								UnityPlayer.UnitySendMessage("GameData", callbackFuncName,
										json.toString());
							}
							catch (JSONException e)
							{
								noNetAndExit();
							}
	
							Log.w("Unity","no internet..........");
						}				
				}
			}
		});
	}

	public static void authLoginAnonymous(final String roleInfo, final String callbackFuncName) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mModule != null)
					mModule.authLoginAnonymous(roleInfo, callbackFuncName);
			}
		});
	}

	public static void authLogined(final int serverID) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mModule != null)
					mModule.authLogined(serverID);
			}
		});
	}

	public static void authRoleCreated(final int serverID) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mModule != null)
					mModule.authRoleCreated(serverID);
			}
		});
	}

	public static void authSwitchAccount(final String callFuncDesc, final String callbackFuncName) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mModule != null)
					mModule.authSwitchAccount(callFuncDesc, callbackFuncName);
			}
		});
	}

	public static boolean checkPhotoPermission() {
		return true;
	}

	/**
	 * Delays under 200 ms are raised to 200; for example 50 becomes 200 and 500 stays 500. An RTC
	 * alarm is set to fire the launch intent after the delay, and then the activity is finished
	 * and the process killed. The alarm must be set first, because nothing after killProcess runs.
	 */
	public static void doRestart(final int delay) {
		int realDelay = delay;
		if (delay < 200) {
			realDelay = 200;
		}
		Log.d("Unity", "========restart " + realDelay);

		Intent intent = UnityPlayer.currentActivity.getPackageManager()
				.getLaunchIntentForPackage(UnityPlayer.currentActivity.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent restartIntent = PendingIntent.getActivity(
				UnityPlayer.currentActivity, 0, intent, 0);

		AlarmManager mgr = (AlarmManager) UnityPlayer.currentActivity
				.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + realDelay,
				restartIntent);

		UnityPlayer.currentActivity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static float getCurBatteryLevel() {
		return mBatteryLevel;
	}

	/**
	 * @param networkType
	 *            true for the Wifi level, false for the data network level
	 */
	public static float getCurSignalLevel(boolean networkType) {
		return networkType ? wifiLevel : dataNetworkLevel;
	}

	/**
	 * Returns true at once, before the purchase runs on the UI thread and even when no module
	 * exists, so the real outcome has to arrive through callbackName.
	 */
	public static boolean iapBuyProduct(final String orderInfo,
										final String callbackName) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mModule != null)
					mModule.iapBuyProduct(orderInfo, callbackName);
			}
		});

		return true;
	}

	/**
	 * Short-circuits to false while no module is selected.
	 */
	public static boolean iapCanMakePayments() {
		return mModule != null && mModule.iapCanMakePayments();
	}

	/**
	 * Runs on the caller's thread, unlike iapBuyProduct.
	 */
	public static void iapFinishOrder(final String orderInfo) {
		if (mModule != null)
			mModule.iapFinishOrder(orderInfo);
	}

	/**
	 * Only logs the option and returns an empty string.
	 */
	public static String initMessagePush(String option) {
		Log.e("Unity", "initMessagePush : " + option);

		return ("");
	}

	/**
	 * True only when an active network exists and its state is CONNECTED; a connecting network or
	 * no network gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.getState() == NetworkInfo.State.CONNECTED;
	}
	
	/**
	 * The dialog's single button calls System.exit(0), which ends the whole process.
	 */
	public static void noNetAndExit(){
		new AlertDialog.Builder(UnityPlayer.currentActivity).setTitle("Prompt").setMessage("OutLine and Exit")
				.setIcon(android.R.drawable.ic_dialog_info)  
	            .setPositiveButton("Go", new DialogInterface.OnClickListener() {
	              @Override 
	              public void onClick(DialogInterface dialog, int which) {  
	            	  System.exit(0);
	              }  
	          }).show();		
	}

	public static void onRefreshToken() {
		if (mModule != null)
			mModule.onRefreshToken();
	}

	/**
	 * On the first call, "ModuleType" is read from the JSON, and "AT_U8" in any letter case
	 * selects NtModuleImpl_U8, whose applicationStartup then runs. For example,
	 * {"ModuleType":"at_u8"} selects it. Any other type leaves mModule null, so later calls stay
	 * no-ops and a later startup can try again. A missing key or malformed JSON throws
	 * JSONException, which is only printed. Once a module exists, later calls reinitialize it and
	 * notify Unity with an empty payload.
	 */
	public static void realApplicationStartup(String jsonOption) {
		Log.i("Unity", "realApplicationStartup:" + jsonOption);
		if (mModule == null) {
			try {
				String moduleType = new JSONObject(jsonOption).getString("ModuleType");
				Log.i("Unity", "init NtModule:" + moduleType);

				if (moduleType.equalsIgnoreCase("AT_U8")) {
					mModule = new NtModuleImpl_U8();
				}

				if (mModule != null) {
					mModule.applicationStartup(jsonOption);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			mModule.reinitialize();
			// 通知Unity初始化完成
			UnityPlayer.UnitySendMessage("GameData", "OnNtApplicationLoaded", "");
		}
	}

	/**
	 * The gallery title is the text between the last "/" and the last ".". For example,
	 * "/sdcard/pics/shot.png" gives "shot", so the path needs a "." after its last "/". Only
	 * FileNotFoundException is caught, and the media-scanner broadcast is sent even after that
	 * failure so the file gets indexed.
	 */
	public static void savePhoto(String imgPath) {
		Log.w("Unity", "savePhoto+" + imgPath);
		File file = new File(imgPath);

		int index1 = imgPath.lastIndexOf("/");
		int index2 = imgPath.lastIndexOf(".");
		try {
			MediaStore.Images.Media.insertImage(
					UnityPlayer.currentActivity.getContentResolver(), file.getAbsolutePath(),
					imgPath.substring(index1 + 1, index2), "");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		UnityPlayer.currentActivity.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
				.fromFile(file)));
	}

	/**
	 * Values are stored exactly as given, with no range check.
	 */
	public static void setBatteryLevel(float batLevel) {
		mBatteryLevel = batLevel;
	}

	public static void setNetworkDataLevel(float signalLevel) {
		dataNetworkLevel = signalLevel;
	}

	public static void setWifiLevel(float signalLevel) {
		wifiLevel = signalLevel;
	}

	/**
	 * Moves to the UI thread before asking the module to show its exit flow.
	 */
	public static void showExit() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mModule != null) {
					mModule.showExit();
				}
			}
		});
	}
}
