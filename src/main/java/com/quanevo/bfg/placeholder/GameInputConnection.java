package com.quanevo.bfg.placeholder;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/**
 * The soft keyboard's connection to GameInputView: committed text and key events become key
 * events of the game's input processor.
 */
class GameInputConnection extends BaseInputConnection {

	public GameInputConnection(View targetView, boolean fullEditor) {
		super(targetView, fullEditor);
	}

	private GameInputProcessor processor() {
		return App.getApp().getGameActivity().mView.m_GameInputProcessor;
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		for (int i = 0; i < text.length(); i++) {
			processor().onKeyEvent(GameInputProcessor.EEventTypeKeyDown, text.charAt(i));
			processor().onKeyEvent(GameInputProcessor.EEventTypeKeyUp, text.charAt(i));
		}
		return true;
	}

	@Override
	public boolean sendKeyEvent(KeyEvent event) {
		int unicode = event.getUnicodeChar();
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			unicode = '\r';
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
			unicode = '\b';
		}
		processor().onKeyEvent(event.getAction() == KeyEvent.ACTION_DOWN ? GameInputProcessor.EEventTypeKeyDown : GameInputProcessor.EEventTypeKeyUp, unicode);
		return true;
	}

	@Override
	public boolean deleteSurroundingText(int beforeLength, int afterLength) {
		for (int i = 0; i < beforeLength; i++) {
			processor().onKeyEvent(GameInputProcessor.EEventTypeKeyDown, '\b');
			processor().onKeyEvent(GameInputProcessor.EEventTypeKeyUp, '\b');
		}
		return true;
	}
}
