/*
 * Switches the displayed child of a ViewAnimator on long horizontal swipes and wraps around at
 * both ends. The number of children and the starting child are read once, in the constructor.
 */
package com.GalviTix;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewAnimator;

import solralin.android.common.Screen;

public class CardSquareTouchListener implements View.OnTouchListener
{
	// Declaracion
	private Context context = null;
	private ViewAnimator viewAnimator = null;
	private int totalViews = 0;
	private int currentView = 0;
	/**
	 * x1 and y1 are taken on finger down, x2 and y2 on finger up.
	 */
	private float x1 = 0, x2 = 0, y1 = 0, y2 = 0;
	
	public CardSquareTouchListener(Context context, ViewAnimator viewAnimator)
	{
		this.context = context;
		this.viewAnimator = viewAnimator;
		// Read once, so children added later are never reached by swiping.
		totalViews = viewAnimator.getChildCount();
		currentView = viewAnimator.getDisplayedChild();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch(event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				x1 = event.getRawX();
				y1 = event.getRawY();
			break;
			
			case MotionEvent.ACTION_UP:
				x2 = event.getRawX();
				y2 = event.getRawY();
				
				float valueX = x2 - x1;
				float valueY = y2 - y1;
				
				// Horizontal swipe over half the screen width changes the displayed view.
				if(Math.abs(valueX) > Math.abs(valueY) && Math.abs(valueX) > Screen.getDimens()[0] / 2)
				{
					// A right swipe shows the previous child and a left swipe the next; with 3
					// children, a right swipe at 0 shows 2 and a left swipe at 2 shows 0.
					if(valueX > 0)
					{
						if(currentView > 0)
							currentView--;
						else if(currentView == 0)
							currentView = totalViews - 1;
						
						viewAnimator.setDisplayedChild(currentView);
					}
					else
					{
						if(currentView < totalViews - 1)
	 					currentView++;
						else
							currentView = 0;
 					viewAnimator.setDisplayedChild(currentView);
					}
				}
				else if(Math.abs(valueY) > Math.abs(valueX) && Math.abs(valueY) > 100)
				{
					// Vertical swipe: no action.
					if(valueY > 0)
					{
					}
				}
				
			break;
		}
		// The event is never consumed, so it also passes on to the view's own touch handling.
		return false;
	}

}
