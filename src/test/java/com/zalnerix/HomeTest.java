package com.zalnerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import com.zalnerix.global.AppSetting;
import com.zalnerix.ui.ac.AboutAc;
import com.zalnerix.ui.ac.AgentInfoAc;
import com.zalnerix.ui.ac.BlogListAc;
import com.zalnerix.ui.ac.CalculatorAc;
import com.zalnerix.ui.ac.ExchangeConverterAc;
import com.zalnerix.ui.ac.HotNewsListAc;
import com.zalnerix.ui.ac.HouseListAc;
import com.zalnerix.ui.ac.ListingListAc;
import com.zalnerix.ui.ac.MainAc;
import com.zalnerix.ui.ac.MarketTrendAc;
import com.zalnerix.ui.ac.MoreAc;
import com.zalnerix.ui.ac.NewsListAc;
import com.zalnerix.ui.ac.NotificationHandleAc;
import com.zalnerix.ui.ac.ProAdAc;
import com.zalnerix.ui.ac.RadarListAc;
import com.zalnerix.ui.ac.RecommendListAc;
import com.zalnerix.ui.ac.SchoolListAc;
import com.zalnerix.ui.ac.SplashAc;
import com.zalnerix.ui.ac.UnitConverterAc;
import com.avos.avoscloud.AVInstallation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import backend.StandInServer;

/** The home screen, More and About, and push notifications. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void setUp() {
        // Each test logs in itself, or taps a push before login, so only a reset is shared.
        AppRun.reset();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsAgentWeatherRatesAndTiles() {
        MainAc main = AppRun.login();
        assertEquals("王晓明", text(main, R.id.tvName));
        assertEquals("高级地产经纪", text(main, R.id.tvTitle));
        // The date line begins with today's month and day in the MM月dd日 pattern, then a space.
        assertTrue(text(main, R.id.tvDate).startsWith(new SimpleDateFormat("MM月dd日 ").format(new Date())));

        // Waits until both the exchange and gas fields have text before any of the loaded values
        // are checked.
        AppRun.waitUntil(() -> text(main, R.id.tvExchange).length() > 0 && text(main, R.id.tvGas).length() > 0);
        assertEquals("晴 -3°C ", text(main, R.id.tvWeather));
        assertEquals("多伦多", text(main, R.id.tvLocation));
        assertEquals("0.73USD / 5.22CNY", text(main, R.id.tvExchange));
        assertEquals("多伦多油价", text(main, R.id.tvGasCity));
        // 2500 ms later the gas field shows the next city, 万锦油价 at 136.4¢/L.
        AppRun.idle(Duration.ofMillis(2500));
        assertEquals("136.4¢/L", text(main, R.id.tvGas));
        assertEquals("万锦油价", text(main, R.id.tvGasCity));

        // The location comes in while the ticker is past the first price; Montreal has one price.
        AppRun.idle(Duration.ofMillis(2500));
        assertEquals("多伦多油价", text(main, R.id.tvGasCity));
        // A network fix at 45.52, -73.60 is simulated. Granting the location permission then moves
        // the location to 蒙特利尔.
        LocationManager manager = (LocationManager) AppRun.app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(45.52);
        fix.setLongitude(-73.60);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
        AppRun.answerPermission(main, true);
        AppRun.waitUntil(() -> text(main, R.id.tvLocation).equals("蒙特利尔"));
        // With one Montreal price, the next 2500 ms tick shows 149.7¢/L under 蒙特利尔油价.
        AppRun.idle(Duration.ofMillis(2500));
        assertEquals("149.7¢/L", text(main, R.id.tvGas));
        assertEquals("蒙特利尔油价", text(main, R.id.tvGasCity));

        // The order follows grid positions 0 to 11, and the grid must hold exactly twelve tiles.
        Class<?>[] screens = {HouseListAc.class, ListingListAc.class, RadarListAc.class, RecommendListAc.class,
                BlogListAc.class, HotNewsListAc.class, NewsListAc.class, MarketTrendAc.class, SchoolListAc.class,
                UnitConverterAc.class, ExchangeConverterAc.class, CalculatorAc.class};
        GridView grid = main.findViewById(R.id.gv);
        assertEquals(screens.length, grid.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // getNextStartedActivity removes the intent it returns, so each pass reads only the
            // screen its own click started.
            grid.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void moreAndAboutStartTheirIntents() {
        MainAc main = AppRun.login();
        // clickMore is called directly with a null view.
        main.clickMore(null);
        MoreAc more = AppRun.next(main);
        assertEquals("王晓明", text(more, R.id.tvRealName));

        more.findViewById(R.id.tvRate).performClick();
        // Before any app handles the store link, rating shows a failure toast.
        assertEquals("评价失败", ShadowToast.getTextOfLatestToast());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zalnerix"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.store.example";
        store.activityInfo.name = "Store";
        // Once a resolver is registered for the market intent, the same tap starts it.
        shadowOf(AppRun.app().getPackageManager()).addResolveInfoForIntent(market, store);
        more.findViewById(R.id.tvRate).performClick();
        assertEquals(market.getData(), shadowOf(more).getNextStartedActivity().getData());

        more.findViewById(R.id.tvAbout).performClick();
        AboutAc about = AppRun.next(more);
        assertEquals("版本: V.2.0.7", text(about, R.id.tvVersion));
        ShadowActivity shadow = shadowOf(about);
        about.clickEmail(null);
        assertEquals("mailto:support@company.example", shadow.getNextStartedActivity().getDataString());
        about.clickWebsite(null);
        assertEquals("http://www.company.example", shadow.getNextStartedActivity().getDataString());
        about.clickAddr(null);
        assertEquals("geo", shadow.getNextStartedActivity().getData().getScheme());
        // With no mail app on the device, the email tap opens nothing and the page stays.
        shadow.clearNextStartedActivities();
        // checkActivities(true) makes Robolectric fail activity starts that nothing resolves. It
        // is turned off right after this tap so later taps start normally.
        shadowOf(AppRun.app()).checkActivities(true);
        about.clickEmail(null);
        shadowOf(AppRun.app()).checkActivities(false);
        assertNull(shadow.getNextStartedActivity());

        // Calling first requests CALL_PHONE; only after the grant does the dial intent for
        // tel:5550100000 start.
        about.clickPhone(null);
        assertEquals(Manifest.permission.CALL_PHONE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        AppRun.answerPermission(about, true);
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100000", dial.getDataString());
    }

    @Test
    public void pushRegistersAndOpensNotifications() {
        // A push tapped before login finishes its handler and opens the splash screen.
        NotificationHandleAc handler = AppRun.tapPush("{\"action\":\"agentCard\"}");
        assertTrue(handler.isFinishing());
        Intent splash = shadowOf(handler).getNextStartedActivity();
        assertEquals(SplashAc.class.getName(), splash.getComponent().getClassName());

        MainAc main = AppRun.login();
        // After login, the push installation id is posted as value, with agent_id 2001.
        AppRun.waitUntil(() -> !AppRun.requests("/v1/sync_app_token").isEmpty());
        StandInServer.Request sync = AppRun.requests("/v1/sync_app_token").get(0);
        assertEquals("2001", sync.param("agent_id"));
        assertEquals(AVInstallation.getCurrentInstallation().getInstallationId(), sync.param("value"));

        // One second later, the agentCard push tapped before login opens the agent info screen,
        // and AppSetting no longer holds a notification.
        AppRun.idle(Duration.ofSeconds(1));
        assertEquals(AgentInfoAc.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, AppSetting.getNotification());

        // Once logged in, a pro push starts the pro ad screen straight from the handler.
        handler = AppRun.tapPush("{\"action\":\"pro\"}");
        assertEquals(ProAdAc.class.getName(), shadowOf(handler).getNextStartedActivity().getComponent().getClassName());
    }
}
