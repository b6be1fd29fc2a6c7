package com.alvetra.caponate;

import android.app.Application;
import android.content.Context;

/**
 * Application class of the app; keeps the application context for classes that have no other
 * way to reach it.
 */
public class ApplicationContextProvider extends Application {

	/**
	 * Set only in onCreate. Until the Application is created, getContext returns null.
	 */
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
