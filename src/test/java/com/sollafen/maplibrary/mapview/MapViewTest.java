package com.sollafen.maplibrary.mapview;

import static org.junit.Assert.*;

import android.graphics.PointF;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The map view alone: gestures with no listener set, small drags at a high zoom level. */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

    private static MapView map() {
        MapView map = new MapView(RuntimeEnvironment.getApplication(), null);
        // Without a layout the view has no size to centre on.
        map.layout(0, 0, 480, 800);
        map.setZoom(20);
        map.setCenter(48.85, 2.35);
        return map;
    }

    @Test
    public void gesturesNeedNoListener() {
        MapView map = map();
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0);
        assertTrue(map.onSingleTapUp(event));
        map.onLongPress(event);
        map.onPinchBegin(10, new PointF(100, 100));
        // A pinch end with scale 1 must leave the zoom at 20.
        map.onPinchEnd(10, 1);
        assertEquals(20, map.getZoom());
    }

    @Test
    public void aDragOfTwoPixelsMovesTheMapAtZoom20() {
        MapView map = map();
        double longitude = map.getLongitude();
        map.setCenterOffset(2, 0);
        // 2 px of a 256 px tile, 2^20 tiles around the world
        assertEquals(longitude + 2 / 256.0 * 360 / (1 << 20), map.getLongitude(), 1e-9);
    }
}
