/*
 * Checks the engine's life on a launched game by calling the renderer directly and reading
 * TestSupport's log of engine calls. Input and messages gathered between frames are expected to
 * reach the engine in arrival order at the start of the next onDrawFrame, before the render call.
 * Focus changes go out at once.
 */
package com.quanevo.bfg.placeholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

/** The engine loop, input, messages to the engine and quitting. */
@RunWith(RobolectricTestRunner.class)
public class GameEngineTest {
	private GameActivity game;
	private GameViewRender render;

	@Before
	public void launch() throws Exception {
		game = TestSupport.launchGame().get();
		// Waits until the more-games step is over, which here needs no user input because no page
		// is served.
		TestSupport.settleUntil(() -> GameActivity.m_bIsMoregamesShown);
		render = game.mView.getRenderer();
	}

	private static long count(String prefix) {
		return TestSupport.engineLog().stream().filter(call -> call.startsWith(prefix)).count();
	}

	private void surfaceReady() {
		render.onSurfaceCreated(null, null);
		// 800 by 480 is the size init is expected to receive.
		render.onSurfaceChanged(null, 800, 480);
	}

	@Test
	public void theEngineStartsOnceWhenSurfaceAndScreenAreReady() {
		// Before the surface exists, a frame does not start the engine.
		render.onDrawFrame(null);
		assertEquals(0, count("init"));

		PowerManager power = (PowerManager) game.getSystemService(Context.POWER_SERVICE);
		// A screen that is not interactive also holds the start back, even with the surface ready.
		Shadows.shadowOf(power).setIsInteractive(false);
		surfaceReady();
		render.onDrawFrame(null);
		assertEquals(0, count("init"));

		Shadows.shadowOf(power).setIsInteractive(true);
		render.onDrawFrame(null);
		render.onDrawFrame(null);
		// Init runs once over the two frames and receives the package paths and the surface size;
		// each of those frames then renders.
		assertEquals(Arrays.asList("init com/quanevo/bfg/placeholder com/quanevo/analytics 800 480"),
				Arrays.asList(TestSupport.engineLog().stream().filter(call -> call.startsWith("init")).toArray()));
		assertEquals(2, count("render"));
		// A finished start resets the unfinished-start marker to zero.
		assertEquals(0, GameActivity.m_SharedPreferences.getInt(GameActivity.m_StartFailed, -1));
	}

	@Test
	public void touchesKeysAndMessagesReachTheEngineInOrderOnTheNextFrame() {
		surfaceReady();
		render.onDrawFrame(null);

		game.mView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[0].id = 0;
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = 10;
		coords[0].y = 20;
		coords[1].x = 100;
		coords[1].y = 200;
		// The action packs pointer index 1 above ACTION_POINTER_INDEX_SHIFT, so the engine sees
		// action 5 for pointer 1 at 100,200.
		game.mView.onTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		coords[0].x = 15;
		coords[1].x = 90;
		game.mView.onTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		game.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		game.m_GameNativeMsgProcessor.pushMessage(42, "a", "b");

		// Single-pointer events read as pointer id, action, start x and y, current x and y, then
		// key. The two-pointer move becomes one multitouch call with the start and current
		// positions of both pointers, and key A carries 97 in its last field.
		assertEquals(Arrays.asList(
				"onInputEvent 0 0 10 20 10 20 -1",
				"onInputEvent 1 5 100 200 100 200 -1",
				"onInputMultitouchEvent 10 20 15 20 100 200 90 200",
				"onInputEvent -1 1000 -1 -1 -1 -1 97",
				"onMessage 42 a b",
				"render"), TestSupport.engineCallsDuring(() -> render.onDrawFrame(null)));
		// The previous frame emptied the queue, so only render remains.
		assertEquals(Arrays.asList("render"), TestSupport.engineCallsDuring(() -> render.onDrawFrame(null)));

		// A move whose down was never seen starts where it is, and the queue still empties.
		game.mView.onTouchEvent(MotionEvent.obtain(0, 3, MotionEvent.ACTION_UP, 30, 40, 0));
		game.mView.onTouchEvent(MotionEvent.obtain(0, 4, MotionEvent.ACTION_MOVE, 35, 45, 0));
		// The up keeps the down's start point of 10,20; the move after it starts afresh at 35,45.
		assertEquals(Arrays.asList("onInputEvent 0 1 10 20 30 40 -1", "onInputEvent 0 2 35 45 35 45 -1", "render"),
				TestSupport.engineCallsDuring(() -> render.onDrawFrame(null)));
		assertEquals(Arrays.asList("render"), TestSupport.engineCallsDuring(() -> render.onDrawFrame(null)));
	}

	@Test
	public void theSoftKeyboardTypesIntoTheGame() throws Exception {
		surfaceReady();
		render.onDrawFrame(null);
		JProxy.showVirtualKeyboard(false);
		JProxy.showVirtualKeyboard(true);
		// Hiding and then showing the keyboard gives focus to a GameInputView, which may take more
		// than one turn of the loop.
		TestSupport.settleUntil(() -> game.getWindow().getDecorView().findFocus() instanceof GameInputView);
		assertTrue(game.getWindow().getDecorView().findFocus() instanceof GameInputView);

		InputConnection connection = game.getWindow().getDecorView().findFocus().onCreateInputConnection(new EditorInfo());
		connection.commitText("ok", 1);
		connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));

		// Each committed character of ok arrives as a 1000 and a 1010 event carrying 111 or 107.
		// The delete key arrives as a single 1000 event with 8.
		assertEquals(Arrays.asList(
				"onInputEvent -1 1000 -1 -1 -1 -1 111",
				"onInputEvent -1 1010 -1 -1 -1 -1 111",
				"onInputEvent -1 1000 -1 -1 -1 -1 107",
				"onInputEvent -1 1010 -1 -1 -1 -1 107",
				"onInputEvent -1 1000 -1 -1 -1 -1 8",
				"render"), TestSupport.engineCallsDuring(() -> render.onDrawFrame(null)));
	}

	@Test
	public void focusChangesReachTheEngineAtOnce() {
		game.onWindowFocusChanged(false);
		// Forced events are logged at once, without waiting for a frame.
		assertEquals("onInputEventForce -1 5000", TestSupport.engineLog().get(TestSupport.engineLog().size() - 1));
		game.onWindowFocusChanged(true);
		assertEquals("onInputEventForce -1 5010", TestSupport.engineLog().get(TestSupport.engineLog().size() - 1));
	}

	@Test
	public void theBackKeyAsksTheEngineToQuit() {
		surfaceReady();
		render.onDrawFrame(null);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The back press reaches the engine on the next frame as message 1001 with empty
		// arguments, and the activity keeps running.
		assertTrue(TestSupport.engineCallsDuring(() -> render.onDrawFrame(null)).contains("onMessage 1001  "));
		assertFalse(game.isFinishing());
	}

	@Test
	public void exitGameMarksTheFirstRunDone() {
		assertTrue(game.getSharedPreferences("activity_pref", Context.MODE_PRIVATE).getBoolean("firstrun", true));
		// ExitGame writes false to firstrun in activity_pref, which reads as true before this
		// call.
		JProxy.ExitGame();
		assertFalse(game.getSharedPreferences("activity_pref", Context.MODE_PRIVATE).getBoolean("firstrun", true));
	}
}
