/*
 * Sorted set of containers tagged with a priority; compareTo returns a negative value when that
 * priority is below the given Integer.
 */
package com.elvevik.android.cache;

import java.util.TreeSet;

public class PriorityGroupHolder extends TreeSet<ImageContainer> implements Comparable<Integer> {
	
	public static final String TAG = "PriorityGroupHolder";
	private static final long serialVersionUID = 1231595559621700590L;
	int mPriority;
	
	@Override
	public int compareTo(Integer another) {
		return mPriority - another;
	};
}
