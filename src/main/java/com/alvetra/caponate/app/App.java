/*
 * Reads the screen width from the application context stored by ApplicationContextProvider, so
 * that class's onCreate must have run first.
 */
package com.alvetra.caponate.app;

import com.alvetra.caponate.ApplicationContextProvider;

public class App {

	/**
	 * Screen width in pixels.
	 */
	public static int getWidth() {
		return ApplicationContextProvider.getContext().getResources().getDisplayMetrics().widthPixels;
	}
}
