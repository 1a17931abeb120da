package com.quanevo.bfg.placeholder;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/**
 * The soft keyboard's connection to GameInputView: committed text and deletions become key events
 * of the game's input processor, and key events go to GameInputView.onKey.
 */
class GameInputConnection extends BaseInputConnection {
	private final View m_TargetView;

	public GameInputConnection(View targetView, boolean fullEditor) {
		super(targetView, fullEditor);
		m_TargetView = targetView;
	}

	/** A key press: down, then up. */
	private static void typeKey(int unicode) {
		// This needs App, its game activity and that activity's view to exist.
		GameInputProcessor processor = App.getApp().getGameActivity().mView.m_GameInputProcessor;
		processor.onKeyEvent(GameInputProcessor.EEventTypeKeyDown, unicode);
		processor.onKeyEvent(GameInputProcessor.EEventTypeKeyUp, unicode);
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		// Each UTF-16 char is sent as its own down/up pair, so a surrogate pair becomes two
		// presses.
		for (int i = 0; i < text.length(); i++) {
			typeKey(text.charAt(i));
		}
		return true;
	}

	@Override
	public boolean sendKeyEvent(KeyEvent event) {
		// The target view must implement View.OnKeyListener, or this cast throws.
		return ((View.OnKeyListener) m_TargetView).onKey(m_TargetView, event.getKeyCode(), event);
	}

	@Override
	public boolean deleteSurroundingText(int beforeLength, int afterLength) {
		// Each char before the cursor becomes one backspace press.
		for (int i = 0; i < beforeLength; i++) {
			typeKey('\b');
		}
		return true;
	}
}
