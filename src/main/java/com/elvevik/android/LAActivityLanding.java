package com.elvevik.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.elvevik.android.model.entity.Album;
import com.elvevik.android.views.RelativeLayoutWithRightSwipeListener;
import com.elvevik.android.views.TitleBarWithBackbuttonTitletextIndicato;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * A screen of the end-of-album page that tells about a feature still to come, for the album whose
 * id comes under "com.elvevik.android.selecte_album". Its bottom button records the user's
 * interest and says that the feature is not there yet; back or a right swipe closes it.
 */
public abstract class LAActivityLanding extends Activity implements TitleBarWithBackbuttonTitletextIndicato.OnTitleButtonClickListener,
		RelativeLayoutWithRightSwipeListener.RelativeLinearLayoutListener {

	Album selectedAlbum = null;

	protected abstract int getLayout();

	protected abstract int getTitleText();

	/** Records the interest in the feature. */
	protected abstract void track();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		ApplicationClass.registerActivity(this);

		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			selectedAlbum = ApplicationClass.albumDataDao.getAlbumById(intent.getExtras().getInt("com.elvevik.android.selecte_album"));
		}
		TitleBarWithBackbuttonTitletextIndicato titleBarText = (TitleBarWithBackbuttonTitletextIndicato) findViewById(R.id.STBtopMenuWithTitleAndBack);
		titleBarText.setTitle(getString(getTitleText()) + (selectedAlbum != null ? " " + selectedAlbum.getAlbumTitle() : ""));
		titleBarText.setListener(this);
		((RelativeLayoutWithRightSwipeListener) findViewById(R.id.laa_main_layout)).setListener(this);
		findViewById(R.id.elaBottomButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				track();
				ApplicationClass.showToast();
			}
		});
	}

	@Override
	public void onBackClickeOnTitle() {
		finish();
	}

	@Override
	public void onRightSwipe() {
		finish();
	}

	@Override
	public void finish() {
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
}
