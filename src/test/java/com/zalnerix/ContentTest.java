/*
 * Exercises the content screens that open from home-grid tiles and push notifications: news
 * paging, popular posts, the blog editor page, market data, schools, the analytics upload, the
 * name card and the PRO page. Each test starts logged in as the demo agent, and the grid indices
 * it uses are 4 blog, 5 popular posts, 6 news, 7 market and 8 schools. Web screens are checked
 * through the URL they last loaded and are driven with AppRun.post, which sends bridge messages as
 * the page script would. In the share panel, index 4 copies the link and index 5 hands text to the
 * system chooser.
 */
package com.zalnerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnerix.global.AppSetting;
import com.zalnerix.ui.ac.AgentInfoAc;
import com.zalnerix.ui.ac.BlogListAc;
import com.zalnerix.ui.ac.HotNewsDetailAc;
import com.zalnerix.ui.ac.HotNewsListAc;
import com.zalnerix.ui.ac.HouseDetailAc;
import com.zalnerix.ui.ac.MainAc;
import com.zalnerix.ui.ac.MarketTrendAc;
import com.zalnerix.ui.ac.NewsDetailAc;
import com.zalnerix.ui.ac.NewsListAc;
import com.zalnerix.ui.ac.ProAdAc;
import com.zalnerix.ui.ac.SchoolDetailAc;
import com.zalnerix.ui.ac.SchoolListAc;
import com.zalnerix.util.DataCollection;
import com.zalnerix.util.Strings;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** News, popular posts, the blog, market data, schools, the name card and the PRO page. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    private MainAc main;

    @Before
    public void setUp() {
        AppRun.reset();
        main = AppRun.login();
    }

    /**
     * Reads the URL from the WebView shadow, so it shows what the screen asked to load, even
     * though no page is fetched.
     */
    private static String loaded(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** Picks a target in the share panel showing now; returns what it started, if anything. */
    private static Intent shareVia(Activity screen, int target) {
        // Runs the looper briefly so that work queued by the tap that opened the panel finishes
        // before the latest popup is read.
        AppRun.idle(java.time.Duration.ofMillis(10));
        ((GridView) AppRun.popup().getContentView().findViewById(R.id.gv)).performItemClick(null, target, target);
        // Null when the target starts nothing, as with the link copy at index 4, whose result the
        // callers read from the clipboard.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The text handed to the system share chooser ("更多"). */
    private static Intent sharedText(Activity screen) {
        // The chooser wraps the intent it was given in EXTRA_INTENT, so this unwraps it to reach
        // the subject and text.
        return shareVia(screen, 5).getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String clipboard() {
        ClipData clip = ((ClipboardManager) AppRun.app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // Takes the first clip item, the one that the copy-link target writes.
        return clip.getItemAt(0).getText().toString();
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.listView);
    }

    @Test
    public void newsPagesOnAndOpensArticlesToShare() {
        NewsListAc news = AppRun.tile(main, 6);
        RecyclerView rows = list(news);
        // The first page gives 10 rows; scrolling past the end loads a second page of 5, for 15 in
        // all, and the second recorded request must ask for page 2.
        AppRun.waitUntil(() -> rows.getAdapter().getItemCount() == 10);
        rows.scrollBy(0, 5000);
        AppRun.waitUntil(() -> rows.getAdapter().getItemCount() == 15);
        assertEquals("2", AppRun.requests("/api/json/news/list.php").get(1).query.get("page"));

        // Scrolling first makes sure the row has a bound view holder before it is clicked.
        rows.scrollToPosition(1);
        AppRun.waitUntil(() -> rows.findViewHolderForAdapterPosition(1) != null);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        NewsDetailAc article = AppRun.next(news);
        assertEquals("大多伦多地区11月房屋成交量同比上升", article.getIntent().getStringExtra(NewsDetailAc.INTENT_SHARE_TITLE));
        assertEquals("http://img.news-portal.example/news/3002.jpg", article.getIntent().getStringExtra(NewsDetailAc.INTENT_SHARE_IMAGE));
        // Viewing marks the URL with _r51_source=app, while the copied link at 504 carries
        // from=app instead.
        assertEquals("http://agent-demo.zalnerix.example/realty-news/3002?_r51_source=app", loaded(article));
        article.findViewById(R.id.topBarRightButton).performClick();
        shareVia(article, 4);
        assertEquals("http://agent-demo.zalnerix.example/realty-news/3002?from=app", clipboard());
    }

    @Test
    public void hotNewsSharesAPostAndOpensItAndMoreRows() {
        HotNewsListAc hot = AppRun.tile(main, 5);
        RecyclerView rows = list(hot);
        // Waits both for the 5 rows and for row 0 to be laid out, because its share icon is
        // clicked next.
        AppRun.waitUntil(() -> rows.getAdapter().getItemCount() == 5 && rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivShare).performClick();
        Intent shared = sharedText(hot);
        assertEquals("多伦多买房必看：2026年最新市场报告", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the post's description, a full-width colon, then the post URL with
        // from=app.
        assertEquals("一文读懂大多伦多地区房价、成交与库存变化。：http://agent-demo.zalnerix.example/realty-popular/7101/?from=app",
                shared.getStringExtra(Intent.EXTRA_TEXT));

        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        HotNewsDetailAc post = AppRun.next(hot);
        assertEquals("http://agent-demo.zalnerix.example/realty-popular/7101/?_r51_source=app", loaded(post));

        hot.clickMoreNews(null);
        // getNextStartedActivity takes the intent off the queue, so the next check sees only what
        // clickMoreBlog started.
        assertEquals(NewsListAc.class.getName(), shadowOf(hot).getNextStartedActivity().getComponent().getClassName());
        hot.clickMoreBlog(null);
        assertEquals(BlogListAc.class.getName(), shadowOf(hot).getNextStartedActivity().getComponent().getClassName());

        // A row's time says 今天 for any stamp of the local day; east of UTC, one end of it lies
        // on another UTC day than now.
        TimeZone zone = TimeZone.getDefault();
        try {
            // Tokyo is UTC+9, so 00:01 local time is 15:01 UTC on the previous day, which
            // exercises the cross-day case.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 1);
            int start = (int) (today.getTimeInMillis() / 1000);
            assertTrue(Strings.textTimestamp(start).startsWith("今天 00:01"));
            // 86280 s is 23 h 58 min, so 00:01 plus that is 23:59 on the same local day, and it
            // still reads 今天.
            assertTrue(Strings.textTimestamp(start + 86280).startsWith("今天 23:59"));
        } finally {
            // Restores the JVM-wide default zone so that later tests are not run in Tokyo time.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void blogSharesPostsPastesAndChoosesFiles() throws Exception {
        ((ClipboardManager) AppRun.app().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", "https://example.org/article"));
        BlogListAc blog = AppRun.tile(main, 4);
        WebView page = blog.findViewById(R.id.webView);
        assertEquals("http://agent-demo.zalnerix.example/wp-admin/edit.php?_r51_source=app", loaded(blog));
        // The clipboard link set before opening is handed to the page with its slashes escaped as
        // \/ inside the JSON string.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("window.autoPasteUrl(\"https:\\/\\/example.org\\/article\")"));

        // feature_img is empty in this message, which is the fallback case checked next.
        AppRun.post(blog, "{\"action\":\"share\",\"feature_img\":\"\",\"url\":\"http://agent-demo.zalnerix.example/?p=502\","
                + "\"title\":\"给首次购房客户的一封信\",\"description\":\"买第一套房之前，请先读完这封信。\"}");
        java.lang.reflect.Field node = com.zalnerix.base.BaseWebAc.class.getDeclaredField("shareNode");
        node.setAccessible(true);
        // With no feature image, the share image falls back to the logged-in agent's avatar, read
        // from BaseWebAc's private shareNode field.
        assertEquals("http://img.zalnerix.example/avatar/2001_s.png", ((com.zalnerix.model.ShareModel) node.get(blog)).img);
        shareVia(blog, 4);
        assertEquals("http://agent-demo.zalnerix.example/?p=502", clipboard());

        // A one-element array lets the lambda below write the result, since a lambda can only
        // capture effectively final locals.
        final Uri[][] chosen = {null};
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;
        // Returning true means the client has taken over the file choice and will call back later,
        // here when the picker result is delivered.
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, callback, params));
        Intent chooser = shadowOf(blog).getNextStartedActivityForResult().intent;
        shadowOf(blog).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        // An OK result delivers the picked URI as a single-element array.
        assertEquals("content://media/1", chosen[0][0].toString());
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, callback, params);
        shadowOf(blog).receiveResult(shadowOf(blog).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick calls back with null, so the page is not left waiting for a file.
        assertNull(chosen[0]);

        page.loadUrl("http://agent-demo.zalnerix.example/wp-admin/post-new.php");
        shadowOf(page).setCanGoBack(true);
        // With history available on a post page, back goes back inside the page and does not close
        // the screen.
        blog.onBackPressed();
        assertFalse(blog.isFinishing());
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        page.loadUrl("http://agent-demo.zalnerix.example/wp-admin/edit.php");
        // canGoBack is still set, yet on the post list page back closes the screen, so the
        // decision depends on the URL and not only on the history.
        blog.onBackPressed();
        assertTrue(blog.isFinishing());
    }

    @Test
    public void marketSharesWhatThePageSaysAndOpensSchools() {
        MarketTrendAc market = AppRun.tile(main, 7);
        assertEquals("http://house.zalnerix.example/data", loaded(market));
        market.findViewById(R.id.bottom).performClick();
        shareVia(market, 4);
        // Copy-link shares the loaded URL with the agent id appended as a query.
        assertEquals("http://house.zalnerix.example/data?agentId=2001", clipboard());

        AppRun.post(market, "{\"action\":\"ShareMarket\",\"data\":{\"title\":\"大多伦多11月市场行情\","
                + "\"url\":\"http://house.zalnerix.example/data?month=2026-11\",\"description\":\"成交6,850套\"}}");
        market.findViewById(R.id.bottom).performClick();
        Intent shared = sharedText(market);
        assertEquals("大多伦多11月市场行情", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        // After the ShareMarket message, the share uses the page's title, description and URL;
        // agentId joins with & because that URL already has a query.
        assertEquals("成交6,850套：http://house.zalnerix.example/data?month=2026-11&agentId=2001", shared.getStringExtra(Intent.EXTRA_TEXT));

        AppRun.post(market, "{\"action\":\"SchoolDetail\",\"data\":{\"id\":1317,\"name\":\"Unionville High School\"}}");
        Intent school = shadowOf(market).getNextStartedActivity();
        assertEquals(SchoolDetailAc.class.getName(), school.getComponent().getClassName());
        // A SchoolDetail message from the page starts the school screen with the id as an int
        // extra.
        assertEquals(1317, school.getIntExtra(SchoolDetailAc.INTENT_ID, 0));
    }

    @Test
    public void schoolsOpenDetailWithShareTextListingsAndNavigation() {
        SchoolListAc schools = AppRun.tile(main, 8);
        assertEquals("http://house.zalnerix.example/school", loaded(schools));
        AppRun.post(schools, "{\"action\":\"SchoolDetail\",\"data\":{\"id\":1203,\"name\":\"North Toronto Collegiate Institute\"}}");
        SchoolDetailAc school = AppRun.next(schools);
        // The detail URL is built from the name lowercased with spaces turned into hyphens,
        // followed by the id: North Toronto Collegiate Institute and 1203 give
        // north-toronto-collegiate-institute/1203.
        assertEquals("http://house.zalnerix.example/school/north-toronto-collegiate-institute/1203", loaded(school));
        // The share text starts with the school's address, which is only known once this request
        // has been answered, so the test waits for the request and then settles to let the answer
        // be applied.
        AppRun.waitUntil(() -> !AppRun.requests("/school/1203").isEmpty());
        AppRun.settle();
        school.findViewById(R.id.topBarRightButton).performClick();
        Intent shared = sharedText(school);
        assertEquals("17 Broadway Ave, Toronto, ON：http://house.zalnerix.example/school/north-toronto-collegiate-institute/1203?agentId=2001",
                shared.getStringExtra(Intent.EXTRA_TEXT));

        AppRun.post(school, "{\"action\":\"HouseDetail\",\"data\":{\"ListingID\":\"C5801507\",\"Slug\":\"toronto/c5801507-638-yonge-st\"}}");
        Intent listing = shadowOf(school).getNextStartedActivity();
        assertEquals(HouseDetailAc.class.getName(), listing.getComponent().getClassName());
        // The listing's slug is passed through unchanged in the intent_slug extra.
        assertEquals("toronto/c5801507-638-yonge-st", listing.getStringExtra("intent_slug"));

        // With activity checking on, starting an intent that no app resolves throws, which is what
        // produces the "no navigation" toast below.
        shadowOf(AppRun.app()).checkActivities(true);
        AppRun.post(school, "{\"action\":\"Navigation\",\"address\":\"17 Broadway Ave, Toronto, ON\"}");
        assertEquals("你的设备不支持导航", ShadowToast.getTextOfLatestToast());
        // The expected maps URL percent-encodes the address, so spaces become %20 and the comma
        // becomes %2C.
        Intent maps = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.co.in/maps?q=17%20Broadway%20Ave%2C%20Toronto%2C%20ON"));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.maps.example";
        app.activityInfo.name = "Maps";
        shadowOf(AppRun.app().getPackageManager()).addResolveInfoForIntent(maps, app);
        AppRun.post(school, "{\"action\":\"Navigation\",\"address\":\"17 Broadway Ave, Toronto, ON\"}");
        // Once an app resolves that exact intent, the same message starts it with the encoded
        // address.
        assertEquals(maps.getData(), shadowOf(school).getNextStartedActivity().getData());
    }

    @Test
    public void loggedEventsUploadAtTheNextStartAndLeaveNoLog() throws Exception {
        NewsListAc news = AppRun.tile(main, 6);
        news.onBackPressed();
        File logs = new File(AppSetting.getCachePath(), "logs");
        // Opening and closing the news screen are appended to a log file in the cache directory,
        // and the test waits until the close event is written.
        AppRun.waitUntil(() -> readLog(logs).contains("\"content\":\"Close\""));

        DataCollection.upload(); // as the app's start (MainApplication.onCreate) runs it
        // Upload posts the events to /collection and then removes the log, so the test waits for
        // the request and for an empty logs directory.
        AppRun.waitUntil(() -> !AppRun.requests("/collection").isEmpty() && logs.list().length == 0);
        // The analytic parameter holds the events as a JSON array.
        JSONArray sent = new JSONArray(AppRun.requests("/collection").get(0).param("analytic"));
        List<String> newsEvents = new ArrayList<>();
        for (int i = 0; i < sent.length(); i++) {
            if (sent.getJSONObject(i).getInt("typeId") == 17) {
                newsEvents.add(sent.getJSONObject(i).getString("content"));
            }
        }
        // Only events of typeId 17 are kept, and they must be exactly Open then Close, in that
        // order.
        assertEquals(Arrays.asList("Open", "Close"), newsEvents);
    }

    private static String readLog(File logs) {
        try {
            File log = new File(logs, "_log.log");
            // An empty string before the log exists lets waitUntil keep polling instead of
            // failing.
            return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void notificationsOpenTheNameCardAndTheProPage() {
        // The notification tap starts an in-between activity, and that activity's next start is
        // the name card.
        AgentInfoAc card = AppRun.next(AppRun.tapPush("{\"action\":\"agentCard\"}"));
        assertEquals("http://agent-demo.zalnerix.example/agent-card/id/2001/?_r51_source=app", loaded(card));
        card.findViewById(R.id.topBarShare).performClick();
        Intent shared = sharedText(card);
        assertEquals("王晓明 【51认证地产经纪】", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the agent's title and phone number, a full-width colon, then the card
        // URL.
        assertEquals("高级地产经纪 416-555-0123：http://agent-demo.zalnerix.example/agent-card/id/2001/?_r51_source=app",
                shared.getStringExtra(Intent.EXTRA_TEXT));

        ProAdAc pro = AppRun.next(AppRun.tapPush("{\"action\":\"pro\"}"));
        assertEquals("http://www.zalnerix.example/pro", loaded(pro));
        // The PRO page loads its own URL and sets its top-bar title.
        assertEquals("PRO版", ((TextView) pro.findViewById(R.id.topBarTitle)).getText().toString());
    }
}
