/*
 * Robolectric tests that launch GameActivity through TestSupport.launchGame and then drive the
 * static JProxy calls and the activity's permission helper, checking their effects on the running
 * activity. The support test reads the arguments of the fragment tagged support_chat and checks
 * that a second call reuses the same ZohoGC instance and player id. The permission test takes one
 * WRITE_EXTERNAL_STORAGE permission through the granted, rationale and disabled states, and the
 * Answers callback records which branch ran. The device test covers paths, system info, file
 * checks, the keep-screen-on flag and connectivity.
 */
package com.quanevo.bfg.placeholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.quanevo.cc5.R;
import com.zoho.gc.livechat.ZohoGC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The support chat, permissions and the device helpers. */
@RunWith(RobolectricTestRunner.class)
public class SupportDeviceTest {

	@Test
	public void theSupportCallOpensTheChatOfTheConfiguredBotForThePlayer() throws Exception {
		// get() returns the activity that launchGame already took through setup, so its fragment
		// manager is live.
		GameActivity game = TestSupport.launchGame().get();
		JProxy.showZohodesk();
		// The fragment is looked up only after settle has idled the main looper several times, and
		// the test relies on that for the fragment to be attached.
		TestSupport.settle();
		Fragment chat = game.getSupportFragmentManager().findFragmentByTag("support_chat");
		Bundle args = chat.getArguments();
		assertEquals(game.getString(R.string.zoho_org_id), args.getString("orgId"));
		assertEquals(game.getString(R.string.zoho_bot_id), args.getString("botId"));
		String player = args.getString("userId");
		assertFalse(player.isEmpty());
		assertEquals(player, ZohoGC.Companion.getUserId());
		ZohoGC first = ZohoGC.Companion.getRequiredInstance();

		// A second support call must keep both the singleton instance and the player id, so
		// repeated requests neither start a new chat client nor switch identity.
		JProxy.showZohodesk();
		TestSupport.settle();
		assertSame(first, ZohoGC.Companion.getRequiredInstance());
		assertEquals(player, ZohoGC.Companion.getUserId());
	}

	/**
	 * Records, in order, which PermissionCallback method the permission helper called. The again
	 * flag is returned from both denial callbacks, and the test reads it as the answer to whether
	 * the permission should be asked for again.
	 */
	private static class Answers implements PermissionCallback {
		final List<String> calls = new ArrayList<>();
		final boolean again;

		Answers(boolean again) {
			this.again = again;
		}

		@Override
		public void onPermissionsGranted() {
			calls.add("granted");
		}

		@Override
		public boolean onPermissionPreviouslyDenied(String permission) {
			calls.add("denied before");
			return again;
		}

		@Override
		public boolean onPermissionDisabled(String permission) {
			calls.add("disabled");
			return again;
		}
	}

	@Test
	public void permissionsAreAskedForAgainOnlyWhenTheCallbackSaysSo() throws Exception {
		GameActivity game = TestSupport.launchGame().get();
		ShadowActivity activity = Shadows.shadowOf(game);
		String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

		Answers first = new Answers(true);
		game.mPermissions.getPermission(permission, first);
		// A first request with no earlier denial must reach the system request directly, and the
		// shadow records the requested permission array.
		assertEquals(permission, activity.getLastRequestedPermission().requestedPermissions[0]);
		Shadows.shadowOf(game.getApplication()).grantPermissions(permission);
		// Robolectric shows no dialog, so the result is delivered by hand with request code 200
		// and a granted result, and exactly one granted callback must follow.
		game.onRequestPermissionsResult(200, new String[] { permission }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(List.of("granted"), first.calls);

		// After a denial with the rationale flag on, the helper must call
		// onPermissionPreviouslyDenied. Because again is false, no new request may be issued,
		// which the test checks by the last request staying the same object.
		Shadows.shadowOf(game.getApplication()).denyPermissions(permission);
		Shadows.shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
		Answers rationale = new Answers(false);
		// This request object is kept so the later steps can prove that no new request was made.
		ShadowActivity.PermissionsRequest asked = activity.getLastRequestedPermission();
		game.mPermissions.getPermission(permission, rationale);
		assertEquals(List.of("denied before"), rationale.calls);
		assertSame(asked, activity.getLastRequestedPermission());

		// Denied with no rationale counts as disabled: the callback returns true, and the helper
		// must open the app details settings screen rather than ask again.
		Shadows.shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
		Answers blocked = new Answers(true);
		game.mPermissions.getPermission(permission, blocked);
		assertEquals("disabled", blocked.calls.get(0));
		Intent settings = activity.getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertSame(asked, activity.getLastRequestedPermission());
	}

	@Test
	public void theDeviceHelpersWorkOnTheRunningActivity() throws Exception {
		GameActivity game = TestSupport.launchGame().get();
		// getDocumentsPath must equal the app's internal files directory, and the system info
		// string must name API level 35.
		assertEquals(game.getFilesDir().getAbsolutePath(), JProxy.getDocumentsPath());
		assertTrue(JProxy.getSystemInfo().contains("OS API Level: 35"));
		assertEquals("en", JProxy.getSystemLanguage());
		assertSame(game.getAssets(), JProxy.getAssetManager());

		File file = new File(game.getFilesDir(), "save.dat");
		assertFalse(JProxy.checkIfFileExist(file.getPath()));
		file.createNewFile();
		assertTrue(JProxy.checkIfFileExist(file.getPath()));
		// A directory path must give false, so checkIfFileExist reports true only for a file, not
		// for any existing path.
		assertFalse(JProxy.checkIfFileExist(game.getFilesDir().getPath()));

		// The sleep timer calls change keepScreenOn on the game view only once the looper has
		// settled, so each check follows a settle.
		JProxy.DisableSleepTimer();
		TestSupport.settle();
		assertTrue(game.mView.getKeepScreenOn());
		JProxy.EnableSleepTimer();
		TestSupport.settle();
		assertFalse(game.mView.getKeepScreenOn());

		assertTrue(JProxy.hasConnection());
		ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both the network list and the active network info are cleared, so hasConnection sees no
		// network whichever of the two it reads.
		Shadows.shadowOf(connectivity).clearAllNetworks();
		Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(JProxy.hasConnection());
		assertNotNull(game.getLayout());
	}
}
