/*
 * Robolectric tests of the club flow built on ClubSupport: init picking up a user id from another
 * installed game, the club screen against the local ClubServer, the offline screen, and resource
 * changes sent to the server and reported back to the engine. Waits use settleUntil with
 * conditions on engine log counts or on view state, because server replies arrive on other
 * threads.
 */
package com.quanevo.dominiclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonObject;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Init, the club screens and coins on the server. */
@RunWith(RobolectricTestRunner.class)
public class ClubTest {

	@Test
	public void initFindsTheUserIdOfAnotherInstalledGameAndReports() throws Exception {
		ClubSupport.installGameWithUser("com.quanevo.other", "user-from-other-game");
		ClubSupport.initClub();

		FirebaseApp app = Helper.staticFields.getDominiClubFirebaseInstance();
		assertEquals("dominiclub-placeholder", app.getOptions().getProjectId());
		assertEquals("1:000000000000:android:0000000000000000", app.getOptions().getApplicationId());
		// The user id is the one installGameWithUser wrote into the other game's provider, and the
		// engine must hear onInitDCClub exactly once.
		assertEquals("user-from-other-game", UserInfoHelper.Companion.getCrtUserId());
		assertTrue(UserInfoHelper.isLoggedIn());
		assertEquals(1, ClubSupport.count("onInitDCClub"));
	}

	/**
	 * showClubActivity only asks the game to start DCActivity. The started intent is taken from
	 * the shadow and the activity is built from it, because Robolectric does not launch started
	 * activities by itself.
	 */
	private static ActivityController<DCActivity> openClub(GameActivity game) {
		ActivityHelper.showClubActivity(game);
		Intent next = Shadows.shadowOf(game).getNextStartedActivity();
		assertEquals(DCActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(DCActivity.class, next).setup();
	}

	@Test
	public void theClubScreenShowsTheServersBonusItsStateAndCloses() throws Exception {
		GameActivity game = ClubSupport.initClub();
		ActivityController<DCActivity> screen = openClub(game);
		DCActivity club = screen.get();
		// Waits both for the registration bonus of 100 taken from the server reply and for the
		// progress bar to hide, so the texts checked below are the ones drawn after that reply.
		TestSupport.settleUntil(() -> Helper.getRegistrationBonusInfo() == 100 && club.findViewById(R.id.progressBar).getVisibility() == View.GONE);

		assertEquals("Get 100 coins for registration", ((TextView) club.findViewById(R.id.pos1TV)).getText().toString());
		assertEquals(View.VISIBLE, club.findViewById(R.id.loginBtnWithEmail).getVisibility());
		assertEquals(View.GONE, club.findViewById(R.id.statusMessage).getVisibility());
		// logoutDebug stays hidden here, while SignInTest sees it shown with the engine.cheats
		// property set.
		assertEquals(View.GONE, club.findViewById(R.id.logoutDebug).getVisibility());

		club.findViewById(R.id.privacyPoliciyTV).performClick();
		assertEquals(club.getString(R.string.token_privacy_url), Shadows.shadowOf(club).getNextStartedActivity().getData().toString());

		// Turning maintenance on in the server config and asking for a fresh update sets
		// isServiceDown. onResume is then called by hand so the screen redraws with the status
		// message.
		ClubSupport.server.config.addProperty("the_service_is_down_for_maintance", true);
		Helper.updateDominiClubInfoCPP(club);
		TestSupport.settleUntil(() -> Helper.staticFields.isServiceDown(club));
		club.onResume();
		assertEquals(View.VISIBLE, club.findViewById(R.id.statusMessage).getVisibility());

		club.findViewById(R.id.closeBtn).performClick();
		assertTrue(club.isFinishing());
		// Closing finishes the screen and notifies the engine exactly once. After destroy the
		// shared instance must be null, so no finished screen is handed out again.
		assertEquals(1, ClubSupport.count("onDominiClubClosedCallback"));
		screen.pause().stop().destroy();
		assertNull(DCActivity.Companion.sharedInstance());
	}

	@Test
	public void offlineTheNoConnectionScreenOpensAndBothButtonsCloseIt() throws Exception {
		GameActivity game = ClubSupport.initClub();
		ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With every network cleared, showClubActivity starts NIActivity instead of DCActivity.
		Shadows.shadowOf(connectivity).clearAllNetworks();
		ActivityHelper.showClubActivity(game);
		Intent next = Shadows.shadowOf(game).getNextStartedActivity();
		assertEquals(NIActivity.class.getName(), next.getComponent().getClassName());

		// Each button gets a fresh NIActivity built from the same intent, because the one clicked
		// before is already finishing.
		for (int button : new int[] { R.id.closeBtn, R.id.okBtn }) {
			NIActivity screen = Robolectric.buildActivity(NIActivity.class, next).setup().get();
			screen.findViewById(button).performClick();
			assertTrue(screen.isFinishing());
		}
	}

	/**
	 * Reads a user's FREE coins straight from the JSON the server stores, under resources, COINS,
	 * FREE.
	 */
	private static int freeCoins(String uid) {
		return ClubSupport.server.user(uid).getAsJsonObject("resources").getAsJsonObject("COINS").get("FREE").getAsInt();
	}

	@Test
	public void coinsChangeOnTheServerAndComeBackToTheEngine() throws Exception {
		GameActivity game = ClubSupport.initClub();
		// With no user yet nothing is sent, and the engine still hears back.
		Helper.addResCPP(game, "{\"COINS\":{\"FREE\":5}}");
		Helper.subResCPP(game, "{\"COINS\":{\"FREE\":3}}");
		assertEquals(1, ClubSupport.count("addResCallback"));
		assertEquals(1, ClubSupport.count("subResCallback"));
		UserInfoHelper.Companion.saveUserId("player-1");
		// Start resources and the install bonus are set before the update, and the server is then
		// expected to hold 10 FREE coins for the new user and report 2 CRYSTALS.
		Helper.setStartRes("{\"COINS\":{\"FREE\":10}}");
		Helper.setBonusForInstall("{\"CRYSTALS\":{\"PAID\":2}}");
		Helper.updateDominiClubInfoCPP(game);
		TestSupport.settleUntil(() -> ClubSupport.count("onDominiClubInfoUpdatedInternal") >= 2);
		assertEquals(10, freeCoins("player-1"));
		assertTrue(Helper.isResponseServerCPP(game));
		assertEquals(100, Helper.getRegistrationBonusInfo());
		assertEquals(50, Helper.getInviteBonusInfo());
		// Volley NetworkDispatcher threads are counted here so the last assertion can show the
		// later calls started no further request threads.
		long requestThreads = requestThreads();

		Helper.addResCPP(game, "{\"COINS\":{\"FREE\":5}}");
		TestSupport.settleUntil(() -> ClubSupport.count("addResCallback") == 2);
		Helper.subResCPP(game, "{\"COINS\":{\"FREE\":3}}");
		TestSupport.settleUntil(() -> ClubSupport.count("subResCallback") == 2);
		// The 10 start coins plus 5 minus 3 give 12 on the server.
		assertEquals(12, freeCoins("player-1"));

		int updates = ClubSupport.count("onDominiClubInfoUpdatedInternal");
		Helper.updateDominiClubInfoCPP(game);
		TestSupport.settleUntil(() -> ClubSupport.count("onDominiClubInfoUpdatedInternal") > updates);
		// One more update is awaited before the server's resources are read back. CRYSTALS total
		// 2, from the PAID install bonus.
		JSONObject res = new JSONObject(Helper.getServerResJSON());
		assertEquals(12, res.getJSONObject("COINS").getInt("FREE"));
		assertEquals(2, GameRes.getResTotalByTypeCPP(res, "CRYSTALS"));
		JSONObject user = new JSONObject(Helper.getUserInfoJsonString());
		assertEquals("com.quanevo.cc5", user.getJSONArray("registeredGames").getString(0));
		// No email is known for a user who was set by id only.
		assertEquals("", Helper.staticFields.getUserEmail());

		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "mail";
		mail.activityInfo.name = "Mail";
		// The subject joins the version name and code passed to initDClub, 1.0.51 and 51, and then
		// the game name.
		String mailto = "mailto:help@games.example?subject=Support 1.0.51.51 question about Mother Goose";
		Helper.staticFields.openEmailClient(game, "help@games.example");
		// With no app that resolves the SENDTO intent, openEmailClient starts nothing. Once one
		// resolves it, the built URI is started unchanged.
		assertEquals(null, Shadows.shadowOf(game).getNextStartedActivity());
		Shadows.shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse(mailto)), mail);
		Helper.staticFields.openEmailClient(game, "help@games.example");
		assertEquals(mailto, Shadows.shadowOf(game).getNextStartedActivity().getData().toString());

		// Malformed JSON still answers the engine with a callback, but it leaves the server coins
		// at 12 and starts no extra request threads.
		Helper.addResCPP(game, "{COINS");
		assertEquals(3, ClubSupport.count("addResCallback"));
		assertEquals(12, freeCoins("player-1"));
		assertEquals(requestThreads, requestThreads());
	}

	/** The worker threads of the club's server requests. */
	private static long requestThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}
}
