/*
 * Runs the usual sequence once: startup, login, role data on entering the game and one purchase.
 * It idles the main looper after the login and again after the purchase, so posted work has
 * delivered its messages before they are printed.
 */
package com.miberel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ljapps.p3578.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the game scripts' part: starts the activity, calls NtModule as Unity would and prints
 * every message Unity receives. Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void playTheGame() {
		// setup runs onCreate, which initializes U8 and registers the activity as its listener
		// before NtModule is used.
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		NtModule.applicationStartup("{\"ModuleType\":\"AT_U8\"}");
		NtModule.authLogin("{}", "OnLoginCallback");
		shadowOf(Looper.getMainLooper()).idle();
		NtModule.authHandleExtraData("{\"step\":\"EnterGame\",\"roleId\":\"r1\",\"roleName\":\"Hero\","
				+ "\"roleLevel\":\"3\",\"roleGoldMoney\":50,\"zoneName\":\"Zone 1\",\"zoneId\":1,"
				+ "\"extra\":\"1700000000\"}");
		NtModule.iapBuyProduct("{\"Mount\":600,\"ItemName\":\"Gems\",\"Count\":60,\"ProductId\":\"gem60\","
				+ "\"ChargePoint\":\"60 gems\",\"Order\":\"o-1\",\"Extension\":\"ext\",\"Url\":\"\","
				+ "\"RoleId\":\"r1\",\"RoleLevel\":3,\"RoleName\":\"Hero\",\"serverId\":\"1\","
				+ "\"serverName\":\"Zone 1\",\"VipLevel\":\"0\"}", "OnBuyCallback");
		shadowOf(Looper.getMainLooper()).idle();
		// The list is not cleared here, so the output starts with whatever the activity's start
		// sent.
		for (String message : UnityPlayer.messages) {
			System.out.println(message);
		}
	}
}
