/*
 * Drives the engine's calls for rewarded video, the consent form and analytics. It then checks the
 * messages the engine receives, the analytics events sent and how often the ad SDK logs a start.
 * Each test launches the game and uses TestSupport.settle to run posted work before it checks.
 */
package com.quanevo.bfg.placeholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.net.ConnectivityManager;

import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.bfg.placeholder.videoAds.VideoAdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Rewarded video, consent and analytics. */
@RunWith(RobolectricTestRunner.class)
public class AdsConsentAnalyticsTest {


	/**
	 * Counts log lines tagged MobileAds, which these tests read as the number of ad SDK starts.
	 */
	private static long adsStarts() {
		return ShadowLog.getLogsForTag("MobileAds").size();
	}

	/** Shows the consent form through the engine's call and answers it with the given button. */
	private static void answerConsentForm(int button) throws Exception {
		JProxy.showGDPR();
		TestSupport.settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		TestSupport.settle();
	}

	private static boolean sent(String event) {
		return TestSupport.events().contains(event + " {}");
	}

	@Test
	public void rewardedVideosPlayAndTheEngineHearsTheOutcome() throws Exception {
		GameActivity game = TestSupport.launchGame().get();
		// Drains the messages queued during launch, so the checks below see only those from the
		// video calls.
		TestSupport.messages(game);

		JProxy.showVideoAds();
		TestSupport.settle();
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		// The first ad is still on screen and was taken off the field when it was shown, so this
		// call finds no ad and gets not available at once.
		JProxy.showVideoAds("level_end");
		assertEquals(Collections.singletonList("onMessage " + VideoAdsManager.MSG_VIDEO_NOT_AVAILABLE + " level_end "), TestSupport.messages(game));

		ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The first call's empty placement leaves two spaces before the reward amount of 1.
		assertEquals(Collections.singletonList("onMessage " + VideoAdsManager.MSG_VIDEO_WATCHED + "  1"), TestSupport.messages(game));

		JProxy.showVideoAds("level_end");
		// Lets the reload started on dismissal finish, so a ready ad plays for this placement.
		TestSupport.settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Collections.singletonList("onMessage " + VideoAdsManager.MSG_VIDEO_WATCHED + " level_end 1"), TestSupport.messages(game));
	}

	@Test
	public void outsideTheEeaNoFormIsNeededAndAdsStartOnce() throws Exception {
		GameActivity game = TestSupport.launchGame().get();
		TestSupport.settle();
		JProxy.showGDPR();
		// A second request still starts ads only once.
		JProxy.showGDPR();
		TestSupport.settle();
		assertTrue(sent("window_GDPR_error"));
		assertEquals(1, adsStarts());

		game.mView.getRenderer().onDrawFrame(null);
		assertTrue(AnalyticsWrapper.isInited());
	}

	@Test
	public void inTheEeaTheFormDecidesWhetherAdsStart() throws Exception {
		Locale.setDefault(Locale.GERMANY);
		TestSupport.launchGame();
		TestSupport.settle();
		// Refusing consent sends the not-showing event and leaves ads off; accepting afterwards
		// starts them.
		answerConsentForm(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(sent("window_GDPR_not_showing"));
		assertEquals(0, adsStarts());

		answerConsentForm(DialogInterface.BUTTON_POSITIVE);
		assertTrue(sent("window_GDPR_EU"));
		assertEquals(1, adsStarts());

		// On a new launch the stored answer means no form is shown: the call sends the error event
		// and ads start again, for two starts in all.
		TestSupport.launchGame();
		TestSupport.settle();
		JProxy.showGDPR();
		TestSupport.settle();
		assertTrue(sent("window_GDPR_error"));
		assertEquals(2, adsStarts());
	}

	@Test
	public void withoutANetworkTheConsentUpdateFailsAndNoAdsStart() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the consent update fails at launch, and asking for the form
		// afterwards still starts no ads.
		Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
		TestSupport.launchGame();
		TestSupport.settle();
		assertTrue(sent("window_GDPR_error"));
		JProxy.showGDPR();
		assertEquals(0, adsStarts());
	}

	@Test
	public void analyticsHandTheirParametersOn() throws Exception {
		TestSupport.launchGame();
		JProxy.sendAnalyticsJson("level_done", "{\"level\":3,\"mode\":\"hard\"}");
		// Malformed JSON sends no event at all.
		JProxy.sendAnalyticsJson("broken", "{level");
		JProxy.sendFlurry("shop", "item", "hat");
		List<String> events = TestSupport.events();
		// The parameter map's order is not fixed, so either order of the two keys is accepted.
		assertTrue(events.contains("level_done {mode=hard, level=3}") || events.contains("level_done {level=3, mode=hard}"));
		assertFalse(events.stream().anyMatch(event -> event.startsWith("broken")));
		assertTrue(events.stream().anyMatch(event -> event.startsWith("select_content ") && event.contains("item_id=shop") && event.contains("item_category=item") && event.contains("item_name=hat")));
	}
}
