package com.elvevik.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * The app's start: during the tutorial period it welcomes the user and offers the tutorial,
 * after it goes straight to the main screen. Holds the month and day names the dates are written
 * with.
 */
public class LauncherActivity extends Activity {

	public static String[] NAMED_MONTHS;
	public static String[] NAMED_MONTHS_SHORT;
	public static String TODAY;
	public static String YESTERDAY;

	private boolean isRegistered = false;

	/**
	 * Fills the names from the resources; ApplicationClass calls it at the process start, so
	 * they are set whichever screen Android opens first.
	 */
	public static void loadNames(Context context) {
		Resources res = context.getResources();
		NAMED_MONTHS = res.getStringArray(R.array.months);
		NAMED_MONTHS_SHORT = res.getStringArray(R.array.months_short);
		TODAY = res.getString(R.string.today);
		YESTERDAY = res.getString(R.string.yesterday);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!ApplicationClass.stealDisplayTutorial()) {
			open(MainScreenActivity.class);
			return;
		}
		setContentView(R.layout.activity_launcher);
		ApplicationClass.registerActivity(this);
		isRegistered = true;
		findViewById(R.id.launcherStartTutorial).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// no "kill" extra: the tutorial opens the main screen when it ends
				open(Tutorial.class);
			}
		});
		findViewById(R.id.launcherSkeepTutorial).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(MainScreenActivity.class);
			}
		});
	}

	private void open(Class<? extends Activity> screen) {
		startActivity(new Intent(this, screen));
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isRegistered) {
			ApplicationClass.unregisterActivity(this);
		}
	}
}
