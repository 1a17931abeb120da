/*
 * Drives the game's OpenGL frame loop and holds back native engine start-up until several
 * conditions are met. Other code reports analytics, resources and permission readiness through the
 * on…Ready methods, and the surface counts as ready after the first onSurfaceChanged. Each
 * onDrawFrame takes the input lock and retries initialisation, which also requires the device to
 * be interactive. After the native side is up, frames process input, then native messages, then
 * render, but only once setFlagMoreGamesShown has been called. The flags are only ever set to true
 * in this class, never cleared.
 */
package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.PowerManager;
import android.util.Log;

import com.quanevo.analytics.AnalyticsWrapper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GameViewRender implements GLSurfaceView.Renderer {

	/**
	 * Both processors must be set before the first frame: onDrawFrame calls into them unguarded,
	 * and a null input processor makes every frame throw into the outer catch and do nothing.
	 */
	private GameNativeMsgProcessor m_GameNativeMsgProcessor;
	private GameInputProcessor m_GameInputProcessor;

	/**
	 * Readiness flags that checkForNativeInit reads; init runs only when resources, surface and
	 * permission are all true.
	 */
	private boolean m_bResourcesReady = false;
	private boolean m_bSurfaceReady = false;
	private boolean m_bNativeInited = false;
	private boolean m_bPermissionReady = false;
	private boolean m_bMoreGamesShown = false;
	private boolean m_bAnalyticsReady = false;

	private int m_nSurfaceWidth=0;
	private int m_nSurfaceHeight=0;

	public GameViewRender() {
		super();
	}

	public void SetGameViewInputProcessor(GameInputProcessor processor){
		m_GameInputProcessor = processor;
	}

	public void SetGameNativeMsgProcessor(GameNativeMsgProcessor processor){
		m_GameNativeMsgProcessor = processor;
	}

	public void onAnalyticsReady(){
		m_bAnalyticsReady = true;
	}

	public void onResourcesReady(){
		m_bResourcesReady = true;
	}

	public void onPermissionReady(){
		m_bPermissionReady = true;
	}

	@Override
	public void onSurfaceCreated(GL10 arg0, EGLConfig arg1) {
		Log.d("GameViewRender","onSurfaceCreated");
		GameCoreLib.onSurfaceCreated();
		// Provisional size read from the view; onSurfaceChanged overwrites it with the size GL
		// reports, and init waits for that call.
		m_nSurfaceWidth = GameActivity.getGameActivity().mView.getWidth();
		m_nSurfaceHeight = GameActivity.getGameActivity().mView.getHeight();
	}

	@Override
	public void onSurfaceChanged(GL10 arg0, int w, int h) {
		Log.d("GameViewRender","onSurfaceChanged");
		// Setting the flag here rather than in onSurfaceCreated means initNative always receives
		// the size GL reported.
		m_bSurfaceReady =true;
		m_nSurfaceWidth = w;
		m_nSurfaceHeight = h;
		GameCoreLib.onSurfaceChanged(m_nSurfaceWidth, m_nSurfaceHeight);
	}


	/**
	 * Asked only as the last gate before init, so the system service is not queried on frames
	 * where a cheaper flag already blocks start-up.
	 */
	public boolean isInteractive()
	{
		PowerManager pm = (PowerManager)App.getApp().getApplicationContext().getSystemService(Context.POWER_SERVICE);
		return pm.isInteractive();
	}

	private void checkForNativeInit()
	{
		// Runs before the native-init early return, so analytics can start whether or not the
		// engine is up; isInited keeps it from repeating once the wrapper reports itself started.
		if (m_bAnalyticsReady && !AnalyticsWrapper.isInited()) {
			App.getApp().initAnalyticsSystem(GameActivity.getGameActivity());
			App.getApp().initROI360System();
		}

		if (m_bNativeInited) {
			return;
		}

		if (!m_bResourcesReady) {
			return;
		}

		if (!m_bSurfaceReady) {
			return;
		}

		if (!m_bPermissionReady) {
			return;
		}

		if (!isInteractive()) {
			return;
		}

		initNative();
	}

	private void initNative()
	{
		String resourcesPath = "com.quanevo.bfg.placeholder";

		resourcesPath = resourcesPath.replace('.', '/');
		String lib_resourcesPath = "com.quanevo.analytics";
		lib_resourcesPath = lib_resourcesPath.replace('.', '/');

		// Package names are passed as slash-separated paths, e.g. "com.quanevo.analytics"
		// becomes "com/quanevo/analytics".
		GameCoreLib.init(resourcesPath, lib_resourcesPath, m_nSurfaceWidth, m_nSurfaceHeight);
		// Set only after GameCoreLib.init returns, so if init throws, the exception is logged and
		// the next frame tries again.
		m_bNativeInited = true;
		SharedPreferences.Editor eds = GameActivity.m_SharedPreferences.edit();
		// Records 0 under the start-failed key once native start-up has completed; apply writes to
		// disk asynchronously.
		eds.putInt(GameActivity.m_StartFailed, 0);
		eds.apply();
	}

	@Override
	public void onDrawFrame(GL10 arg0) {
		try {
			// The lock covers init as well as the frame, and the finally block releases it even
			// when either throws.
			m_GameInputProcessor.lockForceInput();
			try {
				checkForNativeInit();
				if (m_bNativeInited) {
					// After init, frames still skip input, messages and rendering until the
					// more-games flag is set.
					if (m_bMoreGamesShown) {
						m_GameInputProcessor.processInputEvents();
						m_GameNativeMsgProcessor.processMessages();
						GameCoreLib.render();
					}
				}
			} catch (Exception e) {
				Log.e("App", "Exception: " + Log.getStackTraceString(e));
			} finally {
				m_GameInputProcessor.unlockForceInput();
			}
		} catch (Exception e) {
			Log.e("App", "Exception: " + Log.getStackTraceString(e));
		}
	}

	public void setFlagMoreGamesShown() {
		m_bMoreGamesShown = true;
	}
}
