/*
 * A sliding side menu parked just off the right screen edge and slid in and out with
 * TranslateAnimation. Its one-time setup (finding children, sizing itself and its parent) happens
 * on the first onLayout, and most other methods rely on the fields found there. Opening and
 * closing first set the real x, then animate. Only animations that use this view as their listener
 * reach onAnimationEnd, which flips isDisplayedSideMenu once per animation. Horizontal drags are
 * caught by the gesture detector in onInterceptTouchEvent and moved in onTouch, and bottom button
 * clicks go to SideBarListener.
 */
package com.elvevik.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvevik.android.ApplicationClass;
import com.elvevik.android.R;

@SuppressLint("NewApi")
public class SidebarView extends RelativeLayout implements View.OnTouchListener, Animation.AnimationListener, SideBarBottomButtons.OnSideBarBotomButtonsListener {
	// FLING_SCREEN_POWER_DIP = min speed to enable fling mode
	
	public static final double SIDE_MENU_IN_VALUE = 0.6;
	public static final double SIDE_MENU_OUT_VALUE = 0.3;
	/**
	 * Replaced in init by FLING_SCREEN_POWER_DIP converted to pixels.
	 */
	protected int mFlingScreenPowerPixels = 200;
	public final static int FLING_SCREEN_POWER_DIP = 3;
	/**
	 * Computed on the first layout and zero before it.
	 */
	private int sideMenuInPx, sideMenuOutPx, defaultListHeight;
	private Point displaySize;
	/**
	 * Changed only in onAnimationEnd, so it stays true for the whole close animation.
	 */
	private boolean isDisplayedSideMenu = false;
	/**
	 * True from the start of a close animation, reset when an open starts; onTouch ignores events
	 * while it is set.
	 */
	boolean isClosingSideMenu = false;
	ExpandableListView listView = null;
	SideBarListener listener;
	int oldPositonOnTouchX;
	/**
	 * Screen x of the last three ACTION_MOVE events, newest first, compared on ACTION_UP to
	 * measure the release speed.
	 */
	private int lastXCoordinate, lastlastXCoordinate, lastlastlasxtXCoordinate = 0;
	SideBarBottomButtons sideBarBotomButtons;
	boolean isScrolingHorizontal;
	boolean isAlbumSelectionMode;
	TextView.OnEditorActionListener mEditTextListener ;
	private OnFocusChangeListener mEditTextFocusListener ;
	RelativeLayout albumTitleContainer;
	EditText albumTitleEditText;
	TextView albumTitleTextView;


	public SidebarView(Context context) {
		super(context);
		init(context);
	}

	public SidebarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	/**
	 * A null argument is ignored and the previous listener stays.
	 */
	public  void setListenerOnEvents(SideBarListener listener) {
		if (listener != null) this.listener = listener;
	}

	public void switchDisplayed() {
		if (isDisplayedSideMenu) {
			if (isClosingSideMenu)
				showSideMenu();
			else
				hideSideMenu();
		} else
			showSideMenu();
	}

	public boolean isDisplayedSideMenu() {
		return isDisplayedSideMenu;
	}

	public void init(Context context) {
		setWillNotDraw(false);
		setOnTouchListener(this);
		displaySize = ApplicationClass.getDisplaySize();
		mFlingScreenPowerPixels = (int) ApplicationClass
				.convertDpToPixel(FLING_SCREEN_POWER_DIP);
	}

	/**
	 * Turning the mode off restores the dim tint if the menu is shown and hides the rename field.
	 * Turning it on clears it and locks it, removes the tint and narrows the menu.
	 */
	public void setAlbumSelectionMode(boolean isAlbumSelectionMode) {
		this.isAlbumSelectionMode = isAlbumSelectionMode;
		if (isAlbumSelectionMode == false) {
			if (isDisplayedSideMenu)
				((View) (this.getParent())).setBackgroundColor(0x40000000);
			hideRenamingAlbumTitle();

		} else { // album selection mode
			// Enabling then disabling leaves the container visible with empty, non-focusable text.
			enableRenamingAlbumTitle("",false);
			disableRenamingAlbumTitle();
			((View) (this.getParent())).setBackgroundColor(0x00000000);
			shrnkOnAlbumSelectionMode();
		}

	}

	/**
	 * If hidden, slides the menu open to sideBarWidth. If shown, slides it right so only
	 * sideBarWidth stays on screen.
	 */
	private void shrnkOnAlbumSelectionMode() {
		final int sideBarWidth ;
		// A zero width from the listener falls back to sideMenuOutPx.
		if (listener.getMinimumSideBarWidth()!=0) 
			sideBarWidth = listener.getMinimumSideBarWidth();
		else 
			sideBarWidth = sideMenuOutPx;
			
		if (isDisplayedSideMenu == false) {
			listener.onOpenSideBar();

			// E.g. display 1080, width 324: x = 756, list width 324.
			int x = displaySize.x - sideBarWidth;
			setX(x);
			listView.getLayoutParams().width = displaySize.x - x;
			listView.requestLayout();
			// this is for the bottom buttons. Maybe they should be handled
			// better. but for now this would do
			sideBarBotomButtons.getLayoutParams().width = displaySize.x - x;
			sideBarBotomButtons.requestLayout();
			

			// Starts sideBarWidth px to the right, at the old off-screen spot, and ends at the new
			// x. Its listener is this view, so the menu counts as displayed afterwards.
			Animation animationOpen = new TranslateAnimation(sideBarWidth, 0, 0, 0);
			animationOpen.setDuration(500);
			animationOpen.setAnimationListener(this);
			setAnimation(animationOpen);
			this.startAnimation(animationOpen);
			isClosingSideMenu = false;
		} else {
			// There are cases when the getX is a float. 
			int X = (int) (displaySize.x - this.getX() - sideBarWidth);
			int newX = (int) (this.getX() + X);
			// Only a move to the right, from a wider menu, is animated. Otherwise nothing changes.
			if (newX > this.getX()) {
				this.setX(newX);
				// The view is already at newX. Starting at -X shows it at its old place and slides
				// it right. It has no listener on this view, so the displayed state is kept.
				Animation animationClose = new TranslateAnimation(-X , 0,0,0);
				animationClose.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
							
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// The list and buttons keep their width during the slide and are narrowed
						// only after it ends.
						listView.getLayoutParams().width = sideBarWidth;
						listView.requestLayout();
						// this is for the bottom buttons. Maybe they should be handled
						// better. but for now this would do
						sideBarBotomButtons.getLayoutParams().width = sideBarWidth;
						sideBarBotomButtons.requestLayout();
					}
				});
				animationClose.setDuration(400);
				this.startAnimation(animationClose);
			}

		}
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// listView is null until this block has run, so it acts as a run-once guard.
		if (listView == null) {

			sideMenuInPx =  ((int) (displaySize.x * SIDE_MENU_IN_VALUE));
			sideMenuOutPx = ((int) (displaySize.x * SIDE_MENU_OUT_VALUE));
			sideBarBotomButtons = (SideBarBottomButtons) findViewById(R.id.SBBBinclude);
			sideBarBotomButtons.setListener(this);
			albumTitleContainer = (RelativeLayout) findViewById(R.id.LMA1editTextContainer);
			albumTitleTextView = (TextView) findViewById(R.id.SBTitleForAlbumTitle);
			albumTitleEditText = (EditText) findViewById(R.id.SBeditTextForTitle);
			
			// Applies listeners registered before the first layout. Later ones are applied by
			// setOnEditorActionListener.
			if (mEditTextFocusListener!=null )  {
				albumTitleEditText.setOnFocusChangeListener(mEditTextFocusListener);
				albumTitleEditText.setOnEditorActionListener(mEditTextListener);
			}
			
			albumTitleTextView.setText("Rename album");

			listView = (ExpandableListView) findViewById(R.id.LMA1sideMenuExpendableListView);
			listView.setVisibility(View.VISIBLE);
			// The parent is moved down by this 50.5 dp margin and shortened by it.
			int MARGIN_TOP_PX = (int) ApplicationClass.convertDpToPixel(50.5f);
			int height = getHeight() - MARGIN_TOP_PX;

			((View) (this.getParent()))
					.setLayoutParams(new RelativeLayout.LayoutParams(getWidth(),
							height));
			((View) (this.getParent())).setY(MARGIN_TOP_PX);

			// Its own width is fixed at the open width, and x = display width puts it fully off
			// screen.
			setLayoutParams(new RelativeLayout.LayoutParams(sideMenuInPx,
					height));
			this.setX(displaySize.x);

			// The list gets the height left over after the bottom buttons' height at this first
			// layout.
			defaultListHeight = height - sideBarBotomButtons.getHeight();
			listView.getLayoutParams().height = defaultListHeight;
			listView.requestLayout();

		}
	}
	
	/**
	 * Stores both listeners, and applies them now if the edit text has been found, otherwise
	 * during the first layout.
	 */
	public	void setOnEditorActionListener(TextView.OnEditorActionListener  onEditorActionListener , OnFocusChangeListener onFocusChangeListener ) {
		mEditTextListener = onEditorActionListener;
		mEditTextFocusListener = onFocusChangeListener;
		if (albumTitleEditText!=null) { 
		albumTitleEditText.setOnFocusChangeListener(mEditTextFocusListener);
		albumTitleEditText.setOnEditorActionListener(mEditTextListener);
		} 
	}
	

	/**
	 * Needs the first layout to have run, since it uses the views found there.
	 */
	public void disableRenamingAlbumTitle() {
		albumTitleEditText.setFocusable(false);
		albumTitleEditText.setText("");
		albumTitleTextView.setBackgroundResource(R.color.selected_tags_bacground);
	}
	
	public void hideRenamingAlbumTitle() {
		albumTitleContainer.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the field and makes it touch-focusable. With isRequestfocus, after 200 ms it forces
	 * the soft keyboard and focuses the field.
	 */
	public void enableRenamingAlbumTitle(String albumTitle,boolean isRequestfocus) {
		albumTitleEditText.setText(albumTitle);
		albumTitleContainer.setVisibility(View.VISIBLE);
		albumTitleTextView.setBackgroundResource(R.color.text_dark);
		albumTitleEditText.setFocusableInTouchMode(true);
		if (isRequestfocus==true ) { 
			albumTitleEditText.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					albumTitleEditText.requestFocus();
					
				}
			}, 200);
		}
		
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	/**
	 * Both branches set the same default height.
	 */
	public void displayClear(boolean status) {
		if (status == true) {
			listView.getLayoutParams().height = defaultListHeight;
			listView.requestLayout();

		} else {
			listView.getLayoutParams().height = defaultListHeight;
			listView.requestLayout();
		}
	}

	/**
	 * Does nothing while isDisplayedSideMenu is true.
	 */
	private void showSideMenu() {
		if (isDisplayedSideMenu == false) {

			((View) (this.getParent())).setBackgroundColor(0x40000000);
			listener.onOpenSideBar();

			// E.g. 1080 - 648 = 432.
			int x = displaySize.x - sideMenuInPx;
			setX(x);
			listView.getLayoutParams().width = displaySize.x - x;
			listView.requestLayout();
			// this is for the bottom buttons. Maybe they should be handled
			// better. but for now this would do
			sideBarBotomButtons.getLayoutParams().width = displaySize.x - x;
			sideBarBotomButtons.requestLayout();

			Animation animationOpen = new TranslateAnimation(sideMenuInPx, 0, 0, 0);
			animationOpen.setDuration(500);
			animationOpen.setAnimationListener(this);
			setAnimation(animationOpen);
			this.startAnimation(animationOpen);
			isClosingSideMenu = false;
		}
	}

	public boolean hideSideMenu() {
		return hideSideMenu(500);

	}

	/**
	 * The rename field is disabled on every call. Returns true only when a close animation starts.
	 */
	private boolean hideSideMenu(int duration) {
			
		disableRenamingAlbumTitle();
		if (isDisplayedSideMenu && !isClosingSideMenu) {
			listener.onClosedSideBar();

			// Slides from the current x to the right edge. onAnimationEnd then sets x to display
			// width so it stays off screen.
			Animation animationClose = new TranslateAnimation(0 , displaySize.x - this.getX() ,0,0);
			animationClose.setDuration(duration);
			animationClose.setAnimationListener(this);
			this.startAnimation(animationClose);
			isClosingSideMenu = true;
			return true;
		}
		return false;

	}
	
	

	/**
	 * Built as a field initializer, after the RelativeLayout constructor has set the context.
	 */
	GestureDetector gestureDetectorForDectionSliding = new GestureDetector(
			getContext(), new GestureDetector.OnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return false;
				}

				@Override
				public void onShowPress(MotionEvent e) {
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {

					// Once one scroll step is mostly horizontal, the flag keeps the gesture
					// horizontal until the next onDown.
					int delta_x = (int) Math.abs(distanceX);
					int delta_y = (int) Math.abs(distanceY);
					if (delta_x > delta_y || isScrolingHorizontal) {
						listener.onBeforStartMoving();
						// Widen to the full open width before dragging, so the view is filled
						// however far it is pulled left.
						listView.getLayoutParams().width = sideMenuInPx;
						listView.requestLayout();
						// this is for the bottom buttons. Maybe they should be handled
						// better. but for now this would do
						sideBarBotomButtons.getLayoutParams().width = sideMenuInPx;
						sideBarBotomButtons.requestLayout();
						isScrolingHorizontal = true;
						// Returning true makes onInterceptTouchEvent take the gesture from the
						// children, so moves reach onTouch.
						return true;
					}
					return false;
	

				}

				@Override
				public void onLongPress(MotionEvent e) {
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					return false;
				}

				@Override
				public boolean onDown(MotionEvent event) {
					// Screen x of the touch: view x plus x within the view.
					oldPositonOnTouchX = (int) (SidebarView.this.getX() + event
							.getX());
					// a new gesture starts from here, not from the last one's moves
					lastXCoordinate = lastlastXCoordinate = lastlastlasxtXCoordinate = oldPositonOnTouchX;
					isScrolingHorizontal = false;
					// Returns false so the down event is not intercepted and children still get
					// it.
					return false;
				}
			});

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (gestureDetectorForDectionSliding.onTouchEvent(ev))
			return true;
		else
			return super.onInterceptTouchEvent(ev);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (isClosingSideMenu) {
			return false;
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			lastlastlasxtXCoordinate = lastlastXCoordinate ;
			lastlastXCoordinate = lastXCoordinate ;
			lastXCoordinate = (int) (this.getX()+ event.getX());

			// Drags only while the touch is right of the view's left edge or the view lies beyond
			// sideMenuOutPx.
			if ((event.getX() > 0 || this.getX() > sideMenuOutPx)) {
				// X is how far the finger moved left since the last move, so the view follows it.
				// E.g. on 1080, newX is clamped to 432..756.
				float X = (oldPositonOnTouchX - (this.getX()+ event.getX()));
				int newX = (int) (this.getX() - X);
				if (newX < displaySize.x - sideMenuInPx)
					newX = displaySize.x - sideMenuInPx;
				else if (newX > displaySize.x - sideMenuOutPx)
					newX = displaySize.x - sideMenuOutPx;

				// The finger's screen position, kept for the next move.
				oldPositonOnTouchX = (int) (this.getX() + event.getX());
				setX(newX);

				// this is for the bottom buttons. Maybe they should be handled
				// better. but for now this would do
				sideBarBotomButtons.getLayoutParams().width = (int) ( displaySize.x - this.getX());
				sideBarBotomButtons.requestLayout();

			}

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
		
			
			// After release the list width matches the part of the view now on screen.
			listView.setLayoutParams(new RelativeLayout.LayoutParams( (int) (displaySize.x - this.getX()), listView.getHeight()));
			
			// A last rightward step larger than mFlingScreenPowerPixels closes the menu. Duration
			// is that threshold * 70 minus the move over the last three events, floored at 0. E.g.
			// threshold 9, moved 30: 630 - 30 = 600 ms.
			int lastThreeX = (lastXCoordinate - lastlastlasxtXCoordinate);
			if (lastXCoordinate - lastlastXCoordinate > mFlingScreenPowerPixels){
				int x =  (mFlingScreenPowerPixels*70 - lastThreeX); 
				hideSideMenu(x<0 ?0 : x);
			}
		}
		// Always false, so other handlers still get the event.
		return false;

	}
	
	/**
	 * Has no effect before the first layout.
	 */
	public void setBottomButtonsVisiblity(boolean status) {
		if (sideBarBotomButtons!=null)
			sideBarBotomButtons.setVisibility(status ? View.VISIBLE : View.GONE);
	}

	/**
	 * Callbacks for bottom buttons and open/close. getMinimumSideBarWidth returning 0 selects the
	 * default shrink width.
	 */
	public interface SideBarListener {
		void onSmileyButton();

		void onSettingsButton();

		void onTutorialButton();

		public void onClosedSideBar();

		public void onOpenSideBar();

		void onBeforStartMoving();

		void onClearSelection();

		int getMinimumSideBarWidth();
	}

	/**
	 * Hidden: parks the view at display width and clears the parent tint. Shown: 0x40000000 (black
	 * at 25% alpha), unless in album selection mode, where there is no tint.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		isDisplayedSideMenu = !isDisplayedSideMenu;
		if (isDisplayedSideMenu == false) {
			setX(displaySize.x);
			((View) (this.getParent())).setBackgroundColor(0x00000000);
		} else 	if (isAlbumSelectionMode ==false && isDisplayedSideMenu == true  ) {
			((View) (this.getParent())).setBackgroundColor(0x40000000);
		} else {
			((View) (this.getParent())).setBackgroundColor(0x00000000);
			} 
	}

	public void onAnimationRepeat(Animation animation) { }

	@Override
	public void onAnimationStart(Animation animation) { }

	/**
	 * Bottom button clicks are forwarded and dropped when no listener is set.
	 */
	@Override
	public void onSettings() {
		if (listener != null)
			listener.onSettingsButton();
	}

	@Override
	public void onSmiley() {
		if (listener != null)
			listener.onSmileyButton();
	}

	@Override
	public void onTutorial() {
		if (listener != null)
			listener.onTutorialButton();
	}

}
