/*
 * A ListView of album rows that adds a date fast-scroll indicator on its right edge, passes
 * horizontal swipes to a listener, and manages a collapsible recent-photos row at the top. Touches
 * go through onInterceptTouchEvent into onTouchEvent, which feeds a GestureDetector. The detector
 * decides whether a vertical drag claims the scroll (scrolling_pointer) or a press on the edge
 * strip picks a section. Sections from setSections are split evenly over the padded height, and
 * setSection clamps an index, fades the indicator in, scrolls the list and fills in day, month and
 * year. The indicator layout must be set before the first layout pass, because onLayout reads its
 * size.
 */
package com.elvevik.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvevik.android.ApplicationClass;
import com.elvevik.android.MainScreenActivity;
import com.elvevik.android.R;
import com.elvevik.android.adapter.AlbumOverviewAdapter;
import com.elvevik.android.adapter.GalleryInLineAdapter;
import com.elvevik.android.model.entity.Album;
import com.elvevik.android.tracking.TrackingHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

@SuppressLint("NewApi")
public class AlbumOverviewList extends ListView implements AlbumBriefView.Listener{
	
	/**
	 * Margin taken off 85% of the list width to get sideEdgeXPosition, e.g. width 1000 px with 15
	 * dp = 30 px gives 850 - 30 = 820; touches right of that drive the fast scroller.
	 */
	private static final float SAFETY_AREA_BETWEN_FS_A_CL = ApplicationClass.convertDpToPixel(15);
	
	public static final String TAG = "AlbumOverviewList";
	
	public static final double TAIL_SIZE = 0.15;
	
	/**
	 * A vertical drag claims the list scroll only when abs(delta_y) exceeds abs(delta_x) times
	 * this factor and also reaches OVERPOWER_PIXELS.
	 */
	public static final float OVERPOWER_FACTOR = 1;
	public static final float OVERPOWER_PIXELS = ApplicationClass.convertDpToPixel(20);
	
	public static final boolean RECENT_ENABLABLE = false;

	/**
	 * initialised is true only while an adapter is set; until then onTouchEvent ignores every
	 * event and returns false.
	 */
	private boolean initialised=false, areRecentEnabled = false;	
	
	/**
	 * the RelativeLayout that contains day, month and year
	 */
	private RelativeLayout fastScrollIndicator = null;
	
	/**
	 * this will hold references to <code>TextView</code> day, month and year
	 * of <code>fastScrollIndicator</code>
	 */
	private Holder viewHolder = null;
	
	/**
	 * it will prevent to start a hiding animation that is already started!
	 * set to false when showing starts.
	 * set to true when hide animation began.
	 */
	private boolean hasAnimatinBeginHiding = false;
	
	/** the size of <code>fastScrollIndicator</code>*/
	private Point fastScrollerSize;
	
	/**the array that holds sections (e.g. 1.12.2013) */
	private String[] sections;
	/**
	 * Pixel band per section, recomputed in setSections and on each layout because the height is
	 * unknown before layout; e.g. height 1000 with 20 px top and bottom padding and 12 sections
	 * gives 960 / 12 = 80.
	 */
	private int heightOfOneSection;
	private String currentSection;
	
	/**
	 * Scroll distance summed by onScroll since the last ACTION_DOWN; reset on down, up and when
	 * the scroll lock is set.
	 */
	protected int delta_x, delta_y;

	/**
	 * Rows currently opened out of overview, used as a set; the value is always true.
	 */
	protected HashMap<AlbumBriefView, Boolean>  opened_children = new HashMap<AlbumBriefView, Boolean>();
	/**
	 * Stays -1 until a vertical drag passes both thresholds, then holds the pointer id, and from
	 * then on onInterceptTouchEvent takes the gesture away from the rows.
	 */
	protected int scrolling_pointer = -1;
	
	private boolean scroll_locked = false;

	private int fastScrollXPosition;
	private int sideEdgeXPosition;
	/**
	 * Set by a row through onLeftRightScroling; while true, onScroll will not claim a vertical
	 * scroll.
	 */
	boolean isLeftRight = false;

	private AlbumOverViewListener listener;
	
	/**
	 * this is animation of display FastScrollView
	 */
	private Animation animation1;
	/**
	 * this is animation of hide FastScrollView
	 */
	private Animation animation2;

	/**
	 * These listeners are stored here, not handed to super, and fire only from the row callbacks
	 * onClick and onLongClick.
	 */
	private AdapterView.OnItemClickListener mItemClickListener;
	private AdapterView.OnItemLongClickListener mItemLongClickListener;
	private View.OnClickListener mClickListener;

	public AlbumOverviewList(Context context) {
		super(context);
		this.context = context;
		onConstructorCall();
	}

	public AlbumOverviewList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		onConstructorCall();
	}

	public AlbumOverviewList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		onConstructorCall();
	}
	/**
	 * @param relativeLayout
	 */
	public void setFastScrollIndicatorLayout(RelativeLayout relativeLayout){
		
		this.fastScrollIndicator = relativeLayout;
		
		if(relativeLayout!=null){
			
			viewHolder = new Holder();
			viewHolder.day =(TextView) relativeLayout.findViewById(R.id.FSIIday);
			viewHolder.month =(TextView) relativeLayout.findViewById(R.id.FSIImonth);
			viewHolder.year =(TextView) relativeLayout.findViewById(R.id.FSIIyear);
		}
	}
	
	/**
	 * @param sections
	 */
	public void setSections(String [] sections){
		
		// A null argument keeps the previous sections; an empty array sets the band to 0 instead
		// of dividing by zero.
		if(sections!=null){
			if(sections.length==0)
				heightOfOneSection = 0;
			else
				heightOfOneSection = (getHeight()-getPaddingTop()-getPaddingBottom())/sections.length;
		
			this.sections = sections.clone();
		}
	}
	
	/**
	 * call this from each constructor
	 */
	private void onConstructorCall(){

		// Fade-in of 200 ms; the indicator is made visible at its start so the fade can be seen.
		animation1 = new AlphaAnimation(0, 1);
		animation1.setStartOffset(0);
		animation1.setDuration(200);
		animation1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				fastScrollIndicator.setVisibility(VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				
			}
		});
		
		// Fade-out waits 500 ms, then runs 300 ms; visibility turns INVISIBLE only at its end, so
		// it reads VISIBLE during the fade and hasAnimatinBeginHiding prevents restarting it.
		animation2 = new AlphaAnimation(1,0);
		animation2.setStartOffset(500);
		animation2.setDuration(300);
		animation2.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				fastScrollIndicator.setVisibility(INVISIBLE);
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter){
		
		super.setAdapter(adapter);
		
		initialised = (adapter!=null);
	}
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom){
		
		super.onLayout(changed, left, top, right, bottom);
		
		// intit runs on every layout pass and reads fastScrollIndicator, so a non-null indicator
		// layout is needed before the list is laid out.
		intit();
	}

	public void intit(){
		
		fastScrollerSize = new Point(fastScrollIndicator.getWidth(), fastScrollIndicator.getHeight());
		
		fastScrollXPosition = (int) fastScrollIndicator.getX();

		sideEdgeXPosition= (int) (getWidth()*0.85-SAFETY_AREA_BETWEN_FS_A_CL);
		
		if(sections!=null){
			if(sections.length==0)
				heightOfOneSection = 0;
			else
				heightOfOneSection = (getHeight()-getPaddingTop()-getPaddingBottom())/sections.length;
		}
	}
	
	public void closeAllChildren(){
		
		for(AlbumBriefView albview : opened_children.keySet())
			albview.goToOverview();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = true;
		// Single-pointer events pass through; with more pointers the event is turned into a cancel
		// so the list and rows reset, and true is returned to consume it.
		if(ev.getPointerCount() <= 1)
			ret = super.dispatchTouchEvent(ev);
		else {

			// multi-touch gestures are cancelled
			ev.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(ev);

			ev.getPointerCount();
		}
	
		return ret;
	}

	boolean is_intercepted = false;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){

		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			// A touch low in a short list tells the listener about the recent album with dx 0;
			// e.g. 3 children and height 900 give a threshold of 600, so y = 700 triggers it.
			if(getChildCount()<4 && ev.getY()>(getChildCount()-1)*getHeight()/3){
				if(listener!=null){
					listener.onLeftoverScroll(0, ApplicationClass.albumDataDao.getRecentAlbum(), 0);
				}
			}
		}
		// While is_intercepted is set, the detector's single-tap and fling callbacks do nothing,
		// so those act only on events the list handles itself.
		is_intercepted = true;
		onTouchEvent(ev);
		is_intercepted = false;


		// After a press on the edge strip, every following event is intercepted so rows never see
		// the fast-scroll gesture.
		if(lockOnFastScroll)
			return lockOnFastScroll;
		
		// Otherwise the list intercepts only once a vertical scroll is claimed and scrolling is
		// not locked.
		return !scroll_locked &&(scrolling_pointer!=-1);
	}

	/**
	 * Set by onShowPress when the press is on the edge strip and outside any open row; cleared on
	 * down, up and cancel.
	 */
	public boolean lockOnFastScroll = false;
	Point lastEventForRecentPhotos =null;

	int[] location = null;
	int lastYCoordinate,lastlastYCoordinate;
	
	/**
	 * 10 dp in pixels; a last move step larger than this makes the recent row snap with no
	 * animation.
	 */
	int dp = (int) ApplicationClass.convertDpToPixel(10);
	
	@Override
	public boolean onTouchEvent(MotionEvent ev){

		if(initialised){
			// The detector sees every event, even when scrolling is locked, so taps and section
			// presses still register.
			gestureDetectorForLongPress.onTouchEvent(ev);
			
			float x = ev.getX();	
			// When locked, only the recent row is settled, with a full 200 ms animation because
			// the step passed is 0.
			if(scroll_locked){

				hideOrDisplayRecentPhotoView(0);
			}
			else {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:

					isLeftRight = false;
					delta_x = 0;
					delta_y = 0;
					lastYCoordinate = (int) ev.getY();
					// The down point is the base for pulling the recent row open, and the
					// indicator is moved under the finger even while hidden.
					lastEventForRecentPhotos = new Point((int)ev.getX(), (int)ev.getY());
					setFastScrollIndicatorPosition((int)ev.getY());
					lockOnFastScroll = false;

					return super.onTouchEvent(ev);

				case MotionEvent.ACTION_UP:

					delta_y = 0;
					delta_x = 0;
					scrolling_pointer = -1;
					// The difference between the last two move positions serves as finger speed
					// for the recent row's settle animation.
					hideOrDisplayRecentPhotoView(Math.abs(lastlastYCoordinate-lastYCoordinate));
					

					// A visible indicator means this gesture was fast scrolling, so any fling is
					// halted, the fade-out starts, and super is skipped so no click follows.
					if(fastScrollIndicator.getVisibility()!=INVISIBLE){

						stopScrolling();
						setAnimationToIndicator(false);
						invalidate();
						lockOnFastScroll = false;
					}
					else return super.onTouchEvent(ev);
					break;
				case MotionEvent.ACTION_MOVE:
					lastlastYCoordinate = lastYCoordinate;
					lastYCoordinate = (int) ev.getY();
					
					// Left of the strip, or with the indicator hidden, the drag is an ordinary
					// list scroll.
					if(x < sideEdgeXPosition || fastScrollIndicator.getVisibility() == INVISIBLE){

						if(getFirstVisiblePosition() == 0 && areRecentEnabled){
							/*Recently added pictures*/
							if(lastEventForRecentPhotos!=null){

								// A downward pull grows the recent row by the finger step, clamped
								// to 1..ONE_ELEMENT_HEIGHT; e.g. height 1 and a 30 px step give
								// 31.
								int diference = (int) (ev.getY()-lastEventForRecentPhotos.y);
				
								if(diference>0){

									int recentPhotosHeight=((AlbumOverviewAdapter)getAdapter()).recentPhotosView.getHeight();
									recentPhotosHeight+=diference;
																	
									if (recentPhotosHeight > AlbumOverviewAdapter.ONE_ELEMENT_HEIGHT)
										recentPhotosHeight = AlbumOverviewAdapter.ONE_ELEMENT_HEIGHT;
									
									if (recentPhotosHeight < 1)
										recentPhotosHeight = 1;

									final LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, recentPhotosHeight);

									// Tracking fires when the row was still collapsed to 1 px,
									// checked before the new height is applied.
									if(((AlbumOverviewAdapter)getAdapter()).recentPhotosView.getLayoutParams().height == 1)
										TrackingHelper.displayedRecent();
									
									((AlbumOverviewAdapter)getAdapter()).recentPhotosView.setLayoutParams(lp);
								}
							}

							// The base point is updated on every move so each event adds only its
							// own step.
							lastEventForRecentPhotos = new Point((int)ev.getX(),(int) ev.getY());
							
							return super.onTouchEvent(ev);
						}else{
							return super.onTouchEvent(ev);
						}
					}else{
						
						setFastScrollIndicatorPosition((int) ev.getY());
						
						float position = ev.getY();
						// Section index is the touch y over the band, e.g. y = 250 with an 80 px
						// band gives section 3; setSection clamps out-of-range results.
						int section = (int) Math.floor(position/heightOfOneSection);
						setSection(section);
						return true;
					}
				case MotionEvent.ACTION_CANCEL:
					hideOrDisplayRecentPhotoView(Math.abs(lastlastYCoordinate-lastYCoordinate));
					lockOnFastScroll = false;
					break;
				default: break;
				}
			}
		}
		
		// Reached for a handled up, for cancel, for other actions and on the locked path.
		return false;
	}
	
	Context context;
	
    GestureDetector gestureDetectorForLongPress=new GestureDetector(context, new GestureDetector.OnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {

			if (!is_intercepted)
				if (mClickListener != null)
					mClickListener.onClick(AlbumOverviewList.this);

			return false;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
			// Only a mostly horizontal fling to the right, with no vertical scroll claimed, is
			// reported, as onLeftoverFling with a null caller.
			if (!is_intercepted && scrolling_pointer == -1) {

				if (Math.abs(velocityX) > Math.abs(velocityY))
					 if (velocityX > 0 ) {

						onLeftoverFling(null, (int) velocityX, 0);
					}
			}
			return false;
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

		@Override
		public void	onShowPress(MotionEvent e1){
			// Presses inside the vertical span of an open row are left to that row and do not
			// start fast scrolling.
			boolean containsPoint = false;
			for (AlbumBriefView albview : opened_children.keySet())
				if(albview.getY()<=e1.getY() && albview.getY()+albview.getHeight()>=e1.getY())
					containsPoint = true;
			
			if(e1.getX() >= sideEdgeXPosition && !containsPoint){


				// Unlike the drag path, this subtracts the top padding from y before dividing.
				float position = e1.getY() - getPaddingTop();
				int section = (int) Math.floor(position/heightOfOneSection);
				setSection(section);
				lockOnFastScroll = true;
			}
			else lockOnFastScroll = false;

		}

		@Override
		public void onLongPress(MotionEvent arg0) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Example at density 1: delta_y 25 and delta_x 10 passes 25 > 10 and 25 >= 20, so the
			// scroll is claimed and every open row is closed.
			delta_x += distanceX;
			delta_y += distanceY;

			if (scrolling_pointer == -1 && !isLeftRight) {

				if (Math.abs(delta_y) > Math.abs(delta_x) * OVERPOWER_FACTOR) {

					if(Math.abs(delta_y)>=OVERPOWER_PIXELS){
						int id = e1.getPointerId(0);
						scrolling_pointer = id;
						closeAllChildren();
					}
				}
			}

			return false;
		}
    });

	/**
	 * Reaches the list's private fling runnable through reflection and ends it; any failure is
	 * swallowed, leaving the fling running.
	 */
	public void stopScrolling(){
		 
		 try {         
	    	    //get a ref to the widget's fling runnable
	    	    Field ffr = AbsListView.class.getDeclaredField("mFlingRunnable");
	    	    ffr.setAccessible(true);
	    	    Object frr = ffr.get(AlbumOverviewList.this);

	    	    //stop the fling if it's in progress
	    	    if (null != frr) {
	    	        Method mr = Class.forName("android.widget.AbsListView$FlingRunnable").getDeclaredMethod("endFling");
	    	        mr.setAccessible(true);
	    	        mr.invoke(frr);
	    	    }
	    	}catch (Exception e) {
	    	}
	}
	
	public void hideOrDisplayRecentPhotoView(int absValue){
		
		if(absValue!=0){
			int scaledDuration = (int) (200.0 * (1.0 - (double)absValue/dp));
		}
	
		
		// A step larger than dp snaps the row (duration 0); otherwise it settles over 200 ms.
		int duration = (absValue > dp) ? 0 : 200;

		final AlbumBriefView alBref = ((AlbumOverviewAdapter) getAdapter()).recentPhotosView;

		// Once the list has scrolled past the top rows, the recent row is collapsed to 1 px
		// without animation unless it already is at most 2 px.
		if(getFirstVisiblePosition()>1)
			if(alBref.getHeight() > 2)
				alBref.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));

		// Near the top, a row shorter than a quarter of ONE_ELEMENT_HEIGHT animates shut to 1 px
		// and a taller one opens fully; e.g. with 400, 90 px closes and 120 px opens.
		if(getFirstVisiblePosition()<=1)
			if(alBref.getY() > 0){

				ResizeAnimation resAnim = null;
				if(alBref.getHeight() < AlbumOverviewAdapter.ONE_ELEMENT_HEIGHT/4.0)
					resAnim = new ResizeAnimation(alBref, alBref.getWidth(), alBref.getHeight(),alBref.getWidth(), 1);
				else resAnim = new ResizeAnimation(alBref, alBref.getWidth(), alBref.getHeight(),alBref.getWidth(), AlbumOverviewAdapter.ONE_ELEMENT_HEIGHT);

				resAnim.setAnimationListener(animationListener);

				resAnim.setDuration(duration);
				alBref.setAnimation(resAnim);
				alBref.startAnimation(resAnim);
			}
	}

	/**
	 * After a resize, a recent row left open (over 2 px) has its gallery adapter refreshed.
	 */
	private Animation.AnimationListener animationListener=new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
				AlbumBriefView alBref = ((AlbumOverviewAdapter) getAdapter()).recentPhotosView;

				if (alBref.getHeight() > 2)
					((GalleryInLineAdapter) alBref.gallery.getAdapter()).notifyDataSetChanged();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};
	
	/**
	 * Moves a view's size linearly from start to target, writing its AbsListView layout params
	 * each frame; e.g. 1 to 400 at time 0.5 gives 200.5, stored as 200. The constructor's 300 ms
	 * is replaced when the caller sets a duration.
	 */
	public class ResizeAnimation extends Animation {
	    private float 	targetHeight;
	    private float 	targetWidth;
	    private float 	startHeigth;
	    private float 	startWidth;
	    private View 	view;

	    public ResizeAnimation(View view, 
	    						float fromWidth, float fromHeight, 
	    						float toWidth, float toHeight) {
	        targetHeight 	= toHeight;
	        targetWidth 	= toWidth;
	        startHeigth 	= fromHeight;
	        startWidth 		= fromWidth;
	        this.view 		= view;	        
	        
	        this.setDuration(300);
	    }

	    @Override
	    protected void applyTransformation(float interpolatedTime, Transformation t) {
	    	
	        float newHeight = (targetHeight - startHeigth) * interpolatedTime + startHeigth;
	        float newWidth = (targetWidth - startWidth) * interpolatedTime + startWidth;
	        
	        AbsListView.LayoutParams p = (AbsListView.LayoutParams)view.getLayoutParams();
	        p.height = (int)newHeight;
	        p.width = (int) newWidth;
	        view.requestLayout();
	    }
	}

	/**
	 * Centers the indicator on y and clamps it inside the list; e.g. indicator 100 px in a 1000 px
	 * list: y = 30 gives 0, y = 980 gives 930, then 900.
	 */
	private void setFastScrollIndicatorPosition(int y){
		
		y-=fastScrollerSize.y/2;
		
		if(y<0) y=0;
		else
		if(y+fastScrollerSize.y>getHeight()) y=getHeight()-fastScrollerSize.y;
		
		fastScrollIndicator.setY(y);
	}

	/**
	 * Fades in only from INVISIBLE and fades out only from VISIBLE, with the flag keeping one
	 * fade-out from being restarted.
	 */
	private void setAnimationToIndicator(boolean vissible){
		if(vissible && fastScrollIndicator.getVisibility() == INVISIBLE){
			hasAnimatinBeginHiding = false;
			fastScrollIndicator.startAnimation(animation1);
		}else
			if(!vissible && fastScrollIndicator.getVisibility() == VISIBLE && !hasAnimatinBeginHiding){
				hasAnimatinBeginHiding = true;
				fastScrollIndicator.startAnimation(animation2);
		}
	}
	
	/** sets the day, month and year */
	public void displaySection(int position){
		
        // Each section must split on dots into at least three parts, in day, month, year order.
        if(viewHolder!=null){

        	currentSection = sections[position];
			String[] dataArray = currentSection.split("\\.");

			viewHolder.day.setText(dataArray[0]);
			viewHolder.month.setText(dataArray[1]);
			viewHolder.year.setText(dataArray[2]);
		}
	}
	
	/**
	 * sections must have been set before this is called; an index outside the array is clamped to
	 * its first or last entry.
	 */
	public void setSection(int section){
		// with no sections there is nothing to show
		if(sections.length == 0)
			return;
		if(section<0)
			section = 0;
		if(section>=sections.length)
			section=sections.length-1;
		
		// a fade-out still pending from the last lift is called off, so the indicator stays
		if(hasAnimatinBeginHiding){
			fastScrollIndicator.clearAnimation();
			hasAnimatinBeginHiding = false;
		}
		if(fastScrollIndicator.getVisibility()==INVISIBLE)
			setAnimationToIndicator(true);

		if(viewHolder!=null){

			// The list is scrolled to adapter position section + 2, so section 0 lands on position
			// 2.
			smoothScrollToPosition(section+2);
			displaySection(section);
		}
 	
	}
	
	/**
	 * Locking drops any claimed vertical scroll and the summed distances, so the next gesture
	 * starts fresh.
	 */
	public void setScrollLock(boolean lock) {
		scroll_locked = lock;
		if (scroll_locked) {
			scrolling_pointer = -1;
			delta_y = 0;
			delta_x = 0;
		}
	}
	
	@Override
	public void onStateChange(AlbumBriefView sender, boolean set_to_normal) {
		// Opening a row closes every other open row and records the sender; a row returning to
		// normal is dropped from the set.
		if (!set_to_normal) {

			for (AlbumBriefView albview : opened_children.keySet())
				if (albview != sender)
					albview.goToOverview();

			if (!opened_children.containsKey(sender))
				opened_children.put(sender, true);
		} else {

			if (opened_children.containsKey(sender))
				opened_children.remove(sender);
		}
	}

	@Override
	public void onLeftoverScroll(AlbumBriefView caller, int dx, int y) {

		// The list's screen position is read once and cached, then used to make the row's screen y
		// relative to the list.
		if(location==null){ 
			location=new int[2];
			this.getLocationOnScreen(location);
		}

		y = y - location[1];

		// caller must be non-null and tagged with an AlbumBriefViewHolder; its album becomes the
		// selection and is sent to the listener before open rows are closed.
		Album album = ((AlbumOverviewAdapter.AlbumBriefViewHolder)caller.getTag()).album;
		((MainScreenActivity)getContext()).selectionPositionChanegToNewId(album.albumId);
		
		if(listener!=null)
			listener.onLeftoverScroll(dx, album, y);
		
		for(AlbumBriefView albview : opened_children.keySet())
			albview.goToOverview();
	}

	@Override
	public void onLeftoverFling(AlbumBriefView caller, int dx, int y) {
		
		if(caller!=null){
			if(location==null){ 
				location=new int[2];
				this.getLocationOnScreen(location);
			}

			y = y - location[1];
		
			Album album = ((AlbumOverviewAdapter.AlbumBriefViewHolder)caller.getTag()).album;

			View view=null;
			// Picks the first child whose top lies between -2/3 and 1/3 of ONE_ELEMENT_HEIGHT and
			// has a tag; if none matches, the last child is used. E.g. with 300, tops from -200 to
			// 100 qualify.
			for (int pos = 0; pos < getChildCount(); pos++) {
				view=getChildAt(pos);

				if ((view.getY() < (AlbumOverviewAdapter.ONE_ELEMENT_HEIGHT/3)) && (view.getY()>(AlbumOverviewAdapter.ONE_ELEMENT_HEIGHT*(-2)/3)))
					if (view.getTag()!=null)
						break;
			}

			((MainScreenActivity)getContext()).selectionPositionChanegToNewId(((AlbumOverviewAdapter.AlbumBriefViewHolder)view.getTag()).album.albumId);

			if(listener!=null)
				listener.onLeftoverFling(dx, ((AlbumOverviewAdapter.AlbumBriefViewHolder)view.getTag()).album, 0);


			for(AlbumBriefView albview : opened_children.keySet())
				albview.goToOverview();
		}else{
			((MainScreenActivity)getContext()).selectionPositionChanegToNewId(-1);
			if(listener!=null)
				listener.onLeftoverFling(dx, null, 0);


			for(AlbumBriefView albview : opened_children.keySet())
				albview.goToOverview();
		}
		
	}
    
	
	public void setListener(AlbumOverViewListener listener) {
		this.listener = listener;
	}


	/**
	 * Receives horizontal gestures from rows with the album that should follow, or null.
	 */
	public interface AlbumOverViewListener {

		void onLeftoverFling(int dx, Album followingAlbum, int y);

		void onLeftoverScroll(int dx, Album followingAlbum, int y);
	}
	
	@Override
	public void onLongClick(AlbumBriefView caller){
		if (mItemLongClickListener != null){
						
			// Position and id are always passed as 0; the clicked row is given as the view.
			mItemLongClickListener.onItemLongClick(this, caller, 0, 0);
		}
	}
	
	@Override
	public void onClick(AlbumBriefView caller){
		if (mItemClickListener != null){
			
			mItemClickListener.onItemClick(this, caller, 0, 0);
		}
	}
	
	@Override
	  public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		mItemLongClickListener = listener;  
	  }
	
	@Override
	  public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mItemClickListener = listener;
	  }
	
	@Override
	public void setOnClickListener(View.OnClickListener  listener) {
    	// Fired from the detector's single-tap callback, but not for taps seen only during
    	// interception.
    	mClickListener=listener;
	}

	@Override
	public void onLeftRightScroling(boolean onLeftRight) {
		// A row reports a horizontal drag in progress so vertical scrolling is not claimed
		// meanwhile.
		isLeftRight = onLeftRight;
	}


	/**
	 * Collapses the recent row to 1 px in addition to clearing the flag.
	 */
	public void disableRecent() {
		areRecentEnabled = false;
		((AlbumOverviewAdapter)getAdapter()).recentPhotosView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,  1));
	}

	public void enableRecent(){
	}
	
	/**
	 * Cached text views of the indicator, filled by setFastScrollIndicatorLayout.
	 */
	class Holder{
		public TextView day;
		public TextView month;
		public TextView year;
	}
	
}
