/*
 * Lets the user edit the thumbnail cache size, the other cache size and the sprite option. Edits
 * are held in the thumb, cache and sprites fields until a button is pressed. Each seek bar stores
 * an offset from its minimum, and update pushes the fields back into the widgets and labels. Apply
 * writes the fields to ThumbnailProvider and ApplicationClass and then closes. Reset writes fixed
 * defaults at once and stays open with the widgets refreshed.
 */
package com.elvevik.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.elvevik.android.thumbnails.ThumbnailProvider;
import com.elvevik.android.views.RelativeLayoutWithRightSwipeListener;
import com.elvevik.android.views.TitleBarWithBackbuttonTitletextIndicato;

public class SettingsActivity extends Activity implements
		TitleBarWithBackbuttonTitletextIndicato.OnTitleButtonClickListener, RelativeLayoutWithRightSwipeListener.RelativeLinearLayoutListener  {

	SeekBar scrollerCache;
	SeekBar scrollerThumbSize;
	Button btnApply;
	Button btnReset;
	RelativeLayoutWithRightSwipeListener layout;

	TextView textThumbSize;
	TextView textThumbState;
	TextView textCache;
    ToggleButton tbSprite;
	
	/**
	 * Zero point of the thumbnail bar: thumb equals THUMB_MIN plus progress. THUMB_TOTAL is the
	 * value Reset restores.
	 */
	static final int THUMB_MIN = 10*1024*1024;
	static final int THUMB_TOTAL = 60*1024*1024;
	
	int thumb;
	int cache;
	
	boolean sprites;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationClass.registerActivity(this);
		setContentView(R.layout.activity_settings);
		TitleBarWithBackbuttonTitletextIndicato titleBarText = (TitleBarWithBackbuttonTitletextIndicato) findViewById(R.id.STBtopMenuWithTitleAndBack);
		titleBarText.setTitle(getString(R.string.title_settings));
		titleBarText.setListener(this);
		layout = (RelativeLayoutWithRightSwipeListener) findViewById(R.id.settings_layout);
		layout.setListener(this);
		
		tbSprite = (ToggleButton)findViewById(R.id.spriteToggle);
		
		sprites = ThumbnailProvider.USE_SPRITES;
		
		tbSprite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sprites = isChecked;
			}
		});
		textCache = (TextView) findViewById(R.id.cache0text);
		textThumbSize = (TextView) findViewById(R.id.cache1text);
		textThumbState = (TextView) findViewById(R.id.thumbStatus);
		scrollerCache = (SeekBar) findViewById(R.id.cache0seek);
		scrollerThumbSize = (SeekBar) findViewById(R.id.cache1seek);
		// With these maxima, thumb ranges from 10 to 72 MiB (10 + 62) and cache from 2 to 20 MiB
		// (2 + 18).
		scrollerThumbSize.setMax(65011712);
		scrollerCache.setMax(18874368);

		// The big and small cache sizes are combined into the one figure this bar edits.
		thumb = ApplicationClass.getBigCacheSize()+ApplicationClass.getSmallCacheSize();
		cache = ApplicationClass.getMisicCacheSize();
		
		// Runs before the seek bar listeners are attached, and their fromUser checks skip
		// programmatic changes anyway, so filling the widgets never rewrites the fields.
		update();
		
		btnApply = (Button) findViewById(R.id.btnApply);
		btnReset = (Button) findViewById(R.id.btnReset);
		btnApply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Edits take effect only here; leaving by back or by swipe drops them.
				ThumbnailProvider.USE_SPRITES = sprites;
				ApplicationClass.updateCacheSizes(thumb, cache);
				ThumbnailProvider.resetSprites();
				ApplicationClass.showToast(getString(R.string.settings_applied));
				SettingsActivity.this.finish();
			}
		});
		
		btnReset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The defaults are sprites on, 60 MiB for thumbnails and 10 MiB for cache. Unlike
				// Apply, Reset writes them immediately and leaves the activity open.
				sprites=ThumbnailProvider.USE_SPRITES=true;
				ThumbnailProvider.resetSprites();
				thumb = THUMB_TOTAL;
				cache = 10*1024*1024;
				ApplicationClass.updateCacheSizes(thumb, cache);
				update();
				ApplicationClass.showToast(getString(R.string.settings_applied));
			}
		});
		
		scrollerCache.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(fromUser){
					// Example: progress 5242880 gives cache = 2 MiB + 5 MiB = 7 MiB, shown as "7
					// MB".
					cache = 2*1024*1024+progress;
					updateText();
				}
			}
		});
		
		scrollerThumbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(fromUser){
					thumb = THUMB_MIN + progress;
					updateText();
				}	
			}
		});
		
	}
		
	public void updateThumbStatus() {
		// Integer division truncates to whole MiB, so 1.9 MiB used shows as 1.
		int cacheUsed = ApplicationClass.getMisicCacheUsed()/1024/1024;
		int thumbUsed = ApplicationClass.getThumbnailDiskUsed()/1024/1024;
		
		textThumbState.setText("Using " +thumbUsed+"MB for thumbnails and "+cacheUsed+"MB for cache.");
	}

	public void update(){
		// Subtracts the same offsets the listeners add, so a stored value maps back to its bar
		// position.
		scrollerThumbSize.setProgress(thumb-THUMB_MIN);
		scrollerCache.setProgress(cache-2*1024*1024);
		updateText();
		updateThumbStatus();
		tbSprite.setChecked(sprites);
	}
	
	public void updateText(){
		// Truncates to whole MiB, so a thumb of 10.99 MiB is labelled "10 MB".
		int nice = cache/1024/1024;
		textCache.setText(nice+" MB");
		nice = thumb/1024/1024;
		textThumbSize.setText(nice+" MB");
	}
	
	@Override
	public void onBackClickeOnTitle() {
		finish();
	}
	

	@Override
	public void finish() {
		// Both the back button and a right swipe come here to play the slide-out animation.
		super.finish();
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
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

	@Override
	public void onRightSwipe() {
		finish();
		
	}
}
