package solralin.android.views.drawer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.Hashtable;

/**
 * This is your best friend! This class extends the very well-known
 * ActionBarActivity class to create a implementation to display a drawer at the
 * left side and another at the right side.
 * 
 * 
 * @see ActionBarActivity
 */
public abstract class DoubleDrawerActivity extends ActionBarActivity {

	/**
	 * Enumaration that defines all the resources needed to be specified in the
	 * {@link #setDrawerResources(Hashtable)} method.
	 * 
	 */
	public enum DRAWER_RESOURCES {
	//@formatter:off
		R_id_drawer_layout, // mandatory
		/**
		 * When this key is absent, the left list itself is used as the view that opens and closes.
		 */
		R_id_left_drawer, // optional
		R_id_left_drawer_list, // mandatory
		R_id_right_drawer, // optional
		R_id_right_drawer_list, // mandatory
		R_drawable_ic_drawer, // mandatory
		R_string_drawer_open, // mandatory
		R_string_drawer_close, // mandatory
		R_string_drawer_title, // mandatory
		R_drawable_drawer_shadow // mandatory
		//@formatter:on
		;
	}

	/**
	 * Holds the resources that will be used in this activity. These resources
	 * are asked in {@link #setDrawerResources(Hashtable)} method.
	 */
	private Hashtable<DRAWER_RESOURCES, Integer> hashResources = new Hashtable<DRAWER_RESOURCES, Integer>();

	/**
	 * Interface to be used with your own adapters. It is mandatory to implement
	 * it to use these elements as your drawer list adapters.
	 * 
	 */
	public interface IBaseAdapterDrawer {
		/**
		 * Method that should force the adapter to display the item at the
		 * `groupPosition` and `ChildPosition` as a selected one.
		 * 
		 * @param groupPosition
		 *            the index of the group we want to display as selected.
		 * @param childPosition
		 *            the index of the child we want to display as selected.
		 *            <code>-1</code> represents a group item that does not have
		 *            a child item.
		 */
		public void displayItemAsSelected(int groupPosition, int childPosition);
	}

	/**
	 * Set once in onStart from the resource table; until then every accessor sees null.
	 */
	private ExpandableListView mLeftDrawerList, mRightDrawerList;

	private DrawerLayout mDrawerLayout;
	/**
	 * These are the views handed to DrawerLayout to open and close; each is either the optional
	 * container or, failing that, its list.
	 */
	private View mLeftDrawerView, mRightDrawerView;

	/**
	 * Last action bar title that was not the drawer title, restored when the left drawer closes.
	 */
	private String titleActionBar;

	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Method called in the creation of this activity and that specify all the
	 * resources that are needed to work on the drawer.
	 * 
	 * @param hashResources
	 *            A instance of an {@link Hashtable}
	 */
	abstract protected void setDrawerResources(Hashtable<DRAWER_RESOURCES, Integer> hashResources);

	/**
	 * Method that populate the drawer at the left side of the screen
	 * 
	 * @param expDrawerList
	 *            the drawer that will be attached to the left side of the
	 *            screen. Listeners should be attached here.
	 */
	abstract protected void populateDrawerLeft(ExpandableListView expDrawerList);

	/**
	 * Method that populate the drawer at the right side of the screen
	 * 
	 * @param expDrawerList
	 *            the drawer that will be attached to the right side of the
	 *            screen. Listeners should be attached here.
	 * 
	 */
	abstract protected void populateDrawerRight(ExpandableListView expDrawerList);

	/**
	 * Method called when the two drawers are created and ready to be used.
	 * 
	 * @param leftDrawer
	 *            the drawer at the left side
	 * @param rightDrawer
	 *            the drawer at the right side
	 */
	abstract protected void onDrawerCreated(ExpandableListView leftDrawer, ExpandableListView rightDrawer);

	/**
	 * Indicates whether the title of the Activity should be used as the title
	 * of the ActionBar when it's closed.
	 * 
	 * @return true if the title of the Activity should be used, false otherwise
	 */
	abstract protected boolean useActivityTitleForActionBar();

	/**
	 * onCreate method from {@link ActionBarActivity}. Defines the icon to be
	 * displayed in the ActionBar as an HomeButton.
	 * 
	 * @param savedInstanceState
	 *            see {@link ActionBarActivity#onCreate(Bundle)}
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The home button drives the toggle; its clicks arrive in onOptionsItemSelected as
		// android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	/**
	 * onStart method from {@link ActionBarActivity}. Initialize the drawers and
	 * create the listeners needed.
	 * 
	 * @see ActionBarActivity#onStart()
	 */
	@Override
	protected void onStart() {
		// On effectue l'initialisation seulement si celle-ci n'as pas encore
		// etait fait.
		if (mDrawerLayout == null || mLeftDrawerView == null || mRightDrawerView == null || mDrawerToggle == null) {
			// On commence par recuperer les elements afficher dans le menu.
			this.setDrawerResources(this.hashResources);

			// Initialisation du composants qui hebèrge les differents menu de
			// l'application.
			mDrawerLayout = (DrawerLayout) findViewById(this.hashResources
					.get(DRAWER_RESOURCES.R_id_drawer_layout));

			// Initialisation du menu de gauche et de droite.
			mLeftDrawerList = (ExpandableListView) findViewById(this.hashResources
					.get(DRAWER_RESOURCES.R_id_left_drawer_list));
			// Mandatory keys are unboxed to int, so leaving one out of the table throws a
			// NullPointerException here or in the lines around it.
			mRightDrawerList = (ExpandableListView) findViewById(this.hashResources
					.get(DRAWER_RESOURCES.R_id_right_drawer_list));
			// On specifie nous meme les elements de gauches et de doites. Si la
			// clef est present dans la table on va la recuprer, sinon on prend
			// la liste en parametre.
			mLeftDrawerView = this.hashResources.containsKey(DRAWER_RESOURCES.R_id_left_drawer) ? findViewById(this.hashResources
					.get(DRAWER_RESOURCES.R_id_left_drawer)) : mLeftDrawerList;
			mRightDrawerView = this.hashResources.containsKey(DRAWER_RESOURCES.R_id_right_drawer) ? findViewById(this.hashResources
					.get(DRAWER_RESOURCES.R_id_right_drawer)) : mRightDrawerList;
			
			// The shadow is only set for the START edge.
			mDrawerLayout.setDrawerShadow(
					this.hashResources.get(DRAWER_RESOURCES.R_drawable_drawer_shadow), GravityCompat.START);

			/*
			 * Here we created an object that collect a view containing the
			 * menu, so we can display and hide it, another View that is used
			 * to display what's within the menu that have been created and and
			 * 3 custom Resources, the icon of the drawer, it's opening and
			 * closing title.
			 */
			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
					this.hashResources.get(DRAWER_RESOURCES.R_drawable_ic_drawer),
					this.hashResources.get(DRAWER_RESOURCES.R_string_drawer_open),
					this.hashResources.get(DRAWER_RESOURCES.R_string_drawer_close)) {
				// The toggle listens to both drawers, so only the left one changes the title and
				// the menu; right drawer events are ignored here.
				@Override
				public void onDrawerClosed(View view) {
					if (view.equals(mLeftDrawerView)) {
						DoubleDrawerActivity.this.setActionBarTitle(false);
						// Triggers onPrepareOptionsMenu, which hides the action items while the
						// left drawer is open.
						supportInvalidateOptionsMenu();
						mDrawerToggle.syncState();
					}
				}

				@Override
				public void onDrawerOpened(View view) {
					if (view.equals(mLeftDrawerView)) {
						DoubleDrawerActivity.this.setActionBarTitle(true);
						supportInvalidateOptionsMenu();
						mDrawerToggle.syncState();
					}
				}

				// Left empty so the toggle's own slide handling does not run while dragging.
				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
				}
			};

			mDrawerLayout.setDrawerListener(mDrawerToggle);

			// Implementation de la facon que chaque element de la listes vont
			// etre controler lors d'un click sur celle-ci
			this.populateDrawerLeft(mLeftDrawerList);
			// The adapters must be set here: the right drawer is enabled below only if its list
			// has an adapter by then.
			this.populateDrawerRight(mRightDrawerList);

			onDrawerCreated(mLeftDrawerList, mRightDrawerList);
			// Runs after onDrawerCreated, so an adapter set there also counts.
			checkWhetherEnableDrawerRight();
		}

		// Initialisation happens before super.onStart, and only while one of the four fields is
		// still null, so later restarts reuse it.
		super.onStart();
	}

	private void checkWhetherEnableDrawerRight() {
		enableDrawerRight(hasAdapterDrawerRight());
	}

	/**
	 * Enable or disable the permission to open/close the drawer at the right
	 * side
	 * 
	 * @param enable
	 *            <code>true</code> to let the user open the drawer at the right
	 *            side, <code>false</code> to disallow this possibility.
	 */
	public void enableDrawerRight(boolean enable) {
		// Only valid after onStart has set the views, and the right view must be a direct child of
		// the DrawerLayout for this cast to hold.
		DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) mRightDrawerView.getLayoutParams();

		// Dans le cas ou on souhaite apparaitre
		lp.gravity = enable ? Gravity.RIGHT : Gravity.LEFT;

		// Disabling does not hide the view; it gives it LEFT gravity so it no longer sits on the
		// right edge.
		mRightDrawerView.setLayoutParams(lp);

		// Closes the right drawer if it is open, whatever the new state.
		closeDrawerRight();

		mDrawerToggle.syncState();
	}

	/**
	 * Example: with the title "Inbox" and the drawer title "Menu", opening saves "Inbox" and shows
	 * "Menu"; closing sees "Menu", keeps "Inbox" and restores it. The casts throw if a title is
	 * not a String.
	 */
	private void setActionBarTitle(boolean isOpening) {
		String title = (String) getSupportActionBar().getTitle();
		String titleDrawer = getString(this.hashResources.get(DRAWER_RESOURCES.R_string_drawer_title));

		// Never stores the drawer title itself, so opening twice in a row still keeps the real
		// title.
		if (title == null || !title.equals(titleDrawer)) {
			titleActionBar = title;
		}

		// When this returns true, the activity title replaces the saved one on close.
		if (useActivityTitleForActionBar()) {
			title = (String) getTitle();
		} else {
			title = titleActionBar;
		}

		if (isOpening) {
			getSupportActionBar().setTitle(titleDrawer);
		} else {
			getSupportActionBar().setTitle(title);
		}

	}

	/**
	 * The lifecycle calls onStart before onPostCreate, so the toggle exists here.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Lets the toggle refresh its indicator after a rotation or other configuration change.
		mDrawerToggle.onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Hide all the items of the ActionBar only if the left drawer is opened.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// True while the left drawer is open, which hides every item; the right drawer has no
		// effect on the menu.
		boolean becomeVisible = isOpenDrawerLeft();
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setVisible(!becomeVisible);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// The toggle opens or closes the left drawer; the right one is then closed so both are
			// not open at once.
			mDrawerToggle.onOptionsItemSelected(item);
			closeDrawerRight();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Attempts to close all the drawers opened.
	 * 
	 * @return <code>true</code> if at least one drawer has been closed, or
	 *         <code>false</code> if they are already closed.
	 */
	public boolean closeDrawers() {
		return closeDrawerLeft() | closeDrawerRight();
	}

	/**
	 * Attempts to close the drawer at the left side.
	 * 
	 * @return <code>true</code> if it has been closed, or <code>false</code> if
	 *         it is already closed.
	 */
	public boolean closeDrawerLeft() {
		boolean opened = false;
		if (isOpenDrawerLeft()) {
			// closeDrawer animates, so isDrawerOpen may still return true right after this call.
			mDrawerLayout.closeDrawer(mLeftDrawerView);
			opened = true;
		}
		return opened;
	}

	/**
	 * Attempts to close the drawer at the right side.
	 * 
	 * @return <code>true</code> if it has been closed, or <code>false</code> if
	 *         it is already closed.
	 */
	public boolean closeDrawerRight() {
		boolean opened = false;
		if (isOpenDrawerRight()) {
			mDrawerLayout.closeDrawer(mRightDrawerView);
			opened = true;
		}
		return opened;
	}

	/**
	 * Opens both side drawers
	 */
	public void openDrawers() {
		openDrawerLeft();
		openDrawerRight();
	}

	/**
	 * Opens the left drawer
	 */
	public void openDrawerLeft() {
		// A drawer whose list has no adapter is never opened by these methods.
		if (hasAdapterDrawerLeft() && !isOpenDrawerLeft()) {
			mDrawerLayout.openDrawer(mLeftDrawerView);
		}
	}

	/**
	 * Opens the right drawer
	 */
	public void openDrawerRight() {
		if (hasAdapterDrawerRight() && !isOpenDrawerRight()) {
			mDrawerLayout.openDrawer(mRightDrawerView);
		}
	}

	/**
	 * Returns <code>true</code> if the right drawer is open, <code>false</code>
	 * if it is not.
	 */
	private boolean isOpenDrawerRight() {
		// Returns false before onStart has set the views.
		return mDrawerLayout != null && mRightDrawerView != null && mDrawerLayout.isDrawerOpen(mRightDrawerView);
	}

	/**
	 * Returns <code>true</code> if the right drawer has an adapter attached,
	 * <code>false</code> if it does not.
	 */
	private boolean hasAdapterDrawerRight() {
		// getAdapter is non-null once any adapter has been set on the list.
		return mRightDrawerList != null && mRightDrawerList.getAdapter() != null;
	}

	/**
	 * Returns <code>true</code> if the left drawer is open, <code>false</code>
	 * if it is not.
	 */
	private boolean isOpenDrawerLeft() {
		return mDrawerLayout != null && mLeftDrawerView != null && mDrawerLayout.isDrawerOpen(mLeftDrawerView);
	}

	/**
	 * Returns <code>true</code> if the left drawer has an adapter attached,
	 * <code>false</code> if it does not.
	 */
	private boolean hasAdapterDrawerLeft() {
		return mLeftDrawerList != null && mLeftDrawerList.getAdapter() != null;
	}

	/**
	 * Inverts the state of the right drawer. It opens it if it was closed, or
	 * close it if it was opened.
	 */
	public void toggleDrawerRight() {
		if (isOpenDrawerRight()) {
			closeDrawerRight();
		} else {
			openDrawerRight();
		}
	}

	/**
	 * Inverts the state of the left drawer. It opens it if it was closed, or
	 * close it if it was opened.
	 */
	public void toggleDrawerLeft() {
		if (isOpenDrawerLeft()) {
			closeDrawerLeft();
		} else {
			openDrawerLeft();
		}
	}

	/**
	 * Returns the left drawer.
	 * 
	 * @see ExpandableListView
	 * @return a reference to the drawer.
	 */
	public ExpandableListView getDrawerLeft() {
		return mLeftDrawerList;
	}

	/**
	 * Returns the right drawer.
	 * 
	 * @see ExpandableListView
	 * @see IBaseAdapterDrawer
	 * @return a reference to the drawer.
	 */
	public ExpandableListView getDrawerRight() {
		return mRightDrawerList;
	}

	/**
	 * Force the selection of an item in the left drawer.
	 * 
	 * @param groupPosition
	 *            the index of the group we want to display as selected.
	 * @param childPosition
	 *            the index of the child we want to display as selected.
	 *            <code>-1</code> represents a group item that does not have a
	 *            child item.
	 */
	public void selectItemDrawerLeft(int groupPosition, int childPosition) {
		selectItemDrawer(mLeftDrawerList, groupPosition, childPosition);
	}

	/**
	 * Force the selection of an item in the right drawer.
	 * 
	 * @param groupPosition
	 *            the index of the group we want to display as selected.
	 * @param childPosition
	 *            the index of the child we want to display as selected.
	 *            <code>-1</code> represents a group item that does not have a
	 *            child item.
	 */
	public void selectItemDrawerRight(int groupPosition, int childPosition) {
		selectItemDrawer(mRightDrawerList, groupPosition, childPosition);
	}

	/**
	 * Force the selection of an item in a specific drawer
	 * 
	 * @param viewDrawer
	 *            the drawer wereto select.
	 * @param groupPosition
	 *            the index of the group we want to display as selected.
	 * @param childPosition
	 *            the index of the child we want to display as selected.
	 *            <code>-1</code> represents a group item that does not have a
	 *            child item.
	 */
	private void selectItemDrawer(final ExpandableListView viewDrawer, final int groupPosition, final int childPosition) {
		// Posted so the adapter is read when the runnable runs, which also picks up an adapter set
		// after this call. Called before onStart, the list is null and this throws.
		viewDrawer.post(new Runnable() {

			@Override
			public void run() {
				
				ExpandableListAdapter adapter = viewDrawer.getExpandableListAdapter();
				
				// Adapters that do not implement IBaseAdapterDrawer silently ignore the request.
				if (adapter != null && adapter instanceof IBaseAdapterDrawer) {
					((IBaseAdapterDrawer) adapter).displayItemAsSelected(groupPosition, childPosition);
				}
			}
		});
	}
}
