/*
 * Shows one video full screen, with a transparent title bar that appears on any touch and hides
 * again five seconds after the last touch. The bar's overflow button opens a popup of Share,
 * Delete and Details. Share swaps to a short list of sharing apps, which can expand to the full
 * list, and each pick sends the video's content URI to that app. The video is looked up through
 * ApplicationClass.albumDataDao by the id passed in the starting intent. Any player held in
 * instance is released on finish, stop, destroy and configuration change.
 */
package com.elvevik.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.analytics.tracking.android.EasyTracker;
import com.elvevik.android.Video.VideoPlayer;
import com.elvevik.android.commons.popup.AplicationListItem;
import com.elvevik.android.commons.popup.PopupMenu;
import com.elvevik.android.model.entity.Photo;
import com.elvevik.android.views.CustomSurfaceView;
import com.elvevik.android.views.DetailsDialog;
import com.elvevik.android.views.TransparentTitleBarWithBackbutton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;

public class VideoPlayingActivity extends Activity implements TransparentTitleBarWithBackbutton.TransaprentTitleButtonClickListener{  

/**
 * Static, so it outlives this activity; it is replaced only when the intent carries a non-empty
 * path, and otherwise keeps its previous value.
 */
static String fileLocation;
DisplayMetrics dm;
AplicationListItem[] editingAplications;
MediaController media_Controller;
VideoPlayer instance;
VideoView video_player_view;
CustomSurfaceView videoSurface;
SurfaceView sur_View;
TransparentTitleBarWithBackbutton topMenu;
/**
 * Main-thread handler that runs the auto-hide task; dispatchTouchEvent cancels and reposts it.
 */
final Handler handler = new Handler();
final Runnable runablePageSwitching = new Runnable() {

	@Override
	public void run() {
		topMenu.hideInstant();
		if(instance != null)
			instance.hideControler();
	}
};
/**
 * The popup currently open from this screen, kept so the next menu step can hide it first.
 */
private PopupMenu lastDisplayedMenu = null;
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The fullscreen flag and the no-title feature are set before setContentView, which Android
    // requires for requestWindowFeature.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);    
    requestWindowFeature(Window.FEATURE_NO_TITLE);    
    Bundle boundle = getIntent().getExtras();
    String tmp =  boundle.getString("com.elvevik.android.selected_video_for_playing");
    // This id keys every later database lookup made for sharing, details and delete.
    videoId = boundle.getInt("com.elvevik.android.selected_video_for_playing_id");
    if(tmp != null && tmp.length() > 0){
    	fileLocation = tmp;
    }
    setContentView(R.layout.activity_play_video); 

	topMenu = (TransparentTitleBarWithBackbutton)findViewById(R.id.TTMtransparenttopMenu);
	topMenu.setListener(this);
	topMenu.disableHiding();
	topMenu.hideInstant();
	getInit();
}

/**
 * Posting the same Runnable again does not cancel an earlier post, so callers remove it first, as
 * dispatchTouchEvent does.
 */
private void startHideSequence(int delay) {
	handler.postDelayed(runablePageSwitching, delay);
}
@Override
public boolean dispatchTouchEvent(MotionEvent ev) {
	// No VideoPlayer is made for this screen (it needs a one-photo viewer page), so the player
	// calls wait for one.
	if(instance != null)
		instance.showControler();
	// Every touch, before normal dispatch, shows the bar and restarts the 5000 ms countdown;
	// touches at 0 s and 3 s hide the bar at 8 s, not at 5 s.
	topMenu.showInstant();
	handler.removeCallbacks(runablePageSwitching);
	startHideSequence(5000);

	// The event is still passed on, so the views underneath get the touch as well.
	return super.dispatchTouchEvent(ev);
}
@Override
public boolean onTouchEvent(MotionEvent event) {
	return super.onTouchEvent(event);
}
public void  getInit(){
	CustomSurfaceView view = (CustomSurfaceView)findViewById(R.id.video_surfaceview);
}

@Override
public void onConfigurationChanged(Configuration newConfig) {
	// Playback is released before the configuration change is handled.
	if(instance != null)
		instance.releaseVideo();
	super.onConfigurationChanged(newConfig);
}
@Override
public void finish() {
	if(instance != null)
		instance.releaseVideo();
	super.finish();
}
@Override
public void onStop()
{
	if(instance != null)
		instance.releaseVideo();
	super.onStop();
	EasyTracker.getInstance(this).activityStop(this);
}

@Override
protected void onDestroy() {
	if(instance != null)
		instance.releaseVideo();
	ApplicationClass.unregisterActivity(this);
	super.onDestroy();
}
@Override
public void onBackClickeOnTransaprentTitle(View btn,
		TransparentTitleBarWithBackbutton caller) {
}
@Override
public void onMoreClickOnTransparentTitle(View v,TransparentTitleBarWithBackbutton caller) {
	// Item ids 0, 2 and 4 are the cases menuListener switches on, so changing one means changing
	// both.
	PopupMenu menu = new PopupMenu(this, topMenu, true, true);
	menu.getMenu().add(Menu.NONE,0,0,"Share").setIcon(getResources().getDrawable(R.drawable.ic_share_ab));
	menu.getMenu().add(Menu.NONE,2,2,"Delete").setIcon(getResources().getDrawable(R.drawable.ic_delete));
	menu.getMenu().add(Menu.NONE,4,4,"Details").setIcon(getResources().getDrawable(R.drawable.ic_details));
    menu.setOnMenuItemClickListener(menuListener);
	menu.show();
	// Stored so that picking an item, or opening the sharing menu, can hide this popup.
	lastDisplayedMenu = menu;
}
int videoId;
/**
 * Serves both sharing menus; apart from the expand entry, item ids index straight into
 * sharingAplications, which menuListener fills before the short menu is shown.
 */
PopupMenu.OnMenuItemClickListener shareMenuListener = new PopupMenu.OnMenuItemClickListener() {

    @Override
    public boolean onMenuItemClick(MenuItem item) {
		// 745 is the "show all sharing apps" entry of the shrinked sharing menu
		if(item.getItemId() == 745){
			// The full menu reuses this same listener, so its picks take the else branch below.
			final PopupMenu menu = ApplicationClass.getSharingPopUpMenuAll(VideoPlayingActivity.this,topMenu,1);
			menu.setOnMenuItemClickListener(shareMenuListener);
			menu.setOnShowListener(new DialogInterface.OnShowListener() {
				
				@Override
				public void onShow(DialogInterface dialog) {
					
					Handler handler = new Handler();
					// lastDisplayedMenu still points at the short menu here, so that is the one
					// closed 100 ms after the full list appears; the full menu itself is not
					// stored there.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(lastDisplayedMenu != null){
								lastDisplayedMenu.hide();
							}
						}
					}, 100);
				}
			});
			menu.show();
		}else{
			if(lastDisplayedMenu != null){
				lastDisplayedMenu.hide();
			}
			AplicationListItem listItem = sharingAplications[item.getItemId()];
			// getPhotosUris takes a set, so the single video is wrapped in one, and only the first
			// URI is sent.
			LinkedHashSet<Photo> tmp = new LinkedHashSet<Photo>();
			tmp.add(ApplicationClass.albumDataDao.getPhotoById(VideoPlayingActivity.this.videoId));
			ArrayList<Uri> uris = ApplicationClass.albumDataDao.getPhotosUris(tmp);

			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
			shareIntent.setType("video/*");
			// Gives the chosen app read access to the content URI; setClassName then sends the
			// intent straight to that app instead of through a chooser.
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			shareIntent.setClassName(listItem.context,  listItem.packageClassName);
			startActivity(shareIntent);
		}
     return false;
    }
};
AplicationListItem[] sharingAplications;
PopupMenu.OnMenuItemClickListener menuListener = new PopupMenu.OnMenuItemClickListener() {
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if(lastDisplayedMenu != null){
			lastDisplayedMenu.hide();
		}
		switch (item.getItemId()) {
		case 0:
			// The app list is loaded before the menu is built so that shareMenuListener can index
			// it by item id.
			sharingAplications = ApplicationClass.getSharingApps(1);
			PopupMenu menu = ApplicationClass.getSharingPopUpMenuShrinked(VideoPlayingActivity.this,topMenu,1);
			menu.setOnMenuItemClickListener(shareMenuListener);
			menu.show();
			lastDisplayedMenu = menu;
			break;
		case 2:
			// Both buttons use dialogClickListener, which acts only on the positive one.
			new AlertDialog.Builder(VideoPlayingActivity.this)
		    .setMessage("Are you sure you want ot delete this photo?")
		    .setPositiveButton("Yes", dialogClickListener)
		    .setNegativeButton("No", dialogClickListener).show();
			break;
		case 4:
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			DetailsDialog dialog  = new DetailsDialog(VideoPlayingActivity.this);
			Photo onePhoto =  ApplicationClass.albumDataDao.getPhotoById(videoId);
			ArrayList<String> data = new ArrayList<String>();
			data.add(onePhoto.getFileName());
			// File extension taken from the last dot of the stored path; /sdcard/clip.mp4 gives
			// .mp4.
			data.add(onePhoto.getFileSystemLocation().substring(onePhoto.getFileSystemLocation().lastIndexOf('.')));
			// Creation time as day/month/year hours:minutes, per the pattern above.
			data.add(formatter.format(onePhoto.dateOfCreation));
			// A video with no album shows "/".
			data.add(onePhoto.album==null?"/":onePhoto.album.getAlbumTitle());
			data.add(onePhoto.getFileSystemLocation());
			// The five values go in a fixed order: name, extension, date, album, path.
			dialog.setDataAndType(data,DetailsDialog.TYPE_ONE_PHOTO);
			dialog.setTitle(VideoPlayingActivity.this.getString(R.string.detail_dialog_title));
			dialog.show();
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
        // Only BUTTON_POSITIVE deletes; choosing No does nothing.
        switch (which){
        case DialogInterface.BUTTON_POSITIVE:
            {
				LinkedHashSet<Photo> tmp = new LinkedHashSet<Photo>();
				tmp.add(ApplicationClass.albumDataDao.getPhotoById(videoId));
				// The first argument is passed as null; the single-element set names the video to
				// delete.
				ApplicationClass.albumDataDao.deletePhotos(null, tmp);
			}
            break;
        }
    }
};
}
