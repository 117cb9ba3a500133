// Stand-in for the Unity engine, which is not rebuilt here: it only keeps the current activity
// and records each message sent to the game's scripts.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;

	/** Every message sent to Unity, as "object.method(message)". */
	public static final List<String> messages = new ArrayList<>();

	public UnityPlayer(Activity activity) {
		currentActivity = activity;
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + "(" + message + ")";
		Log.i("Unity", "UnitySendMessage " + line);
		messages.add(line);
	}
}
