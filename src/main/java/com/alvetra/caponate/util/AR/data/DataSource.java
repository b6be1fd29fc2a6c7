/*
 * Collects markers added one at a time and hands out that same list; the constructor only rejects
 * a null Resources.
 */
package com.alvetra.caponate.util.AR.data;

import android.content.res.Resources;
import android.graphics.Color;

import com.alvetra.caponate.util.AR.ui.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the list of markers to render in the AR view.
 */
public class DataSource {

	public DataSource(final Resources res) {
		
		if(res == null) {
			throw new NullPointerException();
		}
		
	}

	private List<Marker> cachedMarkers = new ArrayList<Marker>();
	
	public void addMarker(int id, String name, double latitude, double longitude, double altitude) {
		// Every marker is colored Color.BLUE, and duplicate ids are not checked.
		cachedMarkers.add(new Marker(id, name, latitude, longitude, altitude, Color.BLUE));
	}
	
	public List<Marker> getMarkers() {
		// Returns the field itself, not a copy.
		return this.cachedMarkers;		
	}
}
