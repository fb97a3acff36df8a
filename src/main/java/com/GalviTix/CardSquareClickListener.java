/*
 * Handles taps on bingo card squares. It reads the square's number and, when help is on, ignores
 * balls that have not been drawn. In template editing on 75-ball cards a tap toggles the hidden
 * mask; otherwise it toggles the mark and its chip drawable. In game type 2 a new mark goes
 * through updateScoreBoard, which adjusts the bingo score and time and may start a sheep or
 * balloon animation over rootView; other types play the chip sound, and type 3 also checks for
 * line and bingo. onClick stores the tapped view in cardSquareView so the private methods it calls
 * can redraw and locate it.
 */
package com.GalviTix;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.GalviTix.model.Bingo;
import com.GalviTix.model.Card;
import com.GalviTix.model.CardSquare;

import solralin.android.animations.SimpleAnimation;
import solralin.android.common.Screen;
import solralin.android.views.CustomToast;
import solralin.android.views.ViewUtils;

/********************************************************************************************************************/
/**
 *
 * CardSquareClickListener.
 * 
 * Click event.
 *
 */
public class CardSquareClickListener implements View.OnClickListener{
	
	// Declaration
	private Context context = null;
	/**
	 * When true, onClick accepts a tap only if bingo.isOut reports the square's ball as already
	 * drawn.
	 */
	private boolean helpChip = false;
	/**
	 * Sound id passed to the audio player when a square is marked in any game type except 2.
	 */
	private int soundChip = 0;
	private CardSquare cardSquare = null;
	private Bingo bingo = null;
	/**
	 * Rewritten on every click before any use, so updateScoreBoard and the animations always act
	 * on the view of the current tap.
	 */
	private View cardSquareView = null;
	/**
	 * Container the animated image is added to and removed from; when null the animations are
	 * skipped but their sound still plays.
	 */
	private ViewGroup rootView = null;
	/**
	 * When true, taps toggle the hidden state of 75-ball squares instead of marking them.
	 */
	private boolean editTemplate = false;
	/**
	 * Master switch; when false, onClick does nothing at all.
	 */
	private boolean clickable = true;
	
	// Const.
	static public final int TOTAL_SOUNDS = 10;
	
/********************************************************************************************************************/
	
public CardSquareClickListener()
{
	context = null;
	cardSquare = null;
	helpChip = false;
	soundChip = 0;
	bingo = null;
	rootView = null;
	editTemplate = false;
	clickable = true;
}

/**
 * cardSquare and bingo stay null here and must be set before the first click, because onClick
 * reads cardSquare.getText() without a check.
 */
public CardSquareClickListener(Context context, boolean helpChip, int soundChip, ViewGroup rootView)
{
	this.context = context;
	cardSquare = null;
	this.helpChip = helpChip;
	this.soundChip = soundChip;
	bingo = null;
	this.rootView = rootView;
	editTemplate = false;
	clickable = true;
}

/**
 * The copy gets the same cardSquare, bingo, context and rootView objects; cardSquareView is not
 * carried over since it is only set when a click arrives.
 */
public CardSquareClickListener copy()
{
	CardSquareClickListener cardSquareClickListener = new CardSquareClickListener();

	cardSquareClickListener.setContext(context);
	cardSquareClickListener.setSoundChip(soundChip);
	cardSquareClickListener.setHelpChip(helpChip);
	cardSquareClickListener.setCardSquare(cardSquare);
	cardSquareClickListener.setBingo(bingo);
    cardSquareClickListener.setRootView(rootView);
	cardSquareClickListener.setEditTemplate(editTemplate);
	cardSquareClickListener.setClickable(clickable);

	return cardSquareClickListener;
}

public void setHelpChip(boolean helpChip)
{
	this.helpChip = helpChip;
}

public void setSoundChip(int soundChip)
{
	this.soundChip = soundChip;
}

public boolean isHelpChip()
{
	return helpChip;
}

public int getSoundChip()
{
	return soundChip;
}

public Context getContext()
{
	return context;
}

public void setContext(Context context)
{
	this.context = context;
}

public void setCardSquare(CardSquare cardSquare)
{
	this.cardSquare = cardSquare;
}

public CardSquare getCardSquare()
{
	return cardSquare;
}

public Bingo getBingo()
{
	return bingo;
}

public void setBingo(Bingo bingo)
{
	this.bingo = bingo;
}

public ViewGroup getRootView()
{
	return rootView;
}

public void setRootView(ViewGroup rootView)
{
	this.rootView = rootView;
}

public boolean isEditTemplate()
{
	return editTemplate;
}

public boolean isClickable()
{
	return clickable;
}

public void setClickable(boolean clickable)
{
	this.clickable = clickable;
}

public void setEditTemplate(boolean editTemplate)
{
	this.editTemplate = editTemplate;
}

/********************************************************************************************************************/

@Override
public void onClick(View v)
{
	if(clickable)
	{
		// Bola actual.
		int squareBall = 0;
		// Blank or whitespace text means ball 0; any other text must parse as an int, e.g. "42"
		// gives 42, otherwise parseInt throws NumberFormatException.
		String squareBallTxt = cardSquare.getText();
		if(squareBallTxt.trim().equals(""))
			squareBall = 0;
		else
			squareBall = Integer.parseInt(squareBallTxt);
		
		// Está fuera de bombo?
		boolean enabled = true;
		
		// With help on, a ball still in the drum makes the whole tap a no-op, including in
		// template editing.
		if(helpChip)
			enabled = bingo.isOut(squareBall);
	
		// Stored before branching so the miss path in updateScoreBoard can reset this view's
		// background and the animations can find its position.
		cardSquareView = v;
		
		// Click??
		if(!cardSquare.isEmpty() && cardSquare.isClickable() && enabled)
		{
			if(editTemplate)
			{
				// Hidden toggling only applies to 75-ball cards; on other card types a tap in edit
				// mode changes nothing.
				if(bingo.getTypeOfCard() == 75)
				{
					if(cardSquare.isHidden())
					{
						cardSquare.setHidden(false);
						v.setBackgroundResource(R.drawable.squarewhite);
					}
					else
					{
						cardSquare.setHidden(true);
						v.setBackgroundResource(R.drawable.squarehidden);
					}
				}
			}
			else
			{
				// In every game type except 1 a square locks after its first tap, so tapping again
				// cannot unmark it; updateScoreBoard unlocks it again on a miss.
				if(bingo.getTypeOfGame() != 1)
					cardSquare.setClickable(false);
				
				if(cardSquare.isMarked()) // Marcado?
				{
					cardSquare.setMarked(false);
					// The hidden drawable is used only when the square is both hidden and set to
					// show hidden; otherwise the plain one.
					if(cardSquare.isShowHidden() && cardSquare.isHidden())
						v.setBackgroundResource(R.drawable.squarehidden);
					else
						v.setBackgroundResource(R.drawable.squarewhite);
				}
				else
				{
					cardSquare.setMarked(true);
					if(cardSquare.isShowHidden() && cardSquare.isHidden())
						v.setBackgroundResource(R.drawable.chiphidden);
					else
						v.setBackgroundResource(R.drawable.chip);
					
					// Game type 2 plays no chip sound here; updateScoreBoard picks the sound for
					// the result instead.
					if(bingo.getTypeOfGame() == 2) // Si es marcador...
					{
						// Actualizamos marcador.
						updateScoreBoard(cardSquare.getItem(), squareBall);
					}
				    else // En otros modo de juego, suena la ficha...
				    {
				    	BingoApplication.getAudio().playEffect(soundChip);
						
						if(bingo.getTypeOfGame() == 3)
						{
							Card card = cardSquare.getCard();
							
							// Line.
							if(bingo.isLineEnable() && !card.isLineSung() && card.hasLine())
							{
								// Each prize is claimed once per card through its sung flag, and
								// the game-wide enable flag is cleared so no other card can claim
								// it; the button is then shown to the player.
								card.setLineSung(true);
								bingo.setLineSung(true);
								bingo.setLineEnable(false);
								bingo.getBtnLine().setVisibility(View.VISIBLE);
							}
								
							// Bingo.
							if(bingo.isBingoEnable() && !card.isBingoSung() && card.hasBingo())
							{
								// Same once-only claim as the line above, for a full bingo.
								card.setBingoSung(true);
								bingo.setBingoSung(true);
								bingo.setBingoEnable(false);
								bingo.getBtnBingo().setVisibility(View.VISIBLE);
							}
						}
				    }
					
				}
			}
		}
	}
}

/********************************************************************************************************************/

private void updateScoreBoard(int item, int ballClicked)
{
	// time is in milliseconds and score in points; both start at zero so items 4, 5 and the
	// default leave the totals unchanged.
	int time = 0, score = 0;
	String title = null, msg = "";
	int resImage = 0, resSound = R.raw.fail;
	boolean show = true;

	// Acertó? bola!!
	if(bingo.isOut(ballClicked))
	{
		int actionForItem = item;
		
		// Item codes: 1 adds 10 s, 2 adds 100 points, 3 takes away both; 4 and 5 start an
		// animation and, like any other code, show no toast.
		switch(actionForItem) // Otros items y sonidos...
		{
			case 1: // Fichas especial +10 segundos.
				time = 10000;
				resImage = R.drawable.clock_add_32;
				title = context.getString(R.string.extra_time);
				resSound = R.raw.add_time;
			break;
			case 2: // Fichas especial +100 puntos.
				score = 100;
				resImage = R.drawable.coin_32;
				title = context.getString(R.string.extra_points);
				resSound = R.raw.magic_coin;
			break;
			case 3: // Fichas especial -10 segundos y -100 puntos.
				time = - 10000;
				score = - 100;
				title = context.getString(R.string.bomb);
				resImage = R.drawable.bomb_32;
				resSound = R.raw.shot_1;
			break;
			case 4: // Monta una animación.
				show = false;
				playEffectSoundSheep("sheep");
			break;
			case 5: // Monta una animación.
				show = false;
				playEffectSoundBaloon("baloon");
			break;
				
			default: // Ficha, puntuación normal...
				show = false;
				BingoApplication.getAudio().playEffect(R.raw.toc);
		}
	}
	else // No ha acertado.
	{
		// A miss costs 5 s and 50 points and undoes the mark, re-enabling the square that onClick
		// locked so it can be tapped again.
		time = - 5000;
		score = - 50;
		title = context.getString(R.string.no_ball_out);
		resImage = R.drawable.fail;
		resSound = R.raw.fail;
		
		// Desmarca el cuadro.
		cardSquare.setClickable(true);
		cardSquare.setMarked(false);
		
		if(cardSquare.isShowHidden() && cardSquare.isHidden())
			cardSquareView.setBackgroundResource(R.drawable.squarehidden);
		else
			cardSquareView.setBackgroundResource(R.drawable.squarewhite);
	}
	
	// Once card 0 has a bingo, no toast appears and that card's hidden squares are revealed; the
	// score and time below are still applied.
	if(bingo.getCard(0).hasBingo())
	{
		show = false;
		bingo.getCard(0).setShowHidden(true);
	}
	
	// The two doublings stack: item 2 on a hidden square that is also the first ball gives 100 × 2
	// × 2 = 400 points; a miss there gives -200 points and -20 s.
	if(show)
	{
		// Multiplicador de puntos/tiempo (x2) si hay una marca/salió primera bola.
		if(cardSquare.isHidden())
		{
			score = score * 2;
			time = time * 2;
		}
		
		if(bingo.getFirstBall() == ballClicked)
		{
			score = score * 2;
			time = time * 2;
		}
		
		// Mostramos resultado...
		String newLine = "";
		// The message puts points and seconds on separate lines only when both are non-zero, e.g.
		// score -100 and time -10000 give "-100" plus the points text, a line break, then "-10"
		// plus the seconds text.
		if(score != 0)
		{
			msg = msg + score + " " + context.getString(R.string.points);
			newLine = "\n";
		}
		if(time != 0)
			msg = msg + newLine + (time/1000) + " " + context.getString(R.string.seconds);

		// Actualizamos...
		CustomToast.getInstanceHide().setContent(title, msg, resImage).show(resSound);
	}
	
	// Totals are updated whether or not the toast was shown.
	bingo.setScore(bingo.getScore() + score);
	bingo.setTime(bingo.getTime() + time);
}

/********************************************************************************************************************/

private void playEffectSoundSheep(String soundName)
{
	// The sound plays even when rootView is null and no animation runs.
	BingoApplication.play(soundName);
	
    if(rootView != null)
    {
        // The last-balls bar sets the image size and the vertical target; for a 100 px tall bar
        // the sheep is 120 × 100 px.
        LinearLayout viewLasts = (LinearLayout)rootView.findViewById(R.id.tableLastBalls_sp);
        
        final  ImageView imageAnimated = new ImageView(context);
        imageAnimated.setBackgroundResource(R.drawable.sheep_256);
         RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(viewLasts.getHeight() * 1.2f), viewLasts.getHeight());
         imageAnimated.bringToFront();
        rootView.addView(imageAnimated, params);
        
        // Index 0 of the screen dimensions is the width, used for the horizontal limits of the
        // path.
        int width = Screen.getDimens()[0];
        int[] coordCell = ViewUtils.getLocationOnScreen(cardSquareView);
        int[] coordLasts = ViewUtils.getLocationOnScreen(viewLasts);

        SimpleAnimation simpleAnimation = new SimpleAnimation();
        // The sheep travels from the tapped cell to the right edge at the bar's height over 2 s,
        // then sways between the right edge and mid-screen, 2 s per pass with 6 repeats reversing,
        // while pulsing between 0.9 and 1.1 scale every 500 ms with 25 repeats.
        simpleAnimation.newAnimation(imageAnimated, "translationXY", coordCell[0], width - viewLasts.getHeight(), coordCell[1], coordLasts[1])
        .setVisibilityInitial(View.INVISIBLE)
        .setDuration(2000L)
        
        .addAnimation("translationX", width - viewLasts.getHeight(), width / 2)
        .setDuration(2000L)
        .setRepeatCount(6)
        .setRepeatMode(ValueAnimator.REVERSE)
        .playAfterLast() 
        
        .addAnimation("scaleXY", 0.9f, 1.1f)
        .setDuration(500L)
        .setRepeatCount(25)
        .setRepeatMode(ValueAnimator.REVERSE)
        .addListener(new Runnable() 
        {
        	@Override
        	public void run() 
        	{
        		// Fin animación en último punto...
            	imageAnimated.setVisibility(View.GONE);
            	// Hides the image and removes it from rootView once the pulse animation ends, so
            	// the temporary view does not stay in the layout.
            	rootView.removeView(imageAnimated);
        	}
        }, false)
        .playWithLast() 
        .start();
    }
}

/********************************************************************************************************************/

private void playEffectSoundBaloon(String soundName)
{
	BingoApplication.play(soundName);
	
    if(rootView != null)
    {
        LinearLayout viewLasts = (LinearLayout)rootView.findViewById(R.id.tableLastBalls_sp);
        
        final  ImageView imageAnimated = new ImageView(context);
        imageAnimated.setBackgroundResource(R.drawable.baloon);
        
        // Fixed 50 × 50 px start size; the scale animation grows it up to 6 times, i.e. 300 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50, 50);
         imageAnimated.bringToFront();
        rootView.addView(imageAnimated, params);
        
        int width = Screen.getDimens()[0];
        // Window coordinates are used here, where the sheep uses screen coordinates.
        int[] coordCell = ViewUtils.getLocationOnWindow(cardSquareView);
        int[] coordLasts = ViewUtils.getLocationOnWindow(viewLasts);

        SimpleAnimation simpleAnimation = new SimpleAnimation();
        // With a 1080 px screen the balloon moves from the cell to x 720 at the bar's height in
        // 3.5 s while growing from 0.2 to 6 scale and back. A 500-degree spin starts after 3.5 s
        // with 6 reversing repeats. Then it rises 100 px toward x 540, drops to 100 px below the
        // bar at the right edge, and returns to the cell.
        simpleAnimation.newAnimation(imageAnimated, "translationXY", coordCell[0], width / 1.5f, coordCell[1], coordLasts[1])
        .setVisibilityInitial(View.INVISIBLE)
        .setDuration(3500L)
        
        .newAnimation(imageAnimated, "scaleXY", 0.2f, 6.0f)
        .setDuration(3500L)
        .setRepeatCount(1)
        .setRepeatMode(ValueAnimator.REVERSE)
        .playWithLast()
        
        .newAnimation(imageAnimated, "rotation", 0.0f, 500.0f)
        .setStartDelay(3500L)
        .setDuration(500L)
        .setRepeatCount(6)
        .setRepeatMode(ValueAnimator.REVERSE)
        .playWithLast()
        
        .newAnimation(imageAnimated, "translationXY", width / 1.5f, width / 2, coordLasts[1], coordLasts[1] - 100)
        .setDuration(1500L)
        .playWithLast()
        
        .addAnimation("translationXY", width / 2, width - viewLasts.getHeight(), coordLasts[1] - 100, coordLasts[1] + 100)
        .setDuration(1000L)
        .playAfterLast() 
        
        .addAnimation("translationXY", width - viewLasts.getHeight(), coordCell[0], coordLasts[1] + 100, coordCell[1])
        .setDuration(1000L)
        .addListener(new Runnable() 
        {
        	@Override
        	public void run() 
        	{
        		// Fin animación en último punto...
            	imageAnimated.setVisibility(View.GONE);
            	// The listener on the final leg back to the cell removes the image from rootView.
            	rootView.removeView(imageAnimated);
        	}
        }, false)
        .playAfterLast() 
        .start();
    }
}

/********************************************************************************************************************/
}
