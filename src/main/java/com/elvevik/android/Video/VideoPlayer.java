/*
 * Plays one video inside a pager page, switching between a thumbnail with a play button and a
 * SurfaceView driven by an Android MediaPlayer. showVideo registers this object as the surface
 * callback, and the MediaPlayer is only built in surfaceCreated, where it is prepared, seeked to
 * the saved position and sized to the video's aspect ratio. The controller is attached only after
 * both the prepared and the non-zero size callbacks have arrived. The position in time and the
 * wish to play in playing outlive each player, so a later showing resumes where the last one
 * stopped.
 */
package com.elvevik.android.Video;

import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvevik.android.ApplicationClass;
import com.elvevik.android.OnePhotoViewerActivity;
import com.elvevik.android.R;
import com.elvevik.android.model.entity.Photo;
import com.elvevik.android.thumbnails.ThumbnailProvider;
import com.elvevik.android.views.CustomSurfaceView;

public class VideoPlayer implements MediaPlayer.OnBufferingUpdateListener, VideoControllerView.MediaPlayerControl, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
	ImageView imageView = null;
	ImageView toggleView = null;
	int position;
	FrameLayout container;
	RelativeLayout rootLayout = null;
	CustomSurfaceView surfaceView;
	SurfaceHolder surfaceHolder;

	String videoSrc;
	Photo photo;
	OnePhotoViewerActivity context;

	MediaPlayer mediaPlayer;
	VideoControllerView controller;
	/**
	 * Gates for firstTimeDisplayedVideo, which runs when the second of the two callbacks sets its
	 * flag; they are only ever set to true here.
	 */
	boolean mSizeKnown = false;
	boolean mVideoReady = false;
	boolean videoShown = false;
	/**
	 * Playback position in milliseconds, saved before the player is released and passed to seekTo
	 * when a new one is built.
	 */
	int time = 0;
	/**
	 * Whether playback should run; start sets it before a player exists, so surfaceCreated starts
	 * the new player too.
	 */
	boolean playing = false;
	/**
	 * Replaced in init by the display height minus 70dp.
	 */
	int tolerance_bottom =(int) ApplicationClass.convertDpToPixel(100);
	boolean shown = false;

	/**
	 * Bounds in pixels of the centred square that toggles playback, set in init.
	 */
	int left;
	int right;
	int top;
	int bottom;
	/**
	 * init must run here because it looks up the child views inside the given container.
	 */
	public VideoPlayer(final OnePhotoViewerActivity context, Photo photo, int position, RelativeLayout container) {
		this.context = context;
		this.position = position;
		this.photo =photo;
		this.rootLayout = container;
		this.videoSrc = photo.fileSystemLocation;
		init();
	}
	public void init(){		
		Log.i("init","init");
		container = (FrameLayout) rootLayout.findViewById(R.id.videoSurfaceContainer);
		imageView = (ImageView) rootLayout.findViewById(R.id.video_preview);
		toggleView = (ImageView) rootLayout.findViewById(R.id.video_play_button);
		surfaceView =(CustomSurfaceView)  rootLayout.findViewById(R.id.video_surfaceview);
		// The surface stays gone until showVideo, so no MediaPlayer exists while the thumbnail
		// shows.
		surfaceView.setVisibility(View.GONE);
		
		View.OnTouchListener tmp = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("videoInstance","onTouch"+event.getX()+","+event.getY());
				// Only a down event while the video shows is handled; only a centre tap returns
				// true, so other gestures still reach other handlers.
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN && videoShown)
  			{
				
					// A tap in the centre square toggles playback; elsewhere it shows or hides the menus
					if ((event.getX() > left) && (event.getX() < right) && (event.getY() > top) && (event.getY() < bottom)) {
							toggle();
							return true;
					} else {
						Log.i("videoInstance", "show/hide");
						if(context.isTopMenuShown()){
							// Taps within 70dp of the bottom edge leave the menus showing.
							if(event.getY()<tolerance_bottom){
								hideControler();
								context.hideTopMenu();
								// Hiding the menus while paused saves the position and drops back
								// to the thumbnail.
								if(mediaPlayer!=null && !mediaPlayer.isPlaying()){
									time=mediaPlayer.getCurrentPosition();
									toggle();
								}
							}
						}
						else{
							showControler();
							context.showTopMenu();
						}
						
					}
				}
				return false;
			}
		};
		container.setOnTouchListener(tmp);
		toggleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		// For example, a 1080x1920 display at density 3 gives width 300, left 390, right 690, top
		// 810, bottom 1110 and tolerance_bottom 1710.
		Point pt = ApplicationClass.getDisplaySize();
		int width =(int) ApplicationClass.convertDpToPixel(100);
		int height =width;

		left = (pt.x - width) / 2;
		right = left + width;
		top = (pt.y - height) / 2;
		bottom = top + height;
		tolerance_bottom =(int)( pt.y - ApplicationClass.convertDpToPixel(70));
		Log.i("videoInstance", " " + left + "," + right + "," + top + "," + bottom+";"+width+";"+height);
		
		
		// When called from the constructor time is still 0, so the thumbnail request carries t=0.
		ApplicationClass.generalImageLoader.displayImage(ThumbnailProvider.getUri(photo, "video/thumbnail/base", -1, -1) + "&t=" + time, imageView);
	}
	public int getPosition(){
		return position;
	}
	/**
	 * Clearing playing before showThumbnail keeps a later surfaceCreated from auto-starting; the
	 * pager is locked while the video shows.
	 */
	public void toggle() {
		Log.d("videoInstance", "toggle");
		if (videoShown) {
			playing = false;
			showThumbnail();
			context.unlockPager();
		} else {
			showVideo();
			context.lockPager();
		}
	}
	public boolean isVideoShown(){
		Log.d("videoShow", "return " + videoShown);
		return videoShown;
	}
	public void showVideo() {
		Log.d("videoShow", "return " + videoShown);
		if (!videoShown) {
			Log.e("videoInstance", "show video");
			imageView.setVisibility(View.GONE);
			toggleView.setVisibility(View.GONE);
			// The callback is added before the surface becomes visible, so the surfaceCreated that
			// follows reaches this object and builds the player.
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(VideoPlayer.this);
			container.setVisibility(View.VISIBLE);
			surfaceView.setVisibility(View.VISIBLE);
			rootLayout.requestLayout();
			start();
			videoShown = true;
			Log.d("videoShow", "" + videoShown);
		}
	}

	public void showThumbnail() {
		if(videoShown){
			Log.e("videoInstance", "show thumbnail");
			imageView.setVisibility(View.VISIBLE);
			// Reads the live position into time before the player is released below.
			time = getCurrentPosition();
			toggleView.setVisibility(View.VISIBLE);
			if (surfaceHolder != null) {
				surfaceHolder.removeCallback(this);
			}
			releaseVideo();
			// Nulling after release makes the null checks in the control methods fall back to time
			// and playing.
			mediaPlayer = null;
			surfaceHolder = null;
			container.setVisibility(View.GONE);
			surfaceView.setVisibility(View.GONE);
			videoShown = false;
			Log.d("videoShow", "" + videoShown);
		}
	}
	public void releaseVideo(){
		Log.i("videoInstance", "releaseVideo" + (mediaPlayer == null));
		if (mediaPlayer != null) {
			if (controller != null) {
				// The controller is detached first so it no longer queries a released player.
				controller.setMediaPlayer(null);
			}
			mediaPlayer.release();
		}
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("videoInstance", "SurfaceHolder(" + holder + "): surfaceDestroyed called");
		releaseVideo();		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d("videoInstance", "SurfaceHolder(" + holder + "): surfaceChanged called");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("videoInstance", "SurfaceHolder(" + holder + "): surfaceCreated called");
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(videoSrc);

			mediaPlayer.setDisplay(surfaceHolder);
			// prepare is synchronous, so the seek and size reads below act on a ready player; any
			// failure is only printed.
			mediaPlayer.prepare();
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			
			if (controller == null) {
				controller = new VideoControllerView(context);
			}
			if (mediaPlayer != null) {
				mediaPlayer.seekTo(time);
				if (playing) {
					mediaPlayer.start();
				}
			}
			
			
			
			
			
			// Fit the surface to the video's aspect ratio
			int surfaceView_Width = surfaceView.getWidth();
			int surfaceView_Height = surfaceView.getHeight();

			// Example: a 1080x1920 surface and a 1920x1080 video give ratio_width 0.5625 and
			// ratio_height about 1.78, so the else branch sets 1080x607.
			float video_Width = mediaPlayer.getVideoWidth(), video_Height = mediaPlayer.getVideoHeight();

			float ratio_width = surfaceView_Width / video_Width;				
			float ratio_height = surfaceView_Height / video_Height;
			float aspectratio = video_Width / video_Height;

			ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();

			if (ratio_width > ratio_height) {
				layoutParams.width = (int) (surfaceView_Height * aspectratio);
				layoutParams.height = surfaceView_Height;

			} else {
				layoutParams.width = surfaceView_Width;
				layoutParams.height = (int) (surfaceView_Width / aspectratio);
			}
			surfaceView.setLayoutParams(layoutParams);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		Log.d("videoInstance", "MediaPlayer(" + mediaplayer + "): onPrepared called");
		mVideoReady = true;
		
		if (mVideoReady && mSizeKnown) {
			firstTimeDisplayedVideo();
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mediaplayer, int width, int height) {
		Log.v("videoInstance", "MediaPlayer(" + mediaplayer + "): onVideoSizeChanged called");
		// A zero dimension is ignored and leaves mSizeKnown unset, so the controller waits for a
		// later valid report.
		if (width == 0 || height == 0) {
			Log.e("videoInstance", "invalid video width(" + width + ") or height(" + height + ")");
			return;
		}
		mSizeKnown = true;
		
		
		if (mVideoReady && mSizeKnown) {
			firstTimeDisplayedVideo();
		}
	}
	private void firstTimeDisplayedVideo() {
		controller.setMediaPlayer(this);
		controller.setAnchorView(container);
		// The controller appears at once only if the top menu is already up, keeping both in step.
		if(context.isTopMenuShown()){
			controller.show();
		}
		Log.i("videoInstance", "firstTImeDisplayed:" + time + "," + playing);
		// Repeats the seek and start from surfaceCreated so a position set meanwhile through
		// seekTo is applied.
		mediaPlayer.seekTo(time);
		if (playing) {
			mediaPlayer.start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d("videoInstance", "MediaPlayer(" + mp + "): onCompletion called");
		controller.updatePausePlay();
		// Rewinds before toggle stores the position and returns to the thumbnail.
		mediaPlayer.seekTo(0);
		toggle();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer player, int percent) {
		Log.d("videoInstance", "MediaPlayer(" + player + "): onBufferingUpdate percent: " + percent);
	}

	/** Methods for VideoControllerView.MediaPlayerControl */

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		// With a player the live position is copied into time; without one the saved value is
		// returned.
		if (mediaPlayer != null) {
			time = mediaPlayer.getCurrentPosition();
		} 
		return time;
	}

	@Override
	public int getDuration() {
		if (mediaPlayer != null) {
			
			return mediaPlayer.getDuration();
		}
		// -1 means no player exists yet.
		return -1;
	}

	@Override
	public boolean isPlaying() {
		if (mediaPlayer == null) {
			return false;
		}
		return mediaPlayer.isPlaying();
	}

	@Override
	public boolean isFullScreen() {
		return false;
	}

	@Override
	public void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
		playing = false;
	}

	@Override
	public void seekTo(int msec) {
		Log.i("videoInstance", "seek to" + msec);
		// time is updated in both branches, so a seek made without a player applies when the next
		// one is created.
		if (mediaPlayer != null) {
			time = msec;
			mediaPlayer.seekTo(msec);
		} else {
			time = msec;
		}
	}

	@Override
	public void start() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
		playing = true;
	}
	@Override
	public void toggleFullScreen() {
		

	}
	public void showControler(){
		if (controller != null) {
			Log.i("videoInstance", "show");
			controller.show();
			shown = true;
		}
	}
	public void hideControler() {
		if (controller != null) {
			Log.i("videoInstance", "hide");
			controller.hide();
			shown = false;
		}
	}
	/**
	 * Same zones as the touch listener, but a tap in the centre square does nothing here.
	 */
	public void onSingleTap(float x, float y) {
		if ((x > left) && (x < right) && (y > top) && (y < bottom)) {
		} else {
			if(context.isTopMenuShown()){
				if(y<tolerance_bottom){
					hideControler();
					context.hideTopMenu();
					if(mediaPlayer!=null && !mediaPlayer.isPlaying()){
						time=mediaPlayer.getCurrentPosition();
						toggle();
					}
				}
			}
			else{
				showControler();
				context.showTopMenu();
			}
			
		}
	}
}
