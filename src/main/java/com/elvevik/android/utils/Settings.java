package com.elvevik.android.utils;

import com.elvevik.android.ApplicationClass;

public class Settings {
	/**
	 * Reads resource values through ApplicationClass.applicationContext, so that context must be
	 * set before any call.
	 */
	public static String getString(int id){
		return ApplicationClass.applicationContext.getResources().getString(id);
	}
	
	public static Boolean getBool(int id){
		return ApplicationClass.applicationContext.getResources().getBoolean(id);
	}
	
	public static Integer getInteger(int id){
		return ApplicationClass.applicationContext.getResources().getInteger(id);
	}
}
