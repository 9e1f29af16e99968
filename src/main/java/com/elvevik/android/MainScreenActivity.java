/*
 * Runs the main screen: a two-page pager with all photos on page 0 and the album overview on page
 * 1, a sidebar that lists tags and years, and a set of title bars swapped by mode. The activity
 * holds the shared filter sets (tags, months, years) and, with the sidebar adapter and the album
 * overview adapter, keeps the visible album list in step with them. Three exclusive modes steer
 * taps and the back key: album selection (flag held by the sidebar adapter), photo selection (held
 * by the photos fragment), and moving photos into an album (addingPhotosToAlbums). Data changes go
 * through ApplicationClass.albumDataDao, and its results come back through the listener callbacks,
 * which refresh the screens and show toasts.
 */
package com.elvevik.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apptentive.android.sdk.Apptentive;
import com.google.analytics.tracking.android.EasyTracker;
import com.elvevik.android.adapter.AlbumOverviewAdapter;
import com.elvevik.android.adapter.AllPhotosArrayAdapter;
import com.elvevik.android.adapter.SidebarAdapter;
import com.elvevik.android.commons.popup.AplicationListItem;
import com.elvevik.android.commons.popup.PopupMenu;
import com.elvevik.android.model.dao.AlbumPhotoDataDaoListener;
import com.elvevik.android.model.dao.OnAlbumDataReciveListener;
import com.elvevik.android.model.dao.OnPhotoDataReciveListener;
import com.elvevik.android.model.entity.Album;
import com.elvevik.android.model.entity.Photo;
import com.elvevik.android.model.entity.Tag;
import com.elvevik.android.tracking.TrackingHelper;
import com.elvevik.android.views.DefaultTitleBar;
import com.elvevik.android.views.DetailsDialog;
import com.elvevik.android.views.MainScreenViewPager;
import com.elvevik.android.views.SelectedTagsView;
import com.elvevik.android.views.SelectionTitleBar;
import com.elvevik.android.views.SidebarView;
import com.elvevik.android.views.TitleBarWithBackbuttonTitletextIndicato;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Acts as the single listener for its fragments, sidebar, title bars, pager and data access
 * object, so most UI events in this screen end up in one of its methods.
 */
@SuppressLint("NewApi")
public class MainScreenActivity extends FragmentActivity implements AlbumOverviewFragment.OnCreateViewListener,
		AlbumPhotoDataDaoListener, AllPhotosFragment.AllPhotoFragmentListener, SelectionTitleBar.SelectionMenuListener,
		OnPhotoDataReciveListener, SidebarView.SideBarListener, TitleBarWithBackbuttonTitletextIndicato.OnTitleButtonClickListener,
		DefaultTitleBar.DefaultTitleBarListener, SelectedTagsView.SelectedTagsEventListener, MainScreenViewPager.OverScrolFlingListener {

	private final String TAG = "MainScreenActivity";
	/**
	 * Set after a tag change or an album rename; the next album tap in selection mode reads and
	 * clears it to reset the overview adapter's selection state once.
	 */
	boolean wasTagAdded = false;
	protected AlbumOverviewFragment albumOverview;
	AllPhotosFragment allPhotoFragment;
	DefaultTitleBar topDefaultMenu;
	private AllPhotosArrayAdapter myAdapterForPhotoRol;
	/**
	 * Page 0 holds all photos and page 1 the album overview; several handlers lock scrolling while
	 * a mode or the sidebar is open.
	 */
	protected MainScreenViewPager pager;
    SelectedTagsView selectionTagsView;

	private ExpandableListView sideMenuList;
	private SidebarAdapter sidebarAdapter;
	boolean addingPhotosToAlbums;
	private ApplicationClass applicationClass;

	private SidebarView sidebarView;

	/**
	 * The three filter sets are the same instances handed to SidebarAdapter in onCreate, so any
	 * change here is seen by the sidebar once it is notified.
	 */
	private HashSet<Tag> currentSelectedTags;
	private HashSet<Integer> currentSelectedMonths;

	private HashSet<Integer> currentSelectedYears;
    RelativeLayout leftSideDefaultHoldeTitleBar;
	MotionEvent motionDown;

	/**
	 * After checkForTagsFromSelectedAlbums this holds only the tags that every selected album
	 * carries, and the sidebar shows it during album selection.
	 */
	private HashSet<Tag> unionTagsFromSelectedAlbums;
	private int appWidth, appHeight;

	public SparseArray<Album> albums;
	public ArrayList<Album> albums_raw;
    @Override
    public void onCreate(AlbumOverviewFragment fragment) {
        selectionTagsView = albumOverview.getSelectedTagsView();
        if (selectionTagsView!=null) {
            selectionTagsView.setListener(this);
        }
    }

	/**
	 * Receives the results of album operations started with this listener; tag add and remove
	 * results recompute the common tags so the sidebar marks stay current.
	 */
	OnAlbumDataReciveListener listenerOnAlbumDataRecive = new OnAlbumDataReciveListener() {

		@Override
		public void OnTagAdded(boolean successful, String tagName) {
			if (successful) {
				wasTagAdded = true;
				checkForTagsFromSelectedAlbums();
                TrackingHelper.addTagToAlbum();
				ApplicationClass.showToast("Tag " + tagName + " successfully added");
			} else {
				ApplicationClass.showToast("Tag " + tagName + " adding error");
			}

		}

		@Override
		public void OnTagRemoved(boolean successful, String tagName) {
			if (successful) {
				wasTagAdded = true;
				checkForTagsFromSelectedAlbums();
				ApplicationClass.showToast("Tag " + tagName + " successfully removed");
			} else {
				ApplicationClass.showToast("Tag " + tagName + " removing error");
			}

		}

		@Override
		public void onUpdateAlbum(boolean statatus, Album album) {

		}

		@Override
		public void onDeleteAlbum(boolean status, Album album) {
			if (status) {
				ApplicationClass.showToast("Album " + album.getAlbumTitle() + " successfully deleted");
			} else {
				ApplicationClass.showToast("Error while deliting album  " + album.getAlbumTitle());
			}
		}

		@Override
		public void onCreateAlbum(boolean statatus, Album album) {

		}

		// On a successful merge only the merged album stays selected, counters drop to 1, renaming
		// opens for its title and the overview scrolls to it.
		@Override
		public void onMergeAlum(boolean status, Album album) {
			if (status) {
				albumOverview.getSelectedAlbums().clear();
				albumOverview.getSelectedAlbums().add(album);
				sidebarAdapter.numberOfSelectedAlbumsChanged(1);
				topSelectionTitledMenu.numberOfSelectedChanged(1);
				sidebarView.enableRenamingAlbumTitle(album.getAlbumTitle(),true);
				sidebarAdapter.displayAlbumSection();
				checkForTagsFromSelectedAlbums();
				albumOverview.moveToAlbum(0,album);
			} else {
				ApplicationClass.showToast("Error while mergint albums to album  " + album.getAlbumTitle());
			}
		}
	};

	/**
	 * Title bar with a back button, shown only while moving photos into an existing album; back
	 * there returns to the photos page.
	 */
	TitleBarWithBackbuttonTitletextIndicato topSelectionAddToExistingAlbum;

	private RelativeLayout mainLayout;
	View titleBarHolder;
	SelectionTitleBar topSelectionTitledMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "Starting MainScreenActivity");
		ApplicationClass.registerActivity(this);
        TrackingHelper.Startup();
		setContentView(R.layout.activity_main_screen);

		this.displaySize = ApplicationClass.getDisplaySize();
		this.addingPhotosToAlbums = false;
		this.applicationClass = ((ApplicationClass) MainScreenActivity.this.getApplication());
		this.sidebarView = ((SidebarView) findViewById(R.id.LMA1sideMenuLayout));
        this.sidebarView.setListenerOnEvents(this);

		// Registers for data-change and photo callbacks; onDestroy removes the same registration.
		ApplicationClass.albumDataDao.registerListener(this);
		this.sideMenuList = ((ExpandableListView) findViewById(R.id.LMA1sideMenuExpendableListView));

		this.currentSelectedTags = new HashSet<Tag>();
		this.currentSelectedMonths = new HashSet<Integer>();
		this.currentSelectedYears = new HashSet<Integer>();
		this.isSideMenuSelectionMode = false;
		this.unionTagsFromSelectedAlbums = new HashSet<Tag>();

		this.pager = ((MainScreenViewPager) findViewById(R.id.msViewPager));

		this.pager.setAdapter(new MainScreenViewPager.Adapter(getSupportFragmentManager()));
		// Starts on the album overview page.
		this.pager.setCurrentItem(1, true);

		// The fragments are taken from the pager adapter, not found by id, so the activity works
		// on the same instances the pager shows.
		MainScreenViewPager.Adapter tmp = (MainScreenViewPager.Adapter) this.pager.getAdapter();
		this.albumOverview = tmp.getAlbumOverviewFragment();
		this.albumOverview.setOnCreateListener(this);
		this.allPhotoFragment = tmp.getAllPhotosFragment();
		this.myAdapterForPhotoRol = this.allPhotoFragment.getAdapter();
		this.allPhotoFragment.setListener(this);

        // Passes the live filter sets and the common-tag set by reference, so the adapter and the
        // activity share them.
        this.sidebarAdapter = new SidebarAdapter(this.sidebarView, this, this.currentSelectedTags, this.currentSelectedYears,
                this.currentSelectedMonths, this.unionTagsFromSelectedAlbums);
        this.sideMenuList.setAdapter(this.sidebarAdapter);

        // After the editor action finishes, the keyboard helper saves any edited album title;
        // returning false leaves the default handling in place.
        this.sidebarView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                MainScreenActivity.this.hideKeyboardIfIsSHown();
                return false;
            }
        }, new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        updateData();

		Apptentive.showRatingFlowIfConditionsAreMet(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		titleBarHolder = findViewById(R.id.msTitleBar);

		topDefaultMenu = (DefaultTitleBar) findViewById(R.id.STBtopMenuDefault);
        leftSideDefaultHoldeTitleBar = (RelativeLayout) findViewById(R.id.leftSideDefaultHoldeTitleBar);

		topDefaultMenu.setListener(this);
		pager.setListener(topDefaultMenu);
		pager.setListener(this);
		topSelectionTitledMenu = (SelectionTitleBar) findViewById(R.id.STBtopMenuOnPhotoSelection);
		topSelectionAddToExistingAlbum = (TitleBarWithBackbuttonTitletextIndicato) findViewById(R.id.STBtopMenuWithTitleAndBack);
		topSelectionAddToExistingAlbum.setVisibility(View.INVISIBLE);
		topSelectionAddToExistingAlbum.setTitle(getString(R.string.add_to_album));
		topSelectionAddToExistingAlbum.setListener(this);
		topSelectionTitledMenu.setListener(this);

		// Long press starts album selection with the pressed album already picked; a press during
		// a fast-scroll lock does nothing.
		albumOverview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				hideKeyboardIfIsSHown();
				if (!MainScreenActivity.this.albumOverview.albumOverview.lockOnFastScroll) {

					// While moving photos, the long press is not consumed and falls through to
					// false; in album selection mode it acts like an ordinary tap and is consumed.
					if (MainScreenActivity.this.addingPhotosToAlbums || MainScreenActivity.this.sidebarAdapter.getAlbumSelectionMode()) {
						if (!MainScreenActivity.this.addingPhotosToAlbums) {
							MainScreenActivity.this.onAlbumOverViewItemClikckEvent(view, position, id);
							return true;
						}
					} else {
						AlbumOverviewAdapter.AlbumBriefViewHolder holder = (AlbumOverviewAdapter.AlbumBriefViewHolder) view.getTag();
						Album selected = holder.album;


						// The entry with id -1 cannot be selected.
						if (selected.albumId!=-1) {
							// enterToAlbumSelectionMode clears the selection, so the album is
							// added only after that call; a count of 1 keeps the title bar and
							// sidebar in step with it.
							enterToAlbumSelectionMode(1);
							MainScreenActivity.this.albumOverview.getSelectedAlbums().add(holder.album);
							MainScreenActivity.this.topSelectionTitledMenu.numberOfSelectedChanged(1);
							sidebarView.enableRenamingAlbumTitle(selected.getAlbumTitle(),false);
							holder.setChecked(true);
							MainScreenActivity.this.unionTagsFromSelectedAlbums.addAll(selected.tags);
							MainScreenActivity.this.sidebarAdapter.notifyDataSetInvalidated();
							return true;
						}
					}
				}
				return false;
			}
		});



		this.albumOverview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				MainScreenActivity.this.onAlbumOverViewItemClikckEvent(view, position, id);
			}
		});

		// A tap on the overview itself carries no album holder, so the shared handler takes its
		// branch that unlocks the pager and closes the sidebar.
		this.albumOverview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				MainScreenActivity.this.onAlbumOverViewItemClikckEvent(view, 0, 0);
			}
		});

		// Outside album selection a group tap toggles a tag or year filter; inside it, a tag tap
		// adds the tag to, or removes it from, every selected album.
		this.sideMenuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				hideKeyboardIfIsSHown();

				SidebarAdapter.TopHolder holder = (SidebarAdapter.TopHolder) v.getTag();
				if (!MainScreenActivity.this.sidebarAdapter.getAlbumSelectionMode()) {
					// Shows the sidebar's clear control, because a filter may be about to change.
					MainScreenActivity.this.sidebarView.displayClear(true);
					if (holder == null) {
						return true;
					}
					if (holder.type == SidebarAdapter.TYPE_ITEM_TAG) {
						addOrRemoveSelectedTagFromSelection(((SidebarAdapter.TagHolder) holder).tag);
					}
					else if (holder.type == SidebarAdapter.TYPE_ITEM_DATE) {
						addOrRemoveSelectedYearFromSelection(((SidebarAdapter.DateHolder) holder).id);
					}
				}
				else if (holder!=null && holder.type==SidebarAdapter.TYPE_ITEM_TAG) {

					if (MainScreenActivity.this.albumOverview.getSelectedAlbums().size() == 0) {
						ApplicationClass.showToast("You don't have selected any ALBUM");
					} else if (MainScreenActivity.this.unionTagsFromSelectedAlbums.contains(((SidebarAdapter.TagHolder)holder).tag)) {
						MainScreenActivity.this.removeTagsFromAlbums(((SidebarAdapter.TagHolder) holder).tag);
					} else {
						MainScreenActivity.this.setTagsToAlbums(((SidebarAdapter.TagHolder) holder).tag);
					}
				}
				// Returning false lets the list run its own group handling after the filter or tag
				// change.
				return false;
			}
		});

		sideMenuList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				SidebarAdapter.TopHolder holder = (SidebarAdapter.TopHolder)view.getTag();
				// Consumes the long press only when the row has no holder tag.
				return(holder==null);

			}
		});
	}

	/**
	 * Shared by taps, long presses in selection mode and overview clicks. The outcome depends on
	 * the tapped view and mode: a view without an album holder unlocks the pager and closes the
	 * sidebar; in album selection mode the album is toggled in the selection; in move mode the
	 * selected photos are inserted into it; otherwise the album viewer opens.
	 */
	public void onAlbumOverViewItemClikckEvent(View view, int position, long id) {
		hideKeyboardIfIsSHown();

		if (view.getTag() == null || !(view.getTag() instanceof AlbumOverviewAdapter.AlbumBriefViewHolder)) {
			this.pager.setScrollLocked(false);
			this.sidebarView.hideSideMenu();
		} else {
			AlbumOverviewAdapter.AlbumBriefViewHolder holder = (AlbumOverviewAdapter.AlbumBriefViewHolder) view.getTag();
			if (holder.album.albumId != -1) {
				if (this.sidebarAdapter.getAlbumSelectionMode()) {
					// Turning selection off and on once resets the adapter's selection after a tag
					// change or rename, before the new toggle is applied.
					if (this.wasTagAdded) {
						this.wasTagAdded = false;
						this.albumOverview.getAdapter().enableSelection(false);
						this.albumOverview.getAdapter().enableSelection(true);
					}
					if (this.albumOverview.getSelectedAlbums().contains(holder.album)) {
						this.albumOverview.getSelectedAlbums().remove(holder.album);
						holder.setChecked(false);
					} else {
						this.albumOverview.getSelectedAlbums().add(holder.album);
						holder.setChecked(true);
					}
					int numberOfSelected = this.albumOverview.getSelectedAlbums().size();
					sidebarAdapter.numberOfSelectedAlbumsChanged(numberOfSelected);
					topSelectionTitledMenu.numberOfSelectedChanged(numberOfSelected);
					// Renaming is offered only while exactly one album is selected; with 0 or 2+
					// it is turned off.
					if (numberOfSelected == 1) {
						Album selected = this.albumOverview.getSelectedAlbums().iterator().next();
						if (selected != null) {
							sidebarView.enableRenamingAlbumTitle(selected.getAlbumTitle(),false);
						} else {
							sidebarView.enableRenamingAlbumTitle("Unnamed",false);
						}
					} else {
						this.sidebarView.disableRenamingAlbumTitle();
					}
					sidebarAdapter.displayAlbumSection();
					checkForTagsFromSelectedAlbums();

				} else if (!this.addingPhotosToAlbums) {
					this.pager.setScrollLocked(false);
					// If the sidebar was open, this tap only closes it and the viewer does not
					// open.
					if (this.sidebarView.hideSideMenu()) {
					}
					else {
						startAlbumViewerActivity(holder.album.albumId);
						overridePendingTransition(R.anim.glr_right_slide_in, R.anim.glr_left_slide_out);
					}

				} else {
					// The insert result arrives in onInsertPhotoInAlbum, which leaves move mode.
					LinkedHashSet<Photo> selected = this.allPhotoFragment.getSelectedImages();
					ApplicationClass.albumDataDao.insertPhotoInAlbum(this, selected, holder.album);
				}

			} else {
				// Album id -1 opens the viewer only when no mode is active.
				if (!this.sidebarAdapter.getAlbumSelectionMode() && !this.addingPhotosToAlbums) {
					startAlbumViewerActivity(holder.album.albumId);
				}
			}
		}
	}

	/**
	 * Replaces the startup progress bar with the pager once the data holds photos.
	 */
	public void onSomePhotosDisplayed() {
		Log.e("startup", "onSomePhotosDisplayed");
		ProgressBar pb = ((ProgressBar) findViewById(R.id.progressBarOnMainScreen));
		if (pb != null) {
			pb.setVisibility(View.INVISIBLE);
		}
		if (pager != null) {
			pager.setVisibility(View.VISIBLE);
		}
		if(albumOverview != null) {
			albumOverview.getAdapter();
		}
	}

	/**
	 * Toggles a tag filter and reruns the filter. A tag with no tagged albums is not added, a hint
	 * toast is shown instead, and the filter still reruns with the unchanged sets.
	 */
	private void addOrRemoveSelectedTagFromSelection(Tag tag) {
        TrackingHelper.fillterTag();
		if (this.currentSelectedTags.contains(tag)) {
			this.currentSelectedTags.remove(tag);
			if (selectionTagsView!=null){
				selectionTagsView.removeTag(tag);
			}
		}
		else {
				if (tag.numberOfAlbumTagsWithThatTag==0) {
					ApplicationClass.showToast("No albums tagged \""+tag.name+"\"\nPress edit icon or long press on albums\nto add tags",4500);
				}
				else {
					this.currentSelectedTags.add(tag);
					if (selectionTagsView!=null){
						selectionTagsView.addTag(tag);
					}
				}

		}

		this.filterPhotosAlbums(currentSelectedYears, currentSelectedMonths, currentSelectedTags);
	}

	/**
	 * Toggles a year in the filter and in the selected-tags view, then reruns the filter with all
	 * three sets.
	 */
	private void addOrRemoveSelectedYearFromSelection(int year) {
        TrackingHelper.filterYear();
		if (this.currentSelectedYears.contains(year)) {
			this.currentSelectedYears.remove(year);
			if (selectionTagsView!=null){
				selectionTagsView.removeYear(year);
			}
		}
		else {
			this.currentSelectedYears.add(year);
			if (selectionTagsView!=null){
				selectionTagsView.addNewYear(year);
			}
		}

		this.filterPhotosAlbums(currentSelectedYears, currentSelectedMonths, currentSelectedTags);
	}

	/**
	 * Extra key under which the create-album screen returns the new album id; -1 is read as "no
	 * album".
	 */
	public static final String NEW_CREATED_ALBUM_ID_INDENTIFIER = "alIdIs";

	/**
	 * Request code 1 makes the result land in the requestCode == 1 branch of onActivityResult,
	 * which handles an album delete request.
	 */
	private void startAlbumViewerActivity(int albumId) {

		Intent intent = new Intent(this, AlbumViewerActivity.class);
		Bundle boundle = new Bundle();
		boundle.putInt("parameters.For.Album.Viewer", albumId);
		intent.putExtras(boundle);
		startActivityForResult(intent, 1);
	}

	/**
	 * VALUE_OK is the value of the DELETE_ALBUM_REQUEST extra that makes the viewer's result
	 * delete the album named by SELECTED_ALBUM_ID.
	 */
	public static final int VALUE_OK = 5, VALUE_NO = 9;
	public static final String DELETE_ALBUM_REQUEST = "deleteAlbumRequest", SELECTED_ALBUM_ID = "selectedAlbumId";

	/**
	 * Does anything only when an EditText has focus. With exactly one album selected and a changed
	 * text, it renames that album, saves it through the data access object and redraws the
	 * overview; then it drops focus, hides the keyboard and moves focus to the sidebar. Many
	 * handlers call this first, so an edited title is saved before the screen changes.
	 */
	private void hideKeyboardIfIsSHown() {
		if ((getCurrentFocus() instanceof EditText)) {
			EditText tmp = (EditText) getCurrentFocus();
			if (albumOverview.getSelectedAlbums().size() == 1) {
				Album selected = albumOverview.getSelectedAlbums().iterator().next();
				if (!selected.getAlbumTitle().equals(tmp.getText().toString())) {
					selected.setWasRenamed(true);
					wasTagAdded = true;
					selected.setAlbumTitle(tmp.getText().toString());
					ApplicationClass.albumDataDao.updateAlbum(listenerOnAlbumDataRecive, selected);
					albumOverview.getAdapter().notifyDataSetInvalidated();
					sidebarView.enableRenamingAlbumTitle(selected.getAlbumTitle(),false);
				}
			}
			tmp.clearFocus();

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the window token of the sidebar's title field to hide the soft keyboard.
			imm.hideSoftInputFromWindow(sidebarView.findViewById(R.id.SBeditTextForTitle).getWindowToken(), 0);
			sidebarView.requestFocus();
		}
	}

	/**
	 * Intersects the tag sets of all selected albums. Example: A has {x,y} and B has {y,z}; after
	 * A the set is {x,y}, B lacks x, so x is removed, leaving {y}. It stops early once the set is
	 * empty; with no selected albums it stays empty.
	 */
	public void checkForTagsFromSelectedAlbums() {
		boolean frstTime = true;
		this.unionTagsFromSelectedAlbums.clear();
		HashSet<Tag> tagsForRemove = new HashSet<Tag>();

		for (Album album : this.albumOverview.getSelectedAlbums()) {
			if (frstTime) {
				this.unionTagsFromSelectedAlbums.addAll(album.tags);
				frstTime = false;
			} else {
				for (Tag tag : this.unionTagsFromSelectedAlbums) {
					if (!album.tags.contains(tag)) {
						tagsForRemove.add(tag);
					}
				}
				// Removal runs after the scan, so the set is not changed while it is being
				// iterated.
				for (Tag tag : tagsForRemove) {
					this.unionTagsFromSelectedAlbums.remove(tag);
				}

				if (this.unionTagsFromSelectedAlbums.size() == 0) {
					break;
				}
			}
		}

		this.sidebarAdapter.notifyDataSetInvalidated();
	}

	/**
	 * Reloads sidebar years and tags and refills the overview with the current filter; the
	 * overview part is skipped while its adapter does not exist yet.
	 */
	private void updateData() {
		setProgressBarIndeterminateVisibility(false);
		sidebarAdapter.setYears(ApplicationClass.albumDataDao.getAllAllDates());
		sidebarAdapter.setTags(ApplicationClass.albumDataDao.getAllTags());
		if (this.albumOverview.getAdapter()!=null) {
			ArrayList<Album> filtered = ApplicationClass.albumDataDao.filterAlbums(currentSelectedYears, currentSelectedMonths, currentSelectedTags);
			ArrayList<Album> final_albums = new ArrayList();
			for (Album a: filtered) {
				if (a.getPhotos().size()>=0) {
					final_albums.add(a);
				}
			}
			this.albumOverview.getAdapter().swapData(final_albums);
		}

		// The progress bar stays until the data access object reports at least one photo.
		if (ApplicationClass.albumDataDao.getNumberOfPhotos()>0) {
			onSomePhotosDisplayed();
		}
	}



	public void selectionPositionChanegToNewId(int selectedItemId) {
	}

	/**
	 * With every set null or empty, all albums are shown in their stored order and the recent
	 * section is turned on; otherwise the recent section is turned off and only matching albums
	 * are shown. Passing nulls, as the clear handlers do, takes the first branch.
	 */
	public void filterPhotosAlbums(HashSet<Integer> currentSelectedYears, HashSet<Integer> currentSelectedMonths, HashSet<Tag> currentSelectedTags) {

		if (((currentSelectedMonths == null) || (currentSelectedMonths.size() == 0))
				&& ((currentSelectedTags == null) || (currentSelectedTags.size() == 0))
				&& ((currentSelectedYears == null) || (currentSelectedYears.size() == 0))) {
			sidebarView.displayClear(false);
			albumOverview.albumOverview.enableRecent();
			this.albumOverview.getAdapter().swapData(ApplicationClass.albumDataDao.getAllOrderedAlbumsInArray());
		} else {
			albumOverview.albumOverview.disableRecent();
			this.albumOverview.getAdapter().swapData(ApplicationClass.albumDataDao.filterAlbums(currentSelectedYears, currentSelectedMonths, currentSelectedTags));
		}
	}

	/**
	 * Works on all currently selected albums; the result comes back through OnTagRemoved.
	 */
	public void removeTagsFromAlbums(Tag tag) {
		ApplicationClass.albumDataDao.removeTagFromAlbums(this.listenerOnAlbumDataRecive, this.albumOverview.getSelectedAlbums(), tag);
	}

	/**
	 * The result comes back through OnTagAdded, which marks wasTagAdded and recomputes the common
	 * tags.
	 */
	public void setTagsToAlbums(Tag tag) {
		ApplicationClass.albumDataDao.setTagsToAlbums(this.listenerOnAlbumDataRecive, this.albumOverview.getSelectedAlbums(), tag);
	}

	/**
	 * Returning false means no options menu is shown; menus here are popups from the title bar.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	private Point displaySize;
	boolean isSideMenuSelectionMode;

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.addingPhotosToAlbums) {
				backFromInsertingInAlbumToAllphtos();
				return true;
			}
			// cancelSelectionMode returns true when a photo selection was active and has now been
			// ended.
			if (allPhotoFragment.cancelSelectionMode()) {

				return true;
			}
			if (sidebarAdapter.getAlbumSelectionMode()) {
				sidebarAdapter.setAlbumSelectionMode(false);
				sidebarView.setAlbumSelectionMode(false);
				albumOverview.getAdapter().enableSelection(false);
				topSelectionTitledMenu.hide();
				leftSideDefaultHoldeTitleBar.setVisibility(View.VISIBLE);
                sidebarView.hideRenamingAlbumTitle();
                sidebarView.setBottomButtonsVisiblity(true);
				return true;
			}
			if (sidebarView.hideSideMenu()) {
				pager.setScrollLocked(false);
				return true;
			}
			else {
				if (pager.getCurrentItem() == 0) {
					pager.setCurrentItem(1, true);
					return true;
				}
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Leaves move mode and returns to page 0 with the photo selection bar shown; used by back, the
	 * title back button and the insert result.
	 */
	private void backFromInsertingInAlbumToAllphtos() {
		this.addingPhotosToAlbums = false;
		this.pager.setScrollLocked(false);
		this.pager.setCurrentItem(0, true);
		this.topSelectionAddToExistingAlbum.setVisibility(View.INVISIBLE);
		enterToAllPhotosSelectionMode();
	}

	public int getAppHeight() {
		return this.appHeight;
	}

	public int getAppWidth() {
		return this.appWidth;
	}

	/**
	 * Lets the photos fragment switch the title bars and pager lock when its selection mode
	 * changes.
	 */
	public void setSelectionModeInAllPhotos(boolean mode) {
		if (mode) {
			enterToAllPhotosSelectionMode();
		}
		else {
			exitFromAllPhotosSelectionMode();
		}
	}




	/**
	 * The count is shown only outside album selection, because the same title bar shows the album
	 * count there.
	 */
	public void onSelectedNumerOfPhotosChanged(int number) {
		if (!sidebarAdapter.getAlbumSelectionMode()) {
			topSelectionTitledMenu.numberOfSelectedChanged(number);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				allPhotoFragment.clearSelectedPhotos();
				int albumId = data.getIntExtra(NEW_CREATED_ALBUM_ID_INDENTIFIER, -1);
				if (albumId != -1) {
					Album album = ApplicationClass.albumDataDao.getAlbumById(albumId);
					allPhotoFragment.moveToAlbum(album, 0);
                    TrackingHelper.newAlbumCreated(album.getPhotos().size());
				}
				allPhotoFragment.cancelSelectionMode();
			}
		} else if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				if (data.getIntExtra(DELETE_ALBUM_REQUEST, -1) == VALUE_OK) {
					int albumId = data.getIntExtra(SELECTED_ALBUM_ID, -1);
					if (albumId != -1) {
						// The album is looked up by id and deleted; the toast comes from
						// onDeleteAlbum in the listener.
						ApplicationClass.albumDataDao.deleteAlbum(listenerOnAlbumDataRecive, ApplicationClass.albumDataDao.getAlbumById(albumId));
					}
				}
			}
		}
	}

	/**
	 * Shows page 0 and locks it, then swaps the default title bar for the photo selection bar.
	 */
	private void enterToAllPhotosSelectionMode() {
		pager.setCurrentItem(0, true);
		this.pager.setScrollLocked(true);
		this.topSelectionTitledMenu.show(SelectionTitleBar.MODE_PHOTOS_SELECTION);
		this.topDefaultMenu.setVisibility(View.INVISIBLE);
	}

	private void exitFromAllPhotosSelectionMode() {
		this.pager.setScrollLocked(false);
		this.topSelectionTitledMenu.hide();
		this.topDefaultMenu.setVisibility(View.VISIBLE);
	}

	/**
	 * Leaves move mode, jumps to the target album in the photos list, reports the count from
	 * photosIds, e.g. 3 gives "3 photos successfully added to album …", then ends the photo
	 * selection.
	 */
	public void onInsertPhotoInAlbum(Boolean status, HashSet<Photo> photosIds, Album album) {
		backFromInsertingInAlbumToAllphtos();
		allPhotoFragment.moveToAlbum(album, 0);
		if (status) {
			ApplicationClass.showToast(photosIds.size() + " photos successfully added to album " + album.getAlbumTitle());
		} else {
			ApplicationClass.showToast("Error while trying to inser phtos to album");
		}
		allPhotoFragment.cancelSelectionMode();

	}

	public void onRemovePhotoFromAlbum(Boolean status, HashSet<Photo> photosIds, Album album) {

	}

	/**
	 * Uses the plural only for more than one photo: 2 gives "Photos successfully deleted".
	 */
	public void onDeletePhotos(Boolean status, LinkedHashSet<Photo> removedPhotos) {
		if (status) {
			ApplicationClass.showToast("Photo" + (removedPhotos.size() > 1 ? "s" : "") + " successfully deleted");
		} else {
			ApplicationClass.showToast("Error while trying to delter your photos");
		}
	}

	/**
	 * Any data change reloads the sidebar lists and the overview through updateData.
	 */
	public void onDataChanged() {
		updateData();
	}

	public void onBackClickeOnTitle() {
		backFromInsertingInAlbumToAllphtos();
	}

	@Override
	public void onClosedSideBar() {
		this.topDefaultMenu.onCloseSideBar();
        this.sidebarAdapter.setAlbumSelectionMode(false);
        this.sidebarView.setAlbumSelectionMode(false);
        this.albumOverview.getAdapter().enableSelection(false);
        this.topSelectionTitledMenu.hide();
		this.leftSideDefaultHoldeTitleBar.setVisibility(View.VISIBLE);
		this.pager.setScrollLocked(false);
		hideKeyboardIfIsSHown();
		topDefaultMenu.setLogoVisibility(true);
	}

	@Override
	public void onOpenSideBar() {
		this.topDefaultMenu.onOpenSideBar();
		pager.setScrollLocked(true);
		topDefaultMenu.setLogoVisibility(false);
	}

	@Override
	public void onBeforStartMoving() {
		hideKeyboardIfIsSHown();
	}

    @Override
    public void onSettingsButton() {
        Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

        TrackingHelper.clickOnSettings();
    }

    @Override
    public void onSmileyButton() {
        Intent intent = new Intent(this, SmileyActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        TrackingHelper.clickOnSmily();
    }

    @Override
    public void onTutorialButton() {
        Intent intent = new Intent(this, Tutorial.class);
        Bundle bundle = new Bundle();
        intent.putExtra("kill",false);
        startActivity(intent);
        TrackingHelper.clickOnTutorial();
    }

    @Override
    public void onClearSelection() {
        this.currentSelectedTags.clear();
        this.currentSelectedMonths.clear();
        this.currentSelectedYears.clear();
        this.sidebarAdapter.notifyDataSetChanged();
        filterPhotosAlbums(null, null, null);
        sidebarView.displayClear(false);
        if (selectionTagsView!=null) {
            selectionTagsView.clearAll();
        }
    }

    @Override
	public void onStart() {
		super.onStart();

		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onDestroy() {
		ApplicationClass.unregisterActivity(this);
		ApplicationClass.albumDataDao.removeListener(this);
        TrackingHelper.ShutDown();
		super.onDestroy();
	}

    @Override
    public void OnSwitchButtonClickListener() {
        // After switching the sidebar, the logo follows the value isDisplayedSideMenu returns.
        sidebarView.switchDisplayed();
        topDefaultMenu.setLogoVisibility(sidebarView.isDisplayedSideMenu());
    }

    @Override
    public void OnEditButtonClickListener() {
        hideKeyboardIfIsSHown();
        if (this.albumOverview.albumOverview != null) {
            if (this.albumOverview.albumOverview.lockOnFastScroll) {

            } else if (this.addingPhotosToAlbums || this.sidebarAdapter.getAlbumSelectionMode()) {

            } else {
                enterToAlbumSelectionMode(0);
            }
        }
    }

    /**
     * The count is 0 from the edit button and 1 from a long press, where the caller adds the album
     * after this call. The selection and the common tags are cleared here so the mode always
     * starts from the count passed in.
     */
    private void enterToAlbumSelectionMode(int numberOfSelectedItems) {
        topSelectionTitledMenu.show(SelectionTitleBar.MODE_ALBUM_SELECTION);
        leftSideDefaultHoldeTitleBar.setVisibility(View.INVISIBLE);
		this.albumOverview.getAdapter().enableSelection(true);
        this.wasTagAdded = false;
        this.sidebarAdapter.numberOfSelectedAlbumsChanged(numberOfSelectedItems);
        this.sidebarAdapter.setAlbumSelectionMode(true);
        this.sidebarView.setAlbumSelectionMode(true);
        this.albumOverview.getSelectedAlbums().clear();
        topSelectionTitledMenu.numberOfSelectedChanged(numberOfSelectedItems);
        this.unionTagsFromSelectedAlbums.clear();
        this.sidebarAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void OnPhotosTitleClick() {
        // Closes the sidebar and unlocks the pager before going to the photos page, with mDuration
        // set to 300 for this page change.
        sidebarView.hideSideMenu();
        this.pager.setScrollLocked(false);
		pager.mDuration = 300;
        this.pager.setCurrentItem(0, true);
    }

    @Override
    public void OnAlbumsTitleClick() {
		pager.mDuration = 300;
        this.pager.setCurrentItem(1, true);
    }

	@Override
	public void onClearFilters() {
		this.currentSelectedTags.clear();
		this.currentSelectedMonths.clear();
		this.currentSelectedYears.clear();
		this.sidebarAdapter.notifyDataSetChanged();
		filterPhotosAlbums(null, null, null);
		sidebarView.displayClear(false);
	}

	@Override
	public void OnAllPhotosMenuClick() {
		// The popup is anchored on the title bar holder and kept in lastDisplayedMenu so the click
		// listener can hide it.
		PopupMenu menu = new PopupMenu(this, titleBarHolder, true,true);

		// "Select photos" is offered only when the photos fragment is not already in selection
		// mode.
		if (!(allPhotoFragment.isSelectionMode())) {
			menu.getMenu().add(Menu.NONE, SELECT_PHOTOS, 1, "Select\u00a0photos")
					.setIcon(getResources().getDrawable(R.drawable.ic_select));
		}

		menu.setOnMenuItemClickListener(menuAllPhotosMoreListener);

		menu.show();
		lastDisplayedMenu=menu;
	}

	/**
	 * CREATE_ALBUM and ALBUM_VIEWER hold the same numbers as the request codes passed to
	 * startActivityForResult; SELECT_PHOTOS is the popup item id.
	 */
	private final int CREATE_ALBUM=0;
	private final int ALBUM_VIEWER=1;
	private static final int SELECT_PHOTOS=1;

	/**
	 * Item id 0 switches the photo adapter's display mode and SELECT_PHOTOS (1) starts photo
	 * selection; the menu is hidden first in both cases.
	 */
	PopupMenu.OnMenuItemClickListener menuAllPhotosMoreListener = new PopupMenu.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			if (lastDisplayedMenu!=null) {
				lastDisplayedMenu.hide();
			}
			switch (item.getItemId()) {
				case 0:
					allPhotoFragment.myAdapterForPhotos.changeDisplayeMode();
					break;
				case SELECT_PHOTOS:
					allPhotoFragment.goToSelectionMode();
					break;
				default:
					break;
			}
			return false;
		}
	};

	PopupMenu lastDisplayedMenu;

	@Override
	public void onDeleteAlbum() {
		int count = 0 ;
		for (Album album:albumOverview.getSelectedAlbums()) {
			count+=album.getPhotos().size();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Delete "+count+" photo"+(count>1?"s":"")+" from this phone?")
				.setPositiveButton("Yes", dialogDeleteAlbumsClickListener)
				.setNegativeButton("No", dialogDeleteAlbumsClickListener)
				.show();
	}

	@Override
	public void onHideAlbum() {
		ApplicationClass.showToast();
	}

	@Override
	public void onLockAlbum() {
		ApplicationClass.showToast();
	}

	/**
	 * Sends the selected photo ids to the create screen in the set's iteration order; the new
	 * album id returns with request code 0.
	 */
	@Override
	public void onNewAlbum() {
		Intent intent = new Intent(this, AlbumCreateActivity.class);
		LinkedHashSet<Photo> selected = allPhotoFragment.getSelectedImages();
		int[] photos = new int[selected.size()];
		Iterator<Photo> it = selected.iterator();
		for(int i=0; i < photos.length; i++) {
			photos[i] = it.next().photoId;
		}
		intent.putExtra("com.elvevik.android.selected_pictures", photos);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onMovePhotos() {
		ApplicationClass.showToast("Select album to move photos");
		this.addingPhotosToAlbums = true;
		exitFromAllPhotosSelectionMode();
		this.pager.setCurrentItem(1, true);
		this.pager.setScrollLocked(true);
		this.topDefaultMenu.setVisibility(View.INVISIBLE);
		this.topSelectionTitledMenu.setVisibility(View.INVISIBLE);
		leftSideDefaultHoldeTitleBar.setVisibility(View.VISIBLE);
		this.topSelectionAddToExistingAlbum.setVisibility(View.VISIBLE);
	}


	/**
	 * On "Yes" every selected album is deleted through the data access object, then the selection
	 * and its counter are reset to 0; results arrive in onDeleteAlbum.
	 */
	DialogInterface.OnClickListener dialogDeleteAlbumsClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					Album albumToRemove;
					for (Album album:albumOverview.getSelectedAlbums()) {
						albumToRemove=album;
						ApplicationClass.albumDataDao.deleteAlbum(listenerOnAlbumDataRecive, albumToRemove);
					}
					albumOverview.getSelectedAlbums().clear();
					topSelectionTitledMenu.numberOfSelectedChanged(0);
					sidebarAdapter.notifyDataSetChanged();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					//No button clicked
					break;
			}
		}
	};

	/**
	 * On "Yes" the fragment's selected photos are deleted; the result comes back through
	 * onDeletePhotos(Boolean, LinkedHashSet).
	 */
	DialogInterface.OnClickListener dialogDeletePhotosClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					ApplicationClass.albumDataDao.deletePhotos(MainScreenActivity.this, allPhotoFragment.getSelectedImages());
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
			}
		}
	};

	@Override
	public void onDeletePhotos() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Delete "+allPhotoFragment.getSelectedImages().size()+" photo"+
						(allPhotoFragment.getSelectedImages().size()>1?"s":"")+" from this phone?")
				.setPositiveButton("Yes", dialogDeletePhotosClickListener)
				.setNegativeButton("No", dialogDeletePhotosClickListener)
				.show();
	}

	@Override
	public void onEditPhotos(AplicationListItem intent) {
		LinkedHashSet<Photo> selectedPhotos = allPhotoFragment.getSelectedImages();
		ArrayList<Uri> uris = ApplicationClass.albumDataDao.getPhotosUris(selectedPhotos);

		Intent editIntent = new Intent();
		editIntent.setAction(Intent.ACTION_EDIT);

		editIntent.setDataAndType(uris.get(0), "image/*");
		editIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		startActivity(Intent.createChooser(editIntent, null));
	}


	@Override
	public void onPhotosDetails () {
		LinkedHashSet<Photo> selectedPhotos = allPhotoFragment.getSelectedImages();
		Date firstDate, lastDate;
		final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		if (selectedPhotos.size()==1) {
			DetailsDialog dialog = new DetailsDialog(this);
			Photo onePhoto = selectedPhotos.iterator().next();

			ArrayList<String> data = new ArrayList<>();
			data.add(onePhoto.getFileName());
			// Takes the path from its last dot, e.g. "/pics/a.jpg" gives ".jpg".
			data.add(onePhoto.getFileSystemLocation().substring(onePhoto.getFileSystemLocation().lastIndexOf('.')));
			data.add(formatter.format(onePhoto.dateOfCreation));
			// A photo with no album shows "/".
			data.add(onePhoto.album==null?"/":onePhoto.album.getAlbumTitle());
			data.add(onePhoto.getFileSystemLocation());
			dialog.setDataAndType(data, DetailsDialog.TYPE_ONE_PHOTO);
			dialog.setTitle(getString(R.string.detail_dialog_title));
			dialog.show();
		}
		else if (selectedPhotos.size()>1) {
			HashSet<Album> curentAlbums = new HashSet<>();
			// Both bounds start at the first photo's date and are widened while scanning; the
			// album set counts distinct albums among the selected photos.
			lastDate = selectedPhotos.iterator().next().dateOfCreation;
			firstDate = lastDate;
			for (Photo ph:selectedPhotos) {
				if (ph.album!=null) {
					curentAlbums.add(ph.album);
				}
				if (firstDate.compareTo(ph.dateOfCreation)==1) {
					firstDate = ph.dateOfCreation;
				}
				else if (lastDate.compareTo((ph.dateOfCreation))==-1) {
					lastDate = ph.dateOfCreation;
				}
			}
			DetailsDialog dialog = new DetailsDialog(this);
			ArrayList<String> data = new ArrayList<>();
			data.add(selectedPhotos.size()+"");
			data.add(ApplicationClass.albumDataDao.getNumberOfPhotos()+"");
			data.add(curentAlbums.size()+"");
			data.add(ApplicationClass.albumDataDao.getNumberOfAlbums()+"");
			data.add(formatter.format(firstDate));
			data.add(formatter.format(lastDate));

			dialog.setDataAndType(data, DetailsDialog.TYPE_MULTIPLYE_PHOTO);
			dialog.setTitle(getString(R.string.detail_dialog_title));
			dialog.show();
		}
	}

	@Override
	public void onSharePhotos(AplicationListItem intent) {
		LinkedHashSet<Photo> selectedPhotos = allPhotoFragment.getSelectedImages();
		ArrayList<Uri> uris = ApplicationClass.albumDataDao.getPhotosUris(selectedPhotos);

		Intent shareIntent = new Intent();
		if(uris.size() == 1)
		{
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		}
		else
		{
			shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
			shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		shareIntent.setType("image/*");
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		shareIntent.setClassName(intent.context, intent.packageClassName);
		startActivity(shareIntent);
	}

	@Override
	public void onShareAlbums(AplicationListItem intent) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for(Album album : albumOverview.getSelectedAlbums())
		{
			uris.addAll(ApplicationClass.albumDataDao.getPhotosUrisFromAlbum(album));
		}
		if (lastDisplayedMenu!=null) {
			lastDisplayedMenu.hide();
		}

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);

		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

		shareIntent.setType("image/*");
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		shareIntent.setClassName(intent.context, intent.packageClassName);
		startActivity(shareIntent);
	}

	@Override
	public void onCancelSelectionAllPhotos() {
		if (sidebarAdapter.getAlbumSelectionMode()){
			sidebarAdapter.setAlbumSelectionMode(false);
			sidebarView.setAlbumSelectionMode(false);
			albumOverview.getAdapter().enableSelection(false);
			topSelectionTitledMenu.hide();
			leftSideDefaultHoldeTitleBar.setVisibility(View.VISIBLE);
            sidebarView.hideSideMenu();
            this.pager.setScrollLocked(false);
		}
		else {
			allPhotoFragment.cancelSelectionMode();
			exitFromAllPhotosSelectionMode();
		}
	}

	@Override
	public void onAlbumsMerge() {
		ApplicationClass.albumDataDao.mergeAlbums(listenerOnAlbumDataRecive,albumOverview.getSelectedAlbums());
	}

	@Override
	public void onLeftOverFling() {
		sidebarView.hideSideMenu();
		this.pager.setScrollLocked(false);
	}

	@Override
	public void onSetPhotoAsCover() {
		LinkedHashSet<Photo> selectedPhotos = allPhotoFragment.getSelectedImages();
		Iterator<Photo> iterator = selectedPhotos.iterator();
		if (iterator.hasNext()) {
			Photo photo = iterator.next();
			photo.setAsCoverPhotoInAlbum(true);
		}
		if (this.albumOverview.getAdapter()!=null) {
			this.albumOverview.getAdapter().swapData(ApplicationClass.albumDataDao.filterAlbums(currentSelectedYears, currentSelectedMonths, currentSelectedTags));
		}
		ApplicationClass.showToast("Photo successfully set as album's cover photo");
		allPhotoFragment.cancelSelectionMode();
	}

	@Override
	public boolean hasSelectedPhotoAblum() {
		LinkedHashSet<Photo> selectedPhotos = allPhotoFragment.getSelectedImages();
		Iterator<Photo> iterator = selectedPhotos.iterator();
		if (iterator.hasNext()) {
			Photo photo = iterator.next();
			if (photo.album!=null) {
				return(true);
			}
		}
		return(false);
	}

	@Override
	public int getMinimumSideBarWidth() {
		return(sidebarAdapter.maxTagItemWidth+(int)(ApplicationClass.convertDpToPixel(18.6f)));
	}

	@Override
	public int getNumberOfSelectedPhotos() {
		LinkedHashSet<Photo> selectedPhotos = null;
		if (allPhotoFragment!=null) {
			selectedPhotos = allPhotoFragment.getSelectedImages();
		}
		return (selectedPhotos == null ? 0 : selectedPhotos.size());
	}


}
