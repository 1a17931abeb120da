/*
 * Creates an OpenGL ES 2.0 surface driven by GameViewRender. It forwards touch and focus to its
 * input processor and the activity's readiness signals (analytics, permission, resources,
 * more-games) to the renderer. Other classes reach the input processor through the public field.
 */
package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The game's GL surface: owns the input processor that its touch events feed and hands the
 * activity's state changes to its renderer.
 */
public class GameView extends GLSurfaceView {
	public GameInputProcessor m_GameInputProcessor = new GameInputProcessor();
	private final GameViewRender m_Render = new GameViewRender();

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must come before setRenderer, which fixes the context version the GL thread will create.
		setEGLContextClientVersion(2);
		// The input processor is given to the renderer before setRenderer starts the GL thread, so
		// the renderer has it from the first frame.
		m_Render.SetGameViewInputProcessor(m_GameInputProcessor);
		setRenderer(m_Render);
	}

	GameViewRender getRenderer() {
		return m_Render;
	}

	public void SetGameNativeMsgProcessor(GameNativeMsgProcessor processor) {
		m_Render.SetGameNativeMsgProcessor(processor);
	}

	public void setMoreGamesShownFlag() {
		m_Render.setFlagMoreGamesShown();
	}

	public void onAnalyticsReady() {
		m_Render.onAnalyticsReady();
	}

	public void onViewPermissionReady() {
		m_Render.onPermissionReady();
	}

	public void onObbResourceReady() {
		m_Render.onResourcesReady();
	}

	public void onFocusChanged(boolean hasFocus) {
		m_GameInputProcessor.onFocusChanged(hasFocus);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		m_GameInputProcessor.onTouchEvent(event);
		// Returning true claims the whole gesture, so the following move and up events keep
		// arriving here.
		return true;
	}
}
