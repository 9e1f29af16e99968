/*
 * Extends ListView so that rows of photo cells gain multi-selection. Holding a photo for 500 ms
 * enters selection mode; the gesture detector's own long press is disabled, so this works through
 * a Runnable posted on a Handler. In selection mode, taps toggle photos and a horizontal drag
 * selects or restores a range of cells. Outside selection mode, taps open the single-photo viewer
 * and a leftward fling reports the album near the top of the list to the page-switching listener.
 * Every ACTION_DOWN resets the per-gesture state: the accumulated deltas, the direction locks, the
 * long-press flag and the pre-drag snapshot map.
 */
package com.elvevik.android.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.elvevik.android.AllPhotosFragment;
import com.elvevik.android.ApplicationClass;
import com.elvevik.android.OnePhotoViewerActivity;
import com.elvevik.android.adapter.AllPhotosArrayAdapter;
import com.elvevik.android.adapter.AllPhotosArrayAdapter.OneImageTag;
import com.elvevik.android.adapter.AllPhotosArrayAdapter.PhotosHolder;
import com.elvevik.android.model.entity.Album;
import com.elvevik.android.model.entity.Photo;

import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * The casts below assume three things: the adapter is an AllPhotosArrayAdapter, each row view's
 * tag is a PhotosHolder, and each cell view's tag is a OneImageTag.
 */
public class AllPhotoListView extends ListView {

	/**
	 * A movement threshold in dp; init converts it to pixels in distanceToBeginShihtSelectPx
	 * before any drag can start.
	 */
	private final int DISTANCE_TO_BEGIN_SHIFT_SELECT_DPI = 5;

	/**
	 * Set by enterIntoSelectionMode and cleared by cancelSelection; while it is true, the delayed
	 * long press is not armed.
	 */
	public boolean isSelectionMode;

	/**
	 * True while a drag-selection is in progress; onTouchEvent then skips the ListView's own
	 * handling, so the list does not scroll under the finger.
	 */
	public boolean isShiftSelectionMode;

	AllPhotosArrayAdapter allPhotosArrayAdapter;

	/**
	 * Stays at -1 until the first layout; it then holds the list's top y on screen, which hit
	 * testing adds to event coordinates.
	 */
	public int displayOffset = -1;

	/**
	 * The anchor cell of a drag: x is the column and y is the index among the currently visible
	 * child views, not an adapter position.
	 */
	Point firstCoordinate;

	/**
	 * The cell the finger was last in during the drag; it is updated in place after each cell
	 * change.
	 */
	Point lastCoordinate;

	/**
	 * Insertion order is kept and each photo appears at most once; getSelectedPhotosArray returns
	 * this same live set.
	 */
	private LinkedHashSet<Photo> selectedPhotos = new LinkedHashSet<Photo>();

	AllPhotosFragment.AllPhotoFragmentListener listener;

	public AllPhotoLisViewListener listenerForPageSwiching;

	private int distanceToBeginShihtSelectPx;

	boolean isVertical;

	boolean isHoriozontal;

	boolean isLongPressCanceld = false;

	/**
	 * Reverses the column order in cmpCoor, so a right-to-left drag treats the cell furthest right
	 * in a row as earliest.
	 */
	private boolean isShiftSelectLeftToRight;

	/**
	 * The anchor's checked state before the drag. Range cells get the opposite state; cells the
	 * drag leaves go back to their snapshot.
	 */
	boolean firstSelectedPhotoChecked;

	/**
	 * Adapter position of the photo that the long press just selected; reset to -1 on each
	 * ACTION_DOWN.
	 */
	int firstSelectedPosition = -1;

	public AllPhotoListView(Context context) {
		super(context);
		init();
	}

	public AllPhotoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AllPhotoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Only empties the set and reports the new count (0). It neither leaves selection mode nor
	 * unchecks the visible cells.
	 */
	public void clearSelectedPhotos() {
		if (selectedPhotos != null)
			selectedPhotos.clear();
		if (listener != null)
			listener.onSelectedNumerOfPhotosChanged(selectedPhotos.size());
	}

	public void setListenerForAllPhotoFragment(AllPhotosFragment.AllPhotoFragmentListener listener) {
		this.listener = listener;
	}

	public void setListenerForAllPhotoList(AllPhotoLisViewListener listenerForPageSwiching) {
		this.listenerForPageSwiching = listenerForPageSwiching;
	}

	/**
	 * Called from every constructor; the field initializers, including the gesture detector and
	 * the handler, have already run by then.
	 */
	public void init() {
		isSelectionMode = false;
		isShiftSelectionMode = false;
		distanceToBeginShihtSelectPx = (int) ApplicationClass.convertDpToPixel(DISTANCE_TO_BEGIN_SHIFT_SELECT_DPI);
	}



	/**
	 * The live set is returned, so callers that change it change the view's selection.
	 */
	public LinkedHashSet<Photo> getSelectedPhotosArray() {
		return selectedPhotos;
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs once, because the offset is no longer -1 afterwards; it also caches the adapter,
		// which must already be set by this first layout.
		if (displayOffset == -1) {
			int[] location = new int[2];
			this.getLocationOnScreen(location);
			// The screen y of the list's top edge; getPhotosHolderFromLocation adds it to
			// list-relative touch y.
			displayOffset = location[1];

			allPhotosArrayAdapter = (AllPhotosArrayAdapter) getAdapter();
			// Each scroll-state change, including the return to idle, notifies the adapter.
			this.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					allPhotosArrayAdapter.onHumanScrooll();
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				}
			});
			// Long presses come only from the Runnable that onTouchEvent posts with a 500 ms
			// delay.
			this.gestureDetector.setIsLongpressEnabled(false);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A new gesture starts: the direction locks, the accumulated deltas, the drag snapshot and
		// the long-press flags are all reset here.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			isShiftSelectionMode = false;
			dx = 0;
			dy = 0;
			stateBefforeAddingNewStat.clear();
			isHoriozontal = false;
			lonPressCordinate = new Point((int) ev.getX(), (int) ev.getY());
			isVertical = false;
			isLongPressCanceld = false;
			firstSelectedPosition = -1;
			// The long press is armed only outside selection mode; inside it, drags select ranges
			// instead.
			if (!isSelectionMode)
				handel.postDelayed(run, 500);
		} else if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
			// Removing the callback on up or cancel means a hold shorter than 500 ms never fires
			// it.
			handel.removeCallbacks(run);
		}

		// While drag-selecting, the super call is skipped so that the visible child indices kept
		// in the coordinates stay valid.
		if (gestureDetector.onTouchEvent(ev) || isShiftSelectionMode)
			return true;
		// The super result is ignored; returning true keeps the rest of the gesture's events
		// coming to this view.
		super.onTouchEvent(ev);
		return true;
	}

	// //////////////////////////////////
	//
	// GESTURE SECTION

	final int saftyZone = (int) (ApplicationClass.convertDpToPixel(20));
	/**
	 * Sums of onScroll distances since ACTION_DOWN; each int += float step truncates toward zero.
	 */
	int dx, dy;

	Point lonPressCordinate;
	/**
	 * Posts to the looper of the thread that constructs the view.
	 */
	Handler handel = new Handler();
	Runnable run = new Runnable() {

		@Override
		public void run() {
			// The flag is set once onScroll or onFling has seen enough movement, so a delayed run
			// after a drag does nothing.
			if (!isLongPressCanceld) {
				PhotosHolder photoHolder = AllPhotoListView.this.getPhotosHolderFromLocation(
						lonPressCordinate.x, lonPressCordinate.y);
				// long press outside of any photo row
				if (photoHolder == null)
					return;
				firstCoordinate = new Point(photoHolder.indexSelectedPhoto,
						photoHolder.indexOfRowOnScreenFLV);
				lastCoordinate = new Point(photoHolder.indexSelectedPhoto,
						photoHolder.indexOfRowOnScreenFLV);
				// The column index from hit testing picks the cell view, whose tag carries the
				// adapter position and the photo.
				final OneImageTag tag = (OneImageTag) photoHolder.photos[photoHolder.indexSelectedPhoto]
						.getTag();

				// outside selection mode a cell with no photo starts nothing
				if (!isSelectionMode && tag.position == -1)
					return;
				// These are set before the selection check, so in selection mode a hold still
				// starts a drag from this cell.
				isShiftSelectionMode = true;
				isShiftSelectLeftToRight = true;
				if (!isSelectionMode && tag.position > -1) {

					// enterIntoSelectionMode clears the set, so the first photo must be added
					// after it.
					enterIntoSelectionMode();
					selectedPhotos.add(tag.photo);
					isShiftSelectionMode = true;
					isShiftSelectLeftToRight = true;
					tag.setChecked(true);
					firstSelectedPosition = tag.position;
					// False means that dragging from here checks cells and that moving back
					// restores them.
					firstSelectedPhotoChecked = false;
					listener.onSelectedNumerOfPhotosChanged(1);
				}
			}
		}

	};

	private void cancleLongPress() {
		if (!isLongPressCanceld) {
			isLongPressCanceld = true;
			handel.removeCallbacks(run);
		}
	}

	/**
	 * The checked state each photo had before the current drag first changed it; it is cleared on
	 * ACTION_DOWN.
	 */
	HashMap<Photo, Boolean> stateBefforeAddingNewStat = new HashMap<Photo, Boolean>();

	GestureDetector gestureDetector = new GestureDetector(getContext(), new OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			PhotosHolder photoHolder = AllPhotoListView.this.getPhotosHolderFromLocation(
					(int) e.getX(), (int) e.getY());
			if (photoHolder != null) {
				final OneImageTag tag = (OneImageTag) photoHolder.photos[photoHolder.indexSelectedPhoto]
						.getTag();

				if (AllPhotoListView.this.isSelectionMode && tag.position > -1) {
					// firstSelectedPosition only matches within the same touch, so this keeps the
					// tap-up ending a long press from unchecking the photo it just selected.
					if (tag.position != firstSelectedPosition) {
						if (selectedPhotos.contains(tag.photo)) {
							selectedPhotos.remove(tag.photo);
							tag.setChecked(false);
						} else {
							selectedPhotos.add(tag.photo);
							tag.setChecked(true);
						}
						listener.onSelectedNumerOfPhotosChanged(selectedPhotos.size());
					}
				} else {
					if (tag.position > -1) {
						firstTouch = false;

						Intent intent = new Intent(getContext(), OnePhotoViewerActivity.class);
						Bundle boundle = new Bundle();
						// The second element is the tapped photo's adapter position.
						boundle.putIntArray("parameters.For.One.Viewer", new int[] { 1,
								tag.position });
						intent.putExtras(boundle);
						AllPhotoListView.this.getContext().startActivity(intent);
						return true;
					}
				}
				// Any hit on a row consumes the tap, including empty cells; only a tap outside
				// every row returns false.
				return true;
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			dx += distanceX;
			dy += distanceY;
			// In selection mode but not yet dragging: decide whether this movement starts a
			// drag-selection.
			if (isShiftSelectionMode == false && isSelectionMode) {
				cancleLongPress();
				Point newMotionEventCordinats = new Point((int) e2.getX(), (int) e2.getY());
				int absDx = Math.abs(dx);
				int absDy = Math.abs(dy);
				// Example: at density 2 the threshold is 10 px. With dx -14 and dy 6, a drag
				// starts because 14 > 10 and 14 > 6. With dx 6 and dy 14 nothing starts, and the
				// list scrolls.
				if ((absDx > distanceToBeginShihtSelectPx || absDy > distanceToBeginShihtSelectPx)
						&& absDx > absDy) {
					PhotosHolder photoHolder = AllPhotoListView.this.getPhotosHolderFromLocation(
							newMotionEventCordinats.x, newMotionEventCordinats.y);
					if (photoHolder != null) {
						// distanceX is the previous x minus the new x, so a positive value means
						// the finger moved left, and columns are then ordered right to left.
						if (distanceX > 0)
							isShiftSelectLeftToRight = false;
						else
							isShiftSelectLeftToRight = true;

						firstCoordinate = new Point(photoHolder.indexSelectedPhoto,
								photoHolder.indexOfRowOnScreenFLV);
						lastCoordinate = new Point(photoHolder.indexSelectedPhoto,
								photoHolder.indexOfRowOnScreenFLV);
						final OneImageTag tag = (OneImageTag) photoHolder.photos[photoHolder.indexSelectedPhoto]
								.getTag();

						if (tag.position > -1) {
							isShiftSelectionMode = true;
							// The anchor is flipped and its old state snapshotted, so the rules in
							// setStateToOneRow can restore it later.
							firstSelectedPhotoChecked = tag.isChecked;
							if (firstSelectedPhotoChecked) {
								stateBefforeAddingNewStat.put(tag.photo, true);
								selectedPhotos.remove(tag.photo);
								listener.onSelectedNumerOfPhotosChanged(selectedPhotos.size());
								tag.setChecked(false);

							} else {
								stateBefforeAddingNewStat.put(tag.photo, false);
								selectedPhotos.add(tag.photo);
								listener.onSelectedNumerOfPhotosChanged(selectedPhotos.size());
								tag.setChecked(true);
							}
							return true;
						}
					}
				}
			} else if (isSelectionMode) {
				cancleLongPress();
				PhotosHolder curentPotoHolder = AllPhotoListView.this.getPhotosHolderFromLocation(
						(int) e2.getX(), (int) e2.getY());
				if (curentPotoHolder != null) {
					Point currentCoordinate = new Point(curentPotoHolder.indexSelectedPhoto,
							curentPotoHolder.indexOfRowOnScreenFLV);

					if (currentCoordinate.x != lastCoordinate.x
							|| currentCoordinate.y != lastCoordinate.y) {
						// Orders F=first, L=last, C=current with cmpCoor. A state of
						// !firstSelectedPhotoChecked applies the drag state;
						// firstSelectedPhotoChecked restores the snapshot. This branch extends
						// past L: F≤L≤C applies L..C.
						if (cmpCoor(firstCoordinate, lastCoordinate) <= 0
								&& cmpCoor(lastCoordinate, currentCoordinate) <= 0) {

							setStatesToPhotosCheckedOrUnChected(lastCoordinate,
									currentCoordinate, !firstSelectedPhotoChecked);
						} else if (cmpCoor(firstCoordinate, currentCoordinate) <= 0
								&& cmpCoor(currentCoordinate, lastCoordinate) <= 0) {
							// F≤C≤L, the drag shrinks back toward the anchor, so C..L is restored.
							setStatesToPhotosCheckedOrUnChected(currentCoordinate,
									lastCoordinate, firstSelectedPhotoChecked);
						} else if (cmpCoor(currentCoordinate, lastCoordinate) <= 0
								&& cmpCoor(lastCoordinate, firstCoordinate) <= 0) {

							// C≤L≤F, the drag extends further before the anchor, so C..L gets the
							// drag state.
							setStatesToPhotosCheckedOrUnChected(currentCoordinate,
									lastCoordinate, !firstSelectedPhotoChecked);
						} else if (cmpCoor(currentCoordinate, firstCoordinate) <= 0
								&& cmpCoor(currentCoordinate, lastCoordinate) <= 0) {
							// The drag crossed from after F to before it. F..L is restored first,
							// then C..F applied, so the shared anchor cell ends in the drag state.
							setStatesToPhotosCheckedOrUnChected(firstCoordinate, lastCoordinate,
									firstSelectedPhotoChecked);
							setStatesToPhotosCheckedOrUnChected(currentCoordinate, firstCoordinate,
									!firstSelectedPhotoChecked);
						} else if (cmpCoor(lastCoordinate, firstCoordinate) <= 0
								&& cmpCoor(firstCoordinate, currentCoordinate) <= 0) {
							// The drag crossed from before F to after it, with the same order of
							// restore and then apply as the branch above.
							setStatesToPhotosCheckedOrUnChected(lastCoordinate, firstCoordinate,
									firstSelectedPhotoChecked);
							setStatesToPhotosCheckedOrUnChected(firstCoordinate, currentCoordinate,
									!firstSelectedPhotoChecked);
						} else if (cmpCoor(lastCoordinate, currentCoordinate) <= 0
								&& cmpCoor(currentCoordinate, firstCoordinate) <= 0) {
							// L≤C≤F, the drag shrinks toward the anchor from before it, so L..C is
							// restored.
							setStatesToPhotosCheckedOrUnChected(lastCoordinate, currentCoordinate,
									firstSelectedPhotoChecked);
						}
						// Mutated in place; firstCoordinate and lastCoordinate stay separate Point
						// objects.
						lastCoordinate.x = currentCoordinate.x;
						lastCoordinate.y = currentCoordinate.y;
						return true;
					}

				}
			} else {
				// Outside selection mode the first axis past the safety zone is locked for the
				// gesture. Horizontal moves are consumed; vertical ones go to the list.
				if (isVertical) {
					return false;
				}
				if (isHoriozontal) {
					return true;
				}
				// Example: at density 2 the zone is 40 px. With dx 45 and dy 10 the gesture locks
				// horizontal and returns true, so the list does not scroll.
				if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > saftyZone) {
					isHoriozontal = true;
					cancleLongPress();
					return true;
				} else if (Math.abs(dy) > Math.abs(dx) && Math.abs(dy) > saftyZone) {
					isVertical = true;
					cancleLongPress();
					return false;
				}
			}
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Any fling ends the pending long press.
			cancleLongPress();
			// A negative velocityX is a leftward fling. It must follow a horizontal lock, and its
			// speed is compared against the saftyZone pixel count.
			if (isSelectionMode == false && isHoriozontal && Math.abs(velocityX) > Math.abs(velocityY)
					&& velocityX < -saftyZone && listener != null) {
				AllPhotoListView.this.prepareToTellTHatWasOwerScrooll((int) e1.getX(),
						(int) e1.getY(), true);
				return true;
			}
			return false;
		}

		public void onLongPress(MotionEvent e1) {
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

	});

	/**
	 * Finds the album of the first album row at or below the topmost visible row and hands it to
	 * the page-switching listener.
	 */
	private void prepareToTellTHatWasOwerScrooll(int x, int y, boolean fling) {
		Album album = null;
		// The y is a quarter image width below the list top, which hits the first visible row.
		PhotosHolder curentPotoHolder = AllPhotoListView.this.getPhotosHolderFromLocation(x,
				(int) (allPhotosArrayAdapter.imageWidth / 4));
		if (curentPotoHolder != null) {
			// The leftmost cell's photo identifies the row; its id maps to the adapter row number.
			OneImageTag tagLeft = (OneImageTag) curentPotoHolder.photos[0].getTag();

			int rowNumber = allPhotosArrayAdapter.linkerPhotoIdRowNumber.get(tagLeft.photo.photoId);

			// look for the first photo row below that belongs to an album
			do {
				try {
					// Rows whose type is 2 or higher are skipped until a row with a first-photo
					// position is reached.
					while (allPhotosArrayAdapter.linkerRowNumberWithType.get(rowNumber) >= 2) {
						rowNumber++;
					}
					album = allPhotosArrayAdapter.photos.get(allPhotosArrayAdapter.linkerRowNumberFirstPhotoPosition
							.get(rowNumber)).album;
				} catch (Exception e) {
					break;
				}
				// The search stops at the last row even when no album was found.
				if (album != null || rowNumber >= allPhotosArrayAdapter.numberOfRows - 1) {
					break;
				}
				rowNumber++;
			} while (album == null);
			if (fling) {
				listenerForPageSwiching.onRightoverFling(0, album);
			} else
				listenerForPageSwiching.onRightoverScroll(0, album);
		} else {
			// No row at the top: the raw y is passed with a null album.
			listenerForPageSwiching.onRightoverScroll(y, null);
		}
	}



	/**
	 * Row first, then column. Example: with (2,3) against (4,3) this returns -1 left to right and
	 * 1 right to left.
	 */
	private int cmpCoor(Point p1, Point p2) {
		if (p1.y < p2.y)
			return -1;
		if (p1.y > p2.y)
			return 1;
		if (isShiftSelectLeftToRight) {
			if (p1.x < p2.x)
				return -1;
			if (p1.x > p2.x)
				return 1;
		} else {
			if (p1.x < p2.x)
				return 1;
			if (p1.x > p2.x)
				return -1;
		}
		return 0;
	}

	/**
	 * p1 must not come after p2 in cmpCoor order, and both y values are visible child indices.
	 * Example left to right with 4 columns, p1=(2,0) and p2=(1,2): row 0 gets cells 2..3, row 2
	 * gets 0..1, and row 1 gets 0..3.
	 */
	private void setStatesToPhotosCheckedOrUnChected(Point p1, Point p2, boolean state) {

		PhotosHolder photoHolder = (PhotosHolder) getChildAt(p1.y).getTag();
		if (p1.y == p2.y) {
			if (isShiftSelectLeftToRight) {
				setStateToOneRow(p1.x, p2.x, photoHolder, state);
			} else
				setStateToOneRow(p2.x, p1.x, photoHolder, state);
		} else {
			// Right to left, the first row's part runs from its start to p1 and the last row's
			// part from p2 to its end.
			if (!isShiftSelectLeftToRight) {
				setStateToOneRow(0, p1.x, photoHolder, state);
				PhotosHolder photoHolder2 = (PhotosHolder) getChildAt(p2.y).getTag();
				setStateToOneRow(p2.x, photoHolder2.photos.length - 1, photoHolder2, state);
			} else {
				setStateToOneRow(p1.x, photoHolder.photos.length - 1, photoHolder, state);
				PhotosHolder photoHolder2 = (PhotosHolder) getChildAt(p2.y).getTag();
				setStateToOneRow(0, p2.x, photoHolder2, state);
			}
			for (int i = p1.y + 1; i < p2.y; i++) {
				photoHolder = (PhotosHolder) getChildAt(i).getTag();
				if (photoHolder != null) {
					setStateToOneRow(0, photoHolder.photos.length - 1, photoHolder, state);
				}
			}
		}
		// One count update per call, after every row has been changed.
		listener.onSelectedNumerOfPhotosChanged(selectedPhotos.size());
	}

	private void setStateToOneRow(int from, int to, PhotosHolder photoHolder, boolean state) {
		// A state equal to the anchor's original state means restore each cell from the snapshot;
		// otherwise the cell is set to the given state.
		if (state && firstSelectedPhotoChecked || !state && !firstSelectedPhotoChecked) {
			for (int j = from; j <= to; j++) {
				OneImageTag tag = (OneImageTag) photoHolder.photos[j].getTag();

				// Empty cells in the range are hidden and never enter the selection.
				if (tag.photo == null) {
					tag.setVisible(false);
				} else {

					// This relies on the snapshot entry written when the apply branch first
					// changed the photo in this drag.
					if (stateBefforeAddingNewStat.get(tag.photo) == true) {
						selectedPhotos.add(tag.photo);
						tag.setChecked(true);
					} else {
						selectedPhotos.remove(tag.photo);
						tag.setChecked(false);
					}
				}
			}
		} else {
			for (int j = from; j <= to; j++) {
				OneImageTag tag = (OneImageTag) photoHolder.photos[j].getTag();

				// Only the first change is recorded, so passing over a cell again keeps its true
				// pre-drag state.
				if (!stateBefforeAddingNewStat.containsKey(tag.photo)) {
					stateBefforeAddingNewStat.put(tag.photo, tag.isChecked);
				}

				if (tag.photo == null) {
					tag.setVisible(false);
				} else {
					if (state) {
						selectedPhotos.add(tag.photo);
						tag.setChecked(true);
					} else {
						selectedPhotos.remove(tag.photo);
						tag.setChecked(false);
					}
				}
			}
		}
	}

	// END OF GESTURE SECTION
	// /////////////////////////////////////////

	public PhotosHolder getPhotosHolderFromLocation(int xPositionOnList,
			int yPositionOnList) {
		// Converts list-relative y to screen y; displayOffset is valid only after the first
		// layout.
		yPositionOnList += displayOffset;
		int numberOfChileds = this.getChildCount();
		int[] location = new int[2];
		PhotosHolder holder = null;
		for (int i = 0; i < numberOfChileds; i++) {
			View view = this.getChildAt(i);
			view.getLocationOnScreen(location);
			// Both bounds are inclusive, so a y exactly on a border matches the upper child,
			// because the loop stops at the first hit.
			if (location[1] <= yPositionOnList
					&& location[1] + view.getHeight() >= yPositionOnList) {
				if (view.getTag() != null) {
					// The column is x / imageWidth in integer division; with imageWidth 200 and x
					// 450 the column is 2.
					holder = ((PhotosHolder) view.getTag())
							.updateIndexOnScreen(
									i,
									(int) (xPositionOnList / ((AllPhotosArrayAdapter) this
											.getAdapter()).imageWidth));
				}
				// A matching child with no tag still ends the search, so the result is null.
				break;
			}

		}
		return holder;

	}

	/**
	 * Leaves the Selection mode and makes cleanup, return true if it was
	 * selcetion mode
	 */
	public boolean cancelSelection() {
		// Returns true only when selection mode was active and has now been left.
		if (isSelectionMode) {
			isSelectionMode = false;
			selectedPhotos.clear();
			listener.onSelectedNumerOfPhotosChanged(0);
			listener.setSelectionModeInAllPhotos(false);

			for (int i = 0; i < this.getChildCount(); i++) {
				// Exceptions are swallowed, so visible children whose tag is not a usable
				// PhotosHolder are skipped.
				try {
					PhotosHolder temp = (PhotosHolder) this.getChildAt(i).getTag();
					temp.exitFromSelectionMode();

				} catch (Exception e) {

				}
			}
			return true;
		} else
			return false;
	}

	/**
	 * Does nothing when already in selection mode; otherwise it starts with an empty set and
	 * switches every visible row holder.
	 */
	public void enterIntoSelectionMode() {
		if (!isSelectionMode) {
			isSelectionMode = true;
			selectedPhotos.clear();
			listener.setSelectionModeInAllPhotos(true);
			listener.onSelectedNumerOfPhotosChanged(0);

			for (int i = 0; i < this.getChildCount(); i++) {
				try {
					PhotosHolder temp = (PhotosHolder) this.getChildAt(i).getTag();
					temp.enterToSelectionMode();
				} catch (Exception e) {

				}

			}
		}
	}

	/**
	 * Receives page-switch requests from prepareToTellTHatWasOwerScrooll; when a row was found, y
	 * is passed as 0.
	 */
	public interface AllPhotoLisViewListener {
		/**
		 * Function will be called when user will scroll over right side of list
		 * view
		 * 
		 * @param y
		 *            position of y if it will be necessary
		 * 
		 *            if null - none album photos are visible;
		 */
		public void onRightoverScroll(int y, Album album);

		/**
		 * Function will be called when user will fling over right side of list
		 * view
		 * 
		 * @param y
		 *            position of y if it will be necessary
		 * 
		 *            if null - none album photos are visible;
		 */
		public void onRightoverFling(int y, Album album);

	}

	/**
	 * A mutable pair of a row position and a column position.
	 */
	class DataToRememer {
		int rowPosition, columnPosition;

		public DataToRememer(int rowPos, int columnPos) {
			rowPosition = rowPos;
			columnPosition = columnPos;
		}

		public void updateColumn(int columnPosition) {
			this.columnPosition = columnPosition;
		}

		public void updateRow(int rowPosition) {
			this.rowPosition = rowPosition;
		}

		public void updateData(int rowPos, int columnPos) {
			this.rowPosition = rowPos;
			this.columnPosition = columnPos;
		}
	}

	boolean firstTouch = false;




}
