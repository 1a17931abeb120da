/*
 * Checks what a launch records: the start counter, the unfinished-start marker, the first-start
 * and failed-start events, the unlock state and the window setup.
 */
package com.quanevo.bfg.placeholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** The launch of GameActivity. */
@RunWith(RobolectricTestRunner.class)
public class GameLaunchTest {

	/**
	 * Matches the event name followed by a space, so first_start does not also count
	 * first_start_device_info.
	 */
	private static int count(String prefix) {
		int n = 0;
		for (String event : TestSupport.events()) if (event.startsWith(prefix + " ")) n++;
		return n;
	}

	@Test
	public void firstLaunchCountsTheStartAndSendsTheFirstStartEventsOnce() throws Exception {
		GameActivity game = TestSupport.launchGame().get();

		assertTrue(game.mView instanceof GameView);
		assertEquals(View.GONE, game.findViewById(com.quanevo.cc5.R.id.progressBar).getVisibility());
		assertEquals(1, GameActivity.m_SharedPreferences.getInt(GameActivity.m_StartCountID, 0));
		// The marker stays at 1 because no frame has started the engine, and the engine start is
		// what resets it.
		assertEquals(1, GameActivity.m_SharedPreferences.getInt(GameActivity.m_StartFailed, 0));
		assertEquals(1, count("first_start"));
		assertEquals(1, count("first_start_device_info"));
		assertEquals(0, count("failed_start"));
		assertFalse(game.m_bIsUnlocked);
		WindowManager.LayoutParams window = game.getWindow().getAttributes();
		assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, window.layoutInDisplayCutoutMode);
		assertTrue((window.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void aLaunchAfterAnUnfinishedStartReportsItAndAnUnlockedGameRestoresMessage1000() throws Exception {
		ActivityController<GameActivity> first = TestSupport.launchGame();
		// An unlock value of 1 under the package's unlock key makes the next launch unlocked and
		// send message 1000.
		GameActivity.m_SharedPreferences.edit().putInt(first.get().getPackageName() + ".unlock", 1).commit();
		// Destroyed before any engine start, so the next launch finds the marker set and reports
		// failed_start once, while first_start is not sent again.
		first.pause().stop().destroy();

		GameActivity game = TestSupport.launchGame().get();

		assertEquals(2, GameActivity.m_SharedPreferences.getInt(GameActivity.m_StartCountID, 0));
		assertEquals(1, count("failed_start"));
		assertEquals(1, count("first_start"));
		assertTrue(game.m_bIsUnlocked);
		assertEquals(Collections.singletonList("onMessage 1000  "), TestSupport.messages(game));
	}
}
