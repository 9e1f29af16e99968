/*
 * Builds a new album from photo ids passed in the launching intent, previews those photos in an
 * inline gallery, and saves the album when the user confirms the name field from the keyboard.
 * onCreate reads the ids and looks each one up through the shared album DAO twice: once into the
 * album and once into the adapter's list. It then wires the editor action that calls createAlbum.
 * The DAO's onCreateAlbum callback reports the outcome with a toast and hands the new album id
 * back to the caller before finishing.
 */
package com.elvevik.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.elvevik.android.adapter.GalleryInLineAdapter;
import com.elvevik.android.model.dao.OnAlbumDataReciveListener;
import com.elvevik.android.model.entity.Album;
import com.elvevik.android.model.entity.Photo;
import com.elvevik.android.views.AlbumBriefGallery;
import com.elvevik.android.views.TitleBarWithBackbuttonTitletextIndicato;

import java.util.ArrayList;

public class AlbumCreateActivity extends Activity implements
		TitleBarWithBackbuttonTitletextIndicato.OnTitleButtonClickListener {
	AlbumBriefGallery gallery = null;
	GalleryInLineAdapter galleryAdapter = null;
	/**
	 * Photo ids from the intent, in the order they were sent; both the album and the preview list
	 * are filled from it.
	 */
	ArrayList<Integer> selectedImages = null;
	EditText albumName = null;
	
	/**
	 * Album being assembled; built in onCreate and passed to the DAO when the name is confirmed,
	 * so a title typed later is applied to this same object.
	 */
	Album newAlbum = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_create);
		// Registered with the application here and unregistered in onDestroy, so the two calls
		// bracket the activity's life.
		ApplicationClass.registerActivity(this);

		TitleBarWithBackbuttonTitletextIndicato titleBar = (TitleBarWithBackbuttonTitletextIndicato) findViewById(R.id.STBtopMenuWithTitleAndBack);
		titleBar.setTitle(getString(R.string.title_activity_album_create));
		titleBar.setListener(this);

		gallery = (AlbumBriefGallery) findViewById(R.id.gallery);
		selectedImages = new ArrayList<Integer>();
		Intent intent = getIntent();
		if (intent != null) {
			// Ids arrive as an int array under this key; when the key is absent the list stays
			// empty.
			int[] selected_raw = intent.getExtras().getIntArray(
					"com.elvevik.android.selected_pictures");
			if (selected_raw != null) {
				selectedImages.ensureCapacity(selected_raw.length);
				for (int intCount : selected_raw) {
					selectedImages.add(intCount);
				}
			}
		}
		
		newAlbum = new Album();
		newAlbum.setAlbumColor(Color.TRANSPARENT);

		for (Integer intCount : selectedImages) {
			newAlbum.getPhotos().add(ApplicationClass.albumDataDao.getPhotoById(intCount));
		}
		// The explicit cover path and id set right after this override whatever
		// updateTitleAndCover chose, so the cover becomes the first photo of the album's photo
		// collection.
		newAlbum.updateTitleAndCover();
		newAlbum.setCoverPhotoPath(newAlbum.getPhotos().first().fileSystemLocation);
		newAlbum.setCoverPhotoId(newAlbum.getPhotos().first().photoId);
		// Creation time in milliseconds since the epoch.
		newAlbum.setDate(System.currentTimeMillis());
				
				
				
		final Point screenSize = ApplicationClass.getDisplaySize();
		galleryAdapter = new GalleryInLineAdapter(this, screenSize);
		ArrayList<Photo> photos = new ArrayList<Photo>();
		for (Integer intCount : selectedImages) {
			photos.add(ApplicationClass.albumDataDao.getPhotoById(intCount));
		}
		galleryAdapter.swapData(photos, -1);
		gallery.setAdapter(galleryAdapter);
		albumName = (EditText) findViewById(R.id.editTextTitle);

		albumName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// A hardware Enter calls this for its key down and again for its key up; the
				// album is made once, on the key up.
				if (event != null && event.getAction() == KeyEvent.ACTION_DOWN)
					return true;
				String text = v.getText().toString();
				// A name the user gives stays through automatic naming; with none the album keeps
				// its date title.
				if (!text.isEmpty()) {
					newAlbum.setAlbumTitle(text);
					newAlbum.setWasRenamed(true);
				}
				// createAlbum reports back through this listener; only onCreateAlbum does anything
				// here, and the other callbacks of the same interface are left empty.
				ApplicationClass.albumDataDao.createAlbum(new OnAlbumDataReciveListener() {
					
					@Override
					public void onUpdateAlbum(boolean status, Album al) {
						
					}
					
					@Override
					public void onMergeAlum(boolean status, Album al) {
						
					}
					
					@Override
					public void onDeleteAlbum(boolean status, Album al) {
						
					}
					
					@Override
					public void onCreateAlbum(boolean status, Album al) {
						// status tells whether the DAO stored the album; the toast text differs,
						// but both branches go on to return the id and close the screen.
						if (status) {
							ApplicationClass.showToast("Album " + al.getAlbumTitle()
									+ " successfully created");
						} else {
							ApplicationClass.showToast("Error while creating album "
									+ al.getAlbumTitle());
						}
						Intent intent = new Intent();
						// The caller reads the new album's id under this key from the result.
						intent.putExtra(MainScreenActivity.NEW_CREATED_ALBUM_ID_INDENTIFIER, al.albumId);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
					
					@Override
					public void OnTagRemoved(boolean successful, String tagName) {
						
					}
					
					@Override
					public void OnTagAdded(boolean successful, String tagName) {
						
					}
				}, newAlbum);
				// Returning true consumes the action, so the default editor behaviour for it does
				// not run as well.
				return true;
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics tracking starts and stops with the visible lifetime of the activity.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering before super keeps the application's list of activities in step with the
		// registration made in onCreate.
		ApplicationClass.unregisterActivity(this);
		super.onDestroy();
	}

	@Override
	public void onBackClickeOnTitle() {
		// The back button in the title bar closes the screen without creating anything; no result
		// is set, so the caller gets the default cancelled result.
		finish();
	}
}
