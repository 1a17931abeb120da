package com.quanevo.bfg.placeholder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.quanevo.dominiclub.ActivityHelper;
import com.quanevo.dominiclub.Helper;
import com.quanevo.dominiclub.server.ClubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start under Robolectric, as a phone launches it: GameActivity with the main expansion
 * file in place, the game view's renderer driven as the GL thread drives it, then the screen's
 * texts printed and drawn to target/screen-game.png. With -Dstart.args=club it also does the
 * engine's part for the club (initDClub, then showClubActivity) and prints and draws that screen.
 * It starts the club server and a more-games page on this machine and points the app at them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Set before launchGame, so both addresses are in place from the app's start.
		ClubServer club = new ClubServer(0);
		System.setProperty("dominiclub.server.url", club.getUrl());
		HttpServer page = TestSupport.serve("<html><body><h1>More games</h1></body></html>");
		System.setProperty("moregames.url", TestSupport.url(page, "/moregames.html"));

		GameActivity game = TestSupport.launchGame().get();
		GameViewRender render = game.mView.getRenderer();
		// Null GL objects: the renderer is driven by hand on this thread, at the same 1280x720
		// that show() draws.
		render.onSurfaceCreated(null, null);
		render.onSurfaceChanged(null, 1280, 720);
		// Each frame follows a settle, so answers from network threads reach the main looper
		// before the next draw.
		for (int i = 0; i < 20; i++) {
			settle();
			render.onDrawFrame(null);
		}
		show(game, "game");
		// heard counts the Engine log entries so far; the club part prints only the ones that come
		// after.
		int heard = printEngineCalls(0);

		if (System.getProperty("start.args", "").contains("club")) {
			Helper.initDClub(game, "com.quanevo.cc5", game.getGameName(), game.getAppVersionCode(), game.getAppVersionName());
			settle();
			ActivityHelper.showClubActivity(game);
			// Robolectric only records a started activity, so the club screen is built from its
			// intent. If nothing was started, next is null and this fails.
			Intent next = Shadows.shadowOf(game).getNextStartedActivity();
			FragmentActivity clubScreen = (FragmentActivity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(FragmentActivity.class), next).setup().get();
			for (int i = 0; i < 10; i++) settle();
			show(clubScreen, "club");
			printEngineCalls(heard);
		}
		page.stop(0);
		club.stop();
	}

	/** Lets the main looper run what the network threads hand back to it. */
	private static void settle() throws InterruptedException {
		// About 500 ms of real time lets the network threads finish, then 100 ms of looper clock
		// runs delayed posts.
		for (int i = 0; i < 20; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
	}

	/** Prints the engine stand-in's calls from the given one on, and returns their count. */
	private static int printEngineCalls(int from) {
		System.out.println("=== the engine stand-in heard ===");
		java.util.List<ShadowLog.LogItem> calls = ShadowLog.getLogsForTag("Engine");
		// from must not exceed the log's size, or subList throws.
		for (ShadowLog.LogItem item : calls.subList(from, calls.size())) {
			if (!item.msg.equals("render")) System.out.println(item.msg);
		}
		return calls.size();
	}

	private static void show(android.app.Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
		print(root);
		root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1280, 720);
		Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target folder must already exist, or FileOutputStream throws.
		File png = new File("target/screen-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("(drawn to " + png.getPath() + ")");
	}

	/**
	 * Walks depth first. A hidden view hides its whole subtree, and empty texts are skipped.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
		}
	}
}
