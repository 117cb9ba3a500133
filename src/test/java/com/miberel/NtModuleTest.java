/*
 * Drives NtModule end to end through the real activity and the GuoPan channel classes. What
 * reached Unity is read from UnityPlayer.messages, a list of strings shaped
 * Object.Method(argument). Before each test, setUp wipes NtModule's static module by reflection
 * and builds a fresh activity, so startup and login state never carry over. Calls whose answers
 * are checked are followed by idle(), which runs the work posted to the main looper. useChannelApi
 * swaps the API object that GuoPanSDK holds, to imitate a channel whose init has not answered yet.
 */
package com.miberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;

import com.flamingo.sdk.access.GPApi;
import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.ljapps.p3578.UnityPlayerActivity;
import com.u8.sdk.GuoPanSDK;
import com.u8.sdk.GuoPanUser;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.plugin.U8User;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.SignalStrengthBuilder;

/** The jobs, run as the Unity scripts call them, from the activity that starts the program. */
@RunWith(RobolectricTestRunner.class)
public class NtModuleTest {
	/**
	 * The one module type that builds a module; other types and unparseable text build none.
	 */
	static final String AT_U8 = "{\"ModuleType\":\"AT_U8\"}";
	/**
	 * Left without its closing brace: each test appends a step field and then the brace. zoneId is
	 * a number here, yet it reaches the channel as the string "7".
	 */
	static final String ROLE = "{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"3\","
			+ "\"roleGoldMoney\":50,\"zoneName\":\"Zone 1\",\"zoneId\":7,\"extra\":\"1700000000\"";
	/**
	 * The test expects Mount 650 to reach the channel as a price of 6.0, and Count 60 as an item
	 * count of 1.
	 */
	static final String ORDER = "{\"Mount\":650,\"ItemName\":\"Gems\",\"Count\":60,\"ProductId\":\"gem60\","
			+ "\"ChargePoint\":\"60 gems\",\"Order\":\"o-1\",\"Extension\":\"ext\",\"Url\":\"\","
			+ "\"RoleId\":\"r1\",\"RoleLevel\":3,\"RoleName\":\"Hero\",\"serverId\":\"7\","
			+ "\"serverName\":\"Zone 1\",\"VipLevel\":\"0\"}";

	private UnityPlayerActivity activity;

	@Before
	public void setUp() throws Exception {
		// mModule is static and would otherwise keep the module an earlier test built; null is the
		// state before any startup.
		Field module = NtModule.class.getDeclaredField("mModule");
		module.setAccessible(true);
		module.set(null, null);
		// Building the activity runs onCreate and its U8 init. The init result message is cleared
		// next, so assertions see only the test's own messages.
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		UnityPlayer.messages.clear();
	}

	/**
	 * Runs everything queued on the main looper; messages from posted work appear only after this.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Starts the U8 module and drops its OnNtApplicationLoaded message.
	 */
	private static void start() {
		NtModule.applicationStartup(AT_U8);
		idle();
		UnityPlayer.messages.clear();
	}

	/**
	 * Cast to GPApi to reach lastPayment and lastPlayerInfo, which IGPApi does not declare.
	 */
	private static GPApi channel() {
		return (GPApi) GPApiFactory.getGPApi();
	}

	/** Puts the channel API where GuoPanSDK keeps it; null is the state before init has answered. */
	private static void useChannelApi(Object api) throws Exception {
		Field field = GuoPanSDK.class.getDeclaredField("mIGPApi");
		field.setAccessible(true);
		field.set(GuoPanSDK.getInstance(), api);
	}

	/**
	 * Matches by prefix, because some messages carry a random token or a temporary path.
	 */
	private static boolean sent(String prefix) {
		for (String message : UnityPlayer.messages) {
			if (message.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void startUpSendsTheChannelFromTheSettings() {
		NtModule.applicationStartup(AT_U8);
		idle();
		// Both channel values come from the settings that the first startup reads.
		assertEquals("[GameData.OnNtApplicationLoaded({\"ChannelCode\":1,\"ChannelLab\":1})]",
				UnityPlayer.messages.toString());
	}

	@Test
	public void startUpOnlyForU8AndOnceThenReinitializes() {
		// Neither call builds a module, so login sends nothing and payments are refused.
		NtModule.applicationStartup("{\"ModuleType\":\"AT_OTHER\"}");
		NtModule.applicationStartup("not json");
		idle();
		NtModule.authLogin("", "cb");
		idle();
		assertTrue(UnityPlayer.messages.isEmpty());
		assertFalse(NtModule.iapCanMakePayments());

		start();
		// A second U8 startup reinitializes and announces loading with an empty argument instead
		// of the channel values.
		NtModule.applicationStartup(AT_U8);
		idle();
		assertEquals("[GameData.OnNtApplicationLoaded()]", UnityPlayer.messages.toString());
	}

	@Test
	public void loginGoesToTheChannelAndReachesUnity() throws Exception {
		start();
		NtModule.authLogin("{}", "OnLogin");
		idle();
		// Code 4 success comes first, then the login JSON.
		assertEquals("GameData.OnNtResult({\"Code\":4,\"Msg\":\"success\"})", UnityPlayer.messages.get(0));
		String login = UnityPlayer.messages.get(1);
		assertTrue(login.startsWith("GameData.OnNtLogin("));
		// 19 is the length of GameData.OnNtLogin( and the last character is the closing bracket,
		// which leaves only the JSON.
		JSONObject json = new JSONObject(login.substring(19, login.length() - 1));
		assertEquals(channel().getAccountName(), json.getString("username"));
		assertEquals(channel().getLoginUin(), json.getString("uin"));
		assertEquals(channel().getLoginToken(), json.getString("token"));

		UnityPlayer.messages.clear();
		// With no API, as before init answers, login reports Code 5.
		useChannelApi(null);
		NtModule.authLogin("{}", "OnLogin");
		idle();
		assertTrue(sent("GameData.OnNtResult({\"Code\":5,"));
	}

	@Test
	public void offlineLoginTellsTheCallback() {
		start();
		// With no active network, the failure goes to the callback the caller named, not to
		// GameData.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		NtModule.authLogin("{}", "OnLogin");
		idle();
		assertEquals("[GameData.OnLogin({\"Error\":\"Login Failed\"})]", UnityPlayer.messages.toString());
	}

	@Test
	public void switchAccountLogsOut() {
		start();
		// Switching account shows up only as a logout.
		NtModule.authSwitchAccount("", "");
		idle();
		assertEquals("[GameData.OnNtLogout()]", UnityPlayer.messages.toString());
	}

	@Test
	public void roleDataReachesTheChannel() {
		start();
		// Field mapping checked below: roleId becomes the player id, roleName the nickname,
		// roleLevel the game level, and zoneId and zoneName the server.
		assertTrue(NtModule.authHandleExtraData(ROLE + ",\"step\":\"EnterGame\"}"));
		GPSDKPlayerInfo info = channel().lastPlayerInfo;
		assertEquals("r1", info.mPlayerId);
		assertEquals("Hero", info.mPlayerNickName);
		assertEquals("3", info.mGameLevel);
		assertEquals("7", info.mServerId);
		assertEquals("Zone 1", info.mServerName);
	}

	@Test
	public void eachStepReportsItsTypeAndBadDataReportsNothing() {
		start();
		final List<String> reports = new ArrayList<>();
		// Records each type the module submits, with a + when a level-up time is set.
		U8User.getInstance().init(new GuoPanUser(activity) {
			@Override
			public void submitExtraData(UserExtraData data) {
				reports.add(data.getDataType() + (data.getRoleLevelUpTime() > 0 ? "+" : ""));
				super.submitExtraData(data);
			}
		});
		for (String step : new String[] { "SelectServer", "CreateRole", "EnterGame", "LevelUp",
				"ExitGame", "Unknown" }) {
			assertTrue(NtModule.authHandleExtraData(ROLE + ",\"step\":\"" + step + "\"}"));
		}
		// In order, the steps map to SelectServer 1, CreateRole 2, EnterGame 4+, LevelUp 3,
		// ExitGame 4+ and any other step 5.
		assertEquals("[1, 2, 4+, 3, 4+, 5]", reports.toString());

		// Missing role fields or broken JSON still return true but submit nothing, so the count
		// stays at 6.
		assertTrue(NtModule.authHandleExtraData("{\"step\":\"LevelUp\",\"roleId\":\"r1\"}"));
		assertTrue(NtModule.authHandleExtraData("{"));
		assertEquals(6, reports.size());

		// An empty role name is replaced by a fixed default nickname.
		NtModule.authHandleExtraData(ROLE.replace("Hero", "") + ",\"step\":\"LevelUp\"}");
		assertEquals("将军在上玩家", channel().lastPlayerInfo.mPlayerNickName);
	}

	@Test
	public void buyGoesToTheChannelAndEndsUnpaid() {
		start();
		assertTrue(NtModule.iapCanMakePayments());
		// GPApi's buy always answers unpaid, so the only message is Code 11 pay fail.
		assertTrue(NtModule.iapBuyProduct(ORDER, "OnBuy"));
		idle();
		GPSDKGamePayment payment = channel().lastPayment;
		assertEquals("Gems", payment.mItemName);
		assertEquals("60 gems", payment.mPaymentDes);
		assertEquals(6.0f, payment.mItemPrice, 0);
		assertEquals("gem60", payment.mItemId);
		assertEquals(1, payment.mItemCount);
		assertEquals("o-1", payment.mSerialNumber);
		assertEquals("ext", payment.mReserved);
		assertEquals("[GameData.OnNtResult({\"Code\":11,\"Msg\":\"pay fail\"})]", UnityPlayer.messages.toString());
	}

	@Test
	public void refreshTokenLogsInAgain() {
		start();
		NtModule.onRefreshToken();
		idle();
		assertTrue(sent("GameData.OnNtLogin("));
	}

	@Test
	public void exitConfirmedByTheChannelFinishesAndKills() throws Exception {
		start();
		// With no API the exit request goes nowhere, so the activity keeps running.
		useChannelApi(null);
		NtModule.showExit();
		idle();
		assertFalse(activity.isFinishing());
		useChannelApi(channel());
		SecurityManager old = System.getSecurityManager();
		// Allows every check but turns System.exit into a SecurityException, so the test JVM keeps
		// running. The finally block puts the old manager back for later tests.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			NtModule.showExit();
			idle();
		} finally {
			System.setSecurityManager(old);
		}
		// GPApi's exit answers confirmed, so the activity finishes and ShadowProcess records the
		// kill instead of carrying it out.
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void noNetAndExitShowsItsDialog() {
		NtModule.noNetAndExit();
		assertEquals("OutLine and Exit",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void dialogButtonsAnswerTheGivenMethod() {
		// The arguments are the title, the message, the positive and negative labels, then the
		// object and method the answer goes to. The positive button sends 1 and the negative
		// button sends 0.
		NtModule.ShowDialog("Title", "Text", "Yes", "No", "Obj", "OnAnswer");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Text", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("[Obj.OnAnswer(1), Obj.OnAnswer(0)]", UnityPlayer.messages.toString());

		// An empty negative label hides that button.
		NtModule.ShowDialog("Title", "Text", "Yes", "", "Obj", "OnAnswer");
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void restartStartsTheLaunchActivity() {
		// Restart relaunches UnityPlayerActivity with CLEAR_TOP, so any activities above it are
		// cleared.
		NtModule.ReStart();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void doRestartSetsTheAlarmAtLeast200msAheadAndKills() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		long before = System.currentTimeMillis();
		// A 50 ms request is raised to at least 200 ms; the upper bound only allows for the time
		// the test takes to run.
		NtModule.doRestart(50);
		long delay = alarms.getNextScheduledAlarm().triggerAtTime - before;
		assertTrue(delay >= 200 && delay < 1000);
		before = System.currentTimeMillis();
		// Delays from 200 ms up are kept as given. The alarm's PendingIntent relaunches
		// UnityPlayerActivity with CLEAR_TOP, and the app finishes and kills its process.
		NtModule.doRestart(1000);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertTrue(alarm.triggerAtTime - before >= 1000);
		Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(UnityPlayerActivity.class.getName(), relaunch.getComponent().getClassName());
		assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void pickedPhotoReachesUnityAsACopy() throws Exception {
		// SelectPhoto opens the same ACTION_PICK request that choosePhoto builds.
		NtModule.SelectPhoto();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

		// A cancelled pick with no data sends nothing.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertFalse(sent("GameData.OnNtPhotoSelected"));

		File picked = File.createTempFile("picked", ".png");
		Files.write(picked.toPath(), new byte[] { 1, 2, 3 });
		// A three-byte temporary file is returned as the picked image. The message carries the
		// copy's path, which must lie in the cache folder and hold the same three bytes.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		String message = UnityPlayer.messages.get(0);
		String path = message.substring("GameData.OnNtPhotoSelected(".length(), message.length() - 1);
		assertTrue(path.startsWith(activity.getCacheDir().getPath()));
		assertEquals(3, Files.readAllBytes(new File(path).toPath()).length);
	}

	@Test
	public void savePhotoSendsTheMediaScan() {
		// The file need not exist: the scan broadcast is sent with its file URI either way.
		NtModule.savePhoto("/missing/shot.png");
		Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(new File("/missing/shot.png")), scan.getData());
	}

	@Test
	public void readingsFollowBatteryWifiAndDataSignal() {
		// The shadow's calculateSignalLevel answers from this percentage instead of the RSSI: half
		// of 4 steps is level 2, and 2/4 gives the 0.5 asserted below.
		ShadowWifiManager.setSignalLevelInPercent(0.5f);
		// 30 of 120 gives a battery reading of 0.25.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 120));
		activity.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -70));
		// A GSM RSSI of -95 is level 3 of 4, so the data reading is 0.75.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(
				SignalStrengthBuilder.newBuilder().setCellSignalStrengths(List.of(
						CellSignalStrengthGsmBuilder.newBuilder().setRssi(-95).build())).build());
		idle();
		assertEquals(0.25f, NtModule.getCurBatteryLevel(), 0);
		// true reads the Wi-Fi level and false reads the cellular data level.
		assertEquals(0.5f, NtModule.getCurSignalLevel(true), 0);
		assertEquals(0.75f, NtModule.getCurSignalLevel(false), 0);
	}

	@Test
	public void accountStateDefaultsThenTheModulesAnswers() {
		// Without a module, the account queries answer false, false and an empty nickname; after
		// startup the module reports logged in.
		assertFalse(NtModule.authIsLogined());
		assertFalse(NtModule.authIsGuest());
		assertEquals("", NtModule.authGetNickname());
		start();
		assertTrue(NtModule.authIsLogined());
		assertFalse(NtModule.authIsGuest());
		assertEquals("", NtModule.authGetNickname());
	}
}
