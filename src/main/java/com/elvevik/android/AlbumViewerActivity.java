/*
 * Shows one album as pages of photos in a flip pager laid out for the current screen orientation,
 * and handles the title bar's menu, sharing, deletion and feature-screen actions. onCreate loads
 * the album by the id in the launch extras, asks the layout helper to split its photos into pages,
 * fills the adapter and keeps the photo-to-page map. onConfigurationChanged rebuilds the same
 * layout and uses the new map to land on the page that holds most of the photos visible before the
 * change. The more button opens a popup, whose listener opens the sharing menu, whose listener
 * either expands to the full list or sends the album's photo URIs to the chosen app.
 * lastDisplayedMenu is shared by these listeners so each can hide the popup shown before it.
 */
package com.elvevik.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.elvevik.android.adapter.AlbumAdapter;
import com.elvevik.android.commons.popup.AplicationListItem;
import com.elvevik.android.commons.popup.PopupMenu;
import com.elvevik.android.model.dao.OnAlbumDataReciveListener;
import com.elvevik.android.model.entity.Album;
import com.elvevik.android.tracking.TrackingHelper;
import com.elvevik.android.utils.AlbumLayoutEqualHeightHelper;
import com.elvevik.android.utils.AlbumLayoutHelperInterface;
import com.elvevik.android.utils.ResultFromPhotoRegions;
import com.elvevik.android.views.FlipViewPager;
import com.elvevik.android.views.TransparentTitleBarWithBackbutton;

import java.util.ArrayList;

/**
 * Acts as three listeners at once: the adapter's page actions, the title bar's button clicks and
 * the pager's page-change events, each registered with this instance in onCreate.
 */
public class AlbumViewerActivity extends FragmentActivity implements AlbumAdapter.EnadPageSponsorsOrShareListener, TransparentTitleBarWithBackbutton.TransaprentTitleButtonClickListener, FlipViewPager.PageChangingListener {

	private static final String TAG = "AlbumViewerActivity";

	/**
	 * Screen size in pixels, set in onCreate and again on each configuration change.
	 */
	private int IMAGE_HEIGHT;
	private int IMAGE_WIDTH;
	TransparentTitleBarWithBackbutton topMenu;
	/**
	 * Popup most recently shown; the menu listeners hide it before showing the next menu or acting
	 * on a choice.
	 */
	PopupMenu lastDisplayedMenu;
	/**
	 * Maps a photo position to the index of the page that holds it in the latest layout; replaced
	 * whenever the layout is rebuilt. SparseIntArray.get returns 0 for an unknown key, so an
	 * unmapped photo leads to page 0.
	 */
	SparseIntArray linkerPositionWithPage = null;
	AlbumAdapter albumViewerAdapter;
	AlbumLayoutHelperInterface albumLayout;
	/**
	 * Stays 0 when the launch intent has no extras.
	 */
	int albumId = 0;
	FlipViewPager viewPager = null;
	Album album;
	/**
	 * Orientation used by the latest layout; it selects the flip guide arrow and whether a right
	 * fling closes the viewer.
	 */
	int orientation = Configuration.ORIENTATION_LANDSCAPE;

	/**
	 * Confirms the dialog from onDeleteAlbum: Yes asks the DAO to delete the album and the outcome
	 * arrives in listenerOnAlbumDataRecive.onDeleteAlbum; No only dismisses.
	 */
	DialogInterface.OnClickListener dialogDeleteAlbumsClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				ApplicationClass.albumDataDao.deleteAlbum(listenerOnAlbumDataRecive, album);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;

			}
		}
	};

	OnAlbumDataReciveListener listenerOnAlbumDataRecive = new OnAlbumDataReciveListener() {
		@Override
		public void onMergeAlum(boolean status, Album album) {
		}

		@Override
		public void onCreateAlbum(boolean status, Album album) {
		}

		@Override
		public void onUpdateAlbum(boolean statatus, Album album) {
		}

		// On success the viewer closes after the toast; on failure it stays open on the same
		// album.
		@Override
		public void onDeleteAlbum(boolean status, Album album) {
			if (status) {
				ApplicationClass.showToast("Album " + album.getAlbumTitle() + " successfully deleted");
				finish();
			} else {
				ApplicationClass.showToast("Error while deleting album  " + album.getAlbumTitle());

			}
		}

		@Override
		public void OnTagAdded(boolean successful, String tagName) {

		}

		@Override
		public void OnTagRemoved(boolean successful, String tagName) {

		}
	};

	/**
	 * Item ids match those given in onMoreClickOnTransparentTitle: 0 Share, 1 Edit, 2 Delete.
	 * Returning false lets the menu handle the click further.
	 */
	PopupMenu.OnMenuItemClickListener menuListener = new PopupMenu.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {

			if (lastDisplayedMenu != null)
				lastDisplayedMenu.hide();

			switch (item.getItemId()) {
			case 0:
				int maxAppsToShow = 5;
				// sharingAplications is filled here and later indexed by shareMenuListener with
				// the clicked item id, so it must hold the same apps, in the same order, as the
				// shrinked menu built next.
				sharingAplications = ApplicationClass.getSharingApps(maxAppsToShow);
				PopupMenu grayMenu = ApplicationClass.getSharingPopUpMenuShrinked(AlbumViewerActivity.this, topMenu, maxAppsToShow);
				grayMenu.setOnMenuItemClickListener(shareMenuListener);
				grayMenu.show();
				// Kept so that choosing "more" or an app from this menu can hide it.
				lastDisplayedMenu = grayMenu;
				break;
			case 1:
				ApplicationClass.showToast();
				break;
			case 2:
				AlertDialog.Builder builder = new AlertDialog.Builder(AlbumViewerActivity.this);
				// With 1 photo the text reads "Delete 1 photo from this phone?", with 3 it reads
				// "photos".
				builder.setMessage("Delete " + album.getPhotos().size() + " photo" + ((album.getPhotos().size() > 1) ? "s" : "") + " from this phone?")
						.setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
				break;
			case 3:
				ApplicationClass.showToast();
				break;
			default:
				break;
			}

			return false;
		}
	};

	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// This path does not delete anything itself. It returns the album id with a delete
				// request and closes the viewer.
				Intent intent = new Intent();
				intent.putExtra(MainScreenActivity.DELETE_ALBUM_REQUEST, MainScreenActivity.VALUE_OK);
				intent.putExtra(MainScreenActivity.SELECTED_ALBUM_ID, album.albumId);
				// setResult only reaches an activity that started this one with
				// startActivityForResult; finish then delivers it.
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
	};

	AplicationListItem[] sharingAplications;
	PopupMenu.OnMenuItemClickListener shareMenuListener = new PopupMenu.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// 745 is the "more" item of the shrinked sharing menu
			if (item.getItemId() == 745) {
				// The full list uses the same listener, so picking an app there runs the else
				// branch below.
				PopupMenu allApplicationsMenu = ApplicationClass.getSharingPopUpMenuAll(AlbumViewerActivity.this, topMenu, 5);
				allApplicationsMenu.setOnMenuItemClickListener(shareMenuListener);
				allApplicationsMenu.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(final DialogInterface dialog) {
						// Hides lastDisplayedMenu 100 ms after the full list appears, on the main
						// thread's looper. lastDisplayedMenu is not reassigned here, so it still
						// refers to the shrinked menu.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (lastDisplayedMenu != null)
									lastDisplayedMenu.hide();
							}
						}, 100);
					}

				});
				allApplicationsMenu.show();
			} else {

				if (lastDisplayedMenu != null)
					lastDisplayedMenu.hide();

				// The item id is used directly as an index; an id outside sharingAplications
				// throws ArrayIndexOutOfBoundsException.
				AplicationListItem listItem = sharingAplications[item.getItemId()];

				// All of the album's photos go in one ACTION_SEND_MULTIPLE intent, with read
				// permission granted on the URIs and the target app's component set explicitly, so
				// no chooser is shown.
				ArrayList<Uri> uris = ApplicationClass.albumDataDao.getPhotosUrisFromAlbum(album);
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
				shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				shareIntent.setType("image/*");
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				shareIntent.setClassName(listItem.context, listItem.packageClassName);
				startActivity(shareIntent);
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window flags and requestWindowFeature must come before setContentView, or Android
		// rejects the feature request.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_album_viewer);

		topMenu = (TransparentTitleBarWithBackbutton) findViewById(R.id.TTMtransparenttopMenu);
		topMenu.setListener(this);
		// The title bar starts disabled, invisible and unable to auto-hide.
		topMenu.disable();
		topMenu.setVisibility(View.INVISIBLE);
		topMenu.disableHiding();

		final Point size = ApplicationClass.getDisplaySize();
		IMAGE_HEIGHT = size.y;
		IMAGE_WIDTH = size.x;

		// Registered before the early returns below; onDestroy still runs after finish, so the
		// matching unregister always happens.
		ApplicationClass.registerActivity(this);

		// Without the DAO no album can be loaded, so the activity closes before touching any view
		// that needs album data.
		if (ApplicationClass.albumDataDao == null) {
			Log.e(TAG, "Ran out of data!");
			finish();
			return;
		}

		Bundle b = getIntent().getExtras();
		if (b != null) {
			albumId = b.getInt("parameters.For.Album.Viewer", 0);
		}

		album = ApplicationClass.albumDataDao.getAlbumById(albumId);

		// An id with no matching album, including the default 0, closes the viewer.
		if (album == null) {
			finish();
			return;
		}

		Log.e(TAG, "onCreate");
		topMenu.setTitle(album.getAlbumTitle());
		albumLayout = new AlbumLayoutEqualHeightHelper();
		ResultFromPhotoRegions result = null;
		
		// Rows per page in portrait: 3, or 2 when the album has fewer than 10 photos (9 photos
		// give 2 rows, 10 give 3). Landscape always uses 2.
		int steviloVrstic=3;
		if(album.photoCount()<10){
			steviloVrstic=2;
		}

		viewPager = (FlipViewPager) findViewById(R.id.LAV1viewPager);
		viewPager.SetListener(this);
		if (viewPager != null) {
			SparseIntArray countLinker = new SparseIntArray();

			// Any orientation other than landscape, including undefined, takes the portrait
			// branch.
			switch (getResources().getConfiguration().orientation) // Determine
																	// if views
																	// should be
																	// horizontal
																	// or
																	// vertical
			{
			default:
				viewPager.setDirection(FlipViewPager.DIRECTION_VERTICAL);
				this.orientation = Configuration.ORIENTATION_PORTRAIT;
				Log.d("derp", "getPhotoRegions:vertical");
				// Width is widened by 2 pixels; height is the screen height minus 50 dp converted
				// to pixels.
				result = albumLayout.getPhotoRegionsOnPages(album.getPhotos(), size.x + 2, (int) (size.y - ApplicationClass.convertDpToPixel(50)), steviloVrstic, Configuration.ORIENTATION_PORTRAIT);
				Log.i("derp", "getPhotoRegions:vertical-finished");
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				viewPager.setDirection(FlipViewPager.DIRECTION_HORIZONTAL);
				this.orientation = Configuration.ORIENTATION_LANDSCAPE;
				Log.d("derp", "getPhotoRegions:horizontal");
				result = albumLayout.getPhotoRegionsOnPages(album.getPhotos(), size.x + 2, size.y + 2, 2, Configuration.ORIENTATION_LANDSCAPE);
				Log.i("derp", "getPhotoRegions:horizontal-finished");
				break;
			}

			// Pages are added and the orientation set before the adapter is attached, so the
			// pager's first layout already sees them.
			albumViewerAdapter = new AlbumAdapter(this, album, viewPager, this);
			albumViewerAdapter.addAll(result.pages);
			albumViewerAdapter.setOrientation(orientation);
			viewPager.setAdapter(albumViewerAdapter);
		}
		linkerPositionWithPage = result.positionWithPageLinker;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		int[] previousPhotos = null;
		// check if album adapter and viewPagerView
		if (albumViewerAdapter != null && viewPager != null) {
			// get set of displayed photos;
			previousPhotos = albumViewerAdapter.getPhotosOnPage(viewPager.getCurrentItem());

		}
		super.onConfigurationChanged(newConfig);

		// Reads the new screen size after the change, instead of the size cached in onCreate.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		IMAGE_HEIGHT = size.y;
		IMAGE_WIDTH = size.x;
		Log.e(TAG, "onConfigChanged" + size.x + "," + size.y);

		if (albumViewerAdapter != null) {

			albumLayout = new AlbumLayoutEqualHeightHelper();
			ResultFromPhotoRegions result = null;
			SparseIntArray countLinker = new SparseIntArray();
			// Same row rule as onCreate: 2 in landscape, 3 in portrait unless the album has fewer
			// than 10 photos.
			int steviloVrstic = 3;
			if (viewPager != null) {

				if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					orientation = Configuration.ORIENTATION_LANDSCAPE;
					viewPager.setDirection(FlipViewPager.DIRECTION_HORIZONTAL);
					steviloVrstic = 2;
					Log.d("derp", "getPhotoRegions:horizontal");
					result = albumLayout.getPhotoRegionsOnPages(album.getPhotos(), size.x + 2, size.y + 2, steviloVrstic, Configuration.ORIENTATION_LANDSCAPE);
					Log.i("derp", "getPhotoRegions:horizontal-finished");

				} else {
					orientation = Configuration.ORIENTATION_PORTRAIT;
					viewPager.setDirection(FlipViewPager.DIRECTION_VERTICAL);
					if (album.photoCount() < 10) {
						steviloVrstic = 2;
					}
					Log.d("derp", "getPhotoRegions:vertical");
					result = albumLayout.getPhotoRegionsOnPages(album.getPhotos(), size.x + 2, (int) (size.y - ApplicationClass.convertDpToPixel(50)), steviloVrstic, Configuration.ORIENTATION_PORTRAIT);
					Log.i("derp", "getPhotoRegions:vertical-finished");
				}

				linkerPositionWithPage = result.positionWithPageLinker;

				albumViewerAdapter.setOrientation(newConfig.orientation);
				// The adapter is cleared, refilled and attached again so the pager rebuilds every
				// page from the new layout.
				albumViewerAdapter.clear();
				albumViewerAdapter.addAll(result.pages);
				albumViewerAdapter.notifyDataSetInvalidated();
				viewPager.setAdapter(albumViewerAdapter);
				viewPager.requestLayout();

				// Picks the new page holding most of the previously visible photos. Example:
				// photos {4,5,6} now map to pages 1, 2, 2, giving counts {1:1, 2:2}, so page 2 is
				// shown. Keys are scanned in ascending order and only a strictly larger count
				// wins, so ties keep the lower page; an empty array leaves page 0.
				if (previousPhotos != null) {
					SparseIntArray linkerAllAccordingPages = new SparseIntArray();

					int currentPageOfPhoto = 0;

					for (int i = 0; i < previousPhotos.length; i++) {

						currentPageOfPhoto = linkerPositionWithPage.get(previousPhotos[i]);

						// For an existing key append behaves like put, so this adds one to that
						// page's count.
						linkerAllAccordingPages.append(currentPageOfPhoto, linkerAllAccordingPages.get(currentPageOfPhoto) + 1);
					}

					int maxVal = 0;
					int value = 0;
					int max = 0;

					for (int i = 0; i < linkerAllAccordingPages.size(); i++) {
						value = linkerAllAccordingPages.valueAt(i);
						if (value > maxVal) {
							max = linkerAllAccordingPages.keyAt(i);
							maxVal = value;
						}
					}

					viewPager.setCurrentItem(max);
				}
			}
		}
	}

	/**
	 * Same message rule as the Delete menu item, but the Yes button here deletes through the DAO
	 * instead of returning a result.
	 */
	public void onDeleteAlbum() {

		int count = album.getPhotos().size();
		AlertDialog.Builder builder = new AlertDialog.Builder(AlbumViewerActivity.this);
		builder.setMessage("Delete " + count + " photo" + ((count > 1) ? "s" : "") + " from this phone?").setPositiveButton("Yes", dialogDeleteAlbumsClickListener)
				.setNegativeButton("No", dialogDeleteAlbumsClickListener).show();
	}

	/**
	 * Every close path in this class goes through here, so each one gets the same slide-out
	 * animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.glr_left_slide_in, R.anim.glr_right_slide_out);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop are paired with onStart and onStop.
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
		super.onDestroy();
	}

	/**
	 * Each feature action below records a tracking event, opens its screen with the album id under
	 * the same extra key, and slides it in from the right.
	 */
	@Override
	public void onCreateCollage() {
		TrackingHelper.enterToCreateCollage();

		Intent intent = new Intent(this, LAActivityCreateCollage.class);
		intent.putExtra("com.elvevik.android.selecte_album", album.albumId);
		startActivity(intent);
		this.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

	}

	@Override
	public void onLockThisAlbum() {
		TrackingHelper.enterToLockAlbum();

		Intent intent = new Intent(this, LAActivityLockAlbum.class);
		intent.putExtra("com.elvevik.android.selecte_album", album.albumId);
		startActivity(intent);
		this.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

	}

	@Override
	public void onOrderPrints() {
		TrackingHelper.enterToOrderPrints();

		Intent intent = new Intent(this, LAActivityOrderPrints.class);
		intent.putExtra("com.elvevik.android.selecte_album", album.albumId);
		startActivity(intent);
		this.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

	}

	@Override
	public void onSendPostCard() {
		TrackingHelper.enterToSendPostcard();

		Intent intent = new Intent(this, LAActivitySendPostcard.class);
		intent.putExtra("com.elvevik.android.selecte_album", album.albumId);
		startActivity(intent);
		this.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}

	@Override
	public void onShareThisAlbum() {
		TrackingHelper.enterToShare();

		Intent intent = new Intent(this, LAActivityShareAlbum.class);
		intent.putExtra("com.elvevik.android.selecte_album", album.albumId);
		startActivity(intent);
		this.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

	}

	@Override
	public void onCreatePhotoBook() {
		TrackingHelper.enterToCreatePhotoBook();

		Intent intent = new Intent(this, LAActivityCreatePhotoBook.class);
		intent.putExtra("com.elvevik.android.selecte_album", album.albumId);
		startActivity(intent);
		this.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

	}

	@Override
	public void onSponsorClick() {
		TrackingHelper.sponsorPhotoClick();
		String url = "http://sponsor.example/";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onBackClickeOnTransaprentTitle(View view, TransparentTitleBarWithBackbutton sourceTopMenu) {
		finish();
	}

	@Override
	public void onMoreClickOnTransparentTitle(View view, TransparentTitleBarWithBackbutton sourceTopMenu) {

		// The ids passed to add must match the cases in menuListener.
		PopupMenu popup = new PopupMenu(this, topMenu, true, true);

		popup.getMenu().add(0, 0, 0, "Share").setIcon(getResources().getDrawable(R.drawable.ic_share_ab));
		popup.getMenu().add(0, 1, 1, "Edit").setIcon(getResources().getDrawable(R.drawable.ic_edit));
		popup.getMenu().add(0, 2, 2, "Delete").setIcon(getResources().getDrawable(R.drawable.ic_delete));

		popup.setOnMenuItemClickListener(menuListener);
		popup.show();
		lastDisplayedMenu = popup;

	}

	/**
	 * The arrow is shown only when displayFlipGuide returns true for the key of the current
	 * orientation: flip_left in landscape, flip_up in portrait. The page view may lack the arrow,
	 * hence the null checks.
	 */
	@Override
	public void OnFirstPage(View view) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE && ApplicationClass.displayFlipGuide("flip_guide_album_horizontal", true)) {
			ImageView tutorialBackFlip = (ImageView) view.findViewById(R.id.flip_left);
			if (tutorialBackFlip != null) {
				tutorialBackFlip.setVisibility(View.VISIBLE);
			}
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT && ApplicationClass.displayFlipGuide("flip_guide_album_vertical", true)) {
			ImageView tutorialBackFlip = (ImageView) view.findViewById(R.id.flip_up);
			if (tutorialBackFlip != null) {
				tutorialBackFlip.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void OnLeaveFirstPage(View view) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE && ApplicationClass.hideFlipGuide("flip_guide_album_horizontal")) {
			ImageView tutorialBackFlip = (ImageView) view.findViewById(R.id.flip_left);
			if (tutorialBackFlip != null) {
				tutorialBackFlip.setVisibility(View.INVISIBLE);
			}
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT && ApplicationClass.hideFlipGuide("flip_guide_album_vertical")) {
			ImageView tutorialBackFlip = (ImageView) view.findViewById(R.id.flip_up);
			if (tutorialBackFlip != null) {
				tutorialBackFlip.setVisibility(View.INVISIBLE);
			}
		}

	}

	@Override
	public void OnLastPage() {

	}

	@Override
	public void OnLeaveLastPage() {

	}

	@Override
	public void OnMoving() {

	}

	@Override
	public void OnLeftFlingOnPage() {

	}

	@Override
	public void OnRightFlingOnPage() {
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			finish();
		}

	}

	@Override
	public void OnSingleTap() {

	}

	@Override
	public void onPhotoClick(int photoPosition) {
		Intent intent = new Intent(this, OnePhotoViewerActivity.class);
		Bundle b = new Bundle();
		int[] params = new int[3];
		params[1] = photoPosition;
		params[2] = album.albumId;
		b.putIntArray("parameters.For.One.Viewer", params);
		intent.putExtras(b);
		startActivityForResult(intent, OnePhotoViewerActivity.REQUEST_CODE_FOR_POSTION);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Position -1 means no position was returned; otherwise the page comes from the current
		// photo-to-page map, and an unmapped position gives page 0.
		if (requestCode == OnePhotoViewerActivity.REQUEST_CODE_FOR_POSTION) {
			if (resultCode == RESULT_OK) {
				int photoPosition = data.getIntExtra(OnePhotoViewerActivity.EXTRA_DATA_POSITION, -1);
				if(photoPosition!=-1){
					int maxPage= linkerPositionWithPage.get(photoPosition);
					viewPager.setCurrentItem(maxPage);
				}
			}
		}
	}

}
