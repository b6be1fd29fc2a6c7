/*
 * Immutable map point for the AR view: an integer id, a name, latitude, longitude, altitude and a
 * color int, all set once by the constructor.
 */
package com.alvetra.caponate.util.AR.ui;

/**
 * A point shown in the AR view.
 */
public class Marker {

	public final int id;
	public final String name;
	public final double latitude;
	public final double longitude;
	public final double altitude;
	public final int color;

	public Marker(int id, String name, double latitude, double longitude, double altitude, int color) {
		this.id = id;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.color = color;
	}
}
