/*
 * Tests the more-games web page and its stored copy, the rate dialog and its three buttons, and
 * the intents behind each store or web link. Intents are read back one at a time from the
 * activity's started-activity list, where null means nothing was started. onlyWebLinksOpen makes a
 * store link fail, so that the code's web fallback can be checked.
 */
package com.quanevo.bfg.placeholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.quanevo.bfg.placeholder.helpers.helperFuncs;
import com.quanevo.cc5.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/** The more-games screen, the rate dialog and the store links. */
@RunWith(RobolectricTestRunner.class)
public class MoreGamesRateLinksTest {
	private static final String PAGE = "<html><body>More games</body></html>";

	/**
	 * The more-games web view; its last loadDataWithBaseURL shows which page was loaded.
	 */
	private static ShadowWebView webView(GameActivity game) {
		return Shadows.shadowOf((WebView) game.findViewById(R.id.webViewPage));
	}

	@Test
	public void theServedPageShowsIsKeptAndItsCopyShowsWhenTheNetworkIsDown() throws Exception {
		HttpServer server = TestSupport.serve(PAGE);
		System.setProperty("moregames.url", TestSupport.url(server, "/moregames.html"));
		GameActivity game = TestSupport.launchGame().get();
		// The page arrives later than the launch, so the test loops until data reaches the web
		// view.
		TestSupport.settleUntil(() -> webView(game).getLastLoadDataWithBaseURL() != null);

		assertEquals(PAGE, webView(game).getLastLoadDataWithBaseURL().data);
		assertEquals(View.VISIBLE, game.findViewById(R.id.moreGamesFrag).getVisibility());
		// A successful load marks the copy ready and stamps its update time.
		assertTrue(GameActivity.m_SharedPreferences.getBoolean(GameActivity.m_IsMoreGamesCacheReady, false));
		assertTrue(GameActivity.m_SharedPreferences.getLong(GameActivity.m_MoreGamesUpdated_at, 0) > 0);
		// The screen is not counted as shown while the page is up; the close button sets the flag
		// and hides the frame.
		assertFalse(GameActivity.m_bIsMoregamesShown);

		((Button) game.findViewById(R.id.moreGamesCloseBtn)).performClick();
		assertTrue(GameActivity.m_bIsMoregamesShown);
		assertEquals(View.GONE, game.findViewById(R.id.moreGamesFrag).getVisibility());

		server.stop(0);
		// With the server down, the next launch loads the stored copy.
		GameActivity again = TestSupport.launchGame().get();
		TestSupport.settleUntil(() -> webView(again).getLastLoadDataWithBaseURL() != null);
		assertEquals(PAGE, webView(again).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void withNeitherPageNorCopyTheGameStartsAtOnce() throws Exception {
		GameActivity game = TestSupport.launchGame().get();
		TestSupport.settleUntil(() -> GameActivity.m_bIsMoregamesShown);
		assertTrue(GameActivity.m_bIsMoregamesShown);
		assertEquals(View.GONE, game.findViewById(R.id.moreGamesFrag).getVisibility());
		// Nothing was loaded, and the screen was skipped at once.
		assertNull(webView(game).getLastLoadDataWithBaseURL());
	}

	private static Intent next(Activity activity) {
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	/** Lets only web links open, so that an app link fails as on a device without the store. */
	private static void onlyWebLinksOpen() {
		// With checkActivities(true), starting an intent that has no resolver fails, as on a
		// device without the store app.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Only the rating web link gets a resolver.
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.rate_game_url_google))), browser);
	}

	@Test
	public void theRateDialogOpensTheRatingPageAndDontAskStopsItForGood() throws Exception {
		GameActivity game = TestSupport.launchGame().get();
		JProxy.rateDialog();
		TestSupport.settle();
		DialogFragment dialog = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag("rate_dialog");
		((Button) dialog.getDialog().findViewById(R.id.rate_dialog_btn_ok)).performClick();
		// The rate button opens the market link for this package.
		assertEquals("market://details?id=com.quanevo.cc5", next(game).getData().toString());

		JProxy.rateDialog();
		TestSupport.settle();
		dialog = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag("rate_dialog");
		((Button) dialog.getDialog().findViewById(R.id.rate_dialog_btn_cancel)).performClick();
		// Cancel starts nothing.
		assertNull(next(game));

		JProxy.rateDialog();
		TestSupport.settle();
		onlyWebLinksOpen();
		dialog = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag("rate_dialog");
		((Button) dialog.getDialog().findViewById(R.id.rate_dialog_btn_ok)).performClick();
		// When the market link cannot start, the same click falls back to the app's web page.
		assertEquals("https://play.google.com/store/apps/details?id=com.quanevo.cc5", next(game).getData().toString());

		// Rating or cancelling leaves the app unrated; only the don't-ask button marks it as
		// rated.
		assertFalse(JProxy.isAppRated());
		JProxy.rateDialog();
		TestSupport.settle();
		dialog = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag("rate_dialog");
		((Button) dialog.getDialog().findViewById(R.id.rate_dialog_btn_dont_ask)).performClick();
		TestSupport.settle();
		assertTrue(JProxy.isAppRated());
		JProxy.rateDialog();
		TestSupport.settle();
		// Once the app is marked, rateDialog shows nothing.
		assertNull(game.getSupportFragmentManager().findFragmentByTag("rate_dialog"));
	}

	@Test
	public void theLinksStartTheIntentsTheirCodeBuilds() throws Exception {
		GameActivity game = TestSupport.launchGame().get();
		// The argument is ignored, and each call opens the link held in string resources.
		JProxy.showMoreGames("ignored");
		assertEquals(game.getString(R.string.more_games_url_google), next(game).getData().toString());
		JProxy.showDominiAppPage("ignored");
		assertEquals(game.getString(R.string.more_games_app_url_google), next(game).getData().toString());
		JProxy.showPage("https://example.org/page");
		Intent page = next(game);
		assertEquals("https://example.org/page", page.getData().toString());
		// The page opens in its own document with no history entry, and with exactly these three
		// flags.
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK, page.getFlags());

		// Offer 1 returns its tracking link and opens it; offer 3 returns an empty string and
		// opens nothing.
		assertEquals("https://tracker.example/offer1?campaign=test&creative=trailer", JProxy.acceptAdsOffer(1));
		assertEquals("https://tracker.example/offer1?campaign=test&creative=trailer", next(game).getData().toString());
		assertEquals("", JProxy.acceptAdsOffer(3));
		assertNull(next(game));

		JProxy.sendMail("help@games.example");
		// The started intent carries the mail intent in EXTRA_INTENT, as a chooser does.
		Intent send = next(game).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", send.getType());
		assertEquals("help@games.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		helperFuncs.openInMarket(game, "com.quanevo.other");
		assertEquals("market://details?id=com.quanevo.other", next(game).getData().toString());
		onlyWebLinksOpen();
		// Reuses the browser resolver so the other app's web link can start while its market link
		// still cannot.
		Shadows.shadowOf(game.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.quanevo.other")),
				game.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(game.getString(R.string.rate_game_url_google))), 0).get(0));
		helperFuncs.openInMarket(game, "com.quanevo.other");
		assertEquals("https://play.google.com/store/apps/details?id=com.quanevo.other", next(game).getData().toString());
	}
}
