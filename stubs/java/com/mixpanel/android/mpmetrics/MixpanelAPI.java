/*
 * Stand-in for the Mixpanel analytics service, which can't be reached here. Nothing is sent:
 * track logs each event with its properties, and the people profile is kept in memory.
 */
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class MixpanelAPI {

	private static final String TAG = "Mixpanel";
	private static final Map<String, MixpanelAPI> instances = new HashMap<String, MixpanelAPI>();

	private final People people = new People();

	public static synchronized MixpanelAPI getInstance(Context context, String token) {
		MixpanelAPI api = instances.get(token);
		if (api == null) {
			api = new MixpanelAPI();
			instances.put(token, api);
		}
		return api;
	}

	public People getPeople() {
		return people;
	}

	public void registerSuperProperties(JSONObject properties) {
		Log.d(TAG, "super properties " + properties);
	}

	public void track(String eventName, JSONObject properties) {
		Log.i(TAG, "track " + eventName + " " + properties);
	}

	public void flush() {
		Log.d(TAG, "flush");
	}

	public static class People {

		private final Map<String, Object> properties = new HashMap<String, Object>();

		public void identify(String distinctId) {
			Log.d(TAG, "identify " + distinctId);
		}

		public void set(String property, Object value) {
			properties.put(property, value);
		}

		public void initPushHandling(String senderId) {
			Log.d(TAG, "push handling is not available here");
		}
	}
}
