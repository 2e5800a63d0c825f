package com.ixvoza.kolayreklam.common;

import android.graphics.Color;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

public class MapUtil
{
	/**
	 * Returns the circles that are drawn on the map to define the range of the campaign on Google Map
	 * @param latLng the point on the map
	 * @param radius the radius
	 * @return circle options to be drawn
	 */
	public static CircleOptions getCircleOptions(LatLng latLng, int radius)
	{
		CircleOptions co = new CircleOptions();
		
		co.center(latLng);
		// The radius is in metres.
		co.radius(radius);
		
		// The colour is ARGB: alpha 0x66 (102 of 255, about 40% opaque) over light blue.
		co.fillColor(Color.parseColor("#66B6D8F6"));
		co.strokeColor(Color.RED);
		co.strokeWidth(2);
		
		return co;
	}
}
