/*
 * Shows photos and videos full screen in a pager, either from one album or from all photos, as
 * chosen by the int array extra read in onCreate. The layout decides whether viewPager is the
 * vertical or the landscape pager, and every method branches on that type and casts
 * adapterForViewPager to the matching adapter class. updateData builds a new adapter from the DAO
 * in onCreate and again on each onDataChanged callback. The top bar's more button opens a popup
 * whose listeners lead to share, edit, delete, details and set-as actions, each acting on the
 * photo of the current page. onStop and onDestroy release the video players that the adapters
 * receive in the shared set.
 */
package com.elvevik.android;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.elvevik.android.Video.VideoPlayer;
import com.elvevik.android.adapter.AlbumAdapter;
import com.elvevik.android.commons.popup.AplicationListItem;
import com.elvevik.android.commons.popup.PopupMenu;
import com.elvevik.android.model.dao.AlbumPhotoDataDao;
import com.elvevik.android.model.dao.AlbumPhotoDataDaoListener;
import com.elvevik.android.model.entity.Album;
import com.elvevik.android.model.entity.Photo;
import com.elvevik.android.tracking.TrackingHelper;
import com.elvevik.android.views.DetailsDialog;
import com.elvevik.android.views.HackyViewPagerLandscape;
import com.elvevik.android.views.HackyViewPagerVertical;
import com.elvevik.android.views.TransparentTitleBarWithBackbutton;
import com.elvevik.android.views.vertical.view.pager.OnePhotoPagerAdapterLandscape;
import com.elvevik.android.views.vertical.view.pager.OnePhotoPagerAdapterVertical;
import com.elvevik.android.views.vertical.view.pager.VerticalViewPager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * Implements the DAO change callback, the adapter's end-page actions (collage, lock, prints,
 * postcard, share album, photo book, sponsor), the pager gesture callbacks and the title bar
 * button callbacks, so one instance is the listener for all of them.
 */
public class OnePhotoViewerActivity extends FragmentActivity implements
		AlbumPhotoDataDaoListener, AlbumAdapter.EnadPageSponsorsOrShareListener, HackyViewPagerListener,
		TransparentTitleBarWithBackbutton.TransaprentTitleButtonClickListener {

	/**
	 * Key under which finish() returns the current page index to the caller, but only in album
	 * mode and only when the viewer is not on the last page.
	 */
	public static final String EXTRA_DATA_POSITION = "extra_data_position";
	public static final int REQUEST_CODE_FOR_POSTION = 34;
	private static final String TAG = "OnePhotoViewerActivity";
	/**
	 * Set by updateData from mode[0]; finish() uses it to choose between returning a result and
	 * opening the main screen.
	 */
	boolean isStartedFromAlbum = false;
	/**
	 * Held as Object because it is either OnePhotoPagerAdapterVertical or
	 * OnePhotoPagerAdapterLandscape; it must always match the type of viewPager, since every use
	 * picks the cast by testing viewPager.
	 */
	Object adapterForViewPager;
	/**
	 * Found by R.id.AOPviewPager, so its class comes from the layout and decides the vertical or
	 * landscape branch everywhere.
	 */
	View viewPager;
	Album album;
	/**
	 * Page count from the last rebuild; the page listeners compare against it so the top bar is
	 * not hidden on the last two pages.
	 */
	int numberOfPages = 0;
	AlbumPhotoDataDao data;
	/**
	 * The first onPageSelected that is not on the last two pages only clears this flag, so that
	 * first selection leaves the top bar as it is.
	 */
	boolean firstTime = true;
	TransparentTitleBarWithBackbutton topMenu;
	/**
	 * the duration of Fade OUT Animation in ms
	 */
	public static final long GUIDE_FADE_OUT_DURATION = 700;

	public static final long GUIDE_FADE_OUT_OFFSET = 500;

	/**
	 * Page index to playback position, filled from saved state; the same map is passed to each new
	 * adapter so a rebuilt adapter still sees restored times.
	 */
	HashMap<Integer, Integer> mVideoTimes = new HashMap<Integer, Integer>();
	/**
	 * Read once in onCreate and reused by every updateData call, so a rebuild always jumps to the
	 * start page and album id from the intent.
	 */
	int[] mode;
	/**
	 * Passed to every adapter; destroyAllVideoInstances releases each player in it and empties it.
	 */
	HashSet<VideoPlayer> videosInstances = new HashSet<VideoPlayer>();

	/**
	 * Registered on both the shrunk share menu and the full share menu, so it handles picks from
	 * either.
	 */
	PopupMenu.OnMenuItemClickListener shareMenuListener = new PopupMenu.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Item id 745 opens the full sharing menu on the top bar with this same listener and
			// returns without sharing anything.
			if (item.getItemId() == 745) {
				PopupMenu menu = ApplicationClass.getSharingPopUpMenuAll(
						OnePhotoViewerActivity.this, topMenu, 1);
				menu.setOnMenuItemClickListener(shareMenuListener);
				menu.setOnShowListener(new DialogInterface.OnShowListener() {

					@Override
					public void onShow(DialogInterface dialog) {
						// The full menu is not stored in lastDisplayedMenu, so the menu that was
						// showing before is hidden 100 ms after the full one appears.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (lastDisplayedMenu != null) {
									lastDisplayedMenu.hide();
								}
							}
						}, 100);

					}
				});
				menu.show();
				return false;
			}
			if (lastDisplayedMenu != null) {
				lastDisplayedMenu.hide();
			}
			// Other ids are indexes into sharingAplications, which menuListener fetches just
			// before the shrunk share menu is shown.
			AplicationListItem listItem = sharingAplications[item.getItemId()];
			// Only the current page's photo goes into the set because getPhotosUris takes a set;
			// uris.get(0) is therefore that photo's URI.
			LinkedHashSet<Photo> tmp = new LinkedHashSet<Photo>();
			if (viewPager instanceof VerticalViewPager) {
				tmp.add(((OnePhotoPagerAdapterVertical) adapterForViewPager)
						.getPhoto(((HackyViewPagerVertical) viewPager).getCurrentItem()));
			} else {
				tmp.add(((OnePhotoPagerAdapterLandscape) adapterForViewPager)
						.getPhoto(((HackyViewPagerLandscape) viewPager).getCurrentItem()));
			}
			ArrayList<Uri> uris = ApplicationClass.albumDataDao.getPhotosUris(tmp);
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
			shareIntent.setType("image/*");
			// The read grant lets the receiving app open the content URI it is handed.
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// Naming the target class sends the intent straight to the chosen app, with no system
			// chooser.
			shareIntent.setClassName(listItem.context, listItem.packageClassName);
			startActivity(shareIntent);
			return false;
		}
	};

	/**
	 * Item ids equal the positions in editingAplications, because menuListener adds item i with id
	 * i.
	 */
	PopupMenu.OnMenuItemClickListener editMenuListener = new PopupMenu.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			if (lastDisplayedMenu != null) {
				lastDisplayedMenu.hide();
			}
			AplicationListItem listItem = editingAplications[item.getItemId()];
			LinkedHashSet<Photo> tmp = new LinkedHashSet<Photo>();
			if (viewPager instanceof VerticalViewPager) {
				tmp.add(((OnePhotoPagerAdapterVertical) adapterForViewPager)
						.getPhoto(((HackyViewPagerVertical) viewPager).getCurrentItem()));
			} else {
				tmp.add(((OnePhotoPagerAdapterLandscape) adapterForViewPager)
						.getPhoto(((HackyViewPagerLandscape) viewPager).getCurrentItem()));
			}
			ArrayList<Uri> uris = ApplicationClass.albumDataDao.getPhotosUris(tmp);
			Intent editIntent = new Intent();
			editIntent.setAction(Intent.ACTION_EDIT);
			// Edit passes the URI as the intent data, whereas share passes it as the stream extra.
			editIntent.setDataAndType(uris.get(0), "image/*");
			editIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			editIntent.setClassName(listItem.context, listItem.packageClassName);
			startActivity(editIntent);
			return false;
		}
	};

	/**
	 * Id 0 sets the wallpaper and id 1 sets the album cover; menuListener adds id 1 only when
	 * album is not null.
	 */
	PopupMenu.OnMenuItemClickListener setAsMenuListener = new PopupMenu.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			if (lastDisplayedMenu != null) {
				lastDisplayedMenu.hide();
			}
			Photo photo = null;
			switch (item.getItemId()) {
			case 0:
				if (viewPager instanceof VerticalViewPager) {
					photo = ((OnePhotoPagerAdapterVertical) adapterForViewPager)
							.getPhoto(((HackyViewPagerVertical) viewPager).getCurrentItem());
				} else {
					photo = ((OnePhotoPagerAdapterLandscape) adapterForViewPager)
							.getPhoto(((HackyViewPagerLandscape) viewPager).getCurrentItem());
				}
				try {
					// The file at fileSystemLocation is streamed to WallpaperManager. The inner
					// finally closes the buffered stream whether setStream succeeds or throws. Any
					// exception, including a missing file, ends in the error toast.
					FileInputStream is = new FileInputStream(new File(photo.fileSystemLocation));
					BufferedInputStream bis = new BufferedInputStream(is);
					try {
						WallpaperManager wallpaperManager = WallpaperManager
								.getInstance(OnePhotoViewerActivity.this);
						wallpaperManager.setStream(bis);
					} finally {
						bis.close();
					}
					ApplicationClass.showToast("Photo successfully set as wallpaper");
				} catch (Exception e) {
					ApplicationClass.showToast("Error setting photo as wallpaper");
					Log.d("errorBG", e.toString());
				}

				break;
			case 1:
				if (viewPager instanceof VerticalViewPager) {
					photo = ((OnePhotoPagerAdapterVertical) adapterForViewPager)
							.getPhoto(((HackyViewPagerVertical) viewPager).getCurrentItem());
				} else {
					photo = ((OnePhotoPagerAdapterLandscape) adapterForViewPager)
							.getPhoto(((HackyViewPagerLandscape) viewPager).getCurrentItem());
				}
				// The album null check lives where the menu is built, since item 1 is only added
				// when album is not null.
				photo.setAsCoverPhotoInAlbum(true);
				ApplicationClass.showToast("Photo successfully set as cover photo to album");
				break;
			}

			return false;
		}
	};

	/**
	 * The newest popup stored by menuListener and onMoreClickOnTransparentTitle; each listener
	 * hides it first so the previous popup closes before the next action.
	 */
	PopupMenu lastDisplayedMenu;
	/**
	 * Handles the top-level more menu, which adds ids 0, 1, 2, 4 and 7. Cases 3, 5 and 6 only show
	 * the no-argument toast.
	 */
	PopupMenu.OnMenuItemClickListener menuListener = new PopupMenu.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			if (lastDisplayedMenu != null) {
				lastDisplayedMenu.hide();
			}
			PopupMenu menu;
			switch (item.getItemId()) {
			case 0:
				// The list is fetched again on each Share pick, so shareMenuListener indexes the
				// list fetched for this menu.
				sharingAplications = ApplicationClass.getSharingApps(1);
				menu = ApplicationClass.getSharingPopUpMenuShrinked(OnePhotoViewerActivity.this,
						topMenu, 1);
				menu.setOnMenuItemClickListener(shareMenuListener);
				menu.show();
				lastDisplayedMenu = menu;
				break;
			case 1:
				// Each edit app becomes one item whose id and order are both i, the index
				// editMenuListener reads back.
				editingAplications = ApplicationClass.getEditApps();
				menu = new PopupMenu(OnePhotoViewerActivity.this, topMenu, false, true);
				for (int i = 0; i < editingAplications.length; i++) {
					menu.getMenu()
							.add(0, i, i, editingAplications[i].toString())
							.setIcon(editingAplications[i].icon);
				}
				menu.setOnMenuItemClickListener(editMenuListener);
				menu.show();
				lastDisplayedMenu = menu;
				break;
			case 2:
				// Only asks for confirmation; the deletion itself happens in dialogClickListener
				// on the positive button.
				AlertDialog.Builder builder = new AlertDialog.Builder(OnePhotoViewerActivity.this);
				builder.setMessage("Are you sure you want ot delete this photo?")
						.setPositiveButton("Yes", dialogClickListener)
						.setNegativeButton("No", dialogClickListener).show();

				break;
			case 3:
				ApplicationClass.showToast();
				break;
			case 4:
				// The details list order is file name, extension from the last '.' inclusive (for
				// "/x/b.jpg" that is ".jpg"), creation date as dd/MM/yyyy HH:mm, album title or
				// "/", then full path.
				SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
				DetailsDialog dialog = new DetailsDialog(OnePhotoViewerActivity.this);
				Photo photo;
				if (viewPager instanceof VerticalViewPager) {
					photo = ((OnePhotoPagerAdapterVertical) adapterForViewPager)
							.getPhoto(((HackyViewPagerVertical) viewPager).getCurrentItem());
				} else {
					photo = ((OnePhotoPagerAdapterLandscape) adapterForViewPager)
							.getPhoto(((HackyViewPagerLandscape) viewPager).getCurrentItem());
				}

				ArrayList<String> data = new ArrayList<String>();
				data.add(photo.getFileName());
				data.add(photo.getFileSystemLocation().substring(
						photo.getFileSystemLocation().lastIndexOf('.')));
				data.add(formatter.format(photo.dateOfCreation));
				data.add(photo.album == null ? "/" : photo.album.getAlbumTitle());
				data.add(photo.getFileSystemLocation());
				dialog.setDataAndType(data, DetailsDialog.TYPE_ONE_PHOTO);
				dialog.setTitle(getString(R.string.detail_dialog_title));
				dialog.show();
				break;
			case 5:
				ApplicationClass.showToast();
				break;
			case 6:
				ApplicationClass.showToast();
				break;
			case 7:
				// Wallpaper is always offered; Album cover photo appears only while an album is
				// loaded.
				menu = new PopupMenu(OnePhotoViewerActivity.this, topMenu, false, true);
				menu.getMenu().add(0, 0, 0, "Wallpaper");
				if (album != null) {
					menu.getMenu().add(0, 1, 1, "Album cover photo");
				}
				menu.setOnMenuItemClickListener(setAsMenuListener);
				menu.show();
				lastDisplayedMenu = menu;
				break;
			}

			return false;
		}
	};
	/**
	 * On the positive button, the current page's photo is wrapped in a set and passed to
	 * deletePhotos with null as the first argument; the negative button does nothing.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				LinkedHashSet<Photo> tmp = new LinkedHashSet<Photo>();
				if (viewPager instanceof VerticalViewPager) {
					tmp.add(((OnePhotoPagerAdapterVertical) adapterForViewPager)
							.getPhoto(((HackyViewPagerVertical) viewPager).getCurrentItem()));
				} else {
					tmp.add(((OnePhotoPagerAdapterLandscape) adapterForViewPager)
							.getPhoto(((HackyViewPagerLandscape) viewPager).getCurrentItem()));
				}

				ApplicationClass.albumDataDao.deletePhotos(null, tmp);
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				// No button clicked
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationClass.registerActivity(this);
		// The full-screen flag and the no-title feature are set before setContentView, because the
		// platform rejects requestWindowFeature after content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_one_photo_view);
		Log.d(TAG, "Starting " + TAG);
		// [0] 0 = album, otherwise all photos; [1] page number; [2] album id
		mode = getIntent().getExtras().getIntArray("parameters.For.One.Viewer");
		data = ApplicationClass.albumDataDao;
		// Registering makes DAO changes call onDataChanged and so updateData; onDestroy removes
		// the listener again.
		data.registerListener(this);
		viewPager = findViewById(R.id.AOPviewPager);
		if (viewPager instanceof VerticalViewPager) {
			((HackyViewPagerVertical) viewPager)
					.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {

						@Override
						public void onPageSelected(int position) {
							// Moving from page 0 to page 1 hides the flip_up arrow on the child
							// for page 0, but only if hideFlipGuide returns true for this key.
							if (position == 1) {
								if (ApplicationClass
										.hideFlipGuide("flip_guide_one_photo_vertical")) {
									for (int i = 0; i < ((VerticalViewPager) viewPager)
											.getChildCount(); i++) {
										int pos = -1;
										Object tag = ((VerticalViewPager) viewPager).getChildAt(i)
												.getTag();
										// A child's tag is either its VideoPlayer, whose
										// getPosition gives the page, or otherwise used as an
										// Integer page index.
										if (tag != null & tag instanceof VideoPlayer) {
											pos = ((VideoPlayer) tag).getPosition();
										} else {
											pos = (Integer) tag;
										}

										if (pos == 0) {
											ImageView up = (ImageView) ((VerticalViewPager) viewPager)
													.getChildAt(i).findViewById(R.id.flip_up);
											if (up != null) {
												up.setVisibility(View.INVISIBLE);
											}
											break;
										}
									}
								}
							} else if (position == 0) {
								// Returning to page 0 shows the arrow again only when
								// displayFlipGuide, called with true, allows it.
								if (ApplicationClass
										.displayFlipGuide("flip_guide_one_photo_vertical",
												true)) {
									for (int i = 0; i < ((VerticalViewPager) viewPager)
											.getChildCount(); i++) {
										int pos = -1;
										Object tag = ((VerticalViewPager) viewPager).getChildAt(i)
												.getTag();
										if (tag != null & tag instanceof VideoPlayer) {
											pos = ((VideoPlayer) tag).getPosition();
										} else {
											pos = (Integer) tag;
										}
										if (pos == 0) {

											ImageView up = (ImageView) ((VerticalViewPager) viewPager)
													.getChildAt(i).findViewById(R.id.flip_up);
											if (up != null) {
												up.setVisibility(View.VISIBLE);
											}
											break;
										}
									}
								}
							}
							// Example with 10 pages: selecting page 8 or 9 leaves the top bar
							// alone, and any other page hides it instantly once firstTime is
							// cleared.
							if (position == numberOfPages - 1
									|| position == numberOfPages - 2) {

							} else {
								if (!firstTime) {
									topMenu.hideInstant();
								} else {
									firstTime = false;
								}
							}
						}

						public void onPageScrolled(int position, float positionOffset,
								int positionOffsetPixels) {
						}

						@Override
						public void onPageScrollStateChanged(int state) {
							// When a drag starts, displayFlipGuide called with false decides
							// whether page 0's arrow is made visible.
							if (state == ViewPager.SCROLL_STATE_DRAGGING
									&& ApplicationClass
											.displayFlipGuide("flip_guide_one_photo_vertical",
													false)) {
								for (int i = 0; i < ((VerticalViewPager) viewPager).getChildCount(); i++) {
									int pos = -1;
									Object tag = ((VerticalViewPager) viewPager).getChildAt(i)
											.getTag();
									if (tag != null & tag instanceof VideoPlayer) {
										pos = ((VideoPlayer) tag).getPosition();
									} else {
										pos = (Integer) tag;
									}
									if (pos == 0) {
										ImageView up = (ImageView) ((VerticalViewPager) viewPager)
												.getChildAt(i).findViewById(R.id.flip_up);
										if (up != null) {
											up.setVisibility(View.VISIBLE);
										}
										break;
									}

								}
							}
						}

					});
			((HackyViewPagerVertical) viewPager).setPageTransformer(true,
					new VerticalViewPager.PageTransformer() {

						// Any page holding a VideoPlayer switches to its thumbnail while pages
						// move, so video frames are not shown mid-transition.
						@TargetApi(11)
						public void transformPage(View view, float position, int pageIndex) {
							Object tag = view.getTag();
							if (tag != null & tag instanceof VideoPlayer) {
								VideoPlayer vp = (VideoPlayer) tag;
								vp.showThumbnail();
							}
							if (position >= 0) {
								// Pages at or after the current one are held in place while fading
								int pageHeight = viewPager.getHeight();
								// Example with height 1000 and position 0.4: the translation is
								// -400, cancelling the 400 px shift so the page stays put. At
								// position 1 or more the value reaches -height and the page is
								// reset to 0.
								float translateValue = position * -pageHeight;
								if (translateValue > -pageHeight) {
									view.setTranslationY(translateValue);
								} else {
									view.setTranslationY(0f);
								}
							}

							// Alpha is |(|position|) - 1|: 1 at position 0, 0.5 at 0.5 or -0.5,
							// and 0 at 1 or -1, so pages cross-fade.
							float normalizedposition = Math.abs(Math.abs(position) - 1);
							view.setAlpha(normalizedposition);
						}
					});
			((HackyViewPagerVertical) viewPager).setListener(this);
		} else {
			((HackyViewPagerLandscape) viewPager)
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageSelected(int position) {
							// Same logic as the vertical listener, but with the
							// "flip_guide_one_photo_horizontal" key and the flip_left arrow.
							if (position == 1) {
								if (ApplicationClass
										.hideFlipGuide("flip_guide_one_photo_horizontal")) {
									for (int i = 0; i < ((ViewPager) viewPager)
											.getChildCount(); i++) {
										int pos = -1;
										Object tag = ((ViewPager) viewPager).getChildAt(i).getTag();
										if (tag != null & tag instanceof VideoPlayer) {
											pos = ((VideoPlayer) tag).getPosition();
										} else {
											pos = (Integer) tag;
										}

										if (pos == 0) {
											ImageView up = (ImageView) ((ViewPager) viewPager)
													.getChildAt(i).findViewById(R.id.flip_left);
											if (up != null) {
												up.setVisibility(View.INVISIBLE);
											}
											break;
										}
									}
								}
							} else if (position == 0) {
								if (ApplicationClass
										.displayFlipGuide(
												"flip_guide_one_photo_horizontal",
												true)) {
									for (int i = 0; i < ((ViewPager) viewPager)
											.getChildCount(); i++) {
										int pos = -1;
										Object tag = ((ViewPager) viewPager).getChildAt(i).getTag();
										if (tag != null & tag instanceof VideoPlayer) {
											pos = ((VideoPlayer) tag).getPosition();
										} else {
											pos = (Integer) tag;
										}

										if (pos == 0) {
											ImageView up = (ImageView) ((ViewPager) viewPager)
													.getChildAt(i).findViewById(R.id.flip_left);
											if (up != null) {
												up.setVisibility(View.VISIBLE);
											}
											break;
										}
									}
								}
							}
							if (position == numberOfPages - 1
									|| position == numberOfPages - 2) {

							} else {
								if (!firstTime) {
									topMenu.hideInstant();
								} else {
									firstTime = false;
								}
							}
						}

						public void onPageScrolled(int position, float positionOffset,
								int positionOffsetPixels) {
						}

						@Override
						public void onPageScrollStateChanged(int state) {
							if (state == ViewPager.SCROLL_STATE_DRAGGING
									&& ApplicationClass
											.displayFlipGuide(
													"flip_guide_one_photo_horizontal",
													false)) {

								for (int i = 0; i < ((ViewPager) viewPager).getChildCount(); i++) {
									int pos = -1;
									Object tag = ((ViewPager) viewPager).getChildAt(i).getTag();
									if (tag != null & tag instanceof VideoPlayer) {
										pos = ((VideoPlayer) tag).getPosition();
									} else {
										pos = (Integer) tag;
									}
									if (pos == 0) {
										ImageView up = (ImageView) ((ViewPager) viewPager)
												.getChildAt(i).findViewById(R.id.flip_left);
										if (up != null) {
											up.setVisibility(View.VISIBLE);
										}
										break;
									}

								}

							}
						}

					});
			((HackyViewPagerLandscape) viewPager).setPageTransformer(true,
					new ViewPager.PageTransformer() {

						public void transformPage(View view, float position) {
							Object tag = view.getTag();
							if (tag != null & tag instanceof VideoPlayer) {
								VideoPlayer vp = (VideoPlayer) tag;
								vp.showThumbnail();
							}
							if (position >= 0) {
								// Pages at or after the current one are held in place while fading
								int pageWidth = viewPager.getWidth();
								// Example with width 720 and position 0.5: translationX is -360,
								// holding the page in place while its alpha is 0.5.
								float translateValue = position * -pageWidth;
								if (translateValue > -pageWidth) {
									view.setTranslationX(translateValue);
								} else {
									view.setTranslationX(0f);
								}
							}

							float normalizedposition = Math.abs(Math.abs(position) - 1);
							view.setAlpha(normalizedposition);
						}
					});
			((HackyViewPagerLandscape) viewPager).setListener(this);
		}
		viewPager.setBackgroundColor(Color.BLACK);
		topMenu = (TransparentTitleBarWithBackbutton) findViewById(R.id.TTMtransparenttopMenu);
		topMenu.setListener(this);
		// The bar starts hidden and invisible; onSingleTap on a photo page toggles it.
		topMenu.setHidden(true);
		topMenu.setVisibility(View.INVISIBLE);
		// Records a different tracking event for album mode and for all-photos mode.
		if (mode[0] == 0) {
			TrackingHelper.opendPhotoInFullScreenFromAlbum();
		} else {
			TrackingHelper.opendPhotoInFullScreenFromAllPhotos();
		}
		// Runs last because updateData needs mode, data, viewPager and topMenu, and it calls
		// topMenu.setTitle in album mode.
		updateData();
	}

	public void showTopMenu() {
		topMenu.showInstant();
	}

	public void hideTopMenu() {
		topMenu.hideInstant();
	}

	/**
	 * Forwards the lock to whichever pager subtype the layout supplied; unlockPager undoes it the
	 * same way.
	 */
	public void lockPager() {
		if (viewPager instanceof VerticalViewPager) {
			((HackyViewPagerVertical) viewPager).lock();
		} else {
			((HackyViewPagerLandscape) viewPager).lock();
		}
	}

	public void unlockPager() {
		if (viewPager instanceof VerticalViewPager) {
			((HackyViewPagerVertical) viewPager).unlock();
		} else {
			((HackyViewPagerLandscape) viewPager).unlock();
		}
	}

	/**
	 * Rebuilds the adapter from the DAO, and runs from onCreate and on every data change. The page
	 * shown before the rebuild is read first. After jumping to mode[1], the pager returns to that
	 * page only if it was above 0, and any exception from that jump is ignored. A rebuild while on
	 * page 0 therefore lands on mode[1].
	 */
	private void updateData() {
		Log.d("neupdate", "update data");
		if (viewPager instanceof VerticalViewPager) {
			// The current page is read before the adapter is replaced, so it can be restored
			// afterwards.
			int num = ((HackyViewPagerVertical) viewPager).getCurrentItem();
			Log.d("neupdate", "o uje-> " + num);
			if (mode[0] == 0) {
				// The album is fetched again by id on each rebuild, so the title and photo list
				// follow the DAO's current state.
				album = data.getAlbumById(mode[2]);
				adapterForViewPager = new OnePhotoPagerAdapterVertical(this, videosInstances,
						(HackyViewPagerVertical) viewPager, this, album, mVideoTimes);
				isStartedFromAlbum = true;
				topMenu.setTitle(album.getAlbumTitle());
				((OnePhotoPagerAdapterVertical) adapterForViewPager).swapData(new ArrayList<Photo>(
						album.getPhotos()));
				numberOfPages = ((OnePhotoPagerAdapterVertical) adapterForViewPager).getCount();
				((HackyViewPagerVertical) viewPager)
						.setAdapter((OnePhotoPagerAdapterVertical) adapterForViewPager);
				((HackyViewPagerVertical) viewPager).setCurrentItem(mode[1], false);
				((OnePhotoPagerAdapterVertical) adapterForViewPager).setStartPosition(mode[1]);
				Log.d("updateDate", "updating one photo: " + mode[0] + "/" + mode[1]);
			} else {
				adapterForViewPager = new OnePhotoPagerAdapterVertical(this, videosInstances,
						(HackyViewPagerVertical) viewPager, mVideoTimes);
				isStartedFromAlbum = false;
				((OnePhotoPagerAdapterVertical) adapterForViewPager).swapData(data
						.getAllOrderedPhotosInArray());
				numberOfPages = ((OnePhotoPagerAdapterVertical) adapterForViewPager).getCount();
				((HackyViewPagerVertical) viewPager)
						.setAdapter((OnePhotoPagerAdapterVertical) adapterForViewPager);
				((HackyViewPagerVertical) viewPager).setCurrentItem(mode[1], false);
				((OnePhotoPagerAdapterVertical) adapterForViewPager).setStartPosition(mode[1]);
			}
			// Example: on page 5 with mode[1] = 2, the pager jumps to 2 without animation and then
			// returns to 5 with the default animation.
			if (num > 0) {
				try {
					((HackyViewPagerVertical) viewPager).setCurrentItem(num);
				} catch (Exception x) {
				}
			}
		} else {
			int num = ((HackyViewPagerLandscape) viewPager).getCurrentItem();
			if (mode[0] == 0) {
				album = data.getAlbumById(mode[2]);
				adapterForViewPager = new OnePhotoPagerAdapterLandscape(this, videosInstances,
						(HackyViewPagerLandscape) viewPager, this, album, mVideoTimes);
				isStartedFromAlbum = true;
				topMenu.setTitle(album.getAlbumTitle());
				((OnePhotoPagerAdapterLandscape) adapterForViewPager).swapData(new ArrayList<Photo>(
						album.getPhotos()));
				numberOfPages = ((OnePhotoPagerAdapterLandscape) adapterForViewPager).getCount();
				((HackyViewPagerLandscape) viewPager)
						.setAdapter((OnePhotoPagerAdapterLandscape) adapterForViewPager);
				((HackyViewPagerLandscape) viewPager).setCurrentItem(mode[1], false);
				Log.d("updateDate", "updating one photo: " + mode[0] + "/" + mode[1]);
				((OnePhotoPagerAdapterLandscape) adapterForViewPager).setStartPosition(mode[1]);
			} else {
				adapterForViewPager = new OnePhotoPagerAdapterLandscape(this, videosInstances,
						(HackyViewPagerLandscape) viewPager, mVideoTimes);
				isStartedFromAlbum = false;
				((OnePhotoPagerAdapterLandscape) adapterForViewPager).swapData(data
						.getAllOrderedPhotosInArray());
				numberOfPages = ((OnePhotoPagerAdapterLandscape) adapterForViewPager).getCount();
				((HackyViewPagerLandscape) viewPager)
						.setAdapter((OnePhotoPagerAdapterLandscape) adapterForViewPager);
				((HackyViewPagerLandscape) viewPager).setCurrentItem(mode[1], false);
				((OnePhotoPagerAdapterLandscape) adapterForViewPager).setStartPosition(mode[1]);
			}
			if (num > 0) {
				try {
					((HackyViewPagerLandscape) viewPager).setCurrentItem(num);
				} catch (Exception x) {
				}

			}
		}

	}

	/**
	 * Releases each player and then empties the set, so the second call made by onStop and then
	 * onDestroy finds nothing to release.
	 */
	private void destroyAllVideoInstances() {
		for (VideoPlayer videoPlayer : videosInstances) {
			videoPlayer.releaseVideo();
		}
		videosInstances.clear();
	}

	@Override
	public void onDataChanged() {
		// Every DAO change rebuilds the whole adapter.
		updateData();
	}

	/**
	 * Saves the page index, plus the playback position when that page is a video with a live
	 * player; otherwise it saves -1.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		int current;
		VideoPlayer instance = null;
		if (viewPager instanceof HackyViewPagerVertical) {
			current = ((HackyViewPagerVertical) viewPager).getCurrentItem();
			if (((OnePhotoPagerAdapterVertical) adapterForViewPager).getPhoto(current).isVideo()) {
				instance = ((OnePhotoPagerAdapterVertical) adapterForViewPager)
						.getVideoInstance(current);
			}
		} else {
			current = ((HackyViewPagerLandscape) viewPager).getCurrentItem();
			if (((OnePhotoPagerAdapterLandscape) adapterForViewPager).getPhoto(current).isVideo()) {
				instance = ((OnePhotoPagerAdapterLandscape) adapterForViewPager)
						.getVideoInstance(current);
			}
		}
		outState.putInt("photo_index", current);
		int time = -1;
		if (instance != null) {
			time = instance.getCurrentPosition();
		}
		outState.putInt("video_time", time);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// A missing index reads as 0. Only a time above 0 is put into mVideoTimes and handed to
		// the adapter that updateData built during onCreate.
		int mCurrentPhotoIndex = savedInstanceState.getInt("photo_index");
		int time = savedInstanceState.getInt("video_time", -1);
		Log.e("videoInstanceRstore", "restore:" + time + "," + mCurrentPhotoIndex);
		if (viewPager instanceof HackyViewPagerVertical) {
			((HackyViewPagerVertical) viewPager).setCurrentItem(mCurrentPhotoIndex);
			if (time > 0) {
				mVideoTimes.put(mCurrentPhotoIndex, time);
				((OnePhotoPagerAdapterVertical) adapterForViewPager).setVideoTimes(mVideoTimes);
			}
		} else {
			((HackyViewPagerLandscape) viewPager).setCurrentItem(mCurrentPhotoIndex);
			if (time > 0) {
				mVideoTimes.put(mCurrentPhotoIndex, time);
				((OnePhotoPagerAdapterLandscape) adapterForViewPager).setVideoTimes(mVideoTimes);
			}
		}
	}

	/**
	 * In album mode on any page but the last, the page index is returned and the activity
	 * finishes. On the last page, for example index 11 of 12, the main screen is started with
	 * SINGLE_TOP and CLEAR_TOP and this method does not call super.finish(). In all-photos mode
	 * the activity simply finishes.
	 */
	@Override
	public void finish() {
		if (isStartedFromAlbum) {
			if (viewPager instanceof VerticalViewPager) {
				if (((HackyViewPagerVertical) viewPager).getCurrentItem() != ((OnePhotoPagerAdapterVertical) adapterForViewPager)
						.getCount() - 1) {
					Intent intent = new Intent();
					intent.putExtra(EXTRA_DATA_POSITION,
							((HackyViewPagerVertical) viewPager).getCurrentItem());
					setResult(RESULT_OK, intent);
					super.finish();
				} else {
					Intent intent = new Intent(this, MainScreenActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
				}

			} else {
				if (((HackyViewPagerLandscape) viewPager).getCurrentItem() != ((OnePhotoPagerAdapterLandscape) adapterForViewPager)
						.getCount() - 1) {
					Intent intent = new Intent();
					intent.putExtra(EXTRA_DATA_POSITION,
							((HackyViewPagerLandscape) viewPager).getCurrentItem());
					setResult(RESULT_OK, intent);
					super.finish();
				} else {
					Intent intent = new Intent(this, MainScreenActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
				}
			}
		} else {
			super.finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Starts the analytics session for this activity; onStop calls activityStop to pair with
		// it.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Players are released whenever the activity stops, while mVideoTimes keeps any restored
		// positions.
		destroyAllVideoInstances();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters from the application and the DAO, releases the players and drops the adapter
		// and pager children before the superclass teardown.
		ApplicationClass.unregisterActivity(this);
		data.removeListener(this);
		destroyAllVideoInstances();
		viewPager.destroyDrawingCache();
		Log.d("testingWherI", "destroy calling");
		adapterForViewPager = null;
		if (viewPager instanceof HackyViewPagerVertical) {
			((HackyViewPagerVertical) viewPager).removeAllViews();
		} else {
			((HackyViewPagerLandscape) viewPager).removeAllViews();
		}
		super.onDestroy();
	}

	/**
	 * Like the other end-page actions below, this tracks an event, opens its activity with
	 * album.albumId under the same extra key and slides in from the right. Only album-mode
	 * adapters receive this activity as that listener, and album mode also sets album.
	 */
	@Override
	public void onCreateCollage() {
		TrackingHelper.enterToCreateCollage();
		Intent intent = new Intent(this, LAActivityCreateCollage.class);
		intent.putExtra("com.elvevik.android.selecte_album", album.albumId);
		startActivity(intent);
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}

	@Override
	public void onLockThisAlbum() {
		TrackingHelper.enterToLockAlbum();
		Intent intent = new Intent(this, LAActivityLockAlbum.class);
		intent.putExtra("com.elvevik.android.selecte_album", album.albumId);
		startActivity(intent);
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}

	@Override
	public void onOrderPrints() {
		TrackingHelper.enterToOrderPrints();
		Intent intent = new Intent(this, LAActivityOrderPrints.class);
		intent.putExtra("com.elvevik.android.selecte_album", album.albumId);
		startActivity(intent);
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}

	@Override
	public void onSendPostCard() {
		TrackingHelper.enterToSendPostcard();
		Intent intent = new Intent(this, LAActivitySendPostcard.class);
		intent.putExtra("com.elvevik.android.selecte_album", album.albumId);
		startActivity(intent);
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}

	@Override
	public void onShareThisAlbum() {
		TrackingHelper.enterToShare();
		Intent intent = new Intent(this, LAActivityShareAlbum.class);
		intent.putExtra("com.elvevik.android.selecte_album", album.albumId);
		startActivity(intent);
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}

	@Override
	public void onCreatePhotoBook() {
		TrackingHelper.enterToCreatePhotoBook();
		Intent intent = new Intent(this, LAActivityCreatePhotoBook.class);
		intent.putExtra("com.elvevik.android.selecte_album", album.albumId);
		startActivity(intent);
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}

	/**
	 * Tracks the click and opens the fixed sponsor address with whatever app handles ACTION_VIEW.
	 */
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
		callParentActivity();
	}

	/**
	 * A fling past the last page goes through finish(), which in album mode opens the main screen.
	 */
	@Override
	public void onLastPageRightFling() {
		finish();
	}

	/**
	 * Only the vertical pager reacts. It finishes unless a child's VideoPlayer is on the current
	 * page with its video shown.
	 */
	@Override
	public void onLeftFling() {
		if (viewPager instanceof HackyViewPagerVertical) {
			HackyViewPagerVertical vp = ((HackyViewPagerVertical) viewPager);
			for (int i = 0; i < vp.getChildCount(); i++) {
				if (vp.getChildAt(i).getTag() instanceof VideoPlayer) {
					VideoPlayer vpl = (VideoPlayer) vp.getChildAt(i).getTag();
					if (vpl.getPosition() == vp.getCurrentItem() && vpl.isVideoShown()) {
						// the current page shows a video, so the fling does not close the viewer
						return;
					}
				}
			}
			finish();
		}
	}

	@Override
	public void onRightFling() {

	}

	/**
	 * On a photo page a tap toggles the top bar. On a video page the tap goes to the player, but
	 * the player is only looked up for the vertical adapter, so landscape video taps do nothing.
	 */
	@Override
	public void onSingleTap(float x, float y) {
		Photo current;
		if (viewPager instanceof VerticalViewPager) {
			current = ((OnePhotoPagerAdapterVertical) adapterForViewPager)
					.getPhoto(((HackyViewPagerVertical) viewPager).getCurrentItem());
		} else {
			current = ((OnePhotoPagerAdapterLandscape) adapterForViewPager)
					.getPhoto(((HackyViewPagerLandscape) viewPager).getCurrentItem());
		}
		if (!current.isVideo()) {
			if (!topMenu.isShown()) {
				topMenu.showInstant();
			} else {
				topMenu.hideInstant();
			}
		} else {
			VideoPlayer instance = null;
			if (viewPager instanceof VerticalViewPager) {
				instance = ((OnePhotoPagerAdapterVertical) adapterForViewPager)
						.getVideoInstance(((HackyViewPagerVertical) viewPager).getCurrentItem());
			}
			if (instance != null) {
				instance.onSingleTap(x, y);
			}

		}

	}

	@Override
	public void onUpFling() {
	}

	@Override
	public void onPhotoClick(int photoPosition) {
	}

	public boolean isTopMenuShown() {
		return topMenu.isShown();
	}

	@Override
	public void onStartPlaying(Photo photo) {

	}

	@Override
	public void onBackClickeOnTransaprentTitle(View v, TransparentTitleBarWithBackbutton caller) {
		callParentActivity();
	}

	@Override
	public void onMoreClickOnTransparentTitle(View v, TransparentTitleBarWithBackbutton caller) {
		// The ids 0, 1, 2, 4 and 7 match the cases menuListener handles.
		PopupMenu menu = new PopupMenu(this, topMenu, true, true);
		menu.getMenu().add(0, 0, 0, "Share")
				.setIcon(getResources().getDrawable(R.drawable.ic_share_ab));
		menu.getMenu().add(0, 1, 1, "Edit")
				.setIcon(getResources().getDrawable(R.drawable.ic_edit));
		menu.getMenu().add(0, 2, 2, "Delete")
				.setIcon(getResources().getDrawable(R.drawable.ic_delete));
		menu.getMenu().add(0, 4, 4, "Details")
				.setIcon(getResources().getDrawable(R.drawable.ic_details));
		menu.getMenu().add(0, 7, 7, "Set as")
				.setIcon(getResources().getDrawable(R.drawable.ic_wallpaper));
		menu.setOnMenuItemClickListener(menuListener);
		menu.show();
		lastDisplayedMenu = menu;
	}

	/**
	 * Goes to the parent declared for this activity. A new task with a built back stack is used
	 * when shouldUpRecreateTask says so; otherwise the existing task navigates up. With no parent
	 * intent it calls finish().
	 */
	public void callParentActivity() {
		Intent upIntent = NavUtils.getParentActivityIntent(this);
		if (upIntent != null) {
			if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
				// This activity is NOT part of this app's task, so create a new
				// task
				// when navigating up, with a synthesized back stack.
				TaskStackBuilder.create(this)
				// Add all of this activity's parents to the back stack
						.addNextIntentWithParentStack(upIntent)
						// Navigate up to the closest parent
						.startActivities();
			} else {
				// This activity is part of this app's task, so simply
				// navigate up to the logical parent activity.
				NavUtils.navigateUpTo(this, upIntent);
			}
		} else {
			finish();
			Log.e("NavUtils", "Failed to navigate back.");
		}
	}
	/**
	 * Both arrays stay null until Share or Edit is picked in menuListener, which fills them just
	 * before showing the sub-menu that indexes them.
	 */
	AplicationListItem[] sharingAplications;
	AplicationListItem[] editingAplications;
}
