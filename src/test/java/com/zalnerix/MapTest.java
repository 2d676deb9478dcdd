/*
 * Drives the map mode of the listing search screen and checks the map's requests, camera and
 * markers. openMap opens the screen from the first home tile and captures the GoogleMap through
 * getMapAsync on the screen's first fragment. It then switches the mode and waits until a
 * /property/map request has been made and markers exist. Markers are read by reflection from the
 * screen's markerList field. Gestures are raw MotionEvents sent to the first child of the map
 * container, and tap points come from the map projection. Each test asserts on the request
 * recorded last for a path against the visible region.
 */
package com.zalnerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnerix.component.HouseTabFilterView;
import com.zalnerix.model.houselist.MarkerModel;
import com.zalnerix.ui.ac.HouseDetailAc;
import com.zalnerix.ui.ac.HouseListAc;
import com.zalnerix.ui.ac.MainAc;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import backend.StandInServer;

/** The listing search, map side. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private HouseListAc screen;
    /**
     * Set asynchronously by the getMapAsync callback. openMap waits for it to be non-null before
     * any test uses it.
     */
    private GoogleMap map;

    @Before
    public void setUp() {
        AppRun.reset();
    }

    /** Opens the search from the home tile and switches it to the map. */
    private void openMap() {
        MainAc main = AppRun.login();
        screen = AppRun.tile(main, 0);
        AppRun.waitUntil(() -> !AppRun.requests("/property").isEmpty());
        // Takes the first fragment of the screen to be the map fragment; any other type fails the
        // cast.
        SupportMapFragment fragment = (SupportMapFragment) screen.getSupportFragmentManager().getFragments().get(0);
        fragment.getMapAsync(ready -> map = ready);
        screen.findViewById(R.id.btnMode).performClick();
        AppRun.waitUntil(() -> map != null && count("/property/map") > 0 && markers().size() > 0);
    }

    private static int count(String path) {
        return AppRun.requests(path).size();
    }

    private static StandInServer.Request last(String path) {
        List<StandInServer.Request> requests = AppRun.requests(path);
        return requests.get(requests.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private List<Marker> markers() {
        try {
            // A renamed or removed field surfaces as an IllegalStateException that wraps the
            // reflection error.
            Field field = HouseListAc.class.getDeclaredField("markerList");
            field.setAccessible(true);
            return (List<Marker>) field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The map's own view inside the container, the one that receives the touch events.
     */
    private View surface() {
        return ((ViewGroup) screen.findViewById(R.id.mapContainer)).getChildAt(0);
    }

    private void touch(int action, float x, float y) {
        // downTime and eventTime are both now, metaState is 0, and every call obtains a new event.
        long now = SystemClock.uptimeMillis();
        surface().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A tap just above a point of the map, where a marker's image stands. */
    private void tap(LatLng point) {
        // DOWN and UP land on the same pixel with no MOVE between them, so the map reads a tap
        // rather than a pan.
        PointF p = map.getProjection().toScreenLocation(point);
        touch(MotionEvent.ACTION_DOWN, p.x, p.y - 3);
        touch(MotionEvent.ACTION_UP, p.x, p.y - 3);
    }

    /**
     * farLeft is the top-left corner, so its latitude is the upper bound and its longitude the
     * lower one; nearRight gives the other two. For example, with farLeft (44.0, -79.5) and
     * nearRight (43.7, -79.2), the point (43.85, -79.4) is inside.
     */
    private static boolean contains(VisibleRegion region, double lat, double lon) {
        return lat <= region.farLeft.latitude && lat >= region.nearRight.latitude
                && lon >= region.farLeft.longitude && lon <= region.nearRight.longitude;
    }

    private String firstChip() {
        HouseTabFilterView chips = screen.findViewById(R.id.llTabFilter);
        return ((TextView) chips.fvTabFilter.getChildAt(0).findViewById(R.id.tvContent)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void modeButtonShowsMarkersAndCounts() {
        openMap();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llResultMap).getVisibility());
        // In map mode the mode button shows the label for going back to the list.
        assertEquals("列表", text(R.id.btnMode));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llMapSearchCount).getVisibility());
        // region is four comma-separated numbers. The default search is still sent as searchType
        // 4.
        String region = last("/property/map").query.get("region");
        assertEquals(4, region.split(",").length);
        StandInServer.Request request = last("/property/map");
        assertEquals("4", request.query.get("searchType"));
        assertTrue(text(R.id.tvMapCountSale).endsWith("套"));
        // Every marker must lie inside the visible region, as contains checks it.
        for (Marker marker : markers()) {
            assertTrue(contains(map.getProjection().getVisibleRegion(), marker.getPosition().latitude, marker.getPosition().longitude));
        }
    }

    @Test
    public void panZoomAndSearchHereFollowTheView() {
        openMap();
        int loads = count("/property/map");
        VisibleRegion before = map.getProjection().getVisibleRegion();
        // A drag of 60 px right and 60 px down moves the view west and north. So farLeft's
        // longitude falls and its latitude rises.
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        touch(MotionEvent.ACTION_MOVE, 160, 260);
        touch(MotionEvent.ACTION_UP, 160, 260);
        AppRun.waitUntil(() -> count("/property/map") > loads);
        AppRun.settle();
        VisibleRegion after = map.getProjection().getVisibleRegion();
        assertTrue(after.farLeft.longitude < before.farLeft.longitude);
        assertTrue(after.farLeft.latitude > before.farLeft.latitude);
        // The region is farLeft lat, farLeft lon, nearRight lat, nearRight lon, in Java's default
        // double text, joined by commas.
        assertEquals(after.farLeft.latitude + "," + after.farLeft.longitude + "," + after.nearRight.latitude + ","
                + after.nearRight.longitude, last("/property/map").query.get("region"));

        float zoom = map.getCameraPosition().zoom;
        screen.findViewById(R.id.btnMapZoomIn).performClick();
        AppRun.settle();
        // One click of zoom-in must add exactly one level, within 0.001.
        assertEquals(zoom + 1, map.getCameraPosition().zoom, 0.001);
        // The test expects 25 clicks each way to reach the limit and stay clamped at
        // getMaxZoomLevel, then at getMinZoomLevel.
        for (int i = 0; i < 25; i++) {
            screen.findViewById(R.id.btnMapZoomIn).performClick();
            AppRun.settle();
        }
        assertEquals(map.getMaxZoomLevel(), map.getCameraPosition().zoom, 0);
        for (int i = 0; i < 25; i++) {
            screen.findViewById(R.id.btnMapZoomOut).performClick();
            AppRun.settle();
        }
        assertEquals(map.getMinZoomLevel(), map.getCameraPosition().zoom, 0);

        screen.findViewById(R.id.btnMapStyle).performClick();
        screen.findViewById(R.id.btnMapStyle).performClick();
        screen.findViewById(R.id.btnMapStyle).performClick();
        // After three clicks, the style button must show the map_button_view_active drawable.
        assertEquals(R.drawable.map_button_view_active, shadowOf(((ImageView) screen.findViewById(R.id.btnMapStyle)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void areaSearchDrawsItsBoundaryAndFitsIt() {
        openMap();
        // An area search from map mode is sent as locationId 2, and the camera is fitted to that
        // area's boundary.
        screen.findViewById(R.id.etQuery).requestFocus();
        ((TextView) screen.findViewById(R.id.etQuery)).setText("Markham");
        ((TextView) screen.findViewById(R.id.etQuery)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.waitUntil(() -> "2".equals(last("/property/map").query.get("locationId")));
        AppRun.settle();
        VisibleRegion region = map.getProjection().getVisibleRegion();
        // The octagon around Markham in assets/boundary/2.json is in view, and the view is not
        // much larger than it.
        assertTrue(contains(region, 43.916, -79.337) && contains(region, 43.796, -79.337));
        // The west and east extremes of the octagon. Together with the check above and the span of
        // under one degree below, they hold the fit tight.
        assertTrue(contains(region, 43.856, -79.418) && contains(region, 43.856, -79.256));
        assertTrue(region.farLeft.latitude - region.nearRight.latitude < 1.0);
        // After an area search the search-here button is shown. A 30 px pan loads again, and
        // pressing the button goes back to searchType 4 with the map-location chip first.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnMapSearch).getVisibility());

        int loads = count("/property/map");
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        touch(MotionEvent.ACTION_MOVE, 130, 200);
        touch(MotionEvent.ACTION_UP, 130, 200);
        AppRun.waitUntil(() -> count("/property/map") > loads);
        screen.findViewById(R.id.btnMapSearch).performClick();
        AppRun.waitUntil(() -> "4".equals(last("/property/map").query.get("searchType")));
        assertEquals("地图所在位置", firstChip());
    }

    @Test
    public void markersOpenTheirListingsAndGetTheirIconBack() {
        openMap();
        // A tap on 100 Harbour St opens a popup. Its list holds two listings, and the one at
        // position 1 is C5800411.
        LatLng harbour = new LatLng(43.6412, -79.3775);
        tap(harbour);
        PopupWindow popup = shadowOf(AppRun.app()).getLatestPopupWindow();
        View content = popup.getContentView();
        AppRun.waitUntil(() -> content.findViewById(R.id.llDetail).getVisibility() == View.VISIBLE);
        RecyclerView listings = content.findViewById(R.id.listView);
        // Waits for both the count and a bound holder, because RecyclerView binds the row only
        // after a layout pass.
        AppRun.waitUntil(() -> listings.getAdapter().getItemCount() == 2 && listings.findViewHolderForAdapterPosition(1) != null);
        assertEquals("100 Harbour St", ((TextView) content.findViewById(R.id.tvAddr)).getText().toString());
        listings.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(HouseDetailAc.class.getName(), detail.getComponent().getClassName());
        assertEquals("C5800411", detail.getStringExtra("intent_listing_id"));
        popup.dismiss();

        // A single listing's marker, clear of the others, taken at a closer zoom.
        screen.findViewById(R.id.btnMapZoomIn).performClick();
        AppRun.waitUntil(() -> "4".equals(last("/property/map").query.get("searchType")) && !markers().isEmpty());
        AppRun.settle();
        // Looks for a marker with a single listing and no other marker within 60 px on screen, so
        // the tap cannot hit a neighbour. The last such marker wins; if none is found, single
        // stays null and the next line throws.
        Marker single = null;
        for (Marker marker : markers()) {
            PointF p = map.getProjection().toScreenLocation(marker.getPosition());
            boolean clear = ((MarkerModel) marker.getTag()).listingIds.size() == 1;
            for (Marker other : markers()) {
                PointF q = map.getProjection().toScreenLocation(other.getPosition());
                clear &= other == marker || Math.hypot(p.x - q.x, p.y - q.y) > 60;
            }
            single = clear ? marker : single;
        }
        String id = ((MarkerModel) single.getTag()).listingIds.get(0);
        // The icon is compared before, during and after the popup. Opening the popup must change
        // it, and dismissing the popup must change it again.
        Object normal = single.getIcon();
        tap(single.getPosition());
        View pop = shadowOf(AppRun.app()).getLatestPopupWindow().getContentView();
        AppRun.waitUntil(() -> pop.findViewById(R.id.llDetail).getVisibility() == View.VISIBLE);
        assertEquals("MLS#: " + id, ((TextView) pop.findViewById(R.id.tvMLS)).getText().toString());
        assertNotEquals(normal, single.getIcon());
        Object active = single.getIcon();
        shadowOf(AppRun.app()).getLatestPopupWindow().dismiss();
        assertNotEquals(active, single.getIcon());
    }

    @Test
    public void myLocationSearchesAroundTheFixOrAsksForPermission() {
        openMap();
        // Without the permission, the first click asks for ACCESS_FINE_LOCATION. Refusing it shows
        // a prompt whose OK button leads to the permission settings.
        screen.findViewById(R.id.btnMapLocation).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        AppRun.answerPermission(screen, false);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("获取您的位置信息", ((TextView) prompt.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("设置权限", ((TextView) prompt.findViewById(R.id.btnOK)).getText().toString());
        prompt.dismiss();

        // Grants both location permissions and feeds a GPS fix. The second click then searches
        // around that fix, clears the query text and puts the current-location chip first.
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) AppRun.app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(43.6712);
        fix.setLongitude(-79.392);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
        screen.findViewById(R.id.btnMapLocation).performClick();
        AppRun.waitUntil(() -> last("/property/map").query.get("region") != null
                && contains(map.getProjection().getVisibleRegion(), 43.6712, -79.392)
                && text(R.id.etQuery).isEmpty());
        PointF center = map.getProjection().toScreenLocation(new LatLng(43.6712, -79.392));
        // The fix must land within 2 px of the horizontal middle of the map view.
        assertEquals(surface().getWidth() / 2f, center.x, 2);
        assertEquals("当前位置", firstChip());
    }
}
