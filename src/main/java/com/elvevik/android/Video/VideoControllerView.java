/*
 * Keeps a play/pause button, a seek bar and two time labels in step with a player reached through
 * MediaPlayerControl, laid over the bottom of an anchor view. setAnchorView must come before
 * show(), which otherwise does nothing. show() starts a Handler loop that calls setProgress()
 * every 500 ms while the controller shows, the player plays and the user is not dragging. While
 * the user drags, mDragging keeps the loop and setProgress() off the bar and each move seeks; on
 * release show() restarts the loop, and hide() stops it.
 */
package com.elvevik.android.Video;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvevik.android.R;

import java.util.Locale;

/**
 * Play/pause button, progress bar and times shown over a playing video, at the bottom of its
 * anchor view. The player is reached through MediaPlayerControl.
 */
public class VideoControllerView extends FrameLayout {

	public interface MediaPlayerControl {
		void start();
		void pause();
		int getDuration();
		int getCurrentPosition();
		void seekTo(int pos);
		boolean isPlaying();
		int getBufferPercentage();
		boolean canPause();
		boolean canSeekBackward();
		boolean canSeekForward();
		boolean isFullScreen();
		void toggleFullScreen();
	}

	/**
	 * The seek bar runs from 0 to 1000, so its value is the position as thousandths of the
	 * duration.
	 */
	private static final int PROGRESS_STEPS = 1000;
	private static final int UPDATE_EVERY_MS = 500;

	private MediaPlayerControl mPlayer;
	private ViewGroup mAnchor;
	private ImageButton mPauseButton;
	private SeekBar mProgress;
	private TextView mEndTime, mCurrentTime;
	private boolean mShowing;
	private boolean mDragging;
	private final Handler mHandler = new Handler();

	private final Runnable mUpdateProgress = new Runnable() {
		@Override
		public void run() {
			setProgress();
			// The loop reposts itself only while all four conditions hold; otherwise it stops
			// until show() or updatePausePlay() posts it again.
			if (mShowing && !mDragging && mPlayer != null && mPlayer.isPlaying()) {
				mHandler.postDelayed(this, UPDATE_EVERY_MS);
			}
		}
	};

	public VideoControllerView(Context context) {
		super(context);
		View root = LayoutInflater.from(context).inflate(R.layout.video_controler_buttons, this, true);
		mPauseButton = (ImageButton) root.findViewById(R.id.pause);
		mPauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doPauseResume();
			}
		});
		mProgress = (SeekBar) root.findViewById(R.id.mediacontroller_progress);
		mProgress.setMax(PROGRESS_STEPS);
		mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				mDragging = true;
			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (fromUser && mPlayer != null) {
					// Worked in long so the product cannot overflow: a 3,000,000 ms video at
					// progress 800 gives 2,400,000,000, past int's range, then dividing by 1000
					// gives 2,400,000 ms.
					int position = (int) ((long) mPlayer.getDuration() * progress / PROGRESS_STEPS);
					mPlayer.seekTo(position);
					mCurrentTime.setText(stringForTime(position));
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				mDragging = false;
				show();
			}
		});
		mEndTime = (TextView) root.findViewById(R.id.time);
		mCurrentTime = (TextView) root.findViewById(R.id.time_current);
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
		updatePausePlay();
	}

	/** The controller is laid over the bottom of this view. */
	public void setAnchorView(ViewGroup view) {
		mAnchor = view;
		// A view can have only one parent, so it is first detached from any earlier anchor.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		setVisibility(GONE);
		mAnchor.addView(this, params);
	}

	public void show() {
		if (mAnchor == null) {
			return;
		}
		mShowing = true;
		setVisibility(VISIBLE);
		updatePausePlay();
		// Removing first leaves a single pending update, so repeated show() calls do not start
		// parallel loops.
		mHandler.removeCallbacks(mUpdateProgress);
		mHandler.post(mUpdateProgress);
	}

	public void hide() {
		mShowing = false;
		mHandler.removeCallbacks(mUpdateProgress);
		setVisibility(GONE);
	}

	public void updatePausePlay() {
		if (mPauseButton == null) {
			return;
		}
		boolean playing = mPlayer != null && mPlayer.isPlaying();
		mPauseButton.setImageResource(playing ? R.drawable.ic_media_pause : R.drawable.ic_media_play);
		// Restarts the loop after playback resumes, since the loop stops itself while the player
		// is paused.
		if (playing && mShowing) {
			mHandler.removeCallbacks(mUpdateProgress);
			mHandler.post(mUpdateProgress);
		}
	}

	private void doPauseResume() {
		if (mPlayer == null) {
			return;
		}
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
		} else {
			mPlayer.start();
		}
		updatePausePlay();
	}

	private void setProgress() {
		if (mPlayer == null || mDragging) {
			return;
		}
		int position = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		if (duration > 0) {
			// Example: position 30,000 of duration 120,000 gives 250; a zero or negative duration
			// leaves the bar where it was.
			mProgress.setProgress((int) ((long) PROGRESS_STEPS * position / duration));
		}
		// Buffer percentage to steps: 40 percent gives 400.
		mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * PROGRESS_STEPS / 100);
		mEndTime.setText(stringForTime(duration));
		mCurrentTime.setText(stringForTime(position));
	}

	static String stringForTime(int timeMs) {
		// Negative times show as 00:00; 3,725,000 ms is 3725 s and gives 1:02:05, while 125,000 ms
		// gives 02:05.
		int totalSeconds = Math.max(0, timeMs) / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
				: String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
