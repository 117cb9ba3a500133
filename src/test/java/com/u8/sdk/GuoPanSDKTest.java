/*
 * Checks the result codes GuoPanSDK hands to Unity by reading UnityPlayer.messages. setUp clears
 * the list before building the activity, so the first test still sees the init result that
 * onCreate produced. answerPayWith replaces the SDK's API object with one whose buy answers at
 * once with a chosen result. result() builds the exact message string expected.
 */
package com.u8.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.flamingo.sdk.access.GPApi;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.IGPPayObsv;
import com.ljapps.p3578.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** GuoPan's answers as Unity gets them: init, pay codes and the offline paths. */
@RunWith(RobolectricTestRunner.class)
public class GuoPanSDKTest {
	private UnityPlayerActivity activity;

	@Before
	public void setUp() {
		UnityPlayer.messages.clear();
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	}

	/**
	 * result(10, "pay success") gives GameData.OnNtResult({"Code":10,"Msg":"pay success"}).
	 */
	private static String result(int code, String msg) {
		return "GameData.OnNtResult({\"Code\":" + code + ",\"Msg\":\"" + msg + "\"})";
	}

	/** A channel whose billing answers with the given result (null: no result). */
	private static void answerPayWith(final GPPayResult answer) throws Exception {
		Field api = GuoPanSDK.class.getDeclaredField("mIGPApi");
		api.setAccessible(true);
		api.set(GuoPanSDK.getInstance(), new GPApi() {
			@Override
			public void buy(GPSDKGamePayment payment, IGPPayObsv obsv) {
				// Answers synchronously, so each pay call's message is in the list before the next
				// call; the payment itself is ignored.
				obsv.onPayFinish(answer);
			}
		});
	}

	@Test
	public void initAnswersSuccessWithTheSettingsAndConfigErrorWithoutAKey() throws Exception {
		assertEquals("[" + result(1, "init success") + "]", UnityPlayer.messages.toString());
		UnityPlayer.messages.clear();
		// Settings with an app id but no key make init report Code 2.
		GuoPanSDK.getInstance().initSDK(new SDKParams(new ByteArrayInputStream("GuoPan_APPId=1".getBytes())));
		assertEquals("[" + result(2, "init fail pei zhi ") + "]", UnityPlayer.messages.toString());
	}

	@Test
	public void payCodesReportSuccessNothingOrFailure() throws Exception {
		UnityPlayer.messages.clear();
		// Fifteen pay calls, the last answering null, yield fourteen messages. The first four
		// codes report success and the remaining answers give ten failures, so one of those
		// answers reports nothing.
		for (int code : new int[] { 0, 3, 6, 7, 2, -2, -1, 1, 4, 5, 8, 9, 1000, 42 }) {
			GPPayResult answer = new GPPayResult();
			answer.mErrCode = code;
			answerPayWith(answer);
			// An empty PayParams is enough, since the replaced buy never reads the payment.
			GuoPanSDK.getInstance().pay(new PayParams());
		}
		answerPayWith(null);
		GuoPanSDK.getInstance().pay(new PayParams());
		List<String> expected = new ArrayList<>(Collections.nCopies(4, result(10, "pay success")));
		expected.addAll(Collections.nCopies(10, result(11, "pay fail")));
		assertEquals(expected, UnityPlayer.messages);
	}

	@Test
	public void offlineLoginAndPayReportNoNetwork() {
		// With no active network, login and pay each report Code 0 with the same text.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		UnityPlayer.messages.clear();
		GuoPanSDK.getInstance().login();
		GuoPanSDK.getInstance().pay(new PayParams());
		String offline = result(0, "The network now is unavailable");
		assertEquals("[" + offline + ", " + offline + "]", UnityPlayer.messages.toString());
	}
}
