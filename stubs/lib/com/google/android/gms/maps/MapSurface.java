// Stand-in for the Google Maps Android API (com.google.android.gms.maps), which renders through
// Google Play services, a host program these machines lack: only the members the app calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The map's view: a plain surface (light for the normal map type, dark green for hybrid) with the
 * polygons, circles and markers drawn where the projection puts them. A drag pans the camera; a
 * tap goes to the marker under it.
 */
final class MapSurface extends View {
    private static final double EARTH_CIRCUMFERENCE = 40075016.686;

    private GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX, downY;
    private CameraPosition downCamera;
    private boolean dragging;

    MapSurface(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setMap(GoogleMap map) {
        this.map = map;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.checkLoaded();
    }

    /** Markers in drawing order: by z-index, then in the order they were added. */
    private List<Marker> drawOrder() {
        List<Marker> list = new ArrayList<>(map.markers);
        Collections.sort(list, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        return list;
    }

    private Bitmap icon(Marker marker) {
        return marker.getIcon() == null ? null : marker.getIcon().getBitmap(getResources());
    }

    /**
     * The marker drawn topmost at a point of the view, or null. A marker's image stands on its
     * position, centred; one without an image is a 24 dp dot.
     */
    Marker markerAt(float x, float y) {
        Projection projection = map.getProjection();
        List<Marker> order = drawOrder();
        float dot = 12 * getResources().getDisplayMetrics().density;
        for (int i = order.size() - 1; i >= 0; i--) {
            Marker marker = order.get(i);
            PointF p = projection.toScreenLocation(marker.getPosition());
            Bitmap bitmap = icon(marker);
            float halfWidth = bitmap == null ? dot : bitmap.getWidth() / 2f;
            float height = bitmap == null ? 2 * dot : bitmap.getHeight();
            if (x >= p.x - halfWidth && x <= p.x + halfWidth && y >= p.y - height && y <= p.y) {
                return marker;
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_HYBRID ? 0xff2f4f3a : 0xffeeebe3);
        Projection projection = map.getProjection();
        for (PolygonOptions polygon : map.polygons) {
            Path path = new Path();
            for (LatLng point : polygon.points) {
                PointF p = projection.toScreenLocation(point);
                if (path.isEmpty()) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            path.close();
            fillAndStroke(canvas, path, polygon.fillColor, polygon.strokeColor, polygon.strokeWidth);
        }
        CameraPosition camera = map.getCameraPosition();
        double metresPerPx = Math.cos(Math.toRadians(camera.target.latitude)) * EARTH_CIRCUMFERENCE
                / Projection.worldSize(camera.zoom, getResources().getDisplayMetrics().density);
        for (CircleOptions circle : map.circles) {
            PointF p = projection.toScreenLocation(circle.center);
            Path path = new Path();
            path.addCircle(p.x, p.y, (float) (circle.radius / metresPerPx), Path.Direction.CW);
            fillAndStroke(canvas, path, circle.fillColor, circle.strokeColor, circle.strokeWidth);
        }
        float dot = 12 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : drawOrder()) {
            PointF p = projection.toScreenLocation(marker.getPosition());
            Bitmap bitmap = icon(marker);
            paint.setAlpha((int) (marker.getAlpha() * 255));
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight(), paint);
            } else {
                // A marker without an image is drawn here as a plain red dot, where the Google
                // Maps Android API draws its default pin.
                paint.setColor(0xffe53935);
                canvas.drawCircle(p.x, p.y - dot, dot, paint);
            }
        }
        paint.setAlpha(255);
    }

    private void fillAndStroke(Canvas canvas, Path path, int fill, int stroke, float strokeWidth) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fill);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(stroke);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downCamera = map.getCameraPosition();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX, dy = event.getY() - downY;
                if (!dragging && map.isScrollGesturesEnabled() && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    map.moveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
                }
                if (dragging) {
                    LatLng target = new Projection(downCamera, getWidth(), getHeight(), getResources().getDisplayMetrics().density)
                            .fromScreenLocation(getWidth() / 2f - dx, getHeight() / 2f - dy);
                    map.setCameraTarget(new CameraPosition(target, downCamera.zoom));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.idle();
                } else {
                    performClick();
                    map.onTap(event.getX(), event.getY());
                }
                return true;
            // Only a single-finger drag and a tap have an effect here. Other actions, such as a
            // second finger going down, are ignored. So unlike the Google Maps Android API, there
            // is no pinch or double-tap zoom and no fling, and the camera keeps its zoom.
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
