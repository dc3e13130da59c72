// Stand-in for Google Maps (see MapView): where a marker goes.
package com.google.android.gms.maps.model;

public class MarkerOptions {

    public LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
