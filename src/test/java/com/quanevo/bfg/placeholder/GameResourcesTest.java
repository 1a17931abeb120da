/*
 * Covers how the game finds its resources and what it does without them: the expansion file names,
 * the downloader path and its licence failure, and asset delivery. It also covers saving an image
 * to the gallery and the HTTP GET that reports the advertising id. The server test uses a local
 * HttpServer bound to a free loopback port.
 */
package com.quanevo.bfg.placeholder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import com.quanevo.bfg.placeholder.UI.MoreGamesFragment;
import com.quanevo.bfg.placeholder.server.RequestToServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The game's resources, the gallery and the advertising-id report. */
@RunWith(RobolectricTestRunner.class)
public class GameResourcesTest {

	@Test
	public void withTheMainExpansionFileTheGameGoesOnToTheMoreGamesScreen() throws Exception {
		GameActivity game = TestSupport.launchGame().get();
		TestSupport.settle();
		assertTrue(game.getSupportFragmentManager().findFragmentById(com.quanevo.cc5.R.id.moreGamesFrag) instanceof MoreGamesFragment);
		// With the file present, no downloader service is started.
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void withoutItTheDownloadIsRefusedByTheLicenceCheckAndTheErrorShows() throws Exception {
		// Points the more-games page at an address that gives no page.
		System.setProperty("moregames.url", "http://127.0.0.1:9/none");
		// Launched without TestSupport, and the test expects the downloader service to be started.
		GameActivity game = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GooglePlayObbDownloaderService.class.getName(), service.getComponent().getClassName());

		// Runs the service by hand. Its licence check is refused, which shows the unlicensed
		// message and never reaches the more-games screen.
		Robolectric.buildService(GooglePlayObbDownloaderService.class, service).create().startCommand(0, 1);
		TestSupport.settle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(game.getString(com.quanevo.cc5.R.string.state_failed_unlicensed), Shadows.shadowOf(dialog).getMessage().toString());
		assertNull(game.getSupportFragmentManager().findFragmentById(com.quanevo.cc5.R.id.moreGamesFrag));
	}

	@Test
	public void assetDeliveryTakesTheServicesPath() throws Exception {
		TestSupport.setManifestSetting("obb_provider", "GOOGLE_PLAY_ASSET_DELIVERY");
		GameActivity game = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		TestSupport.settle();
		assertNotNull(game.getPlayAssetDeliveryService());
		// This toast is the expected outcome when the resources cannot be fetched through asset
		// delivery.
		assertEquals("The game's resources can't be downloaded now.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theExpansionPathsMatchTheNamesTheCodeBuilds() throws Exception {
		TestSupport.launchGame();
		String storage = Environment.getExternalStorageDirectory().toString();
		// The name is main, version 51, the package, then obb; the full path adds external storage
		// and android/obb/package.
		assertEquals("main.51.com.quanevo.cc5.obb", JProxy.getMainObbFileName());
		assertEquals(storage + "/android/obb/com.quanevo.cc5/main.51.com.quanevo.cc5.obb", JProxy.getExternalResourcesPathMainObb());

		// The resources folder is reported only once a 1024.pak file exists in it, and until then
		// the result is empty.
		assertEquals("", JProxy.getExternalResourcesPath());
		File pak = new File(storage + "/android/obb/com.quanevo.cc5/1024.pak");
		pak.createNewFile();
		assertEquals(storage + "/android/obb/com.quanevo.cc5", JProxy.getExternalResourcesPath());

		TestSupport.setManifestSetting("obb_provider", "INTERNAL_APK");
		// For an in-APK provider the dots become underscores and the extension is jet, and the
		// path is the bare file name.
		assertEquals("main_51_com_quanevo_cc5.jet", JProxy.getMainObbFileName());
		assertEquals("main_51_com_quanevo_cc5.jet", JProxy.getExternalResourcesPathMainObb());
	}

	@Test
	public void anImageGivenToTheGalleryIsOnDiskAndInTheMediaStore() throws Exception {
		TestSupport.launchGame();
		String path = JProxy.getExternalImagesPath() + "shot.png";
		byte[] data = { 1, 2, 3, 4, 5 };
		// Only the first 4 of the 5 bytes are written, as dataLength says.
		JProxy.setImageToGallery(path, data, 4);
		TestSupport.settle();
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, Files.readAllBytes(new File(path).toPath()));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
	}

	@Test
	public void theAdvertisingIdReportReachesTheServer() throws Exception {
		List<String> requests = new ArrayList<>();
		// Port 0 asks for any free port. The handler records the method and URI and answers 200
		// with no body.
		HttpServer server = HttpServer.create(new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		RequestToServer task = new RequestToServer();
		task.execute(TestSupport.url(server, "/dev/index.php?idfa_counter=abc&idfa_platform=google"));
		assertEquals(Integer.valueOf(200), task.get(10, TimeUnit.SECONDS));
		assertEquals("GET /dev/index.php?idfa_counter=abc&idfa_platform=google", requests.get(0));

		server.stop(0);
		RequestToServer failing = new RequestToServer();
		failing.execute(TestSupport.url(server, "/"));
		// With the server stopped, the request fails and the task's result is -1 in place of a
		// status.
		assertEquals(Integer.valueOf(-1), failing.get(10, TimeUnit.SECONDS));
	}
}
