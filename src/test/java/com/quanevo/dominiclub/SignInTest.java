/*
 * Tests each sign-in path from a club screen that the @Before step opens: email with its input
 * checks, a Facebook login result, a Google account pick, and logout. Results are fed back through
 * the shadow's receiveResult, as the external activity would return them. assertLoggedIn holds the
 * checks that every successful path shares: the same uid, the game registered on the server, the
 * logged-in UI, and exactly one onLoginCallback.
 */
package com.quanevo.dominiclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.TestSupport;
import com.quanevo.dominiclub.auth.EmailAuthFirebaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Email, Facebook and Google sign-in, and logout. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private GameActivity game;
	private DCActivity club;

	@Before
	public void openClub() throws Exception {
		game = ClubSupport.initClub();
		ActivityHelper.showClubActivity(game);
		// The next started activity is the DCActivity intent from showClubActivity. The wait lets
		// the first server reply hide the progress bar before any button is clicked.
		club = Robolectric.buildActivity(DCActivity.class, Shadows.shadowOf(game).getNextStartedActivity()).setup().get();
		TestSupport.settleUntil(() -> club.findViewById(R.id.progressBar).getVisibility() == View.GONE);
	}

	private EmailAuthFirebaseActivity emailScreen() {
		// Each call clicks again and builds a new email screen from the new intent, so a second
		// sign-in does not reuse a finishing screen.
		club.findViewById(R.id.loginBtnWithEmail).performClick();
		Intent intent = Shadows.shadowOf(club).getNextStartedActivity();
		return Robolectric.buildActivity(EmailAuthFirebaseActivity.class, intent).setup().get();
	}

	private static void enter(EmailAuthFirebaseActivity screen, String email, String password) {
		((EditText) screen.findViewById(R.id.textEmail)).setText(email);
		((EditText) screen.findViewById(R.id.textPassword)).setText(password);
		screen.findViewById(R.id.loginBtn).performClick();
	}

	private void assertLoggedIn() throws Exception {
		// A visible yourIdTV together with an onLoginCallback marks a finished login, and the text
		// then switches to the friend bonus of 50.
		TestSupport.settleUntil(() -> club.findViewById(R.id.yourIdTV).getVisibility() == View.VISIBLE && ClubSupport.count("onLoginCallback") > 0);
		String uid = UserInfoHelper.Companion.getCrtFirebaseUser().getUid();
		assertEquals(uid, UserInfoHelper.Companion.getCrtUserId());
		assertTrue(ClubSupport.server.user(uid).getAsJsonArray("registeredGames").toString().contains("com.quanevo.cc5"));
		assertEquals(View.GONE, club.findViewById(R.id.loginBtnWithEmail).getVisibility());
		assertEquals("Get 50 coins for every friend who joins", ((TextView) club.findViewById(R.id.pos1TV)).getText().toString());
		assertEquals(1, ClubSupport.count("onLoginCallback"));
	}

	@Test
	public void emailSignInChecksItsInputCreatesTheAccountAndLogsIn() throws Exception {
		EmailAuthFirebaseActivity screen = emailScreen();
		// Both bad inputs show their toast at once, without any wait on the looper, and no login
		// callback follows.
		enter(screen, "not-an-email", "secret1");
		assertEquals(club.getString(R.string.check_email), ShadowToast.getTextOfLatestToast());
		enter(screen, "player@games.example", "abc");
		assertEquals(club.getString(R.string.check_password), ShadowToast.getTextOfLatestToast());

		// A new email creates the account, and the engine's registration callback reads
		// onRegistrationCallback 1 0.
		enter(screen, "player@games.example", "secret1");
		assertLoggedIn();
		assertEquals("player@games.example", Helper.staticFields.getUserEmail());
		assertTrue(screen.isFinishing());
		assertEquals("onRegistrationCallback 1 0", TestSupport.engineLog().stream().filter(c -> c.startsWith("onRegistration")).findFirst().get());

		// The same email with a wrong password, on a fresh screen, fails with the failure text
		// followed by a newline.
		EmailAuthFirebaseActivity again = emailScreen();
		enter(again, "player@games.example", "wrong99");
		TestSupport.settle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(club.getString(R.string.email_sign_in_failed) + "\n"));
	}

	@Test
	public void facebookSignsInThroughTheSameStepsOrSaysItWasCancelled() throws Exception {
		club.findViewById(R.id.loginWithFacebookContainer).performClick();
		Intent login = Shadows.shadowOf(club).getNextStartedActivity();
		assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
		// A cancelled result gives the cancel toast, an OK result with a user id but no access
		// token fails, and only a token together with an id logs in.
		Shadows.shadowOf(club).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertEquals(club.getString(R.string.facebook_login_canceled), ShadowToast.getTextOfLatestToast());

		club.findViewById(R.id.loginWithFacebookContainer).performClick();
		login = Shadows.shadowOf(club).getNextStartedActivity();
		Shadows.shadowOf(club).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "4242"));
		TestSupport.settle();
		assertEquals(club.getString(R.string.facebook_sign_in_failed), ShadowToast.getTextOfLatestToast());

		club.findViewById(R.id.loginWithFacebookContainer).performClick();
		login = Shadows.shadowOf(club).getNextStartedActivity();
		Shadows.shadowOf(club).receiveResult(login, Activity.RESULT_OK,
				new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "token").putExtra(LoginManager.EXTRA_USER_ID, "4242"));
		assertLoggedIn();
	}

	@Test
	public void googleSignsInWithThePickedAccountOrFails() throws Exception {
		club.findViewById(R.id.loginWithGoogleContainer).performClick();
		Intent picker = Shadows.shadowOf(club).getNextStartedActivity();
		// A cancelled account pick fails, and an OK result that names an account goes through the
		// same login checks.
		Shadows.shadowOf(club).receiveResult(picker, Activity.RESULT_CANCELED, null);
		assertEquals(club.getString(R.string.google_sign_in_failed), ShadowToast.getTextOfLatestToast());

		club.findViewById(R.id.loginWithGoogleContainer).performClick();
		picker = Shadows.shadowOf(club).getNextStartedActivity();
		Shadows.shadowOf(club).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@gmail.example"));
		assertLoggedIn();
	}

	@Test
	public void logoutSignsOutAndRemovesTheUserIdFromEveryProvider() throws Exception {
		// engine.cheats makes the debug logout button visible, and the property is cleared at the
		// end so other tests keep the button hidden.
		System.setProperty("engine.cheats", "true");
		enter(emailScreen(), "leaving@games.example", "secret1");
		assertLoggedIn();
		assertEquals(View.VISIBLE, club.findViewById(R.id.logoutDebug).getVisibility());
		// Another game is installed, and the game starts again: the club's walk now includes its provider.
		ClubSupport.installGameWithUser("com.quanevo.other", "old-id");
		ClubSupport.initClub();

		club.findViewById(R.id.logoutDebug).performClick();
		TestSupport.settleUntil(() -> club.findViewById(R.id.loginBtnWithEmail).getVisibility() == View.VISIBLE);
		assertNull(UserInfoHelper.Companion.getCrtFirebaseUser());
		assertEquals("", UserInfoHelper.Companion.getCrtUserId());
		// Logout must empty the config table of both the other game's provider and this game's
		// own, and the engine must hear the close callback exactly once.
		assertEquals(0, club.getContentResolver().query(Uri.parse("content://com.quanevo.other.DCContentProvider/config"), null, null, null, null).getCount());
		assertEquals(0, club.getContentResolver().query(Uri.parse("content://com.quanevo.cc5.DCContentProvider/config"), null, null, null, null).getCount());
		assertEquals(1, ClubSupport.count("onDominiClubClosedCallback"));
		System.clearProperty("engine.cheats");
	}
}
