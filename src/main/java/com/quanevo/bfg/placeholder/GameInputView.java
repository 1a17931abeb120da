package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

class GameInputView extends View implements View.OnKeyListener
{
	private static GameInputView m_Instance = null;

	/**
	 * Adds the text editor to the activity's layout, once, and focuses it so that the soft
	 * keyboard types into the game.
	 */
	static void attachTo(final GameActivity activity)
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_Instance == null || m_Instance.getContext() != activity) {
					m_Instance = new GameInputView(activity);
					activity.getLayout().addView(m_Instance, 1, 1);
				}
				m_Instance.requestFocus();
			}
		});
	}

	/** Interface for character input to Android system */
	InputConnection ic;
	
	public GameInputView(Context context) 
	{
		super(context);
		
		setFocusableInTouchMode(true);
		setFocusable(true);
		
		// Enable keyboard interface
		setOnKeyListener(this);
	}
	
	
	/*
	 * Report this view as a text editor to allow soft keyboard input.
	 */
	 @Override
	 public boolean onCheckIsTextEditor()
	 {
	     // Reporting as a text editor is what lets the soft keyboard attach to this view.
	     return true;
	 }
	 
	 /**
     * Return a new instance of our current InputConnection. We have to make
     * sure that the flags and things like IME actions match what is wanted.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo attrs)
    {
        ic = new GameInputConnection(this, false);

        // The visible-password variation disables suggestions and autocorrect, so keys arrive one
        // at a time instead of as composed words.
        attrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        attrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN;

        return ic;
    }


    /**
     * This function allows physical and soft keyboard input
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event)
    {
    	// Helper link to the game activity
    	GameActivity activity = App.getApp().getGameActivity();

    	int unicode = event.getUnicodeChar();
    	
    	// Take the character from the event's characters when present
        if (event.getCharacters() != null && !event.getCharacters().isEmpty()) {

    		unicode = event.getCharacters().charAt(0);
    	}

    	if (keyCode == KeyEvent.KEYCODE_ENTER)
    	{
    		// Enter and Delete are mapped after the character lookup, so they always win over it.
    		unicode = '\r';
    	}
        if (keyCode == KeyEvent.KEYCODE_DEL)
        {
            unicode = '\b';
        }

    	switch(event.getAction())
    	{
    		// A MULTIPLE event is sent as a single key down, with no key up.
    		case KeyEvent.ACTION_DOWN:
    		{
                activity.mView.m_GameInputProcessor.onKeyEvent(GameInputProcessor.EEventTypeKeyDown, unicode);
    			break;
    		}

    		case KeyEvent.ACTION_UP:
    		{
    			activity.mView.m_GameInputProcessor.onKeyEvent(GameInputProcessor.EEventTypeKeyUp, unicode);
    			break;
    		}
    		
    		case KeyEvent.ACTION_MULTIPLE:
    		{
    			if( unicode != 0 ) 
    			{
    				activity.mView.m_GameInputProcessor.onKeyEvent(GameInputProcessor.EEventTypeKeyDown, unicode);
    			}

    			break;
    		}
    		
    		default:
    			// Returning false for other actions lets the system handle them.
    			return false;
    	}
    	
    	return true;
    }
    
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
    	return super.onKeyPreIme(keyCode, event);
    }
    
}
