/*
 * Stand-in for the Apptentive feedback and rating service, which can't be reached here. No rating
 * flow's conditions are ever met, so no prompt is shown.
 */
package com.apptentive.android.sdk;

import android.app.Activity;
import android.util.Log;

public class Apptentive {

	public static void onStart(Activity activity) {
		Log.d("Apptentive", "start " + activity.getClass().getSimpleName());
	}

	public static void onStop(Activity activity) {
		Log.d("Apptentive", "stop " + activity.getClass().getSimpleName());
	}

	public static boolean showRatingFlowIfConditionsAreMet(Activity activity) {
		return false;
	}
}
