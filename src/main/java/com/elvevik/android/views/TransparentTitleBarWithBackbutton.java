/*
 * A title bar layout with back and more buttons that routes touches through a gesture detector,
 * fades itself in and out, and hides itself when a five-second timer ends. Child views are looked
 * up lazily by init() on the first layout pass; init() also sets the tap zones from the width and
 * applies transparent or filled styling. Taps, vertical scrolls and the timer all call show() and
 * hide(), which start alpha animations on the container. The animation listeners then commit the
 * final state through showInstant() and hideInstant(). The flags isHided, isDisplaying and
 * isHiding are shared by these paths so that a fade is not restarted while one is running.
 */
package com.elvevik.android.views;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvevik.android.ApplicationClass;
import com.elvevik.android.R;

public class TransparentTitleBarWithBackbutton extends RelativeLayout {
	public interface TransaprentTitleButtonClickListener {
		public void onBackClickeOnTransaprentTitle(View v,
				TransparentTitleBarWithBackbutton parent);

		public void onMoreClickOnTransparentTitle(View v,
				TransparentTitleBarWithBackbutton parent);
	}

	ImageButton backButton;
	ImageButton moreButton;
	TextView titleButton;
	String title = null;
	RelativeLayout container;
	View divider = null;
	boolean transparent = false;
	/**
	 * Default tap zone bounds in pixels, used only until init() replaces them with fractions of
	 * the measured width.
	 */
	int backButtonArea = (int) ApplicationClass.convertDpToPixel(40);
	int moreButtonArea = (int) ApplicationClass.convertDpToPixel(140);
	Animation showAnimationFadeIn = null;
	Animation hideAnimationFadeOut = null;
	/**
	 * When the show fade ends, all three state flags are cleared and showInstant() keeps the view
	 * visible and cancels the hide timer.
	 */
	Animation.AnimationListener onShowAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			isDisplaying = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			isHided = false;
			isDisplaying = false;
			isHiding = false;
			showInstant();

		}
	};
	/**
	 * When the hide fade ends, the bar is marked hidden and hideInstant() sets the whole view to
	 * GONE, so the faded bar stops taking layout space.
	 */
	Animation.AnimationListener onHideAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			isHiding = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			isHided = true;
			isDisplaying = false;
			isHiding = false;
			hideInstant();

		}
	};
	boolean isHided = false;
	boolean isDisplaying = false;
	boolean isHiding = false;
	boolean isEnable = true;
	RelativeLayout.LayoutParams params = null;
	private TransaprentTitleButtonClickListener listener;

	/**
	 * Fed by dispatchTouchEvent while the bar is enabled; every callback returns false.
	 */
	GestureDetector gestureDetector = new GestureDetector(getContext(),
			new GestureDetector.OnGestureListener() {

				@Override
				public void onShowPress(MotionEvent e) {

				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					// A tap on a hidden bar shows it; otherwise the tap position picks the button
					if (isHided)
						show(true);
					else {
						// Taps are split by x position: on a 1000 px wide bar, x below 150 clicks
						// back, x above 850 clicks more, and a tap in between does nothing.
						if (e.getX() < backButtonArea)
							backButton.performClick();
						else if (e.getX() > moreButtonArea)
							moreButton.performClick();
					}
					return false;
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					// Only mostly vertical scrolls count; distanceY is the old y minus the new y,
					// so a downward drag gives a negative value and shows the bar, while an upward
					// drag hides it.
					if (Math.abs(distanceX) < Math.abs(distanceY)) {
						if (distanceY < 0)
							show(false);
						else
							hide(false);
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
				public boolean onDown(MotionEvent e) {
					return false;
				}
			});
	// Hides the bar after five seconds
	CountDownTimer timer = new CountDownTimer(5000, 5000) {
		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			hide(false);
		}
	};

	private boolean disableHidding = false;

	public TransparentTitleBarWithBackbutton(Context context) {
		super(context);
	}

	public TransparentTitleBarWithBackbutton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TransparentTitleBarWithBackbutton(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Children are found only after inflation, so lookup waits for the first layout pass, while
	 * backButton is still null.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (backButton == null)
			init();
	}

	/**
	 * Requires the back and more buttons to exist in the inflated layout, because their click
	 * listeners are set without null checks; it also starts the hide timer on every call.
	 */
	public void init() {
		backButton = (ImageButton) findViewById(R.id.TTBBack1);
		moreButton = (ImageButton) findViewById(R.id.TTBMore);
		titleButton = (TextView) findViewById(R.id.TTBtitle);
		container = (RelativeLayout) findViewById(R.id.TTMContainer);
		divider = findViewById(R.id.divider);
		// For example, a 720 px wide bar gets a back zone below 108 and a more zone above 612; a
		// width of 0 before measuring would make both bounds 0.
		backButtonArea = (int) (this.getWidth() * 0.15);
		moreButtonArea = (int) (this.getWidth() * 0.85);
		if (transparent)
			enterTransparentMode();
		else
			enterFilledMode();
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onBackClickeOnTransaprentTitle(
							TransparentTitleBarWithBackbutton.this,
							TransparentTitleBarWithBackbutton.this);
			}
		});
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The hide timer is cancelled only when a listener exists, so the bar stays up
					// while the more action is handled.
					timer.cancel();
					listener.onMoreClickOnTransparentTitle(
							TransparentTitleBarWithBackbutton.this,
							TransparentTitleBarWithBackbutton.this);
				}
			}
		});
		// Reapplies a title that was set before the text view was found.
		if (title != null)
			setTitle(title);
		timer.start();

	}

	public void setHidden(boolean hidden) {
		isHided = hidden;
	}

	public boolean hide(boolean fadeOut) {
		// Uses a 700 ms fade, the same length as the show fade.
		return hide(fadeOut, 700);
	}

	private void inicilizeLayoutParams() {
		if (params == null) {
			params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
	}

	/**
	 * Restarts the hide timer and makes the view visible before checking state; returns false
	 * without animating when the bar is disabled, not hidden, or already fading.
	 */
	public boolean show(boolean fadeIn) {
		timer.start();
		setVisibility(VISIBLE);
		if (container != null)
			init();
		if (!isEnable || !isHided || isDisplaying || isHiding)
			return false;
		if (container == null)
			init();
		// A zero-to-zero alpha held after it ends makes the container invisible at once, so the
		// fade-in starts from nothing rather than flashing at full opacity.
		AlphaAnimation alpha = new AlphaAnimation(0, 0);
		alpha.setDuration(0); // Make animation instant
		alpha.setFillAfter(true); // Tell it to persist after the
									// animation ends
		container.startAnimation(alpha);

		inicilizeLayoutParams();
		container.setLayoutParams(params);
		// Built once and reused; its listener is what clears the state flags when the fade
		// finishes.
		if (showAnimationFadeIn == null) {
			showAnimationFadeIn = new AlphaAnimation(0, 1);
			showAnimationFadeIn
					.setAnimationListener(onShowAnimationListener);
			showAnimationFadeIn.setDuration(700);
			showAnimationFadeIn.setFillEnabled(true);
			showAnimationFadeIn.setFillAfter(true);
		}
		container.setAnimation(showAnimationFadeIn);
		container.startAnimation(showAnimationFadeIn);
		return true;
	}

	public void startTimer() {
		timer.start();
	}

	/**
	 * Blocks touches and further shows, and makes the container invisible; enable() only lifts the
	 * flag and does not restore visibility.
	 */
	public void disable() {
		isEnable = false;
		if (container == null)
			init();
		container.setVisibility(View.INVISIBLE);
		container.clearAnimation();
		container.setVisibility(View.INVISIBLE);
	}

	public void enable() {
		isEnable = true;
	}

	public void setTitle(String title) {
		this.title = title;
		if (this.titleButton != null) {
			if (!transparent)
				titleButton.setVisibility(View.VISIBLE);
			titleButton.setText(title);
		}
	}

	/**
	 * The parent dispatch is never called, so child buttons never receive touches directly and
	 * their clicks come only through performClick from the tap zones; events are reported as
	 * handled only while enabled.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isEnable)
			gestureDetector.onTouchEvent(ev);
		return isEnable;
	}

	/**
	 * A null listener is ignored, so an existing listener cannot be cleared through this method.
	 */
	public void setListener(TransaprentTitleButtonClickListener listener) {
		if (listener != null) {
			this.listener = listener;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isEnable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return isEnable;
	}

	public void disableHiding() {
		disableHidding = true;
	}

	public void enableHiding() {
		disableHidding = false;
	}

	/**
	 * The flag is set even when the views are still null; init() reapplies the mode from the flag
	 * once they are found.
	 */
	public void enterTransparentMode() {
		transparent = true;
		if (container != null)
			container.setBackgroundColor(Color.TRANSPARENT);
		if (divider != null)
			divider.setVisibility(View.GONE);
		if (titleButton != null)
			titleButton.setVisibility(View.GONE);
		if (backButton != null)
			backButton.setImageResource(R.drawable.ic_back_white_new);
		if (moreButton != null)
			moreButton.setImageResource(R.drawable.ic_menu_overflow_white);
	}

	public void enterFilledMode() {
		transparent = false;
		if (container != null)
			container.setBackgroundColor(Color.WHITE);
		if (divider != null)
			divider.setVisibility(View.VISIBLE);
		if (titleButton != null)
			titleButton.setVisibility(View.VISIBLE);
		if (backButton != null)
			backButton.setImageResource(R.drawable.ic_back);
		if (moreButton != null)
			moreButton.setImageResource(R.drawable.ic_menu_overflow);
	}

	/**
	 * Cancels the timer before the disabled check, so a blocked hide still stops the auto hide; a
	 * running show fade is cleared so the hide starts from a visible state. The duration is
	 * applied only when the animation is first built, so later calls reuse the first time value.
	 */
	public boolean hide(boolean fadeOut, int time) {
		timer.cancel();
		if (disableHidding)
			return false;
		if (isDisplaying) {
			isDisplaying = false;
			isHided = false;
			container.clearAnimation();
		}
		if (!isHided && !isHiding) {
			if (hideAnimationFadeOut == null) {
				hideAnimationFadeOut = new AlphaAnimation(1, 0);
				hideAnimationFadeOut
						.setAnimationListener(onHideAnimationListener);
				hideAnimationFadeOut.setDuration(time);
				hideAnimationFadeOut.setFillEnabled(true);
				hideAnimationFadeOut.setFillAfter(true);
			}
			if (container == null)
				init();
			container.setAnimation(hideAnimationFadeOut);
			container.startAnimation(hideAnimationFadeOut);
			return true;
		}
		return false;
	}

	/**
	 * Both instant methods set the final state without animation and cancel the timer, so a
	 * finished fade never leaves a pending auto hide.
	 */
	public void showInstant() {
		setVisibility(VISIBLE);
		timer.cancel();
		isHided = false;
		isHiding = false;
	}

	public void hideInstant() {
		setVisibility(GONE);
		timer.cancel();
		isHided = true;
		isHiding = false;
	}
}
