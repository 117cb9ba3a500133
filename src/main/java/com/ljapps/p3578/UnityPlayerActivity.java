/*
 * Android entry point that connects three sources to the game. onCreate builds the UnityPlayer,
 * registers itself with U8SDK and subscribes to battery, Wi-Fi RSSI and cellular signal updates,
 * and onDestroy drops those subscriptions again. The U8 callbacks and the photo picker each end in
 * a UnitySendMessage call to GameData. The system readings go only into NtModule's setters, where
 * Unity can read them later.
 */
package com.ljapps.p3578;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.miberel.NtModule;
import com.u8.sdk.IU8SDKListener;
import com.u8.sdk.U8SDK;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's activity: it starts Unity and the U8 SDK, passes the SDK's results on to Unity's
 * GameData object and keeps NtModule's battery and signal readings, as fractions of full.
 */
public class UnityPlayerActivity extends Activity implements IU8SDKListener {
	/**
	 * Request code that marks the gallery pick; onActivityResult ignores results that carry any
	 * other code.
	 */
	private static final int PICK_PHOTO = 1;

	protected UnityPlayer mUnityPlayer;

	/**
	 * Handles both actions of the filter built in onCreate, so anything that is not a battery
	 * change is read as an RSSI change. A missing RSSI falls back to -200, far below the weakest
	 * level, which gives level 0 and a reading of 0.
	 */
	private final BroadcastReceiver mReadingsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// Level over scale, computed in float so the division is not integer division: 30
				// of 120 gives 0.25. A missing scale counts as 100.
				NtModule.setBatteryLevel(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
						/ (float) intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
			} else {
				// 5 levels, 0 to 4
				NtModule.setWifiLevel(WifiManager.calculateSignalLevel(
						intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -200), 5) / 4f);
			}
		}
	};

	private final PhoneStateListener mSignalListener = new PhoneStateListener() {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			// getLevel runs from 0 to 4, so level 3 gives 0.75 and the weakest signal gives 0.
			NtModule.setNetworkDataLevel(signalStrength.getLevel() / 4f);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);

		// The listener is set before init so that any result init reports reaches onResult.
		U8SDK.getInstance().setSDKListener(this);
		U8SDK.getInstance().init(this);

		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		// ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state right
		// after this call.
		registerReceiver(mReadingsReceiver, filter);
		getTelephonyManager().listen(mSignalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	@Override
	protected void onDestroy() {
		// Undoes both registrations made in onCreate before the activity goes away.
		unregisterReceiver(mReadingsReceiver);
		getTelephonyManager().listen(mSignalListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	private TelephonyManager getTelephonyManager() {
		return (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * The chosen image comes back through onActivityResult under PICK_PHOTO.
	 */
	public void choosePhoto() {
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
	}

	/**
	 * The picked image is copied into the cache folder, and Unity gets that copy's path. A
	 * cancelled pick sends nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null) {
			return;
		}
		// One fixed name in the cache folder, so each pick overwrites the last one.
		// REPLACE_EXISTING keeps a second pick from failing because the file already exists.
		File photo = new File(getCacheDir(), "selected_photo");
		try (InputStream in = getContentResolver().openInputStream(data.getData())) {
			Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// Sent only after the copy has finished, so Unity never reads a partial file.
			UnityPlayer.UnitySendMessage("GameData", "OnNtPhotoSelected", photo.getPath());
		} catch (IOException e) {
			// A failed open or copy sends nothing to Unity, the same as a cancelled pick.
			e.printStackTrace();
		}
	}

	@Override
	public void onResult(int code, String msg) {
		try {
			JSONObject json = new JSONObject();
			json.put("Code", code);
			json.put("Msg", msg);
			UnityPlayer.UnitySendMessage("GameData", "OnNtResult", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoginResult(String result) {
		UnityPlayer.UnitySendMessage("GameData", "OnNtLogin", result);
	}

	@Override
	public void onLogout() {
		// Logout carries no data, so an empty string is sent.
		UnityPlayer.UnitySendMessage("GameData", "OnNtLogout", "");
	}
}
