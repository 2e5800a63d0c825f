/*
 * Stand-in for Google Play services (the Maps renderer and the Play services app cannot run here).
 * Only the members that the app calls; see README.md.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;

/**
 * A plain view in place of the map: a tap becomes a LatLng (Web Mercator around the camera) for
 * the click listener, and its "My location" button acts as the map's.
 */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    public GoogleMap getMap() {
        // A map is made on first call even before the view exists, whereas the library's getMap
        // gives null until the fragment's view is ready.
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final MapView view = new MapView(getActivity());
        Button myLocation = new Button(getActivity());
        myLocation.setText("My location");
        myLocation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                view.onMyLocationButton();
            }
        });
        view.addView(myLocation, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        return view;
    }

    private class MapView extends FrameLayout {
        MapView(Context context) {
            super(context);
            setBackgroundColor(0xFFE8E4D8);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Any touch that ends counts as a click here, a drag included, and the camera never
            // pans, whereas the real map pans on a drag.
            if (event.getAction() == MotionEvent.ACTION_UP && getMap().onMapClickListener != null) {
                getMap().onMapClickListener.onMapClick(fromScreenLocation(event.getX(), event.getY()));
            }
            return true;
        }

        LatLng fromScreenLocation(float x, float y) {
            LatLng target = getMap().getCameraPosition().target;
            double world = 256 * Math.pow(2, getMap().getCameraPosition().zoom) * getResources().getDisplayMetrics().density;
            double lat = Math.toRadians(target.latitude);
            double px = (target.longitude + 180) / 360 * world + x - getWidth() / 2.0;
            double py = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * world + y - getHeight() / 2.0;
            return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / world)))), px / world * 360 - 180);
        }

        /** Unless the listener takes the click, the camera goes to the device's last known place. */
        void onMyLocationButton() {
            GoogleMap map = getMap();
            if (!map.isMyLocationButtonShown() || (map.onMyLocationButtonClickListener != null
                    && map.onMyLocationButtonClickListener.onMyLocationButtonClick())) {
                return;
            }
            LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
                Location location = manager.isProviderEnabled(provider) ? manager.getLastKnownLocation(provider) : null;
                if (location != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
                    // The change listener is called only on this button press, whereas the library
                    // calls it on each location update while my location is enabled.
                    if (map.onMyLocationChangeListener != null) {
                        map.onMyLocationChangeListener.onMyLocationChange(location);
                    }
                    return;
                }
            }
        }
    }
}
