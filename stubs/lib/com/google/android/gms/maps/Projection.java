// Stand-in for the Google Maps Android API (com.google.android.gms.maps), which renders through
// Google Play services, a host program these machines lack: only the members the app calls.
package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web Mercator between the map's view (px, origin top-left) and the earth, for a camera and a
 * view size. The world is 256 dp wide at zoom 0 and doubles with each zoom level.
 */
public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final float density;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    static double worldSize(float zoom, float density) {
        return 256 * density * Math.pow(2, zoom);
    }

    /** Mercator x and y of a point, as fractions 0..1 of the world. */
    static double x(LatLng point) {
        return (point.longitude + 180) / 360;
    }

    static double y(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng fromWorld(double x, double y) {
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, x * 360 - 180);
    }

    public PointF toScreenLocation(LatLng point) {
        double size = worldSize(camera.zoom, density);
        return new PointF((float) ((x(point) - x(camera.target)) * size + width / 2.0),
                (float) ((y(point) - y(camera.target)) * size + height / 2.0));
    }

    public LatLng fromScreenLocation(float px, float py) {
        double size = worldSize(camera.zoom, density);
        return fromWorld(x(camera.target) + (px - width / 2.0) / size, y(camera.target) + (py - height / 2.0) / size);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(fromScreenLocation(0, 0), fromScreenLocation(width, height));
    }

    /**
     * The camera that shows bounds whole inside the view less padding on every side, as close as
     * the zoom limits allow.
     */
    static CameraPosition fit(LatLngBounds bounds, int padding, int width, int height, float density,
                              float currentZoom, float minZoom, float maxZoom) {
        double west = x(bounds.southwest), east = x(bounds.northeast);
        double north = y(bounds.northeast), south = y(bounds.southwest);
        LatLng center = fromWorld((west + east) / 2, (north + south) / 2);
        int w = width - 2 * padding, h = height - 2 * padding;
        if (width <= 0 || height <= 0) {
            // A view without a size shows nothing to fit: only the centre moves.
            return new CameraPosition(center, currentZoom);
        }
        double base = worldSize(0, density);
        double zoomX = east > west ? Math.log(Math.max(w, 1) / ((east - west) * base)) / Math.log(2) : maxZoom;
        double zoomY = south > north ? Math.log(Math.max(h, 1) / ((south - north) * base)) / Math.log(2) : maxZoom;
        float zoom = (float) Math.max(minZoom, Math.min(maxZoom, Math.min(zoomX, zoomY)));
        return new CameraPosition(center, zoom);
    }
}
