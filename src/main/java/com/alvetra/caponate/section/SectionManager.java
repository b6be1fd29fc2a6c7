package com.alvetra.caponate.section;

import android.app.Activity;

/**
 * Knows the activity in front, for ads that are shown over it.
 */
public class SectionManager {

	/**
	 * Set by MainActivity.onCreate and not cleared in this class.
	 */
	private static Activity currentActivity;

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}
}
