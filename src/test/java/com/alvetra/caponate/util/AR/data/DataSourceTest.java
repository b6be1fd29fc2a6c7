/*
 * Robolectric tests for DataSource. Markers come back in the order they were added, with their
 * fields intact. Construction with null resources is expected to throw NullPointerException.
 */
package com.alvetra.caponate.util.AR.data;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.alvetra.caponate.util.AR.ui.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {

    @Test
    public void givesBackTheMarkersAdded() {
        DataSource source = new DataSource(RuntimeEnvironment.getApplication().getResources());
        source.addMarker(1, "Plaza", 40.4, -3.7, 650);
        source.addMarker(2, "Puerto", 36.5, -6.3, 2);
        List<Marker> markers = source.getMarkers();
        assertEquals(2, markers.size());
        assertEquals("Puerto", markers.get(1).name);
        assertEquals(36.5, markers.get(1).latitude, 0);
        assertEquals(-6.3, markers.get(1).longitude, 0);
        // addMarker takes no color, so this checks the default, blue, given to the first marker.
        assertEquals(Color.BLUE, markers.get(0).color);
    }

    @Test(expected = NullPointerException.class)
    public void needsResources() {
        new DataSource(null);
    }
}
