// Stand-in for the Google Maps Android API (com.google.android.gms.maps), which renders through
// Google Play services, a host program these machines lack: only the members the app calls.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a SupportMapFragment: its camera, what is drawn on it, and its listeners. Every
 * camera move, by code or by a drag, is followed by move-started then idle on the main thread.
 */
public final class GoogleMap implements Marker.Owner {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapSurface surface;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera;
    private int mapType = MAP_TYPE_NORMAL;

    final List<Marker> markers = new ArrayList<>();
    final List<CircleOptions> circles = new ArrayList<>();
    final List<PolygonOptions> polygons = new ArrayList<>();

    private OnMapLoadedCallback onMapLoadedCallback;
    private boolean loaded;
    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap(MapSurface surface, CameraPosition camera) {
        this.surface = surface;
        this.camera = clamp(camera);
    }

    public boolean setMapStyle(MapStyleOptions style) {
        // The style is neither read nor kept, so the drawing does not change; the real map parses
        // the style and applies it, while here the result only says whether a style was given.
        surface.invalidate();
        return style != null;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        surface.invalidate();
    }

    int getMapType() {
        return mapType;
    }

    /**
     * Called once, as soon as the map's view has a size.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        checkLoaded();
    }

    void checkLoaded() {
        // This fires as soon as the view has a size, while the real map waits until its tiles are
        // fetched and its labels drawn.
        if (onMapLoadedCallback != null && !loaded && surface.getWidth() > 0 && surface.getHeight() > 0) {
            loaded = true;
            final OnMapLoadedCallback callback = onMapLoadedCallback;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    private static CameraPosition clamp(CameraPosition position) {
        return new CameraPosition(position.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom)));
    }

    /**
     * Moves at once; the listeners hear of it after the current message.
     */
    public void moveCamera(CameraUpdate update) {
        camera = clamp(update.apply(this));
        surface.invalidate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                moveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
                idle();
            }
        });
    }

    CameraPosition fit(LatLngBounds bounds, int padding) {
        return Projection.fit(bounds, padding, surface.getWidth(), surface.getHeight(),
                surface.getResources().getDisplayMetrics().density, camera.zoom, MIN_ZOOM, MAX_ZOOM);
    }

    void moveStarted(int reason) {
        if (onCameraMoveStartedListener != null) {
            onCameraMoveStartedListener.onCameraMoveStarted(reason);
        }
    }

    void idle() {
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    /** A drag: the camera follows the finger. */
    void setCameraTarget(CameraPosition position) {
        camera = clamp(position);
        surface.invalidate();
    }

    boolean isScrollGesturesEnabled() {
        return uiSettings.scrollGesturesEnabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        surface.invalidate();
        return marker;
    }

    /**
     * This returns nothing, while the real addCircle and addPolygon give back a Circle or Polygon
     * that can be removed alone; here only clear() takes them away.
     */
    public void addCircle(CircleOptions options) {
        circles.add(options);
        surface.invalidate();
    }

    public void addPolygon(PolygonOptions options) {
        polygons.add(options);
        surface.invalidate();
    }

    /**
     * Removes every marker, circle and polygon.
     */
    public void clear() {
        markers.clear();
        circles.clear();
        polygons.clear();
        surface.invalidate();
    }

    public Projection getProjection() {
        return new Projection(camera, surface.getWidth(), surface.getHeight(), surface.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onMarkerChanged(Marker marker, boolean removed) {
        if (removed) {
            markers.remove(marker);
        }
        surface.invalidate();
    }

    /**
     * A tap on the map: the topmost marker under it, if any, goes to the click listener.
     */
    void onTap(float x, float y) {
        Marker hit = surface.markerAt(x, y);
        if (hit != null && onMarkerClickListener != null) {
            // The listener's result is ignored. When the listener returns false, the real map
            // moves the camera to the marker and opens its info window, which this stub never
            // does.
            onMarkerClickListener.onMarkerClick(hit);
        }
    }
}
