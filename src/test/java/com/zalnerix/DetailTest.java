package com.zalnerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnerix.ui.ac.HouseDetailAc;
import com.zalnerix.ui.ac.HouseListAc;
import com.zalnerix.ui.ac.ListingListAc;
import com.zalnerix.ui.ac.MainAc;
import com.zalnerix.ui.ac.PosterTemplateListAc;
import com.zalnerix.ui.ac.RecommendListAc;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.ServerData;
import backend.StandInServer;

/** Listing detail, recommendations and the agent's own listings. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    /**
     * Home screen of the logged-in agent, replaced by setUp before every test; the helpers build
     * intents from it and tiles are opened from it.
     */
    private MainAc main;

    @Before
    public void setUp() {
        // The reset comes before login, so the login and everything after it run in the state
        // reset sets up.
        AppRun.reset();
        main = AppRun.login();
    }

    /**
     * Builds the intent with the listing id and a slug of "toronto/" plus the lower-cased id, so
     * C5801233 gives toronto/c5801233. It returns after at least one request to
     * /house/listingId/<id> is recorded. For a second screen on the same id, the first screen's
     * request already counts, so that wait passes at once.
     */
    private HouseDetailAc detail(String listingId) {
        Intent intent = new Intent(main, HouseDetailAc.class).putExtra("intent_listing_id", listingId)
                .putExtra("intent_slug", "toronto/" + listingId.toLowerCase());
        HouseDetailAc screen = AppRun.start(intent);
        AppRun.waitUntil(() -> AppRun.requests("/house/listingId/" + listingId).size() > 0);
        AppRun.settle();
        return screen;
    }

    /**
     * Casts the found view to TextView, so an id that names another kind of view throws
     * ClassCastException.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns the newest request on the path; with none recorded, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static StandInServer.Request last(String path) {
        List<StandInServer.Request> requests = AppRun.requests(path);
        return requests.get(requests.size() - 1);
    }

    /** Presses recommend and returns the dialog that answers. */
    private static Dialog recommend(HouseDetailAc screen) {
        // Earlier recommendations on other screens already left requests on this path, so the
        // count is taken first and the wait below needs one more than it.
        int posts = AppRun.requests("/agent/recommendation").size();
        screen.findViewById(R.id.rlRecommend).performClick();
        AppRun.waitUntil(() -> AppRun.requests("/agent/recommendation").size() > posts);
        AppRun.settle();
        // Read only after the wait and settle, so the dialog is the one raised by this click's
        // answer.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listRowOpensDetailWithItsPageAndFacts() {
        HouseListAc list = AppRun.tile(main, 0);
        RecyclerView rows = list.findViewById(R.id.llHouseList).findViewById(R.id.listView);
        // The row at adapter position 1 must be bound before its itemView can be clicked.
        AppRun.waitUntil(() -> rows.findViewHolderForAdapterPosition(1) != null);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        HouseDetailAc screen = AppRun.next(list);
        String id = screen.getIntent().getStringExtra("intent_listing_id");
        assertEquals("http://agent-demo.zalnerix.example/" + screen.getIntent().getStringExtra("intent_slug") + "/?_r51_source=app",
                shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
        AppRun.waitUntil(() -> AppRun.requests("/house/listingId/" + id).size() > 0);
        // The detail request asks for this versioned JSON media type in its Accept header.
        assertEquals("application/vnd.51Api.v4+json", last("/house/listingId/" + id).header("Accept"));
        AppRun.settle();
        // This test never calls makePro, unlike the recommend test, and here the message stays
        // hidden and the recommend row gets no click listener.
        assertEquals(View.GONE, screen.findViewById(R.id.tvRecommendMsg).getVisibility());
        assertFalse(screen.findViewById(R.id.rlRecommend).hasOnClickListeners());
    }

    @Test
    public void pageEventsShareAndOpenListingsAndBackAnswersOne() {
        HouseDetailAc screen = detail("C5801233");
        // Share has no listener until the page has posted its shareInfo message.
        assertFalse(screen.findViewById(R.id.btnShare).hasOnClickListeners());
        // AppRun.post hands the screen a JSON message as if from its page; shareInfo supplies the
        // title, content, url and image used when sharing.
        AppRun.post(screen, "{\"action\":\"shareInfo\",\"title\":\"684 Spadina Rd\",\"content\":\"$971000\","
                + "\"url\":\"http://agent-demo.zalnerix.example/toronto/c5801233/\",\"img\":\"http://img.zalnerix.example/a.jpg\"}");
        screen.findViewById(R.id.btnShare).performClick();
        // A 10 ms idle lets the share popup show before its content view is read.
        AppRun.idle(java.time.Duration.ofMillis(10));
        View panel = AppRun.popup().getContentView();
        ((GridView) panel.findViewById(R.id.gv)).performItemClick(null, 5, 5);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("684 Spadina Rd", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text joins content and url with a full-width colon, "$971000：" then the url.
        assertEquals("$971000：http://agent-demo.zalnerix.example/toronto/c5801233/", shared.getStringExtra(Intent.EXTRA_TEXT));

        // shareProperty opens another detail. Its slug is the url without its leading slash,
        // trailing slash and query, so /toronto/c5800685-380-king-st-w/?_r51_source=app becomes
        // toronto/c5800685-380-king-st-w.
        AppRun.post(screen, "{\"action\":\"shareProperty\",\"listing_id\":\"C5800685\",\"url\":\"/toronto/c5800685-380-king-st-w/?_r51_source=app\"}");
        Intent nested = shadowOf(screen).getNextStartedActivity();
        assertEquals("C5800685", nested.getStringExtra("intent_listing_id"));
        assertEquals("toronto/c5800685-380-king-st-w", nested.getStringExtra("intent_slug"));

        // Back sets result code 1 and finishes the screen.
        screen.onBackPressed();
        assertEquals(1, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void recommendAnswersEachCodeOfTheBackend() throws Exception {
        // makePro runs before any detail opens, so every screen below loads with the recommend row
        // active.
        AppRun.makePro();
        // All open while the demo agent has 4 chances left, so each offers to recommend.
        HouseDetailAc first = detail("C5801507");
        // twin loads the same listing as first, to see what a second recommendation of one listing
        // gets back.
        HouseDetailAc twin = detail("C5801507");
        HouseDetailAc topped = detail("C5800685");
        HouseDetailAc reclassified = detail("C5803425");
        HouseDetailAc second = detail("C5801918");
        HouseDetailAc third = detail("C5803562");
        HouseDetailAc fourth = detail("C5801644");
        HouseDetailAc late = detail("C5800137");
        HouseDetailAc sold = detail("C5800411");
        // page belongs to first and is read again after the recommendation, so the test sees its
        // message change in place.
        View page = first.getWindow().getDecorView();
        assertEquals("已有 0 位经纪推荐", text(page, R.id.tvRecommendMsg));

        Dialog answer = recommend(first);
        assertEquals("推荐成功", text(answer.getWindow().getDecorView(), R.id.tvTitle));
        // The 4 chances drop to 3 after this success, and the content reports 5 recommended and 3
        // left.
        assertEquals("您已推荐 5 套房源，还剩 3 套推荐机会", text(answer.getWindow().getDecorView(), R.id.tvContent));
        // After success the row loses its listener, so the same screen offers no second
        // recommendation.
        assertFalse(first.findViewById(R.id.rlRecommend).hasOnClickListeners());
        assertEquals("您已推荐 已有 1 位经纪推荐", text(page, R.id.tvRecommendMsg));

        // twin kept its listener because it loaded before first succeeded, so only the backend's
        // duplicate answer stops it.
        assertEquals("您已推荐过该房源", text(recommend(twin).getWindow().getDecorView(), R.id.tvContent));

        // Meanwhile another agent pins one listing and another is found to be commercial.
        ServerData.listing(AppRun.server(), "C5800685").put("toppedBy", 2002);
        // toppedBy was set on the stored listing after the screen loaded, so the refusal shows in
        // the dialog and also rewrites the screen's own message.
        assertEquals("该房源已被其他经纪置顶", text(recommend(topped).getWindow().getDecorView(), R.id.tvContent));
        assertEquals("已被其他经纪置顶", text(topped.getWindow().getDecorView(), R.id.tvRecommendMsg));
        ServerData.listing(AppRun.server(), "C5803425").put("buildingType", 32);
        // As with the pinned listing, a stored change made after loading produces both a dialog
        // message and a new screen message.
        assertEquals("暂时不支持推荐商业房源", text(recommend(reclassified).getWindow().getDecorView(), R.id.tvContent));
        assertEquals("暂时不支持Commercial的推荐", text(reclassified.getWindow().getDecorView(), R.id.tvRecommendMsg));

        // These three successes use the 3 remaining chances (3, 2, 1, then 0), so the next attempt
        // is refused for having none left.
        recommend(second);
        recommend(third);
        recommend(fourth);
        assertEquals("您的推荐机会已用完", text(recommend(late).getWindow().getDecorView(), R.id.tvContent));
        assertEquals("推荐机会用完", text(late.getWindow().getDecorView(), R.id.tvRecommendMsg));

        // A listing sold meanwhile: the backend answers with a code the app does not know.
        ServerData.listing(AppRun.server(), "C5800411").put("transactionType", 3);
        // The generic failure title comes from the "transactionType" 3 set just above.
        Dialog prompt = recommend(sold);
        assertEquals("推荐失败 发生未知错误", text(prompt.getWindow().getDecorView(), R.id.tvTitle));
        // OK on this dialog leads to a phone call: CALL_PHONE is requested first, and the dial
        // intent starts only after the grant.
        prompt.findViewById(R.id.btnOK).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(sold).getLastRequestedPermission().requestedPermissions[0]);
        AppRun.answerPermission(sold, true);
        Intent dial = shadowOf(sold).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1(555)010-0199", dial.getDataString());
    }

    @Test
    public void recommendListShowsBothTabsPagesAndRefreshesOnReturn() {
        // Before makePro, tile 3 loads its 3 lease rows but hides the bottom bar and sends no
        // summary request.
        RecommendListAc basic = AppRun.tile(main, 3);
        RecyclerView basicLease = basic.findViewById(R.id.refreshListView).findViewById(R.id.listView);
        AppRun.waitUntil(() -> basicLease.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, basic.findViewById(R.id.bottom).getVisibility());
        assertTrue(AppRun.requests("/agent/recommendation/summary").isEmpty());

        // A new list screen opened after makePro shows the bottom bar, and both counts read 4.
        AppRun.makePro();
        RecommendListAc screen = AppRun.tile(main, 3);
        RecyclerView lease = screen.findViewById(R.id.refreshListView).findViewById(R.id.listView);
        AppRun.waitUntil(() -> lease.getAdapter().getItemCount() == 3 && screen.findViewById(R.id.bottom).getVisibility() == View.VISIBLE);
        assertEquals("4", text(screen.getWindow().getDecorView(), R.id.tvCount));
        assertEquals("4", text(screen.getWindow().getDecorView(), R.id.tvCount1));

        // The expired recommendation (130 Queen St W) can be made again: its row and the counts renew.
        AppRun.waitUntil(() -> lease.findViewHolderForAdapterPosition(1) != null);
        // Row 1 is started for a result, so its intent comes from the result queue and is started
        // by hand with AppRun.start.
        assertEquals("推荐已到期: 进入详情可再次推荐", text(lease.findViewHolderForAdapterPosition(1).itemView, R.id.tvDate));
        lease.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent expired = shadowOf(screen).getNextStartedActivityForResult().intent;
        HouseDetailAc again = AppRun.start(expired);
        // The recommend listener appears only after the detail has loaded and offers
        // recommendation.
        AppRun.waitUntil(() -> again.findViewById(R.id.rlRecommend).hasOnClickListeners());
        assertEquals("推荐成功", text(recommend(again).getWindow().getDecorView(), R.id.tvTitle));
        again.onBackPressed();
        // The detail's result goes back through the intent that started it. Afterwards tvCount
        // goes from 4 to 5, tvCount1 from 4 to 3, and the renewed row moves to position 0.
        AppRun.back(screen, expired, again);
        AppRun.waitUntil(() -> text(screen.getWindow().getDecorView(), R.id.tvCount).equals("5")
                && lease.findViewHolderForAdapterPosition(0) != null
                && text(lease.findViewHolderForAdapterPosition(0).itemView, R.id.tvAddr).contains("130 Queen St W"));
        assertEquals("3", text(screen.getWindow().getDecorView(), R.id.tvCount1));
        assertTrue(text(lease.findViewHolderForAdapterPosition(0).itemView, R.id.tvDate).startsWith("推荐有效期:"));
        // Scrolling past the rows loads the next page: the newest request has page 2 and still
        // asks for lease.
        lease.scrollBy(0, 1000);
        AppRun.waitUntil(() -> last("/agent/recommendation").query.get("page").equals("2"));
        assertEquals("lease", last("/agent/recommendation").query.get("transactionType"));

        ((TabLayout) screen.findViewById(R.id.tab)).getTabAt(1).select();
        // Selecting tab 1 shows the sale list in refreshListView1, with 2 rows, and hides the
        // lease list.
        RecyclerView sale = screen.findViewById(R.id.refreshListView1).findViewById(R.id.listView);
        AppRun.waitUntil(() -> sale.getAdapter().getItemCount() == 2 && sale.findViewHolderForAdapterPosition(0) != null);
        assertEquals(View.GONE, screen.findViewById(R.id.refreshListView).getVisibility());

        sale.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        HouseDetailAc detail = AppRun.start(opened);
        detail.onBackPressed();
        // Counted before the result returns, so the wait needs at least two recommendation loads
        // made after it.
        int loads = AppRun.requests("/agent/recommendation").size();
        AppRun.back(screen, opened, detail);
        AppRun.waitUntil(() -> AppRun.requests("/agent/recommendation").size() >= loads + 2);

        // btnGoFilter starts the listing search.
        screen.findViewById(R.id.btnGoFilter).performClick();
        assertEquals(HouseListAc.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownListingsOpenTheirDetailAndItsPosterButton() {
        // Tile 1 lists the agent's own listings; the request carries agentId 3001, and the 4 rows
        // match a count of 4.
        ListingListAc screen = AppRun.tile(main, 1);
        RecyclerView rows = screen.findViewById(R.id.listView);
        AppRun.waitUntil(() -> rows.getAdapter().getItemCount() == 4 && rows.findViewHolderForAdapterPosition(0) != null);
        assertEquals("3001", last("/agent/listing").query.get("agentId"));
        assertEquals("4", text(screen.getWindow().getDecorView(), R.id.tvCount));

        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        HouseDetailAc detail = AppRun.next(screen);
        // btnAdd on this detail starts the poster template list, passing the same listing id.
        detail.findViewById(R.id.btnAdd).performClick();
        Intent posters = shadowOf(detail).getNextStartedActivity();
        assertEquals(PosterTemplateListAc.class.getName(), posters.getComponent().getClassName());
        assertEquals(detail.getIntent().getStringExtra("intent_listing_id"), posters.getStringExtra("intent_listing_id"));
    }
}
