// Stand-in for AMap's com.amap.api.maps2d.overlay.DrivingRouteOverlay (the AMap demo "overlay" source, in no jar):
// draws a DrivePath on the 2D map as a polyline with start and end markers and a marker per step (the node icons).
package com.amap.api.maps2d.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay {
	private final AMap aMap;
	private final DrivePath drivePath;
	private final LatLng start;
	private final LatLng end;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Marker> nodeMarkers = new ArrayList<Marker>();
	private Polyline polyline;
	private boolean nodeIconVisible = true;

	public DrivingRouteOverlay(Context context, AMap aMap, DrivePath path, LatLonPoint start, LatLonPoint end) {
		this.aMap = aMap;
		this.drivePath = path;
		this.start = toLatLng(start);
		this.end = toLatLng(end);
	}

	public void addToMap() {
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(start);
		for (DriveStep step : drivePath.getSteps()) {
			List<LatLonPoint> line = step.getPolyline();
			if (line == null || line.isEmpty()) {
				continue;
			}
			nodeMarkers.add(aMap.addMarker(new MarkerOptions().position(toLatLng(line.get(0)))
					.title(step.getAction()).snippet(step.getInstruction()).visible(nodeIconVisible)
					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))));
			for (LatLonPoint p : line) {
				points.add(toLatLng(p));
			}
		}
		points.add(end);
		polyline = aMap.addPolyline(new PolylineOptions().addAll(points).color(Color.rgb(54, 114, 227)).width(12f));
		// Start, end and step markers are default coloured pins in this stub, unlike the AMap demo
		// overlay, which gives them its own drawable icons.
		markers.add(aMap.addMarker(new MarkerOptions().position(start).title("起点")
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))));
		markers.add(aMap.addMarker(new MarkerOptions().position(end).title("终点")
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))));
	}

	public void removeFromMap() {
		if (polyline != null) {
			polyline.remove();
			polyline = null;
		}
		for (Marker m : markers) {
			m.remove();
		}
		for (Marker m : nodeMarkers) {
			m.remove();
		}
		markers.clear();
		nodeMarkers.clear();
	}

	public void setNodeIconVisibility(boolean visible) {
		nodeIconVisible = visible;
		for (Marker m : nodeMarkers) {
			m.setVisible(visible);
		}
	}

	public void zoomToSpan() {
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		b.include(start);
		b.include(end);
		for (DriveStep step : drivePath.getSteps()) {
			if (step.getPolyline() != null) {
				for (LatLonPoint p : step.getPolyline()) {
					b.include(toLatLng(p));
				}
			}
		}
		aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 50));
	}

	private static LatLng toLatLng(LatLonPoint p) {
		return new LatLng(p.getLatitude(), p.getLongitude());
	}
}
