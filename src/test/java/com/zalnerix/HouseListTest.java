/*
 * Drives the listing search screen through Robolectric and checks what it shows against the
 * requests the server recorded. Each test logs in with AppRun and opens the screen in one of two
 * ways: from the first home tile, or from the home query box. It then waits for rows or requests
 * before it asserts. The helpers read the rows of the result list and of the suggestion list
 * straight from their BaseRecyclerAdapter. They tell page loads of the list apart from suggestion
 * lookups by the agentId query key. The field screen is set only by the opener a test calls, so
 * every view helper needs an opener to run first.
 */
package com.zalnerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnerix.base.BaseModel;
import com.zalnerix.base.listview.BaseRecyclerAdapter;
import com.zalnerix.component.HouseTabFilterView;
import com.zalnerix.component.QueryTextClear;
import com.zalnerix.model.AreaModel;
import com.zalnerix.model.houselist.CompleteAddrItem;
import com.zalnerix.model.houselist.HistoryModel;
import com.zalnerix.model.houselist.HouseExtItem;
import com.zalnerix.model.houselist.HouseHeaderItem;
import com.zalnerix.model.houselist.HouseItem;
import com.zalnerix.model.houselist.NearbyHeaderItem;
import com.zalnerix.model.houselist.ServiceAreaModel;
import com.zalnerix.model.houselist.SimiliarHeaderItem;
import com.zalnerix.ui.ac.HouseDetailAc;
import com.zalnerix.ui.ac.HouseListAc;
import com.zalnerix.ui.ac.MainAc;
import com.zalnerix.ui.ac.NotificationHandleAc;
import com.zalnerix.ui.cell.houselist.LocationCell;
import com.zalnerix.ui.cell.houselist.NoMoreCell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.StandInServer;

/** The listing search, list and query side. */
@RunWith(RobolectricTestRunner.class)
public class HouseListTest {
    /**
     * The screen under test. It stays null until openFromTile, openQuery or the radar test assigns
     * it, and every view helper reads through it.
     */
    private HouseListAc screen;

    @Before
    public void setUp() {
        AppRun.reset();
    }

    /**
     * Waits until the first page has put at least one HouseExtItem row into the list, so a test
     * can read rows as soon as this returns.
     */
    private void openFromTile() {
        MainAc main = AppRun.login();
        screen = AppRun.tile(main, 0);
        AppRun.waitUntil(() -> count(HouseExtItem.class) > 0);
    }

    /**
     * Clicking the home query box starts the list screen in its query state. Waiting for more than
     * one suggestion row lets the opening suggestions arrive: a location row plus the service
     * areas.
     */
    private void openQuery() {
        MainAc main = AppRun.login();
        main.findViewById(R.id.etQuery).performClick();
        screen = AppRun.next(main);
        AppRun.waitUntil(() -> complete().size() > 1);
    }

    private RecyclerView list() {
        return screen.findViewById(R.id.llHouseList).findViewById(R.id.listView);
    }

    /**
     * The unchecked cast holds only while both lists use a BaseRecyclerAdapter. getData is read on
     * each call, so every helper sees the rows as they stand at that moment.
     */
    @SuppressWarnings("unchecked")
    private static List<BaseModel> data(RecyclerView view) {
        return ((BaseRecyclerAdapter<BaseModel, ?>) view.getAdapter()).getData();
    }

    private List<BaseModel> rows() {
        return data(list());
    }

    private List<BaseModel> complete() {
        return data(screen.findViewById(R.id.llResultComplete));
    }

    /**
     * Uses isInstance, so subclasses of type count too. An empty list gives 0.
     */
    private int count(Class<?> type) {
        int n = 0;
        for (BaseModel row : rows()) {
            n += type.isInstance(row) ? 1 : 0;
        }
        return n;
    }

    private QueryTextClear query() {
        return screen.findViewById(R.id.etQuery);
    }

    /** Types the text and presses the keyboard's search; waits for the first page. */
    private void search(String text) {
        // The number of page loads is taken before typing. The wait below then ends only on a load
        // caused by this search, not on an earlier one.
        int before = listLoads().size();
        query().requestFocus();
        query().setText(text);
        query().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // First wait for the request, then settle so its reply is applied to the list before the
        // caller reads rows.
        AppRun.waitUntil(() -> listLoads().size() > before);
        AppRun.settle();
    }

    /** The page loads of the list (the suggestions ask /property without agentId). */
    private static List<StandInServer.Request> listLoads() {
        List<StandInServer.Request> loads = AppRun.requests("/property");
        // Only page loads of the list carry agentId. Lookups for suggestions also hit /property,
        // but without that key.
        loads.removeIf(request -> !request.query.containsKey("agentId"));
        return loads;
    }

    private static StandInServer.Request lastLoad() {
        // Throws IndexOutOfBoundsException when no page load has been recorded yet.
        return listLoads().get(listLoads().size() - 1);
    }

    private static StandInServer.Request last(String path) {
        List<StandInServer.Request> requests = AppRun.requests(path);
        return requests.get(requests.size() - 1);
    }

    @Test
    public void homeTileListsDefaultRegionAndTitleScrollsUp() {
        openFromTile();
        // Row 0 is the header. It reports 22 listings while the first page brings 20, which is why
        // the paging test expects one more load.
        HouseHeaderItem header = (HouseHeaderItem) rows().get(0);
        assertEquals("多伦多市中心", header.address);
        assertEquals(22, header.count);
        assertEquals(20, count(HouseExtItem.class));
        assertTrue(lastLoad().query.get("region").startsWith("43.69"));

        // The first wait proves the scroll really moved. Without it, the wait after the title
        // click could pass at once without showing that the click scrolled back to the top.
        list().scrollToPosition(15);
        AppRun.waitUntil(() -> ((LinearLayoutManager) list().getLayoutManager()).findFirstVisibleItemPosition() > 0);
        screen.findViewById(R.id.topBarTitle).performClick();
        AppRun.waitUntil(() -> ((LinearLayoutManager) list().getLayoutManager()).findFirstVisibleItemPosition() == 0);
    }

    @Test
    public void suggestionsFollowTheTypedText() {
        openQuery();
        // Before any typing, the suggestions start with a location row and hold exactly three
        // service areas.
        assertTrue(complete().get(0) instanceof LocationCell.CompleteLocationItem);
        int areas = 0;
        for (BaseModel row : complete()) {
            areas += row instanceof ServiceAreaModel ? 1 : 0;
        }
        assertEquals(3, areas);

        // The assertions follow setText with no wait, so the matching areas, York Region then
        // Yorkville, must be filtered from the areas already held, synchronously.
        query().setText("Yo");
        assertEquals(2, complete().size());
        assertEquals("York Region", ((AreaModel) complete().get(0)).searchable);
        assertEquals("Yorkville", ((AreaModel) complete().get(1)).searchable);

        // The reply for "Harb" comes after the text changed: it is dropped.
        query().setText("Harb");
        // Harb and Huron are typed back to back. If the late reply for Harb replaced the rows, the
        // loop below would find a HouseItem whose street lacks Huron.
        query().setText("Huron");
        AppRun.waitUntil(() -> complete().size() > 1 && complete().get(1) instanceof HouseItem);
        for (BaseModel row : complete()) {
            if (row instanceof HouseItem) {
                assertTrue(((HouseItem) row).streetAddress.contains("Huron"));
            }
        }
        // The list ends with a CompleteAddrItem. The row before it is the address completion for
        // the typed text.
        assertTrue(complete().get(complete().size() - 1) instanceof CompleteAddrItem);
        assertEquals("116 Huron St, Toronto", ((CompleteAddrItem) complete().get(complete().size() - 2)).content);
    }

    @Test
    public void searchesByTextAreaMlsAndAddressGoIntoHistory() {
        openQuery();
        // A plain text search is sent with searchType 0. The area name Markham is sent as
        // locationId 2, the same id whose boundary the map test fits.
        search("Queen");
        assertEquals("0", lastLoad().query.get("searchType"));
        assertEquals(3, ((HouseHeaderItem) rows().get(0)).count);

        search("Markham");
        assertEquals("2", lastLoad().query.get("locationId"));
        assertEquals(6, ((HouseHeaderItem) rows().get(0)).count);

        search("C5803562");
        // For an MLS number, row 1 is that listing. A similar section follows, so more than two
        // HouseExtItem rows appear.
        AppRun.waitUntil(() -> count(SimiliarHeaderItem.class) == 1);
        AppRun.settle();
        assertEquals("C5803562", ((HouseExtItem) rows().get(1)).listingId);
        assertTrue(count(HouseExtItem.class) > 2);

        search("100 Harbour St, Toronto");
        AppRun.waitUntil(() -> count(NearbyHeaderItem.class) == 1);
        AppRun.settle();
        assertEquals(3, ((HouseHeaderItem) rows().get(0)).count);
        // The nearby request excludes the three listings already shown at that address. Each id is
        // followed by a comma, the last one included.
        assertEquals("C5800137,C5800274,C5800411,", last("/property/nearby").query.get("exclude"));

        // Emptying the focused field shows the history: one HistoryModel for each of the four
        // searches above, with the address search at index 2.
        query().requestFocus();
        query().setText("");
        int histories = 0;
        for (BaseModel row : complete()) {
            histories += row instanceof HistoryModel ? 1 : 0;
        }
        assertEquals(4, histories);
        assertEquals("100 Harbour St, Toronto", ((HistoryModel) complete().get(2)).text);

        // An empty search falls back to searchType 4 and the default region header.
        search("");
        assertEquals("4", lastLoad().query.get("searchType"));
        assertEquals("多伦多市中心", ((HouseHeaderItem) rows().get(0)).address);
    }

    @Test
    public void chipsShowTheFilterAndRemoveItsParts() {
        openFromTile();
        // The filter page is never really shown. Its reply is fed in with receiveResult, and the
        // query string carries transactionType=1 and bedrooms=2, which become chips.
        screen.findViewById(R.id.btnFilter).performClick();
        Intent filterPage = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(filterPage, HouseListAc.RESULT_SEARCH,
                new Intent().putExtra(HouseListAc.INTENT_FILTER, "type=3&query=1&transactionType=1&bedrooms=2"));
        AppRun.waitUntil(() -> "1".equals(lastLoad().query.get("transactionType")));
        AppRun.settle();

        HouseTabFilterView chips = screen.findViewById(R.id.llTabFilter);
        // This filter shows four chips. Clicking child 1 drops only transactionType: bedrooms=2 is
        // still sent and three chips remain.
        assertEquals(4, chips.fvTabFilter.getChildCount());
        chips.fvTabFilter.getChildAt(1).performClick();
        AppRun.waitUntil(() -> lastLoad().query.get("transactionType") == null);
        AppRun.settle();
        assertEquals("2", lastLoad().query.get("bedrooms"));
        assertEquals(3, chips.fvTabFilter.getChildCount());

        // With the bedrooms chip removed as well, the chip bar is hidden and the list is back on
        // the default region.
        chips.fvTabFilter.getChildAt(2).performClick();
        AppRun.waitUntil(() -> lastLoad().query.get("bedrooms") == null);
        AppRun.settle();
        assertEquals(View.GONE, chips.getVisibility());
        assertEquals("多伦多市中心", ((HouseHeaderItem) rows().get(0)).address);
    }

    @Test
    public void headersSortAndChangeTheNearbyDistance() {
        openFromTile();
        // llRight on the header row opens a choice. pick(2) takes the third option, which the
        // assertions tie to sort=price and order=desc. Rows 1 and 2 must then be in non-increasing
        // price.
        list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llRight).performClick();
        AppRun.pick(2);
        AppRun.waitUntil(() -> "desc".equals(lastLoad().query.get("order")));
        AppRun.settle();
        assertEquals("price", lastLoad().query.get("sort"));
        assertTrue(((HouseItem) rows().get(1)).listingPrice >= ((HouseItem) rows().get(2)).listingPrice);

        search("100 Harbour St, Toronto");
        AppRun.waitUntil(() -> count(NearbyHeaderItem.class) == 1);
        AppRun.settle();
        int nearby = 0;
        // Walks to the NearbyHeaderItem. The loop relies on the wait above having seen one;
        // otherwise get would run past the end and throw.
        while (!(rows().get(nearby) instanceof NearbyHeaderItem)) {
            nearby++;
        }
        // A final copy of the index, because the lambda in the wait can only capture an
        // effectively final variable.
        int position = nearby;
        list().scrollToPosition(position);
        AppRun.waitUntil(() -> list().findViewHolderForAdapterPosition(position) != null);
        list().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.llRightDistance).performClick();
        // pick(0) takes the first distance option. It must be sent as distance=1 and then be
        // stored on the same header row.
        AppRun.pick(0);
        AppRun.waitUntil(() -> "1".equals(last("/property/nearby").query.get("distance")));
        AppRun.settle();
        assertEquals(1, ((NearbyHeaderItem) rows().get(position)).distance);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheCount() {
        openFromTile();
        // Scrolling to the last row loads the next page at offset 20. That brings the total to the
        // header's count of 22, and a NoMoreItem row then closes the list.
        list().scrollToPosition(rows().size() - 1);
        AppRun.waitUntil(() -> count(NoMoreCell.NoMoreItem.class) == 1);
        assertEquals(22, count(HouseExtItem.class));
        assertEquals("20", lastLoad().query.get("offset"));

        // Once NoMoreItem is shown, scrolling to the end again must start no load within 100 ms.
        int requests = listLoads().size();
        list().scrollToPosition(rows().size() - 1);
        AppRun.idle(java.time.Duration.ofMillis(100));
        assertEquals(requests, listLoads().size());
    }

    @Test
    public void rowOpensDetailAndBackKeepsTheSearch() {
        openFromTile();
        int requests = listLoads().size();
        HouseExtItem row = (HouseExtItem) rows().get(1);
        // Position 1 is the first listing, since position 0 is the header. Its click must start
        // HouseDetailAc with that listing's id.
        list().findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(HouseDetailAc.class.getName(), detail.getComponent().getClassName());
        assertEquals(row.listingId, detail.getStringExtra("intent_listing_id"));

        // Coming back from the detail with result code 1 must not reload the list: the load count
        // and the 20 rows stay as they were.
        shadowOf(screen).receiveResult(detail, 1, null);
        AppRun.idle(java.time.Duration.ofMillis(100));
        assertEquals(requests, listLoads().size());
        assertEquals(20, count(HouseExtItem.class));
    }

    @Test
    public void radarOpensItsFilterMarksItReadAndHighlightsNewRows() {
        AppRun.login();
        // One day ago, in epoch seconds. Listings that changed after this time are expected to be
        // marked isNew.
        long readAt = System.currentTimeMillis() / 1000 - 24 * 3600;
        // The push data asks for radar subscription 101, whose read mark goes to
        // /agent/subscription/101/read. Its filter query must reach the list load, as
        // buildingType=18 shows.
        Intent push = new Intent(AppRun.app(), NotificationHandleAc.class).putExtra("com.avos.avoscloud.Data",
                "{\"action\":\"radar\",\"id\":101,\"readAt\":" + readAt + ",\"query\":\"type=3&query=1&transactionType=1&buildingType=18\"}");
        // Only create is run on the handler. AppRun.next then takes the activity the handler
        // started.
        NotificationHandleAc handler = Robolectric.buildActivity(NotificationHandleAc.class, push).create().get();
        screen = AppRun.next(handler);
        AppRun.waitUntil(() -> count(HouseExtItem.class) > 0 && !AppRun.requests("/agent/subscription/101/read").isEmpty());
        assertEquals("18", lastLoad().query.get("buildingType"));

        int fresh = 0;
        for (BaseModel row : rows()) {
            if (row instanceof HouseExtItem) {
                HouseExtItem item = (HouseExtItem) row;
                // Every listing row must match the filter's transactionType of 1.
                assertEquals(1, item.transactionType);
                fresh += item.isNew ? 1 : 0;
            }
        }
        // Of the downtown condos for sale, only C5800685 changed within the last day.
        assertEquals(1, fresh);
    }

    @Test
    public void failedLoadShowsErrorAndRetryLoadsAgain() {
        openFromTile();
        // down is reset in finally, so the retry below and anything after a failed assertion talk
        // to a working server.
        AppRun.server().down = true;
        try {
            list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llRight).performClick();
            // pick(1) takes the second sort option. The last assertion shows that the retry
            // repeats this same load with order=asc.
            AppRun.pick(1);
            AppRun.waitUntil(() -> screen.findViewById(R.id.llError).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, list().getVisibility());
        } finally {
            AppRun.server().down = false;
        }
        screen.findViewById(R.id.btnRetry).performClick();
        AppRun.waitUntil(() -> list().getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.llError).getVisibility());
        assertEquals("asc", lastLoad().query.get("order"));
    }
}
