package com.quanevo.bfg.placeholder;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: launching the game, letting the looper settle, local servers. */
public class TestSupport {
	/** Runs the main looper until the condition holds (network replies arrive on other threads). */
	public static void settleUntil(BooleanSupplier condition) throws InterruptedException {
		// Stops after at most 200 rounds of 20 ms (about 4 s) without failing; the caller's
		// assertions then report a timeout. The last idle runs what the final reply posted.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A fixed 10 rounds of 20 ms (about 200 ms), for background work with no condition to wait on.
	 */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Puts the main expansion file where the Play Store leaves it. */
	public static void placeMainObb() throws IOException {
		File obb = new File(JProxy.getExternalResourcesPathMainObb());
		// The folder doesn't exist on a fresh test file system. The file stays empty.
		obb.getParentFile().mkdirs();
		new FileOutputStream(obb).close();
	}

	/**
	 * Launches GameActivity as the launcher does, in a new process as far as the more-games screen
	 * goes; without a page set, none is reachable.
	 */
	public static ActivityController<GameActivity> launchGame() throws Exception {
		// The flag is static and outlives a launch, so it is cleared to look like a new process.
		GameActivity.m_bIsMoregamesShown = false;
		// A property set from outside wins. Otherwise it is a loopback address that serves no
		// page.
		if (System.getProperty("moregames.url") == null) System.setProperty("moregames.url", "http://127.0.0.1:9/none");
		placeMainObb();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() runs create, start and resume, as a launcher start would.
		return Robolectric.buildActivity(GameActivity.class, launch).setup();
	}

	/** Changes a meta-data setting of the manifest (StorePlatform, ObbProvider). */
	public static void setManifestSetting(String name, String value) {
		App app = App.getApp();
		// Edits the package info Robolectric hands back, so later reads of the manifest meta-data
		// see the value for the rest of the test.
		Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString(name, value);
	}

	/** What the engine heard while the step ran. */
	public static List<String> engineCallsDuring(Runnable step) {
		// Relies on the log only growing while the step runs.
		int before = engineLog().size();
		step.run();
		List<String> log = engineLog();
		// Copied because subList is a view of a list the caller might otherwise keep.
		return new ArrayList<>(log.subList(before, log.size()));
	}

	/** Hands the queued messages to the engine and returns what it heard. */
	public static List<String> messages(GameActivity game) throws Exception {
		// Settles first, so messages posted from other threads are queued before they are
		// processed.
		settle();
		return engineCallsDuring(game.m_GameNativeMsgProcessor::processMessages);
	}

	public static List<String> engineLog() {
		List<String> calls = new ArrayList<>();
		// Engine calls are read back from Robolectric's log under the tag "Engine". Callers match
		// them by prefix.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine")) calls.add(item.msg);
		return calls;
	}

	public static List<String> events() {
		List<String> events = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsWrapper")) events.add(item.msg);
		return events;
	}

	public static HttpServer serve(String body) throws IOException {
		// Port 0 lets the system pick a free port; url() reads it back.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		server.createContext("/", exchange -> {
			// The request body is read in full before the answer.
			exchange.getRequestBody().readAllBytes();
			// A fixed length, so every path gets the same body without chunking.
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}
}
