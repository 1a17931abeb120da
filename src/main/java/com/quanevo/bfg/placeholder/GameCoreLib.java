/*
 * Declares the Java-to-engine calls: setup with resource paths and screen size, per-frame
 * rendering, surface creation and resize, single-touch, key and two-finger input, and queued
 * messages. Every call needs the native library to be loaded first.
 */
package com.quanevo.bfg.placeholder;

/**
 * The engine's native entry points (libgame.so, loaded by App).
 */
public class GameCoreLib {
	public static native void init(String resourcesPath, String libResourcesPath, int width, int height);

	public static native void render();

	public static native void onSurfaceCreated();

	public static native void onSurfaceChanged(int width, int height);

	public static native void onInputEvent(int id, int action, int startX, int startY, int x, int y, int unicodeKey);

	public static native void onInputEventForce(int id, int event);

	public static native void onInputMultitouchEvent(int p0StartX, int p0StartY, int p0X, int p0Y, int p1StartX, int p1StartY, int p1X, int p1Y);

	public static native void onMessage(int messageId, String param1, String param2);
}
