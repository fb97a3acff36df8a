/*
 * Shows a menu on long press to remove, add or regenerate a card, or to apply a hidden-square
 * template. The menu resource depends on how many cards bingo holds and on the card type.
 * menuItems maps each row of the shown menu to a fixed action code, so one switch serves all three
 * menus. The template dialog builds a 75-type preview card for each mask from Level(true), and
 * picking one sets that mask on every card. After a choice, baseAdapter is notified so the card
 * grid redraws.
 */
package com.GalviTix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.GalviTix.model.Bingo;
import com.GalviTix.model.Card;
import com.GalviTix.model.Level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/********************************************************************************************************************/
/**
 *
 * CardSquareLongClickListener.
 * 
 * Long Click event.
 *
 */
public class CardSquareLongClickListener implements View.OnLongClickListener {

	// Declaracion
	private int indexCard = 0;
	private Context context = null;
	private Bingo bingo = null;
	/**
	 * 75 selects the 75-ball menu arrays; any other value selects the 90-ball ones.
	 */
	private int typeOfCard = 90;
	private BaseAdapter baseAdapter = null;
	
/********************************************************************************************************************/
	
	public CardSquareLongClickListener()
	{
		context = null;
		indexCard = 0;
		bingo = null;
		typeOfCard = 90;
		baseAdapter = null;
	}
	
	/**
	 * indexCard is the position in bingo of the card that remove and regenerate act on.
	 */
	public CardSquareLongClickListener(Context context, int indexCard, Bingo bingo, int typeOfCard, BaseAdapter baseAdapter)
	{
		this.context = context;
		this.indexCard = indexCard;
		this.bingo = bingo;
		this.typeOfCard = typeOfCard;
		this.baseAdapter = baseAdapter;
	}
	
	public CardSquareLongClickListener copy()
	{
		CardSquareLongClickListener cardSquareLongClickListener = new CardSquareLongClickListener();

		cardSquareLongClickListener.setIndexCard(indexCard);
		cardSquareLongClickListener.setBingo(bingo);
		cardSquareLongClickListener.setContext(context);
		cardSquareLongClickListener.setTypeOfCard(typeOfCard);
		cardSquareLongClickListener.setBaseAdapter(baseAdapter);

		return cardSquareLongClickListener;
	}
	
	public int getIndexCard()
	{
		return indexCard;
	}

	public void setIndexCard(int indexCard)
	{
		this.indexCard = indexCard;
	}
	

	public Context getContext()
	{
		return context;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}
	
	public Bingo getBingo()
	{
		return bingo;
	}
	
	public void setBingo(Bingo bingo)
	{
		this.bingo = bingo;
	}
	
	public int getTypeOfCard()
	{
		return typeOfCard;
	}

	public void setTypeOfCard(int typeOfCard)
	{
		this.typeOfCard = typeOfCard;
	}

	public BaseAdapter getBaseAdapter()
	{
		return baseAdapter;
	}

	public void setBaseAdapter(BaseAdapter baseAdapter)
	{
		this.baseAdapter = baseAdapter;
	}

/********************************************************************************************************************/

	@Override
	public boolean onLongClick(View v)
	{
		showDialogCard(indexCard);
		
		// Returning false leaves the long press unconsumed, so the view may still report a click
		// when the finger is lifted.
		return false;
	}
	
/********************************************************************************************************************/
	
	private void showDialogCard(final int indexCard)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.dialog_menu_card_title);
		
		int menu = 0;
		// Rows of the shown menu map to action codes: with one card, row 0 maps to 1 (add), row 1
		// to 2 and row 2 to 3.
		final int menuItems[] = new int[4];
		final int MAX_CARDS = 4;
		final int totalCards = bingo.getNumCards();
		
		// Two or three cards get all four actions in order; with three cards, rows 0 to 3 are
		// remove, add, generate and templates.
		if(totalCards > 1 && totalCards < MAX_CARDS)
		{
			if(typeOfCard == 75)
				menu = R.array.dialog_menu_card75;
			else
				menu = R.array.dialog_menu_card90;
			
			menuItems[0] = 0; // --
			menuItems[1] = 1; // ++
			menuItems[2] = 2; // Generate.
			menuItems[3] = 3; // Templates.
		}
		else
		{
			// A single card cannot be removed, so only add, generate and templates are offered.
			if(totalCards == 1)
			{
				if(typeOfCard == 75)
					menu = R.array.dialog_menu_card_add75;
				else
					menu = R.array.dialog_menu_card_add90;
				
				menuItems[0] = 1; // ++
				menuItems[1] = 2; // Generate.
				menuItems[2] = 3; // Templates.
			}
			else if(totalCards == MAX_CARDS)
			{
				// At the four-card limit, add is dropped and only remove, generate and templates
				// are offered.
				if(typeOfCard == 75)
					menu = R.array.dialog_menu_card_remove75;
				else
					menu = R.array.dialog_menu_card_remove90;

				menuItems[0] = 0; // --
				menuItems[1] = 2; // Generate.
				menuItems[2] = 3; // Templates.
			}
		}

		dialog.setItems(menu, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int item) 
			{
				// The mapped code, not the row number, selects the action, so the rows of each
				// menu array must match the order set above.
				switch(menuItems[item])
				{
					case 0: // --
						bingo.removeCard(indexCard);
					break;
					
					case 1: // ++
						bingo.addCard();
					break;
					
					case 2: // Generate.
						// Lo genera de nuevo.
						bingo.getCard(indexCard).generate();
					break;
					
					case 3: // Templates.
						// Muestra la lista con las plantillas.
						createDialogCardTemplates().show();
					break;
				}
				
				// Runs after every choice, including templates, which opens its own dialog and
				// refreshes again when a template is picked.
				baseAdapter.notifyDataSetChanged();
			}
		});
		
		dialog.show();
	}
	
/********************************************************************************************************************/
	
	private Dialog createDialogCardTemplates()
	{
		// The content view set here is replaced at the end by the inflated main view, which holds
		// the grid and adapter wired below.
		final Dialog dialog = new Dialog(context, R.style.AppTheme);
		dialog.setTitle(R.string.app_name);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_cardtemplates);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View main = inflater.inflate(R.layout.dialog_cardtemplates, null);
        
        // Generamos la lista con los niveles (plantillas)...
		final Level level = new Level(true);
		// Builds one 75-type preview card for each mask, in the order Level returns them.
		Iterator<boolean[][]> it = level.getLevel().iterator();
		
		List<Card> arrayListCards = new ArrayList<Card>();
		while(it.hasNext())
		{
			Card card = new Card(75, false, true);
			card.setMaskHidden(it.next());
			arrayListCards.add(card);
		}
		
		// Muestra los niveles en lista...
		final int ITEMS_PER_ROW = 3;
		final GridView gridView = (GridView)main.findViewById(R.id.grid_view);
		gridView.setNumColumns(ITEMS_PER_ROW);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// Establecemos el nivel para todos los cartones (mismo nivel)...
				Iterator<Card> it = bingo.getCards().iterator();
				while(it.hasNext())
				{
					Card card = it.next();
					// The tapped grid position indexes the same mask list the previews were built
					// from, so the chosen mask is applied to every card.
					card.setMaskHidden(level.getLevel().get(position));
				}
				
				// Cerramos diálogo...
				dialog.dismiss();
				
				baseAdapter.notifyDataSetChanged();
			}
		});		
		
        // The adapter is given three items per row, matching the grid's column count, and is
        // switched to template display.
        final CardAdapter cardAdapter = new CardAdapter(context, ITEMS_PER_ROW, arrayListCards, bingo);
        cardAdapter.setTemplates(true);
        cardAdapter.setAbsListView(gridView); // <- Para resaltar...
        gridView.setAdapter(cardAdapter);
        
        dialog.setContentView(main);
        
        return dialog;
	}

/********************************************************************************************************************/
}
