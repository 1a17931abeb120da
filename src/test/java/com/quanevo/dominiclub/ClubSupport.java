/*
 * Shared setup for the club tests: a ClubServer started on a free port and kept in a static field,
 * whose URL is passed on through a system property, and a launcher that runs the engine's
 * initDClub call and waits for its callback. Engine calls are counted from the log lines that
 * TestSupport.engineLog collects. installGameWithUser fakes a second installed game with its own
 * DCContentProvider and database, so a walk over the installed providers can find a user id there.
 */
package com.quanevo.dominiclub;

import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.TestSupport;
import com.quanevo.dominiclub.server.ClubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;

/** Shared steps of the club's tests: the server stand-in and the engine's init call. */
public class ClubSupport {
	public static ClubServer server;

	public static ClubServer startServer() throws Exception {
		// Port 0 lets the server pick a free port, and getUrl then reports the real one.
		server = new ClubServer(0);
		server.config.addProperty("time_between_checks_ms", 0);
		System.setProperty("dominiclub.server.url", server.getUrl());
		return server;
	}

	/** Launches the game and does the engine's part: initDClub, until onInitDCClub. */
	public static GameActivity initClub() throws Exception {
		// The server is started once and reused by every later initClub call while the static
		// field stays set.
		if (server == null) startServer();
		GameActivity game = TestSupport.launchGame().get();
		// Counting before the call lets the wait see only the callback this init produced, even
		// when an earlier init already logged one. The wait also requires the connection checker
		// to report internet, so every club test begins online.
		int before = count("onInitDCClub");
		Helper.initDClub(game, "com.quanevo.cc5", "Mother Goose", "51", "1.0.51");
		TestSupport.settleUntil(() -> count("onInitDCClub") > before && ConnectionChecker.staticFields.isInternetAvailable());
		return game;
	}

	public static int count(String call) {
		// This is a prefix match, so any engine call whose name merely starts with the given text
		// is counted too.
		return (int) TestSupport.engineLog().stream().filter(c -> c.startsWith(call)).count();
	}

	/** Installs another of the maker's games whose club provider, with its own database, holds the given user id. */
	public static void installGameWithUser(String packageName, String userId) {
		ProviderInfo info = new ProviderInfo();
		info.authority = packageName + ".DCContentProvider";
		info.name = DCContentProvider.class.getName();
		info.packageName = packageName;
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = packageName;
		pkg.providers = new ProviderInfo[] { info };
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pkg);
		// Each fake game gets its own directory under the files dir, and getDatabasePath is
		// overridden so its provider opens a separate database file instead of sharing the app's
		// own.
		File databases = new File(RuntimeEnvironment.getApplication().getFilesDir(), packageName);
		databases.mkdirs();
		DCContentProvider provider = new DCContentProvider();
		provider.attachInfo(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public File getDatabasePath(String name) {
				return new File(databases, name);
			}
		}, info);
		ShadowContentResolver.registerProviderInternal(info.authority, provider);
		ContentValues values = new ContentValues();
		values.put("_key", "USER_ID");
		values.put("_value", userId);
		// The USER_ID row is written through the resolver and the other game's authority, in the
		// same way that a reading app would reach it.
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://" + info.authority + "/config"), values);
	}
}
