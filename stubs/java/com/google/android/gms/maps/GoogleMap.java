// Stand-in for Google Maps (see MapView): keeps the markers' positions and the camera's target.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public final List<LatLng> markers = new ArrayList<>();
    public LatLng cameraTarget;

    public void setMapType(int type) {
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options.position);
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }
}
