/*
 * Shows property listings as a paged list or as Google Map markers, both driven by one shared
 * FilterData that the query box, GPS, filter chips, the filter screen and map pans all rewrite.
 * Each change goes through changeFilter(FilterData), which rebuilds the chips and calls
 * searchFilter. That method loads the list through RefreshHouseListViewDelegate or, in map mode,
 * fetches markers and moves the camera, while isListRefresh and isMapRefresh stop either view
 * reloading until the filter changes again. Focusing the query box swaps both views for
 * suggestions from CompleteListAdapter. Camera moves come back through onCameraIdle, which reloads
 * markers for the visible region.
 */
package com.zalnerix.ui.ac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnerix.R;
import com.zalnerix.base.BaseFrAc;
import com.zalnerix.base.BaseModel;
import com.zalnerix.base.listview.BaseCell;
import com.zalnerix.base.listview.BaseHouseRecyclerAdapter;
import com.zalnerix.base.listview.BaseRecyclerAdapter;
import com.zalnerix.base.listview.WYRefreshFooter;
import com.zalnerix.component.HouseTabFilterView;
import com.zalnerix.component.QueryTextClear;
import com.zalnerix.global.AppSetting;
import com.zalnerix.global.Config;
import com.zalnerix.global.GPS;
import com.zalnerix.model.AreaModel;
import com.zalnerix.model.houselist.CompleteAddrItem;
import com.zalnerix.model.houselist.CompleteHouseHeadItem;
import com.zalnerix.model.houselist.FilterData;
import com.zalnerix.model.houselist.HistoryModel;
import com.zalnerix.model.houselist.HouseEmptyItem;
import com.zalnerix.model.houselist.HouseExtItem;
import com.zalnerix.model.houselist.HouseHeaderItem;
import com.zalnerix.model.houselist.HouseItem;
import com.zalnerix.model.houselist.MarkerModel;
import com.zalnerix.model.houselist.NearbyHeaderItem;
import com.zalnerix.model.houselist.SelectItem;
import com.zalnerix.model.houselist.ServiceAreaModel;
import com.zalnerix.model.houselist.SimiliarHeaderItem;
import com.zalnerix.model.houselist.TextModel;
import com.zalnerix.ui.cell.houselist.AreaCell;
import com.zalnerix.ui.cell.houselist.BottomSpanCell;
import com.zalnerix.ui.cell.houselist.CompleteAddrCell;
import com.zalnerix.ui.cell.houselist.CompleteBlockHeaderCell;
import com.zalnerix.ui.cell.houselist.CompleteHeaderCell;
import com.zalnerix.ui.cell.houselist.CompleteHouseAllCell;
import com.zalnerix.ui.cell.houselist.CompleteHouseHeadCell;
import com.zalnerix.ui.cell.houselist.CompleteLoading;
import com.zalnerix.ui.cell.houselist.CompleteNoDataCell;
import com.zalnerix.ui.cell.houselist.HouseCell;
import com.zalnerix.ui.cell.houselist.HouseEmptyCell;
import com.zalnerix.ui.cell.houselist.HouseExtCell;
import com.zalnerix.ui.cell.houselist.HouseHeaderCell;
import com.zalnerix.ui.cell.houselist.LocationCell;
import com.zalnerix.ui.cell.houselist.NearbyHeaderCell;
import com.zalnerix.ui.cell.houselist.NoMoreCell;
import com.zalnerix.ui.cell.houselist.QueryHistoryCell;
import com.zalnerix.ui.cell.houselist.ServiceAreaCell;
import com.zalnerix.ui.cell.houselist.SimilarHeaderCell;
import com.zalnerix.util.DataCollection;
import com.zalnerix.util.EventAction;
import com.zalnerix.util.EventCallback;
import com.zalnerix.util.Strings;
import com.zalnerix.util.net.Action;
import com.zalnerix.util.net.AppClient;
import com.zalnerix.util.net.JsonCallback;
import com.zalnerix.util.net.JsonV6Callback;
import com.zalnerix.util.net.callback.EasyJsonCallback;
import com.zalnerix.util.ui.RecycleViewDivider;
import com.zalnerix.util.ui.UIUtils;
import com.zalnerix.util.ui.house.HouseConstant;
import com.zalnerix.util.ui.house.HouseViewHolder;
import com.zalnerix.util.ui.pop.PopAlert;
import com.zalnerix.util.ui.pop.PopMarkerMultiDetail;
import com.zalnerix.util.ui.pop.PopMarkerSingleDetail;
import com.zalnerix.util.ui.pop.PopPrompt;
import com.zalnerix.util.ui.pop.PopSelectSingle;
import com.zalnerix.util.ui.pop.PopWaiting;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the map's ready, camera and marker-click listener. The camera and marker
 * listeners are registered only in onMapReady, so none of those callbacks can run before the map
 * exists.
 */
public class HouseListAc extends BaseFrAc implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnMarkerClickListener {
    /**
     * Intent extra keys shared with the caller and with FilterDetailAc. INTENT_FILTER carries a
     * FilterData in the string form written by toString and read back by FilterData.parseString.
     */
    public static final String INTENT_FROM = "intent_from";
    public static final String INTENT_FILTER = "intent_filter";

    public static final String INTENT_RADAR_ID = "intent_radar_id";
    public static final String INTENT_RADAR_TITLE = "intent_radar_title";
    public static final String INTENT_RADAR_READ_AT = "intent_radar_read_at";

    /**
     * Values for INTENT_FROM. FROM_HOME_QUERY opens straight into the search box, and
     * FROM_RADAR_LIST_SEARCH and FROM_FILTER also read a radar id from the intent. Any other value
     * is handled like FROM_HOME.
     */
    public static final int FROM_HOME = 0;
    public static final int FROM_HOME_QUERY = 1;
    public static final int FROM_RADAR_LIST_SEARCH = 2;
    public static final int FROM_FILTER = 5;

    private static final int REQUEST_CODE = 1;

    /**
     * Result codes exchanged with FilterDetailAc in onActivityResult. RESULT_SEL_FILTER is also
     * what this screen returns when it finishes on back.
     */
    public static final int RESULT_SEL_FILTER = 1;
    public static final int RESULT_SEARCH = 2;
    public static final int RESULT_BACK_RADAR = 99;

    /**
     * Padding in pixels left around the bounds whenever the camera is fitted to markers, a radius
     * circle or an area outline.
     */
    private static final int MAP_CAMERA_PADDING = 100;

    private LayoutInflater inflater;

    private View rootView;
    /**
     * Visible window height captured once after the first layout. isKeyboardHide compares against
     * it, so it stays 0 until the runnable posted in initViews has run.
     */
    private int rootViewHeight;

    private TextView btnMode;
    private TextView tvFilter0;
    private TextView tvFilter1;
    private View vFilterDot;

    private QueryTextClear etQuery;
    private HouseTabFilterView llTabFilter;
    private View vTabFilter;

    private RecyclerView llResultComplete;
    private View llResultList;
    private View llResultMap;

    private CompleteListAdapter completeListAdapter;

    private RefreshHouseListViewDelegate listViewDelegate;
    private View llListError;

    /**
     * True while the hybrid satellite map type is shown; only btnMapStyle toggles it.
     */
    private  boolean isMapStyle = false;
    private ImageView btnMapStyle;
    private ImageView btnMapZoomIn;
    private ImageView btnMapZoomOut;
    private View btnMapSearch;
    private View llMapSearchCount;
    /**
     * Set while the research button is shown greyed out, which happens for listing, multi-address
     * and area searches. The button's click listener ignores taps while it is set, and a user pan
     * clears it again in onCameraIdle.
     */
    private boolean disableMapSearchButton;

    /**
     * defaultRegion is the agent's home region from the server, as four comma-separated
     * coordinates. curDefaultRegion starts equal to it and follows the map's visible region while
     * the default search is active; it is the value the list query sends.
     */
    private String defaultRegion;
    private String curDefaultRegion;
    private String defaultAddress;

    /**
     * isClickLocation decides whether a point filter is labelled as the current position or as the
     * last known one. isOpenQuery marks a screen opened straight into search, where back finishes
     * the activity instead of closing the query.
     */
    private boolean isClickLocation = false;
    private boolean isOpenQuery = false;
    private boolean isEditRadar = false;
    private boolean isMapMode = false;
    private boolean isQueryMode = false;
    private boolean isTabClose = false;
    /**
     * isListRefresh and isMapRefresh record that the list or the map already holds results for the
     * current filter. searchFilter skips reloading while they are true, and changeFilter clears
     * both.
     */
    private boolean isListRefresh = false;
    private boolean isMapRefresh = false;
    /**
     * isMapReloadCamera marks a camera move made by code, so the next onCameraIdle loads markers
     * for the new view instead of treating the move as a user pan. isMapMoveCamera is set by the
     * start of any move.
     */
    private boolean isMapReloadCamera = false;
    private boolean isMapMoveCamera = false;

    /**
     * Number of filter groups shown as chips. The text chip counts as one group, and all
     * building-type chips together count as one.
     */
    private int tabCount;
    /**
     * The single shared filter. Several methods replace it or change its fields in place, and
     * network callbacks compare the type they captured with filter.type to drop stale replies.
     */
    private FilterData filter = new FilterData();
    private boolean isGetLocation;
    private PopWaiting popLocationWaiting;

    /**
     * Header rows reused across loads. loadData and the sort and distance pickers change their
     * sort, count and address fields instead of creating new headers.
     */
    private HouseHeaderItem headerItem = new HouseHeaderItem();
    private NearbyHeaderItem nearbyHeaderItem = new NearbyHeaderItem();
    private SimiliarHeaderItem similiarHeaderItem = new SimiliarHeaderItem();
    private int radarId;
    private String radarTitle;
    /**
     * Time of the last radar read, used to mark listings updated after it as new. -1 turns the
     * marking off, and changeFilter resets it, so only the search a radar opens with gets these
     * highlights.
     */
    private int radarReadTime = -1;

    private ListAdapter adapter;

    private GoogleMap map;
    private boolean isMapReady = false;
    /**
     * markerList holds the markers now on the map, each tagged with its MarkerModel. markerModels
     * keeps the last listing or address result for moveBounds, and showMarkerQueue holds models
     * still waiting to be drawn.
     */
    private List<Marker> markerList = new LinkedList<>();
    private List<MarkerModel> markerModels = new LinkedList<>();
    private Queue<MarkerModel> showMarkerQueue = new LinkedList<>();
    /**
     * Draws queued markers five at a time and reposts itself after every batch that drew anything,
     * so a large result is spread over many handler messages instead of one long pass. For 12
     * queued models it runs with 5, 5 and 2, and a fourth run finds the queue empty and stops.
     */
    private Runnable showMarkerRunnable = new Runnable() {
        @Override
        public void run() {
            List<MarkerModel> list = new ArrayList<>(5);
            for (int i = 0; i < 5; i++) {
                MarkerModel markerModel = showMarkerQueue.poll();
                if (markerModel == null) {
                    break;
                }
                list.add(markerModel);
            }
            if (list.size() > 0) {
                // Each model records whether it was drawn as a text marker, so that onCameraIdle
                // and showMarkers can tell when its icon no longer matches the zoom.
                boolean isText = map.getCameraPosition().zoom >= zoomMarkerChange;
                for (MarkerModel markerModel : list) {
                    markerModel.isTextType = isText;
                    MarkerOptions markerOption = new MarkerOptions().position(new LatLng(markerModel.lat, markerModel.lon));
                    BitmapDescriptor bitmapDescriptor = showMarkerIcon(markerModel, false);
                    if (bitmapDescriptor != null) {
                        markerOption.icon(bitmapDescriptor);
                    }

                    // Clusters of several listings are drawn slightly transparent and stacked
                    // above single listings.
                    if (markerModel.listingIds.size() > 1) {
                        markerOption.alpha(0.8f).zIndex(200);
                    } else {
                        markerOption.zIndex(100);
                    }
                    Marker marker = map.addMarker(markerOption);
                    marker.setTag(markerModel);
                    markerList.add(marker);
                }
                handler.post(this);
            }
        }
    };
    /**
     * Corners of the last visible region for area and default searches. When it is set,
     * moveCameraArea returns to it instead of reloading the area outline.
     */
    private LatLng[] areaRegion;

    /**
     * Tags on filter chips, read back by onDeleteTab. Building-type chips use
     * FILTER_TAB_HOME_TYPES plus the type code, so type 17 gets tag 6017 and is decoded with %
     * 6000; every other value must stay below 6000.
     */
    public static final int FILTER_TAB_CLEAR = 0;
    public static final int FILTER_TAB_TEXT = 1;
    public static final int FILTER_TAB_TRANSACTION_TYPE = 2;
    public static final int FILTER_TAB_OPEN_HOUSE = 3;
    public static final int FILTER_TAB_MARKET_DAYS = 4;
    public static final int FILTER_TAB_SOLD_DAYS = 5;
    public static final int FILTER_TAB_HOME_TYPES = 6000;
    public static final int FILTER_TAB_BEDS = 9;
    public static final int FILTER_TAB_BATHS = 10;
    public static final int FILTER_TAB_PARKINGS = 11;
    public static final int FILTER_TAB_SQFT = 12;
    public static final int FILTER_TAB_PRICE = 13;
    public static final int FILTER_TAB_MANAGE_FEE = 14;

    /**
     * Shared by every chip and by the clear chip; the view tag set in addTabItem says which filter
     * to remove.
     */
    private View.OnClickListener deleteTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = (Integer) v.getTag();
            onDeleteTab(id);
        }
    };
    /**
     * Handler on the thread that creates the activity. It carries the marker batches, the location
     * timeout and the posts that wait for the first layout.
     */
    private Handler handler = new Handler();

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.page_house_list);
        permissionHelper = GPS.getPermissionHelper(this);

        inflater = LayoutInflater.from(this);

        setTopBar("房源");
        // Tapping the top bar scrolls the list to its top, but only in list mode with no query
        // open.
        setTopBarClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isQueryMode || isMapMode) {
                    return;
                }

                listViewDelegate.listView.scrollToPosition(0);
            }
        });

        inflater = LayoutInflater.from(this);
        permissionHelper = GPS.getPermissionHelper(this);

        // The map starts at fixed coordinates and zoom 8 until the first search moves the camera.
        GoogleMapOptions options = new GoogleMapOptions()
                .mapToolbarEnabled(false)
                .ambientEnabled(true)
                .rotateGesturesEnabled(false)
                .compassEnabled(false)
                .camera(CameraPosition.fromLatLngZoom(new LatLng(43.725811, -79.390297), 8));
        SupportMapFragment mapFragment = SupportMapFragment.newInstance(options);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.mapContainer, mapFragment)
                .commit();

        mapFragment.getMapAsync(this);

        rootView = getWindow().getDecorView();
        // Each layout pass reports whether the keyboard is hidden to any pending
        // keyboardStatusCallback. closeQuery relies on this to apply a search only after the
        // keyboard has gone.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (keyboardStatusCallback != null) {
                    keyboardStatusCallback.onEvent(new EventAction<Boolean>(isKeyboardHide()));
                }
            }
        });

        btnMode = findViewById(R.id.btnMode);
        etQuery = findViewById(R.id.etQuery);
        llResultComplete = findViewById(R.id.llResultComplete);
        llResultList = findViewById(R.id.llResultList);
        llListError = findViewById(R.id.llError);
        llResultMap = findViewById(R.id.llResultMap);

        btnMapStyle = findViewById(R.id.btnMapStyle);
        btnMapZoomIn = findViewById(R.id.btnMapZoomIn);
        btnMapZoomOut = findViewById(R.id.btnMapZoomOut);

        tvFilter0 = findViewById(R.id.tvFilter0);
        tvFilter1 = findViewById(R.id.tvFilter1);
        vFilterDot = findViewById(R.id.vFilterDot);
        llTabFilter = findViewById(R.id.llTabFilter);
        vTabFilter = findViewById(R.id.vTabFilter);

        btnMapSearch = findViewById(R.id.btnMapSearch);
        llMapSearchCount = findViewById(R.id.llMapSearchCount);

        btnMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCollection.log(53, "Click");
                changeMode();
            }
        });

        // Focusing the search box is what enters query mode.
        etQuery.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean b) {
                if (b && !isQueryMode) {
                    openQuery();
                }
            }
        });

        etQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the editor's default action handling in place after the
                // search runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    querySearch();
                }
                return false;
            }
        });

        etQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke in query mode rebuilds the suggestion list; startLoad drops
                // replies for text that has changed since.
                if (isQueryMode) {
                    completeListAdapter.startLoad();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The filter button doubles as the search button while query mode is open, matching the
        // label openQuery gives it.
        findViewById(R.id.btnFilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isQueryMode) {
                    DataCollection.log(47, "Click");
                    querySearch();
                } else {
                    DataCollection.log(54, "Click");
                    openFilter();
                }
            }
        });

        btnMapSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (disableMapSearchButton) {
                    return;
                }
                searchMapData();
            }
        });

        btnMapStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map != null) {
                    isMapStyle = !isMapStyle;
                    if (isMapStyle) {
                        btnMapStyle.setImageResource(R.drawable.map_button_view_active);
                        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    } else {
                        btnMapStyle.setImageResource(R.drawable.map_button_view);
                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                }
            }
        });
        btnMapZoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map != null) {
                    // Zoom is checked against the map's limits before moving, and onCameraIdle
                    // greys the buttons at those same limits.
                    if (map.getCameraPosition().zoom < map.getMaxZoomLevel()) {
                        map.moveCamera(CameraUpdateFactory.zoomIn());
                    }
                }
            }
        });

        btnMapZoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map != null) {
                    if (map.getCameraPosition().zoom > map.getMinZoomLevel()) {
                        map.moveCamera(CameraUpdateFactory.zoomOut());
                    }
                }
            }
        });

        View btnMyLocation = findViewById(R.id.btnMapLocation);
        btnMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpsLocation();
            }
        });

        popLocationWaiting = new PopWaiting(this, "定位中");
        // Both adapters start empty: the list fills on the first startLoad, the suggestions when
        // query mode opens.
        adapter = new ListAdapter(this, new LinkedList<BaseModel>());
        listViewDelegate = new RefreshHouseListViewDelegate(this, findViewById(R.id.llHouseList), adapter);

        completeListAdapter = new CompleteListAdapter(this, new LinkedList<BaseModel>());
        llResultComplete.setLayoutManager(new LinearLayoutManager(this));
        llResultComplete.setAdapter(completeListAdapter);

        // This divider only draws between consecutive HouseItem rows, so header and loading rows
        // get no line.
        llResultComplete.addItemDecoration(new ListViewDivider(this, completeListAdapter, 0, UIUtils.dpToPx(0.5f),
                getResources().getColor(R.color.gray_f2)));

        findViewById(R.id.btnRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listViewDelegate.startLoad();
            }
        });

        // Fetches the agent's default region early, so a default search can use it without another
        // round trip.
        searchDefault(null);

        Intent intent = getIntent();
        int from = intent.getIntExtra(INTENT_FROM, FROM_HOME);
        // Opened for searching: the window height is read after the first layout, the filter type
        // is set to -1 without applying any filter, and focus then opens query mode.
        if (from == FROM_HOME_QUERY) {
            isOpenQuery = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    rootViewHeight = getWindowHeight();
                    filter.type = -1;
                    etQuery.requestFocus();
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    rootViewHeight = getWindowHeight();
                }
            });

            String filterString = intent.getStringExtra(INTENT_FILTER);

            // Other launches start with the chip row collapsed and apply either the filter passed
            // in or an empty one. The empty one also asks for GPS when location permission is
            // already granted.
            isTabClose = true;
            if (!TextUtils.isEmpty(filterString)) {
                changeFilter(FilterData.parseString(filterString));
            } else {
                changeFilter(new FilterData());
                if (GPS.hasPermission()) {
                    gpsLocation();
                }
            }

            if (from == FROM_RADAR_LIST_SEARCH) {
                radarId = intent.getIntExtra(INTENT_RADAR_ID, -1);
                radarReadTime = intent.getIntExtra(INTENT_RADAR_READ_AT, -1);
                // Marks the radar as read on the server; both success and failure are ignored.
                AppClient.post(Config.URL_HOME51API + "/agent/subscription/" + radarId + "/read", null, new JsonV6Callback() {
                    @Override
                    public void success(JSONObject json) throws JSONException {
                    }

                    @Override
                    public void onFailure(JSONObject json, int code, String msg, Throwable throwable) {

                    }
                });
            }

            // Opened to edit a radar: its id and title are kept so openFilter can hand them to
            // FilterDetailAc.
            if (from == FROM_FILTER) {
                radarId = intent.getIntExtra(INTENT_RADAR_ID, -1);
                radarTitle = intent.getStringExtra(INTENT_RADAR_TITLE);
                isEditRadar = true;
            }
        }
    }

    /**
     * Height of the part of the window not covered by system bars or the keyboard.
     */
    private int getWindowHeight() {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        return rect.height();
    }

    /**
     * Treats the keyboard as hidden when the visible height is within 100 px of the starting
     * height. With a 1920 px start, 1880 px visible counts as hidden and 1100 px as shown.
     */
    private boolean isKeyboardHide() {
        return getWindowHeight() + 100 >= rootViewHeight;
    }

    private EventCallback<Boolean> keyboardStatusCallback;
    /**
     * Runs the callback at once when the keyboard is already hidden. Otherwise it stores the
     * callback for the global layout listener, which calls it on every layout until the callback
     * clears the field.
     */
    private void setKeyboardHideCallback(EventCallback<Boolean> callback) {
        if (isKeyboardHide()) {
            callback.onEvent(new EventAction<>(true));
        } else {
            keyboardStatusCallback = callback;
        }
    }

    private List<AreaModel> allAreas;
    /**
     * Loads the area list from AppSetting on first use and keeps it for the life of the activity.
     */
    private List<AreaModel> getAllAreas() {
        if (allAreas == null) {
            allAreas = AppSetting.getLocationData();
        }
        return allAreas;
    }

    @Override
    public void onBackPressed() {
        if (isQueryMode && !isOpenQuery) {
            closeQuery(false, FilterData.FILTER_TYPE_UNKNOWN, null);
        } else {
            setResult(RESULT_SEL_FILTER);
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_SEL_FILTER || resultCode == RESULT_SEARCH) {
                if (resultCode == RESULT_SEL_FILTER) {
                    isClickLocation = false;
                }
                isTabClose = true;
                FilterData newFilter = null;
                if (null != data) {
                    radarTitle = data.getStringExtra(INTENT_RADAR_TITLE);
                    newFilter = FilterData.parseString(data.getStringExtra(INTENT_FILTER));
                }else {
                    newFilter = new FilterData();
                }
                changeFilter(newFilter);
            } else if (resultCode == RESULT_BACK_RADAR) {
                finish();
            }
        }
    }

    private void openFilter() {
        // Starts FilterDetailAc with the current filter serialized, plus the radar id and title
        // when editing a radar. The reply arrives in onActivityResult.
        Intent intent = new Intent(this, FilterDetailAc.class);
        Bundle bundle = new Bundle();
        if (isEditRadar) {
            bundle.putInt(INTENT_RADAR_ID, radarId);
            bundle.putString(INTENT_RADAR_TITLE, radarTitle);
        }

        bundle.putString(INTENT_FILTER, filter.toString());
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Maps the query box to a filter. Empty text gives the default search, text equal to a known
     * area name searches that area by id, and any other text is sent as FILTER_TYPE_UNKNOWN for
     * the server to classify.
     */
    private void querySearch() {
        String value = etQuery.getText().toString();
        if (TextUtils.isEmpty(value)) {
            closeQuery(true, FilterData.FILTER_TYPE_DEFAULT, value);
        } else {
            AreaModel model = checkSameArea(value);
            if (model != null) {
                closeQuery(true, FilterData.FILTER_TYPE_AREA, model.id);
            } else {
                closeQuery(true, FilterData.FILTER_TYPE_UNKNOWN, value);
            }
        }
    }

    private void gpsLocation() {
        // The callback follows the whole request, from the permission result to the location. A
        // fix builds a "lat,lon" point filter, closing query mode first if it is open.
        GPS.setLocationCallback(new EventCallback<Location>() {
            @Override
            public void onEvent(EventAction<Location> action) {
                switch (action.type) {
                    case GPS.TYPE_CALLBACK_LOCATION:
                        isGetLocation = true;
                        popLocationWaiting.dismiss();
                        isClickLocation = true;
                        String point = action.obj.getLatitude() + "," + action.obj.getLongitude();
                        if (isQueryMode) {
                            closeQuery(true, FilterData.FILTER_TYPE_POINT, point);
                        } else {
                            changeFilter(FilterData.FILTER_TYPE_POINT, point, true);
                        }
                        break;

                    case GPS.TYPE_CALLBACK_PERMISSION_GRANTED:
                        // Once permission is granted, a waiting popup shows and a 2-second timeout
                        // is armed. If no fix has set isGetLocation by then, location is stopped
                        // and a failure toast is shown. The flag is cleared right after
                        // scheduling, before the delayed check can run.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 2s后判断还没获取到位置信息
                                if (!isGetLocation) {
                                    popLocationWaiting.dismiss();
                                    UIUtils.showToastShort("定位失败");
                                    GPS.stopLocation();
                                }
                            }
                        }, 2000L);
                        isGetLocation = false;
                        popLocationWaiting.show();
                        break;

                    // A plain decline shows an explanation; REAL_DECLINED also offers a button
                    // that opens the app's system settings page.
                    case GPS.TYPE_CALLBACK_PERMISSION_DECLINED:
                        new PopAlert(HouseListAc.this, "获取您的位置信息", "提供位置信息，将享有蓝图房产给您提供的最新最全周边信息。 \n\n您可以打开“设置 - 应用程序 - 蓝图助手 - 权限” 打开定位权限。")
                                .show();
                        break;

                    case GPS.TYPE_CALLBACK_PERMISSION_REAL_DECLINED:
                        new PopPrompt(HouseListAc.this, "获取您的位置信息", "提供位置信息，将享有蓝图房产给您提供的最新最全周边信息。")
                                .setOkButtonText("设置权限")
                                .setCancelButtonText("知道了")
                                .setOkClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UIUtils.openAppSettingIntent(HouseListAc.this);
                                    }
                                })
                                .show();

                        break;
                }
            }
        });
        // Starts the permission check and the location request; results come back through the
        // callback above.
        GPS.request(permissionHelper, true);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_googlemap));

        UiSettings settings = map.getUiSettings();

        settings.setMapToolbarEnabled(false);
        settings.setMyLocationButtonEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setIndoorLevelPickerEnabled(true);
        settings.setCompassEnabled(false);

        settings.setAllGesturesEnabled(true);
        settings.setRotateGesturesEnabled(false);

        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                isMapReady = true;
                searchFilter();
            }
        });
        map.setOnCameraIdleListener(this);
        map.setOnCameraMoveStartedListener(this);
        map.setOnMarkerClickListener(this);
    }

    /**
     * Number shown next to the filter label: the chip groups minus the text chip. With a text
     * chip, a price chip and two building-type chips, tabCount is 3 and this returns 2.
     */
    private int getFilterCount() {
        int count = tabCount;
        if (!TextUtils.isEmpty(filter.text.tabText)) {
            count--;
        }
        return count;
    }

    /**
     * Linear search of all areas by id; returns null when none matches.
     */
    private AreaModel getAreaModel(String id) {
        for (AreaModel model : getAllAreas()) {
            if (model.id.equals(id)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Sort change from the list header. Only the list is reloaded, and the current filter is kept.
     */
    private void changeFilter(int sort) {
        isListRefresh = false;
        headerItem.sort = sort;
        nearbyHeaderItem.sort = sort;
        searchFilter();
    }

    /**
     * Applies a text, area, region, point or default search. The same non-point search is not
     * repeated: only the text is refreshed and, in map mode, searchFilter re-centres the camera.
     * Whether the other criteria survive depends on the old and new types.
     */
    private void changeFilter(int filterType, String value, boolean isTabClose) {
        if (filterType != FilterData.FILTER_TYPE_POINT && filterType == filter.type && value.equals(filter.text.value)) {
            changeFilterText();
            if (isMapMode) {
                searchFilter();
            }
            return;
        }

        // isNewFilter discards criteria such as beds and price. A free-text or listing search
        // always starts clean. An area search keeps them when the old type is area, region or
        // default. A region keeps them from area, point, default or region. A point keeps them
        // only from point or default, and a default search never discards them.
        boolean isNewFilter = false;
        switch (filterType) {
            case FilterData.FILTER_TYPE_UNKNOWN:
            case FilterData.FILTER_TYPE_MLS:
            case FilterData.FILTER_TYPE_ADDR:
            case FilterData.FILTER_TYPE_ADDR_MULTI:
            case FilterData.FILTER_TYPE_MLS_MULTI:
                isNewFilter = true;
                break;

            case FilterData.FILTER_TYPE_AREA:
                switch (filter.type) {
                    case FilterData.FILTER_TYPE_UNKNOWN:
                    case FilterData.FILTER_TYPE_MLS:
                    case FilterData.FILTER_TYPE_ADDR:
                    case FilterData.FILTER_TYPE_ADDR_MULTI:
                    case FilterData.FILTER_TYPE_MLS_MULTI:
                    case FilterData.FILTER_TYPE_POINT:
                        isNewFilter = true;
                        break;
                }
                break;

            case FilterData.FILTER_TYPE_REGION:
                switch (filter.type) {
                    case FilterData.FILTER_TYPE_UNKNOWN:
                    case FilterData.FILTER_TYPE_MLS:
                    case FilterData.FILTER_TYPE_ADDR:
                    case FilterData.FILTER_TYPE_ADDR_MULTI:
                    case FilterData.FILTER_TYPE_MLS_MULTI:
                        isNewFilter = true;
                        break;
                }
                break;

            case FilterData.FILTER_TYPE_POINT:
                switch (filter.type) {
                    case FilterData.FILTER_TYPE_UNKNOWN:
                    case FilterData.FILTER_TYPE_MLS:
                    case FilterData.FILTER_TYPE_ADDR:
                    case FilterData.FILTER_TYPE_AREA:
                    case FilterData.FILTER_TYPE_REGION:
                    case FilterData.FILTER_TYPE_ADDR_MULTI:
                    case FilterData.FILTER_TYPE_MLS_MULTI:
                        isNewFilter = true;
                        break;
                }
                break;
        }

        if (isNewFilter) {
            filter = new FilterData();
        }
        // The type and value are written onto the kept or fresh filter before the full rebuild.
        filter.type = filterType;
        filter.text.value = value;

        this.isTabClose = isTabClose;
        changeFilter(filter);
    }

    /**
     * Installs a filter and rebuilds everything derived from it: header sorts and distance are
     * reset, labels are computed by type, history is saved, chips are rebuilt, both views are
     * marked stale, and searchFilter runs. Callers that edit filter in place still pass it here to
     * get this refresh.
     */
    private void changeFilter(FilterData data) {
        filter = data;

        radarReadTime = -1;

        headerItem.sort = 0;
        nearbyHeaderItem.sort = 0;
        nearbyHeaderItem.distance = NearbyHeaderItem.DISTANCE_DEFAULT;

        // text.value is what the server receives, tabText labels the chip and the list header, and
        // text fills the query box.
        TextModel text = filter.text;

        switch (this.filter.type) {
            case FilterData.FILTER_TYPE_REGION:
                text.tabText = "地图所在位置";
                text.text = "";
                break;

            case FilterData.FILTER_TYPE_POINT:
                if (isClickLocation) {
                    text.tabText = "当前位置";
                } else {
                    text.tabText = "上次定位位置";
                }
                text.text = "";
                break;

            case FilterData.FILTER_TYPE_DEFAULT:
                text.text = "";
                text.tabText = "";
                text.value = "";
                break;

            // An area search shows its searchable name, looked up by id, and is saved to history
            // under a type taken from the area's kind. An unknown id leaves the labels empty and
            // saves nothing.
            case FilterData.FILTER_TYPE_AREA:
                AreaModel areaModel = getAreaModel(text.value);
                String value = "";
                if (areaModel != null) {
                    value = areaModel.searchable;
                    AppSetting.addQueryHouseHistories("city".equals(areaModel.type) ? HistoryModel.HISTORY_TYPE_CITY : "area".equals(areaModel.type) ? HistoryModel.HISTORY_TYPE_AREA : "community".equals(areaModel.type) ? HistoryModel.HISTORY_TYPE_COMMUNITY : "sublocality".equals(areaModel.type) ? HistoryModel.HISTORY_TYPE_SUBLOCALITY : HistoryModel.HISTORY_TYPE_DEFAULT, text.value, value);
                }
                text.text = value;
                text.tabText = value;
                break;

            // Free-text, listing and address searches show the raw value with line breaks turned
            // into spaces. Non-empty values are saved to history, as addresses when the type is an
            // address type.
            default:
                text.value = text.value.replaceAll("\n", " ");
                text.tabText = text.value;
                text.text = text.value;
                if (!TextUtils.isEmpty(text.text)) {
                    AppSetting.addQueryHouseHistories(this.filter.type == FilterData.FILTER_TYPE_ADDR || this.filter.type == FilterData.FILTER_TYPE_ADDR_MULTI ? HistoryModel.HISTORY_TYPE_ADDRESS : HistoryModel.HISTORY_TYPE_DEFAULT, text.value, text.text);
                }
                break;
        }

        // Both views are now stale, so the next searchFilter reloads in either mode.
        isListRefresh = false;
        isMapRefresh = false;

        llTabFilter.fvTabFilter.removeAllViews();
        tabCount = 0;

        String title = filter.text.tabText;
        if (!TextUtils.isEmpty(title)) {
            addTabItem(FILTER_TAB_TEXT, title, UIUtils.dpToPx(180));
            tabCount++;
        }

        if (filter.transactionType != HouseConstant.TYPE_TRANSACTION_DEFAULT) {
            addTabItem(FILTER_TAB_TRANSACTION_TYPE, HouseConstant.textTransactionType(filter.transactionType), UIUtils.dpToPx(100));
            tabCount++;
        }

        if (filter.isOpenHouse) {
            addTabItem(FILTER_TAB_OPEN_HOUSE, "Open House", UIUtils.dpToPx(100));
            tabCount++;
        }

        if (filter.marketDays != HouseConstant.TYPE_MARKET_DAYS_DEFAULT) {
            addTabItem(FILTER_TAB_MARKET_DAYS, "上市天数: " + HouseConstant.textMarketDays(filter.marketDays), UIUtils.dpToPx(100));
            tabCount++;
        }

        if (filter.soldDays != HouseConstant.TYPE_SOLD_DAYS_DEFAULT) {
            addTabItem(FILTER_TAB_SOLD_DAYS, "成交天数: " + HouseConstant.textSoldDays(filter.soldDays), UIUtils.dpToPx(100));
            tabCount++;
        }

        // Each selected building type gets its own chip, but together they add only one to
        // tabCount.
        if (!Arrays.equals(filter.buildingTypes, HouseConstant.TYPE_BUILDING_TYPES_DEFAULT)) {
            for (int index : filter.buildingTypes) {
                addTabItem(FILTER_TAB_HOME_TYPES + index, HouseConstant.textBuildingTypes(index), UIUtils.dpToPx(100));
            }
            tabCount++;
        }

        if (!Arrays.equals(filter.beds, HouseConstant.TYPE_BEDS_DEFAULT)) {
            // The callback turns one bed code, passed in action.type, into its label in
            // action.obj: codes 1 to 4 become digits, 5 becomes "5+", and anything else becomes
            // empty.
            addTabItem(FILTER_TAB_BEDS, "卧室:" + HouseConstant.textArrays(filter.beds, new EventCallback<String>() {
                @Override
                public void onEvent(EventAction<String> action) {
                    action.obj = "";
                    switch (action.type) {
                        case 1:
                            action.obj = "1";
                            break;

                        case 2:
                            action.obj = "2";
                            break;

                        case 3:
                            action.obj = "3";
                            break;

                        case 4:
                            action.obj = "4";
                            break;

                        case 5:
                            action.obj = "5+";
                            break;
                    }
                }
            }), UIUtils.dpToPx(100));
            tabCount++;
        }

        if (!Arrays.equals(filter.baths, HouseConstant.TYPE_BATHS_DEFAULT)) {
            // Same mapping for baths, where 4 is the open-ended "4+".
            addTabItem(FILTER_TAB_BATHS, "卫浴:" + HouseConstant.textArrays(filter.baths, new EventCallback<String>() {
                @Override
                public void onEvent(EventAction<String> action) {
                    action.obj = "";
                    switch (action.type) {
                        case 1:
                            action.obj = "1";
                            break;

                        case 2:
                            action.obj = "2";
                            break;

                        case 3:
                            action.obj = "3";
                            break;

                        case 4:
                            action.obj = "4+";
                            break;
                    }
                }
            }), UIUtils.dpToPx(100));
            tabCount++;
        }

        if (!Arrays.equals(filter.parkings, HouseConstant.TYPE_PARKINGS_DEFAULT)) {
            // Parking codes map like beds, with 5 as "5+".
            addTabItem(FILTER_TAB_PARKINGS, "车位:" + HouseConstant.textArrays(filter.parkings, new EventCallback<String>() {
                @Override
                public void onEvent(EventAction<String> action) {
                    action.obj = "";
                    switch (action.type) {
                        case 1:
                            action.obj = "1";
                            break;

                        case 2:
                            action.obj = "2";
                            break;

                        case 3:
                            action.obj = "3";
                            break;

                        case 4:
                            action.obj = "4";
                            break;

                        case 5:
                            action.obj = "5+";
                            break;
                    }
                }
            }), UIUtils.dpToPx(100));
            tabCount++;
        }

        if (!Arrays.equals(filter.sqfts, HouseConstant.TYPE_SQFT_DEFAULT)) {
            // The size chip shows only how many size ranges are selected.
            addTabItem(FILTER_TAB_SQFT, "面积: (" + filter.sqfts.length + ")", UIUtils.dpToPx(200));
            tabCount++;
        }

        if (filter.minPrice != HouseConstant.TYPE_PRICE_DEFAULT || filter.maxPrice != HouseConstant.TYPE_PRICE_DEFAULT) {
            addTabItem(FILTER_TAB_PRICE, "价格: " + HouseConstant.getPriceTitle(filter.minPrice, filter.maxPrice), UIUtils.dpToPx(200));
            tabCount++;
        }

        if (filter.maxManageFee != HouseConstant.TYPE_MANAGE_FEE_DEFAULT) {
            // A maximum management fee of 0 gets its own label instead of an amount.
            addTabItem(FILTER_TAB_MANAGE_FEE, filter.maxManageFee == 0 ? "无管理费" : "管理费: $" + filter.maxManageFee, UIUtils.dpToPx(100));
            tabCount++;
        }

        // With no chips the row is hidden. Otherwise a clear-all chip tagged FILTER_TAB_CLEAR is
        // added, and isTabClose is passed to setSingle.
        if (tabCount == 0) {
            llTabFilter.setVisibility(View.GONE);
            vTabFilter.setVisibility(View.GONE);
        } else {
            llTabFilter.setVisibility(View.VISIBLE);
            View clearTab = inflater.inflate(R.layout.item_house_list_tab_clear,llTabFilter.fvTabFilter, false);
            clearTab.setTag(FILTER_TAB_CLEAR);
            clearTab.setOnClickListener(deleteTabListener);
            llTabFilter.show(clearTab);
            llTabFilter.setSingle(isTabClose);
            vTabFilter.setVisibility(View.VISIBLE);
        }

        changeFilterText();
        searchFilter();
    }

    /**
     * Removes the filter named by a chip's tag and reapplies the filter through changeFilter,
     * keeping the row's current setSingle state. Removing the text chip turns the search into the
     * default one.
     */
    private void onDeleteTab(int tabType) {
        isTabClose = llTabFilter.isSingle();
        if (tabType >= 6000) {
            Integer buildingType = tabType % 6000;
            // buildingTypes holds Integer objects, so remove(buildingType) removes by value, not
            // by index. Removing the last type restores the default array; deleting tag 6017 from
            // [1, 17] leaves [1].
            List<Integer> list = new ArrayList<>(Arrays.asList(filter.buildingTypes));
            list.remove(buildingType);
            Integer[] buildingTypes = list.toArray(new Integer[0]);
            if (buildingTypes.length == 0) {
                buildingTypes = HouseConstant.TYPE_BUILDING_TYPES_DEFAULT;
            }
            filter.buildingTypes = buildingTypes;
            changeFilter(filter);
        } else {
            switch (tabType) {
                case FILTER_TAB_CLEAR:
                    DataCollection.log(60, "Click");
                    changeFilter(new FilterData());
                    break;

                case FILTER_TAB_TEXT:
                    changeFilter(FilterData.FILTER_TYPE_DEFAULT, "", isTabClose);
                    break;

                case FILTER_TAB_TRANSACTION_TYPE:
                    filter.transactionType = HouseConstant.TYPE_TRANSACTION_DEFAULT;
                    changeFilter(filter);
                    break;

                case FILTER_TAB_OPEN_HOUSE:
                    filter.isOpenHouse = false;
                    changeFilter(filter);
                    break;

                case FILTER_TAB_MARKET_DAYS:
                    filter.marketDays = HouseConstant.TYPE_MARKET_DAYS_DEFAULT;
                    changeFilter(filter);
                    break;

                case FILTER_TAB_SOLD_DAYS:
                    filter.soldDays = HouseConstant.TYPE_SOLD_DAYS_DEFAULT;
                    changeFilter(filter);
                    break;

                case FILTER_TAB_BATHS:
                    filter.baths = HouseConstant.TYPE_BATHS_DEFAULT;
                    changeFilter(filter);
                    break;

                case FILTER_TAB_BEDS:
                    filter.beds = HouseConstant.TYPE_BEDS_DEFAULT;
                    changeFilter(filter);
                    break;

                case FILTER_TAB_PARKINGS:
                    filter.parkings = HouseConstant.TYPE_PARKINGS_DEFAULT;
                    changeFilter(filter);
                    break;

                case FILTER_TAB_SQFT:
                    filter.sqfts = HouseConstant.TYPE_SQFT_DEFAULT;
                    changeFilter(filter);
                    break;

                case FILTER_TAB_PRICE:
                    filter.minPrice = filter.maxPrice = HouseConstant.TYPE_PRICE_DEFAULT;
                    changeFilter(filter);
                    break;

                case FILTER_TAB_MANAGE_FEE:
                    filter.maxManageFee = HouseConstant.TYPE_MANAGE_FEE_DEFAULT;
                    changeFilter(filter);
                    break;
            }
        }
    }

    /**
     * Inflates one chip, caps its text at maxWidth pixels and tags it with tabType for
     * deleteTabListener.
     */
    private void addTabItem(int tabType, String content, int maxWidth) {
        View view = inflater.inflate(R.layout.item_house_list_tab, llTabFilter.fvTabFilter, false);
        TextView tvContent = view.findViewById(R.id.tvContent);
        tvContent.setText(content);
        tvContent.setMaxWidth(maxWidth);
        view.setTag(tabType);
        view.setOnClickListener(deleteTabListener);
        llTabFilter.fvTabFilter.addView(view);
    }

    /**
     * Puts the filter text back into the query box and refreshes the filter-count badge. Setting
     * the text fires the watcher, which reloads suggestions only while query mode is on.
     */
    private void changeFilterText() {
        etQuery.setText(filter.text.text);

        tvFilter0.setText("筛选");
        int count = getFilterCount();
        if (count > 0) {
            tvFilter1.setVisibility(View.VISIBLE);
            tvFilter1.setText("(" + count + ")");
            vFilterDot.setVisibility(View.VISIBLE);
        } else {
            tvFilter1.setVisibility(View.GONE);
            vFilterDot.setVisibility(View.GONE);
        }
    }

    /**
     * Enters query mode: the list and map are hidden behind the suggestion list, the mode button
     * hides and the filter button becomes a search button.
     */
    private void openQuery() {
        isQueryMode = true;
        setTopBar("搜索");
        btnMode.setVisibility(View.GONE);
        tvFilter0.setText("搜索");
        tvFilter1.setVisibility(View.GONE);
        vFilterDot.setVisibility(View.GONE);
        llResultComplete.setVisibility(View.VISIBLE);
        llResultList.setVisibility(View.GONE);
        llResultMap.setVisibility(View.GONE);

        completeListAdapter.startLoad();
    }

    /**
     * Leaves query mode and restores the list or map. With isSearch set, the new filter is applied
     * only once the keyboard is reported hidden; otherwise only the old filter's text is put back.
     */
    private void closeQuery(boolean isSearch, final int filterType, final String value) {
        isOpenQuery = false;
        isQueryMode = false;
        etQuery.clearFocus();
        UIUtils.hideKeyboard(etQuery);
        btnMode.setVisibility(View.VISIBLE);
        llResultComplete.setVisibility(View.GONE);
        changeModeText();

        if (isSearch) {
            setKeyboardHideCallback(new EventCallback<Boolean>() {
                @Override
                public void onEvent(EventAction<Boolean> action) {
                    // Only a hidden-keyboard report applies the search, and clearing the field
                    // stops later layouts from applying it again.
                    if (action.obj) {
                        keyboardStatusCallback = null;
                        changeFilter(filterType, value, true);
                    }
                }
            });
        } else {
            changeFilterText();
        }
    }

    /**
     * Sets the mode button and the visible result view. The button offers the other mode, so it
     * names the list while the map is shown.
     */
    private void changeModeText() {
        if (isMapMode) {
            btnMode.setText("列表");
            btnMode.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_top_list), null, null, null);
            setTopBar("地图");
            llResultList.setVisibility(View.GONE);
            llResultMap.setVisibility(View.VISIBLE);
        } else {
            btnMode.setText("地图");
            btnMode.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_top_map), null, null, null);
            setTopBar("房源");
            llResultList.setVisibility(View.VISIBLE);
            llResultMap.setVisibility(View.GONE);
        }
    }

    /**
     * Switches between list and map and collapses the chip row. An address search is always re-run
     * on entering the map, so its circle and markers come from a fresh map query.
     */
    private void changeMode() {
        isMapMode = !isMapMode;
        changeModeText();

        llTabFilter.setSingle(true);

        if (isMapMode) {
            if (filter.type == FilterData.FILTER_TYPE_ADDR || filter.type == FilterData.FILTER_TYPE_ADDR_MULTI) {
                isMapRefresh = false;
            }
        }

        searchFilter();
    }

    /**
     * Shows the per-status counts from the reply's aggs object. A status with 0 is hidden, an
     * empty label appears when all four are 0, and the panel then fades in.
     */
    private void setMapCount(JSONObject json) {
        int all = 0;

        int sale = Strings.getInt(json, "sale");
        int lease = Strings.getInt(json, "lease");
        int sold = Strings.getInt(json, "sold");
        int leased = Strings.getInt(json, "leased");

        all = sale + lease + sold + leased;
        if (all == 0) {
            findViewById(R.id.tvMapCountEmpty).setVisibility(View.VISIBLE);
            findViewById(R.id.llMapCountSale).setVisibility(View.GONE);
            findViewById(R.id.llMapCountLease).setVisibility(View.GONE);
            findViewById(R.id.llMapCountSold).setVisibility(View.GONE);
            findViewById(R.id.llMapCountLeased).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tvMapCountEmpty).setVisibility(View.GONE);

            if (sale == 0) {
                findViewById(R.id.llMapCountSale).setVisibility(View.GONE);
            } else {
                findViewById(R.id.llMapCountSale).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tvMapCountSale)).setText(sale + "套");
            }

            if (lease == 0) {
                findViewById(R.id.llMapCountLease).setVisibility(View.GONE);
            } else {
                findViewById(R.id.llMapCountLease).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tvMapCountLease)).setText(lease + "套");
            }

            if (sold == 0) {
                findViewById(R.id.llMapCountSold).setVisibility(View.GONE);
            } else {
                findViewById(R.id.llMapCountSold).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tvMapCountSold)).setText(sold + "套");
            }

            if (leased == 0) {
                findViewById(R.id.llMapCountLeased).setVisibility(View.GONE);
            } else {
                findViewById(R.id.llMapCountLeased).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tvMapCountLeased)).setText(leased + "套");
            }
        }

        llMapSearchCount.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
        llMapSearchCount.startAnimation(animation);
    }

    /**
     * Loads whatever the current mode lacks. Map mode does nothing until the map has loaded; then
     * a stale map runs a full search for the filter type, while a current one only moves the
     * camera back. List mode reloads only when isListRefresh is false.
     */
    private void searchFilter() {
        if (isMapMode) {
            if (map != null && isMapReady) {
                if (!isMapRefresh) {
                    isMapRefresh = true;

                    showMapSearchButton(false, false);
                    llMapSearchCount.setVisibility(View.GONE);

                    // Free-text and listing types are sent as FILTER_TYPE_UNKNOWN so the server
                    // picks the search type, which the reply then writes back into filter.type.
                    switch (filter.type) {
                        case FilterData.FILTER_TYPE_UNKNOWN:
                        case FilterData.FILTER_TYPE_MLS:
                        case FilterData.FILTER_TYPE_ADDR:
                        case FilterData.FILTER_TYPE_ADDR_MULTI:
                        case FilterData.FILTER_TYPE_MLS_MULTI:
                            filter.type = FilterData.FILTER_TYPE_UNKNOWN;
                            Map<String, Object> params = new HashMap<>();
                            // The map's height-to-width ratio and the nearby distance are sent
                            // along with the filter's own URL parameters.
                            params.put("aspectRatio", llResultMap.getHeight() * 1.0d / llResultMap.getWidth());
                            params.put("distance", nearbyHeaderItem.distance);
                            AppClient.get(Config.URL_HOME51API + "/property/map?" + filter.toMapUrl(), params, new JsonV6Callback() {
                                @Override
                                public void success(JSONObject json) throws JSONException {
                                    setMapCount(Strings.getJson(json, "aggs"));
                                    // The map is cleared only when the reply arrives, so the
                                    // earlier result stays visible while loading.
                                    clearMap();

                                    int searchType = Strings.getInt(json, "searchType");
                                    filter.type = searchType;

                                    switch (searchType) {
                                        case FilterData.FILTER_TYPE_MLS:
                                        case FilterData.FILTER_TYPE_MLS_MULTI: {
                                            List<MarkerModel> markers = new LinkedList<>();
                                            JSONArray array = Strings.getArray(json, "data");
                                            for (int index = 0; index < array.length(); index++) {
                                                MarkerModel model = new MarkerModel();
                                                model.parseJson(Strings.getJson(array, index));
                                                markers.add(model);
                                            }
                                            // markerModels gets a copy because showMarkers removes
                                            // entries from the list it is given; moveBounds then
                                            // fits the camera to the full copy.
                                            markerModels = new ArrayList<MarkerModel>(markers);
                                            showMarkers(markers);
                                            moveCameraMLS();
                                            break;
                                        }

                                        case FilterData.FILTER_TYPE_ADDR:
                                        case FilterData.FILTER_TYPE_ADDR_MULTI: {
                                            // A single-address result also carries a center, which
                                            // is kept on nearbyHeaderItem for the circle and for
                                            // moveCameraAddr.
                                            if (searchType == FilterData.FILTER_TYPE_ADDR) {
                                                nearbyHeaderItem.point = Strings.getString(json, "center");
                                            }

                                            List<MarkerModel> markers = new LinkedList<>();
                                            JSONArray array = Strings.getArray(json, "data");
                                            for (int index = 0; index < array.length(); index++) {
                                                MarkerModel model = new MarkerModel();
                                                model.parseJson(Strings.getJson(array, index));
                                                markers.add(model);
                                            }
                                            markerModels = new ArrayList<MarkerModel>(markers);
                                            showMarkers(markers);

                                            // Only a single address gets a radius circle; several
                                            // addresses are fitted by their markers.
                                            if (searchType == FilterData.FILTER_TYPE_ADDR) {
                                                LatLng latLng = getLatLng(nearbyHeaderItem.point);
                                                showCircle(latLng, nearbyHeaderItem.distance);
                                            }

                                            moveCameraAddr();
                                            break;
                                        }

                                        // Any other search type, such as text that matched
                                        // nothing, shows the research button and returns to the
                                        // default region.
                                        default:
                                            showMapSearchButton(true, false);
                                            moveDefault();
                                            break;
                                    }
                                }
                            });
                            break;

                        // Region, area, point and default searches send no request here. They
                        // clear the map and move the camera, and marker loading follows from the
                        // camera callbacks.
                        case FilterData.FILTER_TYPE_REGION:
                            clearMap();
                            showMapSearchButton(false, false);
                            moveRegion();
                            break;

                        case FilterData.FILTER_TYPE_AREA: {
                            clearMap();
                            // Clearing areaRegion forces the outline or centre to be loaded again
                            // instead of returning to the last view.
                            areaRegion = null;
                            moveCameraArea();
                            break;
                        }

                        case FilterData.FILTER_TYPE_POINT:
                            clearMap();
                            // A point search draws its radius circle at once, before the camera is
                            // fitted to it.
                            showCircle(getLatLng(filter.text.value), nearbyHeaderItem.distance);
                            moveCameraPoint();
                            break;

                        case FilterData.FILTER_TYPE_DEFAULT:
                            clearMap();
                            showMapSearchButton(false, false);
                            moveDefault();
                            break;
                    }
                } else {
                    // Results are current, so only the camera is brought back to the searched
                    // place, for example after coming back from list mode.
                    switch (filter.type) {
                        case FilterData.FILTER_TYPE_UNKNOWN:
                            moveDefault();
                            break;

                        case FilterData.FILTER_TYPE_MLS:
                        case FilterData.FILTER_TYPE_MLS_MULTI:
                            moveCameraMLS();
                            break;

                        case FilterData.FILTER_TYPE_ADDR:
                        case FilterData.FILTER_TYPE_ADDR_MULTI:
                            moveCameraAddr();
                            break;

                        case FilterData.FILTER_TYPE_POINT:
                            moveCameraPoint();
                            break;

                        case FilterData.FILTER_TYPE_AREA:
                            moveCameraArea();
                            break;
                    }
                }
            }
        } else {
            // List mode loads once per filter; changeFilter and a few map paths clear
            // isListRefresh to force the next reload.
            if (!isListRefresh) {
                isListRefresh = true;
                listViewDelegate.startLoad();
            }
        }
    }

    /**
     * Stops pending marker batches before clearing, so no queued model is drawn onto the emptied
     * map.
     */
    private void clearMap() {
        handler.removeCallbacks(showMarkerRunnable);
        markerList.clear();
        markerModels.clear();
        map.clear();
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        isMapMoveCamera = true;
    }

    /**
     * After a code-driven camera move, loads markers for the visible region. For the default
     * search it also tracks the view in curDefaultRegion, marking the list stale when it differs,
     * and remembers the corners in areaRegion, as area searches do. Other types load nothing here.
     */
    private void doMapInitMoved() {
        VisibleRegion region = map.getProjection().getVisibleRegion();
        // Region strings are farLeft latitude and longitude, then nearRight latitude and
        // longitude: the top-left and bottom-right corners of the view.
        String value = region.farLeft.latitude + "," + region.farLeft.longitude + "," + region.nearRight.latitude + "," + region.nearRight.longitude;

        Map<String, Object> params = new HashMap<>();
        switch (filter.type) {
            case FilterData.FILTER_TYPE_DEFAULT:
                if (!value.equals(curDefaultRegion)) {
                    isListRefresh = false;
                    curDefaultRegion = value;
                }
                areaRegion = new LatLng[]{region.farLeft, region.nearRight};
                break;
            case FilterData.FILTER_TYPE_POINT: // 依据中心查找
                break;
            case FilterData.FILTER_TYPE_AREA:
                areaRegion = new LatLng[]{region.farLeft, region.nearRight};
                break;
            default:
                return;
        }

        params.put("region", value);
        loadMapData(params, null);
    }

    @Override
    public void onCameraIdle() {
        float zoom = map.getCameraPosition().zoom;
        if (isMapReloadCamera) {
            isMapReloadCamera = false;
            isMapMoveCamera = false;
            doMapInitMoved();
        } else {
            if (isMapMoveCamera) {
                if (disableMapSearchButton) {
                    showMapSearchButton(true, false);
                }

                isMapMoveCamera = false;
                Map<String, Object> params = new HashMap<>();
                // On a pan, address, area and point searches reload markers for the view but keep
                // their filter. A region search moves its region along and marks the list stale,
                // and the default search becomes a region search.
                switch (filter.type) {
                    case FilterData.FILTER_TYPE_ADDR:
                    case FilterData.FILTER_TYPE_AREA:
                    case FilterData.FILTER_TYPE_POINT:
                        VisibleRegion region = map.getProjection().getVisibleRegion();
                        params.put("region", region.farLeft.latitude + "," + region.farLeft.longitude + "," + region.nearRight.latitude + "," + region.nearRight.longitude);
                        loadMapData(params, null);
                        break;

                    case FilterData.FILTER_TYPE_REGION:
                        isListRefresh = false;
                        searchRegion();
                        break;

                    case FilterData.FILTER_TYPE_DEFAULT:
                        searchMapData();
                        break;

                    default:
                        break;
                }
            }
        }

        if (zoom != preZoom) {
            // Icons are redrawn only when the zoom crosses zoomMarkerChange (15). Going from 14.5
            // to 15.2 switches every marker to its text form, while 15.2 to 16 redraws nothing.
            if ((zoom >= zoomMarkerChange) != (preZoom >= zoomMarkerChange)) {
                for (Marker marker : markerList) {
                    MarkerModel markerModel = (MarkerModel) marker.getTag();
                    markerModel.isTextType = zoom >= zoomMarkerChange;
                    BitmapDescriptor bitmapDescriptor = showMarkerIcon(markerModel, false);
                    if (bitmapDescriptor != null) {
                        marker.setIcon(bitmapDescriptor);
                    }
                }
            }
            preZoom = zoom;

            // Zoom buttons turn grey at the map's limits, mirroring the checks in their click
            // listeners.
            if (zoom == map.getMaxZoomLevel()) {
                btnMapZoomIn.setImageResource(R.drawable.map_button_plus_gray);
            } else {
                btnMapZoomIn.setImageResource(R.drawable.map_button_plus);
            }

            if (zoom == map.getMinZoomLevel()) {
                btnMapZoomOut.setImageResource(R.drawable.map_button_minus_gray);
            } else {
                btnMapZoomOut.setImageResource(R.drawable.map_button_minus);
            }
        }
    }

    /**
     * Fetches markers for the current filter plus params, shows the counts and markers, and hands
     * the callback a copy, because showMarkers removes reused models from its list. Entries with
     * both coordinates 0 are dropped.
     */
    private void loadMapData(Map<String, Object> params, final EventCallback<List<MarkerModel>> callback) {
        AppClient.get(Config.URL_HOME51API + "/property/map?" + filter.toMapUrl(), params, new JsonV6Callback() {
            @Override
            public void success(JSONObject json) throws JSONException {
                setMapCount(Strings.getJson(json, "aggs"));

                List<MarkerModel> markers = new LinkedList<>();
                JSONArray array = Strings.getArray(json, "data");
                for (int index = 0; index < array.length(); index++) {
                    MarkerModel model = new MarkerModel();
                    model.parseJson(Strings.getJson(array, index));
                    if (model.lat != 0 || model.lon != 0) {
                        markers.add(model);
                    }
                }

                ArrayList<MarkerModel> list = new ArrayList<MarkerModel>(markers);
                showMarkers(markers);
                if (callback != null) {
                    callback.onEvent(new EventAction<List<MarkerModel>>(list));
                }
            }
        });
    }

    /**
     * show=false hides the button and clears the disabled flag. show=true with disableClick draws
     * it greyed and makes taps do nothing until it is shown enabled again.
     */
    private void showMapSearchButton(boolean show, boolean disableClick) {
        if (show) {
            disableMapSearchButton = disableClick;
            ImageView ivMapSearch = findViewById(R.id.ivMapSearch);
            TextView tvMapSearch = findViewById(R.id.tvMapSearch);
            if (disableClick) {
                ivMapSearch.setImageResource(R.drawable.map_icon_reload_gray);
                tvMapSearch.setTextColor(Color.LTGRAY);
                btnMapSearch.setBackgroundResource(R.drawable.map_reload_button_gray);
            } else {
                ivMapSearch.setImageResource(R.drawable.map_icon_research);
                tvMapSearch.setTextColor(Color.WHITE);
                btnMapSearch.setBackgroundResource(R.drawable.bottom_bt_bg);
            }
            btnMapSearch.setVisibility(View.VISIBLE);
        } else {
            disableMapSearchButton = false;
            btnMapSearch.setVisibility(View.GONE);
        }
    }

    private void showPoint(LatLng latLng) {
        MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_cur_location));
        map.addMarker(options);
    }

    /**
     * radius is in kilometres and the circle takes metres, so 3 becomes 3000. The centre also gets
     * a location marker.
     */
    private void showCircle(LatLng latLng, int radius) {
        showPoint(latLng);
        CircleOptions options = new CircleOptions()
                .center(latLng)
                .radius(radius * 1000)
                .strokeWidth(2)
                .strokeColor(Color.rgb(0x33, 0xCC, 0x66))
                .fillColor(Color.argb(0x28, 0x33, 0xCC, 0x66));
        map.addCircle(options);
    }

    /**
     * Marker layouts are inflated once and reused: index 0 is the root to render, 1 the background
     * view and 2 the text view. Every icon reuses the same views, so each must be rendered to a
     * bitmap before the next one is configured.
     */
    private View[] markerMultiTextCircleViews;
    private View[] markerSingleLongTextViews;
    private View[] markerSingleTextViews;

    private void initMarkerViews() {
        if (markerMultiTextCircleViews == null || markerSingleLongTextViews == null || markerSingleTextViews == null) {
            View view = inflater.inflate(R.layout.map_house_marker_multi_text, null, false);
            markerMultiTextCircleViews = new View[]{view, view.findViewById(R.id.llPoint), view.findViewById(R.id.tvCount)};

            view = inflater.inflate(R.layout.map_house_marker_simple_text, null, false);
            markerSingleLongTextViews = new View[]{view, view.findViewById(R.id.llPoint), view.findViewById(R.id.tvContent)};

            view = inflater.inflate(R.layout.map_house_marker_simple, null, false);
            markerSingleTextViews = new View[]{view, view.findViewById(R.id.llPoint), view.findViewById(R.id.tvCount)};
        }
    }

    /**
     * preZoom is the zoom at the last idle and starts at -1, so the first idle always updates.
     * zoomMarkerChange is the zoom from which text markers replace dots, and the zoom used to show
     * a single result.
     */
    private float preZoom = -1;
    private float zoomMarkerChange = 15;

    /**
     * Renders the icon for a model in its current isTextType, with clicked choosing the active
     * background. Text mode draws a count bubble for clusters or a price label for one listing,
     * and dot mode draws a dot with a count for clusters. A model with no listing ids gets null
     * and keeps the default icon.
     */
    private BitmapDescriptor showMarkerIcon(final MarkerModel model, boolean clicked) {
        initMarkerViews();

        if (model.isTextType) {
            if (model.listingIds.size() > 1) {
                View llPoint = markerMultiTextCircleViews[1];
                TextView tvTitle = (TextView) markerMultiTextCircleViews[2];
                switch (model.transactionType) {
                    case HouseConstant.TYPE_TRANSACTION_SALE:
                        llPoint.setBackgroundResource(clicked ? R.drawable.style_marker_simple_sale_active : R.drawable.style_marker_simple_sale);
                        break;

                    case HouseConstant.TYPE_TRANSACTION_LEASE:
                        llPoint.setBackgroundResource(clicked ? R.drawable.style_marker_simple_lease_active : R.drawable.style_marker_simple_lease);
                        break;

                    case HouseConstant.TYPE_TRANSACTION_SOLD:
                        llPoint.setBackgroundResource(clicked ? R.drawable.style_marker_simple_sold_active : R.drawable.style_marker_simple_sold);
                        break;

                    case HouseConstant.TYPE_TRANSACTION_LEASED:
                        llPoint.setBackgroundResource(clicked ? R.drawable.style_marker_simple_leased_active : R.drawable.style_marker_simple_leased);
                        break;

                    default:
                        llPoint.setBackgroundResource(clicked ? R.drawable.style_marker_simple_all_active : R.drawable.style_marker_simple_all);
                        break;
                }
                tvTitle.setText(String.valueOf(model.listingIds.size()));
                return BitmapDescriptorFactory.fromBitmap(createDrawableFromView(this, markerMultiTextCircleViews[0]));
            } else if (model.listingIds.size() == 1) {
                View llPoint = markerSingleLongTextViews[1];
                TextView tvTitle = (TextView) markerSingleLongTextViews[2];
                boolean isRental = false;
                switch (model.transactionType) {
                    case HouseConstant.TYPE_TRANSACTION_SALE:
                        llPoint.setBackgroundResource(clicked ? R.drawable.style_marker_simple_text_sale_active : R.drawable.style_marker_simple_text_sale);
                        break;

                    case HouseConstant.TYPE_TRANSACTION_LEASE:
                        llPoint.setBackgroundResource(clicked ? R.drawable.style_marker_simple_text_lease_active : R.drawable.style_marker_simple_text_lease);
                        isRental = true;
                        break;

                    case HouseConstant.TYPE_TRANSACTION_SOLD:
                        llPoint.setBackgroundResource(clicked ? R.drawable.style_marker_simple_text_sold_active : R.drawable.style_marker_simple_text_sold);
                        break;

                    case HouseConstant.TYPE_TRANSACTION_LEASED:
                        llPoint.setBackgroundResource(clicked ? R.drawable.style_marker_simple_text_leased_active : R.drawable.style_marker_simple_text_leased);
                        isRental = true;
                        break;

                    default:
                        isRental = true;
                        break;
                }

                // The price label starts with a one-character building-type prefix when
                // buildingType is one of the listed codes.
                StringBuilder builder = new StringBuilder();
                switch (model.buildingType) {
                    case 1:
                        builder.append("独 ");
                        break;

                    case 2:
                        builder.append("半 ");
                        break;

                    case 3:
                        builder.append("镇 ");
                        break;

                    case 9:
                        builder.append("连 ");
                        break;

                    case 17:
                        builder.append("地 ");
                        break;

                    case 18:
                        builder.append("公 ");
                        break;

                    case 19:
                        builder.append("镇 ");
                        break;
                }
                builder.append("$");
                // Rentals show the full amount, and other types show thousands followed by K. A
                // lease at 2500 reads "$2,500", and a sale at 1250000 is divided to 1250 before
                // formatting with ",##0". An unknown transaction type counts as a rental.
                if (isRental) {
                    builder.append(Strings.textMoney(model.price, ",##0"));
                } else {
                    builder.append(Strings.textMoney(model.price / 1000, ",##0")).append("K");
                }
                tvTitle.setText(builder.toString());
                return BitmapDescriptorFactory.fromBitmap(createDrawableFromView(this, markerSingleLongTextViews[0]));
            }
        } else {
            if (model.listingIds.size() >= 1) {
                View llPoint = markerSingleTextViews[1];
                TextView tvTitle = (TextView) markerSingleTextViews[2];
                switch (model.transactionType) {
                    case HouseConstant.TYPE_TRANSACTION_SALE:
                        llPoint.setBackgroundResource(clicked ? R.drawable.style_marker_simple_sale_active : R.drawable.style_marker_simple_sale);
                        break;

                    case HouseConstant.TYPE_TRANSACTION_LEASE:
                        llPoint.setBackgroundResource(clicked ? R.drawable.style_marker_simple_lease_active : R.drawable.style_marker_simple_lease);
                        break;

                    case HouseConstant.TYPE_TRANSACTION_SOLD:
                        llPoint.setBackgroundResource(clicked ? R.drawable.style_marker_simple_sold_active : R.drawable.style_marker_simple_sold);
                        break;

                    case HouseConstant.TYPE_TRANSACTION_LEASED:
                        llPoint.setBackgroundResource(clicked ? R.drawable.style_marker_simple_leased_active : R.drawable.style_marker_simple_leased);
                        break;

                    default:
                        llPoint.setBackgroundResource(clicked ? R.drawable.style_marker_simple_all_active : R.drawable.style_marker_simple_all);
                        break;
                }
                // In dot mode a single listing has no text, only the coloured dot.
                if (model.listingIds.size() == 1) {
                    tvTitle.setText("");
                } else {
                    tvTitle.setText(String.valueOf(model.listingIds.size()));
                }
                return BitmapDescriptorFactory.fromBitmap(createDrawableFromView(this, markerSingleTextViews[0]));
            }
        }
        return null;
    }

    /**
     * Keeps markers whose model is still in the new result, matched by indexOf, and drawn for the
     * current zoom mode. The rest are removed from the map, and the new models are queued for
     * batch drawing. Matched models are removed from markers, so the caller's list changes.
     */
    private void showMarkers(List<MarkerModel> markers) {
        boolean isText = map.getCameraPosition().zoom >= zoomMarkerChange;
        handler.removeCallbacks(showMarkerRunnable);

        List<Marker> temp = new LinkedList<>();
        for (Marker marker : markerList) {
            MarkerModel model = (MarkerModel) marker.getTag();
            int index = markers.indexOf(model);
            if (index >= 0 && model.isTextType == isText) {
                markers.remove(index);
                temp.add(marker);
            } else {
                marker.remove();
            }
        }
        markerList.clear();
        markerList = temp;
        showMarkerQueue.clear();
        showMarkerQueue.addAll(markers);
        handler.post(showMarkerRunnable);
    }

    /**
     * Fits the camera to the box around center for a radius in kilometres, flagged so onCameraIdle
     * loads markers for it.
     */
    private void moveCircle(LatLng center, int radius) {
        isMapReloadCamera = true;
        LatLng[] latlngRange = getBounds(center.latitude, center.longitude, radius * 1000);
        LatLngBounds bounds = LatLngBounds.builder().include(latlngRange[0]).include(latlngRange[1]).build();
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, MAP_CAMERA_PADDING));
    }

    /**
     * Fits the camera exactly to a region filter's four coordinates. Both corners go into the
     * builder, so their order does not matter.
     */
    private void moveRegion() {
        String[] temp = TextUtils.split(filter.text.value, ",");
        LatLng bottomLeft = new LatLng(Strings.parseDouble(temp[0]), Strings.parseDouble(temp[1]));
        LatLng upperRight = new LatLng(Strings.parseDouble(temp[2]), Strings.parseDouble(temp[3]));
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds.builder().include(bottomLeft).include(upperRight).build(), 0));
    }

    /**
     * Makes the visible region the region filter's value and reloads markers for it, without
     * resetting the filter's criteria or clearing the map first.
     */
    private void searchRegion() {
        VisibleRegion region = map.getProjection().getVisibleRegion();
        String value = region.farLeft.latitude + "," + region.farLeft.longitude + "," + region.nearRight.latitude + "," + region.nearRight.longitude;

        filter.text.value = value;
        loadMapData(null, null);
    }

    /**
     * Moves to the agent's default region as a code move. It does nothing until searchDefault has
     * filled defaultRegion.
     */
    private void moveDefault() {
        if (defaultRegion != null) {
            isMapReloadCamera = true;
            String[] temp = TextUtils.split(defaultRegion, ",");
            LatLng bottomLeft = new LatLng(Strings.parseDouble(temp[0]), Strings.parseDouble(temp[1]));
            LatLng upperRight = new LatLng(Strings.parseDouble(temp[2]), Strings.parseDouble(temp[3]));
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds.builder().include(bottomLeft).include(upperRight).build(), 0));
        }
    }

    /**
     * Fits the camera to markerModels. None falls back to the default region, one is centred at
     * zoom 15, and several are fitted with 300 px padding for listing and address searches.
     */
    private void moveBounds() {
        isMapReloadCamera = true;
        List<MarkerModel> markers = markerModels;
        int size = markers.size();
        if (size == 0) {
            moveDefault();
        } else if (size == 1) {
            MarkerModel model = markers.get(0);
            LatLng latLng = new LatLng(model.lat, model.lon);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomMarkerChange));
        } else {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (MarkerModel model : markers) {
                builder.include(new LatLng(model.lat, model.lon));
            }

            int padding = MAP_CAMERA_PADDING;
            if (filter.type == FilterData.FILTER_TYPE_MLS || filter.type == FilterData.FILTER_TYPE_MLS_MULTI || filter.type == FilterData.FILTER_TYPE_ADDR || filter.type == FilterData.FILTER_TYPE_ADDR_MULTI) {
                padding = 300;
            }

            map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
        }
    }

    /**
     * Acts only for area filters. With a remembered areaRegion the camera returns there. Otherwise
     * the outline is drawn from a bundled asset and fitted, or, without an asset, the camera
     * centres on the area's stored or geocoded position.
     */
    private void moveCameraArea() {
        if (filter.type == FilterData.FILTER_TYPE_AREA) {
            showMapSearchButton(true, true);
            if (areaRegion == null) {
                // The asset is a nested array of polygons, then rings, then [longitude, latitude]
                // pairs. Rings with two points or fewer are skipped, and a malformed pair is
                // skipped without dropping its ring.
                String boundary = UIUtils.getAssetContent("boundary/" + filter.text.value + ".json");
                if (boundary != null) {
                    LatLngBounds.Builder builder = LatLngBounds.builder();
                    PolygonOptions opts;
                    JSONArray outerJSON = Strings.getArray(boundary);
                    for (int i = 0; i < outerJSON.length(); i++) {
                        JSONArray middleJSON = Strings.getArray(outerJSON, i);
                        for (int j = 0; j < middleJSON.length(); j++) {
                            JSONArray innerJSON = Strings.getArray(middleJSON, j);
                            if (innerJSON.length() > 2) {
                                opts = new PolygonOptions()
                                        .strokeWidth(2)
                                        .strokeColor(Color.rgb(0x33, 0xCC, 0x66))
                                        .fillColor(Color.argb(0x28, 0x33, 0xCC, 0x66));
                                for (int k = 0; k < innerJSON.length(); k++) {
                                    JSONArray latlng = Strings.getArray(innerJSON, k);
                                    try {
                                        double lat = latlng.getDouble(1);
                                        double lon = latlng.getDouble(0);
                                        LatLng latLng = new LatLng(lat, lon);
                                        opts.add(latLng);

                                        builder.include(latLng);
                                    } catch (JSONException e) {
                                    }
                                }
                                map.addPolygon(opts);
                            }
                        }
                    }

                    // Every outline point went into builder, so the camera fits the whole area.
                    isMapReloadCamera = true;
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), MAP_CAMERA_PADDING));
                } else {
                    AreaModel model = getAreaModel(filter.text.value);
                    if (model != null) {
                        if (model.latitude == 0.d && model.longitude == 0.d) {
                            // Areas stored with coordinates 0,0 are geocoded by name through the
                            // Google Geocoding API, limited to Canada. The reply is used only if
                            // the filter is still an area search, and failures are ignored.
                            AppClient.get("https://maps.googleapis.com/maps/api/geocode/json?key=YOUR_GOOGLE_MAPS_API_KEY&new_forward_geocoder=true&address=" + Uri.encode(filter.text.text) + "&components=country:CA", null, new EasyJsonCallback() {
                                @Override
                                public void onSuccess(JSONObject json) {
                                    JSONArray array = Strings.getArray(json, "results");
                                    if (array.length() > 0) {
                                        JSONObject tempJson = Strings.getJson(array, 0);
                                        tempJson = Strings.getJson(tempJson, "geometry");
                                        tempJson = Strings.getJson(tempJson, "location");

                                        if (filter.type == FilterData.FILTER_TYPE_AREA) {
                                            LatLng latLng = new LatLng(Strings.getDouble(tempJson, "lat"), Strings.getDouble(tempJson, "lng"));
                                            moveCameraAreaPoint(latLng);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(JSONObject json, int status, String msg, Throwable throwable) {

                                }
                            });
                        } else {
                            LatLng center = new LatLng(model.latitude, model.longitude);
                            moveCameraAreaPoint(center);
                        }
                    }
                }
            } else {
                isMapReloadCamera = true;
                LatLngBounds bounds = LatLngBounds.builder().include(areaRegion[0]).include(areaRegion[1]).build();
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
            }
        }
    }

    /**
     * Marks the area centre, loads markers for the area filter and fits the camera to them,
     * widened by getBounds so the centre stays in the middle. With no markers, it shows the centre
     * at zoom 11.
     */
    private void moveCameraAreaPoint(final LatLng latLng) {
        showPoint(latLng);
        loadMapData(null, new EventCallback<List<MarkerModel>>() {
            @Override
            public void onEvent(EventAction<List<MarkerModel>> action) {
                List<MarkerModel> list = action.obj;
                isMapReloadCamera = true;
                if (list.size() > 0) {
                    LatLngBounds.Builder builder = LatLngBounds.builder();
                    for (MarkerModel model : list) {
                        builder.include(new LatLng(model.lat, model.lon));
                    }
                    builder.include(latLng);
                    LatLngBounds bounds = builder.build();
                    bounds = getBounds(latLng, bounds);
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, MAP_CAMERA_PADDING));
                } else {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 11));
                }
            }
        });
    }

    /**
     * Shows the search radius around the point filter's coordinates.
     */
    private void moveCameraPoint() {
        if (filter.type == FilterData.FILTER_TYPE_POINT) {
            showMapSearchButton(false, false);
            isMapReloadCamera = true;
            LatLng center = getLatLng(filter.text.value);
            moveCircle(center, nearbyHeaderItem.distance);
        }
    }

    /**
     * A single address is shown by its radius circle. Several addresses are fitted to their
     * markers, with the research button greyed.
     */
    private void moveCameraAddr() {
        if (filter.type == FilterData.FILTER_TYPE_ADDR) {
            showMapSearchButton(false, false);
            LatLng center = getLatLng(nearbyHeaderItem.point);
            moveCircle(center, nearbyHeaderItem.distance);
        } else if (filter.type == FilterData.FILTER_TYPE_ADDR_MULTI) {
            showMapSearchButton(true, true);
            moveBounds();
        }
    }

    private void moveCameraMLS() {
        if (filter.type == FilterData.FILTER_TYPE_MLS || filter.type == FilterData.FILTER_TYPE_MLS_MULTI) {
            showMapSearchButton(true, true);
            moveBounds();
        }
    }

    /**
     * Parses a "lat,lon" string; "43.7,-79.4" gives latitude 43.7 and longitude -79.4.
     */
    private static LatLng getLatLng(String value) {
        String[] temp = TextUtils.split(value, ",");
        return new LatLng(Strings.parseDouble(temp[0]), Strings.parseDouble(temp[1]));
    }

    /**
     * Returns two opposite corners of the box around a point, with radius in metres: the minimum
     * latitude with the maximum longitude, and the maximum latitude with the minimum longitude.
     */
    private static LatLng[] getBounds(double latitude, double longitude, int radius) {
        double[] lonlatRange = getRange(longitude, latitude, radius);

        return new LatLng[]{new LatLng(lonlatRange[2], lonlatRange[1]), new LatLng(lonlatRange[3], lonlatRange[0])};
    }

    /**
     * Widens bounds so that coordinate is its centre. Latitudes are mirrored about the point's
     * latitude, keeping the farther side, and each corner's longitude is mirrored too. Bounds from
     * 43.6 to 43.9 around 43.7 have a midpoint of 43.75, above 43.7, so the result runs from 43.5
     * to 43.9.
     */
    public LatLngBounds getBounds(LatLng coordinate, LatLngBounds bounds) {
        LatLng northeast = bounds.northeast;
        LatLng southwest = bounds.southwest;

        double Lat = coordinate.latitude;
        double Lon = coordinate.longitude;

        double minLat = 0;
        double maxLat = 0;

        if ((southwest.latitude + northeast.latitude) / 2 > Lat) {
            minLat = 2 * Lat - northeast.latitude;
            maxLat = northeast.latitude;
        } else {
            minLat = southwest.latitude;
            maxLat = 2 * Lat - southwest.latitude;
        }

        LatLngBounds.Builder builder = LatLngBounds.builder();
        builder
                .include(new LatLng(minLat, Lon))
                .include(new LatLng(maxLat, Lon))
                .include(new LatLng(southwest.latitude, southwest.longitude))
                .include(new LatLng(southwest.latitude, 2 * Lon - southwest.longitude))
                .include(new LatLng(northeast.latitude, northeast.longitude))
                .include(new LatLng(northeast.latitude, 2 * Lon - northeast.longitude));
        return builder.build();
    }

    private static final double DEF_PI = Math.PI;
    private static final double DEF_PI180 = Math.PI / 180;
    /**
     * Earth radius in metres used by getRange.
     */
    private static final double DEF_R = 6370693.5;

    /**
     * Spherical box around a point for distance metres. The longitude half-width solves the cosine
     * rule for a point at the same latitude, and the latitude limits come from the quadratic
     * below. At latitude 43.7 and 1000 m the angle is about 0.000157 rad, which gives about
     * ±0.009° of latitude and ±0.0124° of longitude.
     */
    private static double[] getRange(double Lon, double Lat, int distance) {
        double[] range = new double[4];
        double latitude = Lat * DEF_PI180;
        double sinLatitude = Math.sin(latitude);
        double cosLatitude = Math.cos(latitude);
        double cosDistance = Math.cos(distance / DEF_R);
        double cosLatitude2 = cosLatitude * cosLatitude;
        double deltaLng = Math.acos((cosDistance - sinLatitude * sinLatitude) / cosLatitude2) / DEF_PI180;
        // sin of the extreme latitudes solves x^2 + b*x + (cosDistance^2 - cosLatitude^2) = 0
        double b = 0.0 - cosDistance * 2.0 * sinLatitude;
        double sqrt = Math.sqrt(b * b - (cosDistance * cosDistance - cosLatitude2) * 4.0);
        range[0] = Lon - deltaLng; //minLng
        range[1] = Lon + deltaLng; //maxLng
        range[2] = Math.asin((0.0 - b - sqrt) / 2.0) * (180 / DEF_PI); //minLat
        range[3] = Math.asin((0.0 - b + sqrt) / 2.0) * (180 / DEF_PI); //maxLat
        return range;
    }

    /**
     * Renders a view that is not attached to a window into a bitmap of its measured size. Raw
     * pixel counts passed to measure carry no mode bits, so they act as UNSPECIFIED specs and the
     * view takes its content size.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Turns the visible map into a region search, which changeFilter applies like any other filter
     * change.
     */
    private void searchMapData() {
        VisibleRegion region = map.getProjection().getVisibleRegion();
        String value = region.farLeft.latitude + "," + region.farLeft.longitude + "," + region.nearRight.latitude + "," + region.nearRight.longitude;
        changeFilter(FilterData.FILTER_TYPE_REGION, value, isTabClose);
    }

    /**
     * Fetches the agent's default region and label. Success also resets curDefaultRegion to the
     * server value, and the optional callback hears either outcome.
     */
    private void searchDefault(final JsonCallback callback) {
        AppClient.get(Config.URL_HOME51API + "/property/default-region?agentId=" + AppSetting.userInfo.getRealtorId(), null, new JsonV6Callback() {
            @Override
            public void success(JSONObject json) throws JSONException {
                JSONObject jsonObject = Strings.getJson(json, "profile");
                defaultRegion = Strings.getString(jsonObject, "region");
                curDefaultRegion = defaultRegion;
                defaultAddress = Strings.getString(jsonObject, "label", "");

                if (callback != null) {
                    callback.success(json);
                }
            }

            @Override
            public void onFailure(JSONObject json, int code, String msg, Throwable throwable) {
                if (callback != null) {
                    callback.onFailure(json, code, msg, throwable);
                }
            }
        });
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        final MarkerModel model = (MarkerModel) marker.getTag();
        if (model != null) {
            int size = model.listingIds.size();
            StringBuilder builder = new StringBuilder();
            for (String id : model.listingIds) {
                builder.append(id).append(',');
            }
            if (builder.charAt(builder.length() - 1) == ',') {
                builder.deleteCharAt(builder.length() - 1);
            }

            BitmapDescriptor bitmapDescriptor = showMarkerIcon(model, true);
            if (bitmapDescriptor != null) {
                marker.setIcon(bitmapDescriptor);
            }

            if (size > 1) {
                new PopMarkerMultiDetail(this, builder.toString())
                        .setDialogDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                BitmapDescriptor bitmapDescriptor = showMarkerIcon(model, false);
                                if (bitmapDescriptor != null && markerList.contains(marker)) {
                                    marker.setIcon(bitmapDescriptor);
                                }
                            }
                        })
                        .show();
            } else if (size == 1) {
                new PopMarkerSingleDetail(this, builder.toString())
                        .setDialogDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                BitmapDescriptor bitmapDescriptor = showMarkerIcon(model, false);
                                if (bitmapDescriptor != null && markerList.contains(marker)) {
                                    marker.setIcon(bitmapDescriptor);
                                }
                            }
                        })
                        .show();
            }
            return true;
        }
        return false;
    }

    /**
     * Finds an area whose searchable name, or its name for its own type (city, area, community or
     * sublocality), equals the text, ignoring case. The first match in list order wins.
     */
    private AreaModel checkSameArea(String text) {
        String searchText = text.toLowerCase();
        for (AreaModel model : getAllAreas()) {
            if (model.searchable.toLowerCase().equals(searchText)) {
                return model;
            }

            String value = "";
            if ("city".equals(model.type)) {
                value = model.city;
            } else if ("area".equals(model.type)) {
                value = model.area;
            } else if ("community".equals(model.type)) {
                value = model.community;
            } else if ("sublocality".equals(model.type)) {
                value = model.sublocality;
            }

            if (value.toLowerCase().equals(searchText)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Adapter for the result list that wires the sort and distance pickers into its header rows.
     */
    private class ListAdapter extends BaseHouseRecyclerAdapter {
        private List<SelectItem> sortItems = Arrays.asList(new SelectItem(0, "默认")
                , new SelectItem(1, "价格（由低到高）")
                , new SelectItem(2, "价格（由高到低）")
                , new SelectItem(3, "更新日期（由远到近）")
                , new SelectItem(4, "更新日期（由近到远）")
        );

        /**
         * sortTexts and sortImages are indexed by an option's position in sortItems, so all three
         * lists must keep the same order.
         */
        private List<String> sortTexts = Arrays.asList("默认", "价格", "价格", "更新日期", "更新日期");
        private List<Integer> sortImages = Arrays.asList(R.drawable.icon_sort, R.drawable.list_icon_sort_up, R.drawable.list_icon_sort_down, R.drawable.list_icon_sort_down, R.drawable.list_icon_sort_up);

        /**
         * Distance choices. The id is the radius in kilometres, sent as distance and used for the
         * map circle.
         */
        private List<SelectItem> distanceItems = Arrays.asList(new SelectItem(1, "1km")
                , new SelectItem(3, "3km")
                , new SelectItem(5, "5km")
                , new SelectItem(10, "10km")
                , new SelectItem(15, "15km")
        );

        public ListAdapter(Context context, List<BaseModel> data) {
            super(context, data);

            cells = new BaseCell[]{
                    new HouseExtCell(context),
                    new HouseHeaderCell(context),
                    new NearbyHeaderCell(context),
                    new SimilarHeaderCell(context),
                    new HouseEmptyCell(context),
                    new NoMoreCell(context),
                    new BottomSpanCell(context)
            };
        }

        @Override
        protected void onBindedViewHolder(int position, final BaseRecyclerAdapter.ViewHolder viewHolder) {
            super.onBindedViewHolder(position, viewHolder);

            BaseModel item = getItem(position);
            if (item instanceof HouseHeaderItem) {
                HouseHeaderCell.VHHouseHeader holder = (HouseHeaderCell.VHHouseHeader) viewHolder;
                showSortView(holder.tvSort, holder.llRight, holder.ivSort);
            } else if (item instanceof NearbyHeaderItem) {
                // This local headerItem shadows the field of the same name. The sort view below
                // still reads the outer HouseHeaderItem's sort, which the picker keeps equal to
                // this header's.
                final NearbyHeaderItem headerItem = (NearbyHeaderItem) item;
                NearbyHeaderCell.VHNearbyHeader holder = (NearbyHeaderCell.VHNearbyHeader) viewHolder;
                holder.tvDistance.setText(SelectItem.getItem(distanceItems, headerItem.distance).name);
                holder.llRightDistance.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new PopSelectSingle(HouseListAc.this, "搜索范围")
                                .initData(distanceItems)
                                .selected(headerItem.distance)
                                .setSelectCallback(new EventCallback<SelectItem>() {
                                    @Override
                                    public void onEvent(EventAction<SelectItem> action) {
                                        SelectItem item = action.obj;

                                        DataCollection.log(57, item.name);

                                        // A new distance makes the map stale. A point search
                                        // reloads the whole list and clears the radar mark when
                                        // the distance changed, while an address search reloads
                                        // only the nearby section below its own results.
                                        int curDistance = headerItem.distance;
                                        headerItem.distance = item.id;
                                        isMapRefresh = false;
                                        if (filter.type == FilterData.FILTER_TYPE_POINT) { // 附近的房源
                                            if (curDistance != item.id) {
                                                radarReadTime = -1;
                                            }
                                            listViewDelegate.startLoad();
                                        } else if (filter.type == FilterData.FILTER_TYPE_ADDR) {
                                            listViewDelegate.startLoadList2();
                                        }
                                    }
                                })
                                .show();
                    }
                });

                if (headerItem.hasSort) {
                    holder.llRight.setVisibility(View.VISIBLE);
                    showSortView(holder.tvSort, holder.llRight, holder.ivSort);
                } else {
                    holder.llRight.setVisibility(View.GONE);
                }
            }
        }

        private void showSortView(TextView tvSort, View llSort, ImageView ivSort) {
            // Shows the label and arrow for the current sort, read from the list header. Choosing
            // another option syncs both headers and reloads the list.
            int index = SelectItem.indexOf(sortItems, headerItem.sort);
            tvSort.setText(sortTexts.get(index));
            ivSort.setImageResource(sortImages.get(index).intValue());
            llSort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PopSelectSingle(HouseListAc.this, "排序")
                            .initData(sortItems)
                            .selected(headerItem.sort)
                            .setSelectCallback(new EventCallback<SelectItem>() {
                                @Override
                                public void onEvent(EventAction<SelectItem> action) {
                                    SelectItem item = action.obj;
                                    headerItem.sort = item.id;
                                    nearbyHeaderItem.sort = item.id;

                                    DataCollection.log(56, item.name);
                                    changeFilter(item.id);
                                }
                            })
                            .show();
                }
            });
        }
    }

    /**
     * Adapter for the suggestion list in query mode. It is also the Comparator that orders area
     * suggestions.
     */
    private class CompleteListAdapter extends BaseHouseRecyclerAdapter implements Comparator<AreaModel> {
        public CompleteListAdapter(Context context, List<BaseModel> data) {
            super(context, data);

            cells = new BaseCell[]{
                    new LocationCell(context),
                    new QueryHistoryCell(context),
                    new CompleteBlockHeaderCell(context),
                    new ServiceAreaCell(context),
                    new AreaCell(context),
                    new CompleteNoDataCell(context),
                    new CompleteLoading(context),
                    new HouseCell(context),
                    new CompleteHouseHeadCell(context),
                    new CompleteAddrCell(context),
                    new CompleteHouseAllCell(context),
                    new CompleteHeaderCell(context)
            };

            init();
        }

        @Override
        protected void onBindedViewHolder(int position, BaseRecyclerAdapter.ViewHolder viewHolder) {
            if (viewHolder instanceof HouseViewHolder) {
                HouseViewHolder holder = (HouseViewHolder) viewHolder;
                HouseItem item = (HouseItem) getItem(position);

                String mls = holder.tvMLS.getText().toString();
                String text = Strings.get(item.get("text"), "").trim();
                int foreIndex = mls.toLowerCase().indexOf(text.toLowerCase());
                int endIndex = foreIndex + text.toLowerCase().length();
                if (foreIndex < 0) {
                    String[] arr = text.toLowerCase().split("[ ,]");
                    for (String t : arr) {
                        t = t.trim();
                        if (t.length() > 0) {
                            foreIndex = mls.toLowerCase().indexOf(t);
                            if (foreIndex >= 0) {
                                endIndex = foreIndex + t.length();
                                break;
                            }
                        }
                    }
                }

                if (foreIndex >= 0) {
                    SpannableString contentSpanStr = new SpannableString(mls);
                    contentSpanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#33CC66")), foreIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.tvMLS.setText(contentSpanStr);
                }

                String addr = holder.tvAddr.getText().toString();
                // The address line is highlighted only when it contains the whole query.
                foreIndex = addr.toLowerCase().indexOf(text.toLowerCase());
                if (foreIndex >= 0) {
                    endIndex = foreIndex + text.length();
                    SpannableString contentSpanStr = new SpannableString(addr);
                    contentSpanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#33CC66")), foreIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.tvAddr.setText(contentSpanStr);
                }
            }
        }

        /**
         * Taps on suggestions: location starts GPS, a history entry is replayed with a type taken
         * from its history type, service areas and areas search by id, the show-all row runs the
         * typed search, an address searches that address, and a house opens its detail page.
         */
        protected void init() {
            setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    BaseModel item = getItem(position);
                    if (item instanceof LocationCell.CompleteLocationItem) {
                        DataCollection.log(49, "Click");
                        gpsLocation();
                    } else if (item instanceof HistoryModel) {
                        DataCollection.log(50, "Click");
                        HistoryModel model = (HistoryModel) item;
                        // Default history maps to a free-text search, address history to an
                        // address search, and any other history type to an area search.
                        int type = model.type == HistoryModel.HISTORY_TYPE_DEFAULT ? FilterData.FILTER_TYPE_UNKNOWN : (model.type == HistoryModel.HISTORY_TYPE_ADDRESS ? FilterData.FILTER_TYPE_ADDR : FilterData.FILTER_TYPE_AREA);
                        closeQuery(true, type, model.value);
                    } else if (item instanceof ServiceAreaModel) {
                        DataCollection.log(52, "Click");
                        ServiceAreaModel model = (ServiceAreaModel) item;
                        closeQuery(true, FilterData.FILTER_TYPE_AREA, model.id);
                    } else if (item instanceof AreaModel) {
                        AreaModel model = (AreaModel) item;
                        closeQuery(true, FilterData.FILTER_TYPE_AREA, model.id);
                    } else if (item instanceof CompleteHouseAllCell.CompleteHouseAllItem) {
                        DataCollection.log(48, "Click");
                        querySearch();
                    } else if (item instanceof CompleteAddrItem) {
                        DataCollection.log(51, "Click");
                        CompleteAddrItem addr = (CompleteAddrItem) item;
                        closeQuery(true, FilterData.FILTER_TYPE_ADDR, addr.content);
                    } else if (item instanceof HouseItem) {
                        HouseItem house = (HouseItem) item;
                        UIUtils.openHouseDetail(HouseListAc.this, house.listingId, house.slug);
                    }
                }
            });
        }

        /**
         * Suggestions for short or unmatched text: the location row, then saved history and the
         * agent's service areas, each block under its own header when non-empty.
         */
        private void addDefault(List<BaseModel> list) {
            list.add(new LocationCell.CompleteLocationItem());

            List<HistoryModel> histories = AppSetting.getQueryHouseHistories();
            if (histories.size() > 0) {
                list.add(new CompleteBlockHeaderCell.BlockHeaderItem("历史记录"));
                list.addAll(histories);
            }

            List<ServiceAreaModel> serviceArea = new LinkedList<>();
            for (String id : AppSetting.userInfo.getAreas()) {
                AreaModel areaModel = getAreaModel(id);
                if (areaModel != null) {
                    serviceArea.add(new ServiceAreaModel(id, areaModel.searchable));
                }
            }
            if (serviceArea.size() > 0) {
                list.add(new CompleteBlockHeaderCell.BlockHeaderItem("服务区域"));
                list.addAll(serviceArea);
            }
        }

        /**
         * Adds every area whose searchable name starts with the text, ignoring case, sorted by
         * compare. A separator goes first when the list already has entries, and each area is
         * tagged with the text for highlighting.
         */
        private void addArea(String text, List<BaseModel> list) {
            List<AreaModel> area = new LinkedList<>();
            String searchText = text.toLowerCase();
            for (AreaModel model : getAllAreas()) {
                if (model.searchable.toLowerCase().startsWith(searchText)) {
                    model.set("text", text);
                    area.add(model);
                }
            }

            if (area.size() > 0) {
                if (list.size() > 0) {
                    list.add(new CompleteHeaderCell.HeaderItem());
                }

                Collections.sort(area, this);
                list.addAll(area);
            }
        }

        @Override
        public int compare(AreaModel o1, AreaModel o2) {
            int type1 = 0;
            if ("area".equals(o1.type)) {
                type1 = 1;
            } else if ("city".equals(o1.type)) {
                type1 = 2;
            } else if ("sublocality".equals(o1.type)) {
                type1 = 3;
            } else if ("community".equals(o1.type)) {
                type1 = 4;
            }

            int type2 = 0;
            if ("area".equals(o2.type)) {
                type2 = 1;
            } else if ("city".equals(o2.type)) {
                type2 = 2;
            } else if ("sublocality".equals(o2.type)) {
                type2 = 3;
            } else if ("community".equals(o2.type)) {
                type2 = 4;
            }

            if (type1 != type2) {
                return type1 - type2;
            }
            return o1.searchable.toLowerCase().compareTo(o2.searchable.toLowerCase());
        }

        /**
         * Rebuilds suggestions for the current text, showing a loading row meanwhile. Under 2
         * characters gives the defaults, and 2 or 3 gives local area matches or the defaults if
         * none. At 4 or more the server is asked for up to 5 listings, then address completions,
         * and local area matches are added; replies are dropped if the text has changed.
         */
        public void startLoad() {
            data.clear();
            data.add(new CompleteLoading.CompleteLoadingItem());
            notifyDataSetChanged();

            final List<BaseModel> list = new LinkedList<>();
            final String text = etQuery.getText().toString();

            int length = text.length();
            if (length < 2) {
                addDefault(list);
            } else {
                if (length < 4) {
                    addArea(text, list);
                    if (list.size() == 0) {
                        addDefault(list);
                    }
                } else {
                    Map<String, Object> map = new HashMap<>();
                    // Text naming a known area searches listings by that area's id; any other text
                    // is sent as a keyword.
                    AreaModel model = checkSameArea(text);
                    if (model == null) {
                        map.put("searchType", 0);
                        map.put("keyword", text);
                    } else {
                        map.put("searchType", 3);
                        map.put("locationId", model.id);
                    }
                    map.put("offset", 0);
                    map.put("limit", 5);
                    AppClient.get(Config.URL_HOME51API + "/property", map, new JsonV6Callback() {
                        @Override
                        public void success(JSONObject json) throws JSONException {
                            if (!etQuery.getText().toString().equals(text)) {
                                return;
                            }

                            JSONArray array = Strings.getArray(json, "data");
                            List<BaseModel> houses = new LinkedList<>();
                            for (int index = 0; index < array.length(); index++) {
                                HouseItem item = new HouseItem();
                                item.parseJson(Strings.getJson(array, index));
                                item.set("text", text);
                                houses.add(item);
                            }
                            // count is the server's total. Above 5, a show-all row follows the
                            // listings shown.
                            final int count = Strings.getInt(json, "count");
                            if (houses.size() > 0) {
                                CompleteHouseHeadItem item = new CompleteHouseHeadItem();
                                item.count = count;
                                list.add(item);
                                list.addAll(houses.subList(0, Math.min(houses.size(), 5)));

                                if (count > 5) {
                                    list.add(new CompleteHouseAllCell.CompleteHouseAllItem());
                                }
                            }

                            Map<String, Object> params = new HashMap<>();
                            params.put("keyword", text);
                            // The address request starts only after the listing reply, so the
                            // listing block always comes before the address block.
                            AppClient.get(Config.URL_HOME51API + "/address/autocomplete", params, new JsonV6Callback() {
                                @Override
                                public void success(JSONObject json) throws JSONException {
                                    JSONArray array = Strings.getArray(json, "data");
                                    // A separator goes between the listing block and the address
                                    // block only when both have entries.
                                    if (array.length() > 0 && list.size() > 0) {
                                        list.add(new CompleteHeaderCell.HeaderItem());
                                    }

                                    for (int index = 0; index < Math.min(array.length(), 5); index++) {
                                        CompleteAddrItem item = new CompleteAddrItem();
                                        item.content = Strings.getString(array, index);
                                        list.add(item);
                                    }

                                    addArea(text, list);
                                    // When nothing at all is found, a no-data row for the text
                                    // comes first, followed by the default suggestions.
                                    if (list.size() == 0) {
                                        list.add(new CompleteNoDataCell.CompleteNoDataItem(text));
                                        addDefault(list);
                                    }

                                    // Checked again because the second request can finish after
                                    // more typing.
                                    if (!etQuery.getText().toString().equals(text)) {
                                        return;
                                    }

                                    getData().clear();
                                    getData().addAll(list);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure(JSONObject json, int code, String msg, Throwable throwable) {
                                    super.onFailure(json, code, msg, throwable);
                                }
                            });
                        }
                    });
                    return;
                }
            }

            if (!etQuery.getText().toString().equals(text)) {
                return;
            }

            getData().clear();
            getData().addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Loads the paged house list and chains follow-up sections. A single-listing search can add
     * similar listings, and an address search adds nearby listings after its own results.
     * Load-more continues whichever section was loaded last.
     */
    private class RefreshHouseListViewDelegate implements OnLoadMoreListener {
        /**
         * TYPE_LIST1 is the main result, TYPE_LIST2 the nearby listings, TYPE_LIST3 the similar
         * listings, and TYPE_LIST2_ONLY reloads just the nearby section in place.
         */
        private static final int TYPE_LIST1 = 0;
        private static final int TYPE_LIST2 = 1;
        private static final int TYPE_LIST3 = 2;
        private static final int TYPE_LIST2_ONLY = 3;

        protected Context context;
        protected RefreshLayout refreshLayout;
        public RecyclerView listView;

        protected BaseRecyclerAdapter<BaseModel, ?> adapter;

        protected int perPage = 20;
        /**
         * curType and curOffset say which section and offset the next load-more fetches;
         * hasMoreData says whether the last page was full.
         */
        protected int curType = TYPE_LIST1;
        protected int curOffset = 0;
        protected boolean hasMoreData = true;
        /**
         * Comma-separated ids from an address search's own results, sent as exclude so the nearby
         * section does not repeat them.
         */
        private String excludeList1 = "";

        private PopWaiting popWaiting = new PopWaiting(HouseListAc.this, "数据加载中");

        private void init() {
            listView.setLayoutManager(new LinearLayoutManager(context));
            int padding = UIUtils.dpToPx(15);
            listView.addItemDecoration(new ListViewDivider(HouseListAc.this, adapter, 0, UIUtils.dpToPx(0.5f),
                    getResources().getColor(R.color.gray_f2)).setPadding(padding, padding));
            // Scrolling down collapses the chip row.
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy > 0) {
                        llTabFilter.setSingle(true);
                    }
                }
            });

            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    BaseModel item = adapter.getItem(position);
                    if (item instanceof HouseExtItem) {
                        HouseExtItem house = (HouseExtItem) item;
                        UIUtils.openHouseDetail(HouseListAc.this, house.listingId, house.slug);
                    }
                }
            });
        }

        public RefreshHouseListViewDelegate(Activity context, View view, BaseRecyclerAdapter<BaseModel, ?> adapter) {
            this(context, (RefreshLayout) view.findViewById(R.id.refreshLayout), (RecyclerView) view.findViewById(R.id.listView), adapter);
        }

        public RefreshHouseListViewDelegate(Context context, RefreshLayout refreshLayout, RecyclerView listView, BaseRecyclerAdapter<BaseModel, ?> adapter) {
            this.context = context;
            this.refreshLayout = refreshLayout;
            this.listView = listView;
            this.adapter = adapter;

            // Only load-more is enabled; fresh loads come from startLoad instead of
            // pull-to-refresh.
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setRefreshFooter(new WYRefreshFooter(context));
            refreshLayout.setOnLoadMoreListener(this);
            listView.setAdapter(adapter);
            refreshLayout.setFooterHeight(48);
            refreshLayout.setReboundDuration(0);
            refreshLayout.setEnableFooterFollowWhenNoMoreData(false);

            init();
        }

        /**
         * Reloads only the nearby section after a distance change, and only for address searches.
         */
        public void startLoadList2() {
            switch (filter.type) {
                case FilterData.FILTER_TYPE_ADDR:
                    loadData(0, perPage, TYPE_LIST2_ONLY, filter.type, null);
                    break;
            }
        }

        /**
         * Starts a fresh first page for the current filter type. Any other value, such as the -1
         * set while the page opens in query mode, loads nothing and closes the loading popup.
         */
        public void startLoad() {
            popWaiting.show();
            switch (filter.type) {
                case FilterData.FILTER_TYPE_UNKNOWN:
                case FilterData.FILTER_TYPE_MLS:
                case FilterData.FILTER_TYPE_ADDR:
                case FilterData.FILTER_TYPE_ADDR_MULTI:
                case FilterData.FILTER_TYPE_MLS_MULTI:
                    loadData(0, perPage, TYPE_LIST1, filter.type, null);
                    break;

                case FilterData.FILTER_TYPE_AREA:
                case FilterData.FILTER_TYPE_REGION:
                    loadData(0, perPage, TYPE_LIST1, filter.type, null);
                    break;

                // A point search lists nearby listings, using the point as nearbyHeaderItem's
                // coordinate.
                case FilterData.FILTER_TYPE_POINT:
                    // 依据中心查找
                    nearbyHeaderItem.point = filter.text.value;
                    loadData(0, perPage, TYPE_LIST2, FilterData.FILTER_TYPE_POINT, null);
                    break;

                // The default search lists the agent's region, following the map view through
                // curDefaultRegion. If the region is not known yet, it is fetched first and used
                // only if the filter is still the default.
                case FilterData.FILTER_TYPE_DEFAULT:
                    if (defaultRegion == null) {
                        searchDefault(new JsonCallback() {
                            @Override
                            public void success(JSONObject json) throws JSONException {
                                if (filter.type == FilterData.FILTER_TYPE_DEFAULT) {
                                    filter.text.value = curDefaultRegion;
                                    loadData(0, perPage, TYPE_LIST1, FilterData.FILTER_TYPE_DEFAULT, null);
                                }
                            }

                            @Override
                            public void onFailure(JSONObject json, int status, String msg, Throwable throwable) {
                                popWaiting.dismiss();
                            }
                        });
                    } else {
                        filter.text.value = curDefaultRegion;
                        loadData(0, perPage, TYPE_LIST1, FilterData.FILTER_TYPE_DEFAULT, null);
                    }

                    break;
                default:
                    popWaiting.dismiss();
                    break;
            }
        }

        /**
         * Fetches one page of a section and merges it into the adapter. list carries rows already
         * built by an earlier section of the same chain. Offset 0 starts a section, replacing the
         * adapter's rows or, for TYPE_LIST2_ONLY, only the nearby part.
         */
        protected void loadData(final int offset, int limit, final int tryType, final int type, final List<BaseModel> list) {
            final List<BaseModel> newList = new LinkedList<BaseModel>();
            if (list != null) {
                newList.addAll(list);
            }

            Action action = new Action();
            Map<String, Object> params = new HashMap<>();
            params.put("limit", limit);
            params.put("offset", offset);
            action.params = params;

            // The similar section is keyed by the single listing's id. Nearby sections use
            // coordinate and distance and, for an address search, the exclusion ids. The main
            // section uses only the filter.
            if (tryType == TYPE_LIST3) {
                action.url = Config.URL_HOME51API + "/property/similar?";
                action.params.put("listingId", similiarHeaderItem.address);
            } else if (tryType == TYPE_LIST2 || tryType == TYPE_LIST2_ONLY) {
                action.url = Config.URL_HOME51API + "/property/nearby?" + filter.toListUrl();
                action.params.put("coordinate", nearbyHeaderItem.point);
                action.params.put("distance", nearbyHeaderItem.distance);

                if (type == FilterData.FILTER_TYPE_ADDR) {
                    action.params.put("exclude", excludeList1);
                }
            } else {
                action.url = Config.URL_HOME51API + "/property?" + filter.toListUrl();
            }

            // The header's sort option becomes sort and order parameters; 0 or any other value
            // sends neither.
            switch (headerItem.sort) {
                case 1:
                    action.params.put("sort", "price");
                    action.params.put("order", "asc");
                    break;

                case 2:
                    action.params.put("sort", "price");
                    action.params.put("order", "desc");
                    break;

                case 3:
                    action.params.put("sort", "lastUpdatedAt");
                    action.params.put("order", "asc");
                    break;

                case 4:
                    action.params.put("sort", "lastUpdatedAt");
                    action.params.put("order", "desc");
                    break;
            }

            action.params.put("agentId", AppSetting.userInfo.getRealtorId());
            AppClient.get(action.url, action.params, new JsonV6Callback() {
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        int status = json.getInt("status");
                        if (status == 1) {
                            try {
                                success(json);
                            } catch (JSONException e) {
                                onFailure(json, -2, UIUtils.getResString(R.string.json_error), null);
                            }
                        } else if (status == 0) {
                            onFailure(json, -2, Strings.getString(json, "error"), null);
                        } else {
                            onFailure(json, -2, Strings.getString(json, "error"), null);
                        }
                    } catch (JSONException e) {
                        onFailure(json, -2, UIUtils.getResString(R.string.json_error), null);
                    }
                }

                @Override
                public void success(JSONObject json) throws JSONException {
                    // Drops replies for a filter that has changed since the request.
                    // FILTER_TYPE_UNKNOWN requests are exempt because the reply itself sets the
                    // real type.
                    if (type != FilterData.FILTER_TYPE_UNKNOWN && type != filter.type) {
                        return;
                    }

                    llListError.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    List<HouseExtItem> list = new LinkedList<>();
                    JSONArray array = Strings.getArray(json, "data");
                    for (int index = 0; index < array.length(); index++) {
                        HouseExtItem item = new HouseExtItem();
                        JSONObject itemJson = Strings.getJson(array, index);
                        item.parseJson(itemJson);

                        // With a radar read time, listings updated after it are marked new, except
                        // in the nearby sections of an address search and in similar listings.
                        if (radarReadTime >= 0 && !(type == FilterData.FILTER_TYPE_ADDR && (tryType == TYPE_LIST2 || tryType == TYPE_LIST2_ONLY)) && tryType != TYPE_LIST3) {
                            item.isNew = Strings.getInt(itemJson, "lastUpdatedAt") > radarReadTime;
                        }

                        list.add(item);
                    }

                    int count = Strings.getInt(json, "count");
                    if (tryType == TYPE_LIST1) {
                        headerItem.count = count;
                    } else if (tryType == TYPE_LIST2 || tryType == TYPE_LIST2_ONLY) {
                        nearbyHeaderItem.count = count;
                    } else if (tryType == TYPE_LIST3) {
                        similiarHeaderItem.count = count;
                    }

                    boolean hasData = true;
                    if (offset == 0) {
                        if (tryType == TYPE_LIST1) {
                            if (type == FilterData.FILTER_TYPE_DEFAULT) {
                                headerItem.address = defaultAddress;
                            } else {
                                headerItem.address = filter.text.tabText;
                            }

                            switch (type) {
                                case FilterData.FILTER_TYPE_UNKNOWN:
                                case FilterData.FILTER_TYPE_MLS:
                                case FilterData.FILTER_TYPE_ADDR:
                                case FilterData.FILTER_TYPE_ADDR_MULTI:
                                case FilterData.FILTER_TYPE_MLS_MULTI:
                                    // The server's classification replaces the requested type. A
                                    // listing search that found exactly one listing, with no chip
                                    // besides the search text, chains into similar listings. An
                                    // address search chains into nearby listings, passing its rows
                                    // and exclusion ids.
                                    filter.type = Strings.getInt(json, "searchType");

                                    switch (filter.type) {
                                        case FilterData.FILTER_TYPE_MLS:
                                            if (list.size() == 1 && tabCount == 1) {
                                                similiarHeaderItem.address = list.get(0).listingId;

                                                newList.add(headerItem);
                                                newList.addAll(list);

                                                loadData(0, perPage, TYPE_LIST3, filter.type, newList);
                                                return;
                                            }
                                            break;

                                        case FilterData.FILTER_TYPE_ADDR:
                                            nearbyHeaderItem.address = Strings.getString(json, "streetAddress");
                                            nearbyHeaderItem.point = Strings.getString(json, "center");

                                            if (list.size() == 0) {
                                                // When an address search finds nothing and
                                                // Strings.containFull(filter.text.value) is true, no
                                                // header is added here and the nearby step decides.
                                                // Otherwise the address header and an empty row are
                                                // shown now.
                                                if (Strings.containFull(filter.text.value)) {
                                                    nearbyHeaderItem.hasSort = true;
                                                } else {
                                                    newList.add(headerItem);
                                                    newList.add(new HouseEmptyItem());
                                                    nearbyHeaderItem.hasSort = false;
                                                }
                                            } else {
                                                newList.add(headerItem);
                                                nearbyHeaderItem.hasSort = false;
                                                newList.addAll(list);
                                            }

                                            StringBuilder builder = new StringBuilder();
                                            for (HouseExtItem model : list) {
                                                builder.append(model.listingId).append(',');
                                            }
                                            excludeList1 = builder.toString();

                                            loadData(0, perPage, TYPE_LIST2, filter.type, newList);
                                            return;
                                    }
                                    break;
                            }

                            // The main section always starts with its header. A count of 0 adds an
                            // empty row, and hasData is cleared so the no-more row is skipped.
                            if (tryType == TYPE_LIST1) {
                                newList.add(headerItem);
                                nearbyHeaderItem.hasSort = false;
                                if (headerItem.count == 0) {
                                    hasData = false;
                                    newList.add(new HouseEmptyItem());
                                }
                            }
                        } else if (tryType == TYPE_LIST2) {
                            nearbyHeaderItem.address = filter.text.tabText;

                            // A point search owns the nearby section, with sorting on. For an
                            // address search the nearby header appears only with results; with
                            // none, the address header and empty row are added when containFull
                            // holds.
                            if (type == FilterData.FILTER_TYPE_POINT) {
                                nearbyHeaderItem.hasSort = true;
                                newList.add(nearbyHeaderItem);

                                if (nearbyHeaderItem.count == 0) {
                                    hasData = false;
                                    newList.add(new HouseEmptyItem());
                                }
                            } else {
                                if (nearbyHeaderItem.count > 0) {
                                    newList.add(nearbyHeaderItem);
                                } else {
                                    hasData = false;
                                    if (Strings.containFull(filter.text.value)) {
                                        newList.add(headerItem);
                                        newList.add(new HouseEmptyItem());
                                        nearbyHeaderItem.hasSort = false;
                                    }
                                }
                            }
                        } else if (tryType == TYPE_LIST3) {
                            if (similiarHeaderItem.count > 0) {
                                newList.add(similiarHeaderItem);
                            } else {
                                hasData = false;
                            }
                        }

                        // Partial reload: everything from the existing nearby header down is cut
                        // from the adapter before the new section is appended. Other first pages
                        // clear the adapter and scroll to the top.
                        if (tryType == TYPE_LIST2_ONLY) {
                            List<BaseModel> list1 = adapter.getData();

                            int index = -1;
                            for (int i = 0; i < list1.size(); i++) {
                                BaseModel model = list1.get(i);
                                if (model instanceof NearbyHeaderItem) {
                                    index = i;
                                    break;
                                }
                            }

                            if (index >= 0) {
                                list1.subList(index, list1.size()).clear();
                            }

                            if (nearbyHeaderItem.count > 0) {
                                newList.add(nearbyHeaderItem);
                            } else {
                                hasData = false;
                            }
                        } else {
                            adapter.getData().clear();
                            listView.scrollToPosition(0);
                        }
                        refreshLayout.setNoMoreData(false);
                    }

                    newList.addAll(list);
                    adapter.getData().addAll(newList);
                    curType = tryType;
                    // Offset for the next load-more; after a first page of 20 it is 20.
                    curOffset = offset + perPage;

                    // Exactly perPage rows counts as possibly more: 20 rows keeps loading enabled,
                    // while 7 ends it.
                    hasMoreData = list.size() >= perPage;
                    int total = 0;
                    // Total across the sections of the current type, used only to decide on the
                    // bottom spacer.
                    switch (filter.type) {
                        case FilterData.FILTER_TYPE_MLS:
                            total = headerItem.count + similiarHeaderItem.count;
                            break;

                        case FilterData.FILTER_TYPE_ADDR:
                            total = headerItem.count + nearbyHeaderItem.count;
                            break;

                        case FilterData.FILTER_TYPE_POINT: // 附近的房源
                            total = nearbyHeaderItem.count;
                            break;

                        case FilterData.FILTER_TYPE_AREA:
                        case FilterData.FILTER_TYPE_REGION:
                        case FilterData.FILTER_TYPE_ADDR_MULTI:
                        case FilterData.FILTER_TYPE_MLS_MULTI:
                        case FilterData.FILTER_TYPE_DEFAULT:
                            total = headerItem.count;
                            break;
                    }

                    if (hasMoreData) {
                        refreshLayout.finishLoadMore(0, true, false);
                    } else {
                        // At the end a no-more row is added unless this load found its section
                        // empty, plus a bottom spacer when the total is positive.
                        if (hasData) {
                            adapter.getData().add(new NoMoreCell.NoMoreItem());
                            if (total > 0) {
                                adapter.getData().add(new BottomSpanCell.SpanItem());
                            }
                        }
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    popWaiting.dismiss();
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(JSONObject json, int code, String msg, Throwable throwable) {
                    refreshLayout.finishLoadMore();

                    listView.setVisibility(View.GONE);
                    llListError.setVisibility(View.VISIBLE);
                    popWaiting.dismiss();
                }
            });
        }

        @Override
        public void onLoadMore(RefreshLayout refreshlayout) {
            loadData(curOffset, perPage, curType, filter.type, null);
        }
    }

    /**
     * Divider that skips every row not followed by another HouseItem.
     */
    private class ListViewDivider extends RecycleViewDivider {

        private BaseRecyclerAdapter<BaseModel, ?> adapter;

        public ListViewDivider(Context context, BaseRecyclerAdapter<BaseModel, ?> adapter, int orientation, int thickness, int color) {
            super(context, orientation, thickness, color);
            this.adapter = adapter;
        }

        @Override
        protected void drawRectChild(RecyclerView parent, View child, Canvas c, int left, int top, int right, int bottom) {
            boolean visible = false;

            int pos = parent.getChildAdapterPosition(child);
            List<BaseModel> data = adapter.getData();
            if (pos < data.size()) {
                BaseModel item = data.get(pos);
                if (item instanceof HouseItem) {
                    BaseModel next = null;
                    if (data.size() > pos + 1) {
                        next = data.get(pos + 1);
                    }

                    if (next != null && next instanceof HouseItem) {
                        visible = true;
                    }
                }
            }

            if (visible) {
                super.drawRectChild(parent, child, c, left, top, right, bottom);
            }
        }
    }
}
