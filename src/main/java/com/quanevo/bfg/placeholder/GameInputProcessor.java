package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Queues touch and key input from the UI thread and hands it to the native core in one batch from
 * processInputEvents; focus changes skip the queue and go straight to the core under the force
 * lock.
 */
class GameInputProcessor
{	
	public static final int EEventTypeKeyDown = 1000;
	public static final int EEventTypeKeyUp = 1010;
	public static final int EEventFocusGain = 5010;
	public static final int EEventFocusLost = 5000;
	

	/**
	 * Holds information about an input event
	 */
	private class CInputEvent
	{
		/**
		 * Type of the event,refers to one of the EInputEvent constants {@link #EInputEvent_TouchType}
		 */
		public int m_nType = -1;
	}


	/**
	 * Multitouch events processing
	 */
	private class CInputMultiTouchEvent extends  CInputEvent
	{
		Point m_Pointer0_start;
		Point m_Pointer0_pos;

		Point m_Pointer1_start;
		Point m_Pointer1_pos;
	
		/**
		 * The start points are the ones recorded at ACTION_DOWN for pointers 0 and 1; a pointer
		 * whose down event was never seen starts where it is now.
		 */
		private CInputMultiTouchEvent(Point Pointer0_start, Point Pointer0_pos, Point Pointer1_start, Point Pointer1_pos)
		{
			this.m_nType = EInputEvent_MultiTouchType;

			this.m_Pointer0_start = Pointer0_start != null ? Pointer0_start : Pointer0_pos;
			this.m_Pointer0_pos = Pointer0_pos		;

			this.m_Pointer1_start = Pointer1_start != null ? Pointer1_start : Pointer1_pos;
			this.m_Pointer1_pos = Pointer1_pos		;
		}
	}

	
	/**
	 * Touch event processing
	 */
	private class CInputTouchEvent extends CInputEvent
	{
		private int m_nID;
		private int m_nAction;
		private Point m_start;
		private Point m_pos;
		
		private CInputTouchEvent(int nID,int nAction, Point start, Point pos)
		{
			this.m_nType = EInputEvent_TouchType;
			this.m_nID = nID;
			this.m_nAction = nAction;
			this.m_start = start != null ? start : pos;
			this.m_pos = pos;
		}
	};


	/**
	 * Holds information about keyboard key
	 */
	private class CInputKeyEvent extends CInputEvent
	{
		int m_nAction;
		private int m_nKeyCode;

		private CInputKeyEvent(int nAction, int nUnicodeKey)
		{
			this.m_nType = EInputEvent_KeyType;
			this.m_nAction = nAction;
			this.m_nKeyCode = nUnicodeKey;
		}
	};

	// Constants
	private static final int EInputEvent_TouchType = 0;
	private static final int EInputEvent_MultiTouchType = 1;
	private static final int EInputEvent_KeyType = 2;

	// Internal data
	
	/** Holds events received from the touchscreen and keyboard */
	private ArrayList<CInputEvent> m_vActiveInputEvents = new ArrayList<>();

    /**
     *  This map keeps touch start points for every pointer id
     */
    private Map<Integer, Point> m_vTouchBeginPoints = new HashMap<>();

	 /**
	  * Fetched once when the processor is created, so App.getApp() must already return a live
	  * application at that point.
	  */
	 private AudioManager audioManager = (AudioManager) App.getApp().getBaseContext().getSystemService(Context.AUDIO_SERVICE);

	/*
	* Mutexes guarding the active event list and the forced input events.
	* */
	final private ReentrantLock m_mutex = new ReentrantLock();
	final private ReentrantLock m_mutexForce = new ReentrantLock();

	public GameInputProcessor()
	{
	}
	
	/*========================================================================================
	 * Activity Input Events
	 *----------------------------------------------------------------------------------------*/
	
	/**
	 * Call from the GUI thread when activity gains or loses the focus
	 */
	public void onFocusChanged(boolean bFocus)
	{
		// The outer catch also covers a failure in lockForceInput itself, which the inner finally
		// does not cover.
		try
		{
			try
			{
				// Force lock
				lockForceInput();

				int nEvent;

				if( bFocus )
				{
					nEvent = EEventFocusGain;
				}
				else
				{
					nEvent = EEventFocusLost;
				}

				// Mute/Unmute audio when we get/lose the focus
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, !bFocus);

				// Pointer id -1 marks a non-touch event for the core; focus events bypass the
				// queue and reach native at once.
				GameCoreLib.onInputEventForce(-1,nEvent);

			}
			catch( Exception e )
			{
				Log.e("App", String.format("Exception: %s", Log.getStackTraceString(e)));
			}
			finally
			{
				unlockForceInput();
			}
		}
		catch( Exception e )
		{
			Log.e("App", String.format("Exception: %s", Log.getStackTraceString(e)));
		}
	}
	
	/*========================================================================================
	 * Key Events
	 *----------------------------------------------------------------------------------------*/
	
	/**
	 * nUnicodeKey - any key that has unicode value
	 */
	public void onKeyEvent(int nAction, int nUnicodeKey)
	{
		try
		{
			// Locked outside the inner try so that unlock in finally only runs after lock
			// succeeded.
			m_mutex.lock();
		
			try
			{
				// Other action codes are dropped silently; only the key down and key up constants
				// are queued.
				if( nAction == EEventTypeKeyDown || nAction == EEventTypeKeyUp )
				{
					CInputEvent event = new CInputKeyEvent(nAction,nUnicodeKey);
					m_vActiveInputEvents.add(event);
				}
			}
			finally
			{
				m_mutex.unlock();			
			}
		}
		catch( Exception e )
		{
			Log.e("App", String.format("Exception: %s", Log.getStackTraceString(e)));
		}
	}
	
	/*========================================================================================
	 * Touch Events
	 *----------------------------------------------------------------------------------------*/
	
	public void onTouchEvent(MotionEvent motion_Event)
	{
		try
		{
			m_mutex.lock();
	
			try
			{ 
				// Retrieve data from motion event
				int nIndex = motion_Event.getActionIndex();
				
				// Pointer ids, not indexes, identify fingers: ids stay stable while indexes shift
				// as other fingers lift.
				int nID = motion_Event.getPointerId(nIndex);
				int nX = (int)motion_Event.getX(nIndex); 
				int nY = (int)motion_Event.getY(nIndex); 
	    		
				/**
				 *  Pointer0			Pointer1
				 *  Start				Pos 
				 */
				CInputEvent event = null;
	    		 
			    switch( motion_Event.getActionMasked() )
				{
			    	case MotionEvent.ACTION_DOWN:
			    	case MotionEvent.ACTION_POINTER_DOWN:
			            // Only pointers 0 and 1 are handled
			            if (nID > 1)
			                break;

						Point pointStart = new Point(nX,nY);

                        // Keep track of start point
                        m_vTouchBeginPoints.put(nID,pointStart);

						// Start and position share one Point object on down, so the core sees zero
						// displacement.
						event = new CInputTouchEvent(nID,motion_Event.getActionMasked(), pointStart, pointStart);
						m_vActiveInputEvents.add(event);
						break;
						
					case MotionEvent.ACTION_MOVE:
	                    // Check for multitouch events
	                    int nPointerCount = motion_Event.getPointerCount();

						Point Pointer0P = null;
						Point Pointer1P = null;

						int nPointerId;

						// Find pointer0 info
						for (int i = 0; i < nPointerCount; i++)
						{
							nPointerId = motion_Event.getPointerId(i);

							// Get one or two movement finger, all other - skip
							switch (nPointerId)
							{
								case 0:
	                                Pointer0P = new Point((int) motion_Event.getX(i), (int) motion_Event.getY(i));
									break;

								case 1:

	                                Pointer1P = new Point((int) motion_Event.getX(i), (int) motion_Event.getY(i));
									break;

								default:
									continue;
							}
						}

                        // Both ids 0 and 1 present means a two-finger gesture; a start point
                        // missing because a down was missed becomes the current position.
                        if(Pointer0P != null && Pointer1P != null)
                        {
                            // Multitouch event
                            Point P0 = m_vTouchBeginPoints.get(0);
                            Point P1 = m_vTouchBeginPoints.get(1);

                            event = new CInputMultiTouchEvent(P0, Pointer0P, P1, Pointer1P);
                            m_vActiveInputEvents.add(event);
                        }
                        else if(Pointer0P != null && nPointerCount == 1)
                        {
                            // Single movement event
	                        Point pointStart0 = m_vTouchBeginPoints.get(0);
                            
	                        event = new CInputTouchEvent(nID,motion_Event.getActionMasked(),pointStart0,Pointer0P);
							m_vActiveInputEvents.add(event);
                        }
	                    break;

			    	case MotionEvent.ACTION_UP:
			    	case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_POINTER_UP:
						// Only pointers 0 and 1 are handled
						if (nID > 1)
							break;

                        // Get pointer start point
                        Point movementStart0 = m_vTouchBeginPoints.get(nID);

                        // Remove start point
                        m_vTouchBeginPoints.remove(nID);

                        // Input movement
						Point movementEnd0 = new Point(nX, nY);

						event = new CInputTouchEvent(nID,motion_Event.getActionMasked(),movementStart0,movementEnd0);
						m_vActiveInputEvents.add(event);
			            break;
				}
			}
			finally
			{
				m_mutex.unlock();
			}			
		}
		catch( Exception e )
		{
			Log.e("App",String.format("Exception: %s",Log.getStackTraceString(e)));
		}
	}
	

	/*========================================================================================
	 * JNI Callbacks
	 *----------------------------------------------------------------------------------------*/
	
	/**
	 * This function passes touch events to the core
	 */
	public void processInputEvents()
	{
		// Called from the native side; holding m_mutex keeps the UI thread from adding while the
		// list is drained, and events keep their arrival order.
		try
		{
	    	// Be sure that onKeyDown/onKeyUp and
	    	// onTouchEvent methods do not modify active event list
	        m_mutex.lock();
	    		
	        try
	        { 
	        	// Process touch events
			    for(int n = 0; n < m_vActiveInputEvents.size(); n++)
			    {
			        CInputEvent event = m_vActiveInputEvents.get(n); 
				    
					switch( event.m_nType )
				    {
				        case EInputEvent_TouchType:
				        	{
				        		CInputTouchEvent touch = (CInputTouchEvent)event;
        		
			            		// Pass to native
				        		GameCoreLib.onInputEvent(touch.m_nID, touch.m_nAction, touch.m_start.x, touch.m_start.y, touch.m_pos.x, touch.m_pos.y, -1);
				         	}
					         break;

						case EInputEvent_MultiTouchType:
						{
							CInputMultiTouchEvent moveData = (CInputMultiTouchEvent)event;

							GameCoreLib.onInputMultitouchEvent( 	moveData.m_Pointer0_start.x,
					 												moveData.m_Pointer0_start.y,
					 												moveData.m_Pointer0_pos.x,
					 												moveData.m_Pointer0_pos.y,
					 												moveData.m_Pointer1_start.x,
					 												moveData.m_Pointer1_start.y,
					 												moveData.m_Pointer1_pos.x,
					 												moveData.m_Pointer1_pos.y);
					    }
				        break;

					        
				        case EInputEvent_KeyType:
				        	{
				        		CInputKeyEvent key = (CInputKeyEvent)event;
        		
			            		// Pass to native
				        		GameCoreLib.onInputEvent(-1, key.m_nAction, -1, -1, -1, -1, key.m_nKeyCode);
				        	}
					        break;
				    }
				} 
			    // Clear the list
			    m_vActiveInputEvents.clear();

			} finally {
				m_mutex.unlock();
			}
		}
		catch( Exception e )
		{
			Log.e("App", String.format("Exception: %s", Log.getStackTraceString(e)));
		}
	}

	/**
	 * Must be paired with unlockForceInput on the same thread; the lock is reentrant, so nested
	 * locks need the same number of unlocks.
	 */
	public void lockForceInput()
	{
		m_mutexForce.lock();
	}

	public void unlockForceInput()
	{
		m_mutexForce.unlock();
	}
	

}
