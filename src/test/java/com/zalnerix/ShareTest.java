/*
 * These Robolectric tests drive the app's share panel and check what each target sends out of the
 * app. setUp resets AppRun and logs in before every test. Each test then opens a screen and clicks
 * its share button to show a popup whose grid lists the targets. It picks a target by position and
 * checks the result: a toast, a started intent, the WeChat SDK request read back from its intent,
 * or the clipboard. WeChat counts as absent until installWeChat adds its package to the shadow
 * package manager, so tests pick a WeChat target once before and once after installing it.
 */
package com.zalnerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnerix.base.BasePW;
import com.zalnerix.global.AppSetting;
import com.zalnerix.ui.ac.HouseDetailAc;
import com.zalnerix.ui.ac.MainAc;
import com.zalnerix.ui.ac.NewsListAc;
import com.zalnerix.ui.ac.NewsDetailAc;
import com.zalnerix.ui.ac.PosterPreviewAc;
import com.zalnerix.ui.ac.PosterEditAc;
import com.facebook.FacebookActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The share panel and each of its targets, and the poster's image share. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The main screen returned by login, which tests use to open tiles such as the news list.
     */
    private MainAc main;

    @Before
    public void setUp() {
        // Reset comes before login so state left by an earlier test does not reach this one.
        AppRun.reset();
        main = AppRun.login();
        // Granted so that any check the app makes for the INTERNET permission finds it held.
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.INTERNET);
    }

    /** A news article, its share data set, with the share panel open. */
    private NewsDetailAc openArticle() {
        // The id 3002, the title and the image URL are the share data later asserts look for: the
        // link ends in /realty-news/3002, and the thumbnail fetch hits /news/3002.jpg.
        NewsDetailAc article = AppRun.start(new Intent(AppRun.app(), NewsDetailAc.class).putExtra(NewsDetailAc.INTENT_ID, 3002)
                .putExtra(NewsDetailAc.INTENT_SHARE_TITLE, "大多伦多地区11月房屋成交量同比上升")
                .putExtra(NewsDetailAc.INTENT_SHARE_IMAGE, "http://img.news-portal.example/news/3002.jpg"));
        // The panel is opened here so callers can pick a target at once.
        openPanel(article);
        return article;
    }

    /** Opens the screen's share panel from its top bar. */
    private static void openPanel(Activity screen) {
        screen.findViewById(R.id.topBarRightButton).performClick();
        // Idling the looper lets the popup show before panel() reads it.
        AppRun.idle(java.time.Duration.ofMillis(10));
    }

    private static GridView panel() {
        // Reads the grid inside whatever AppRun.popup() returns, so the share panel must be open
        // before this call, or the result is another popup's view.
        return AppRun.popup().getContentView().findViewById(R.id.gv);
    }

    private static void pick(int target) {
        // Position and id are both the index. In the article panel, 0 is the WeChat chat, 1 the
        // WeChat timeline, 2 Facebook, 3 email, 4 copy link and 5 the system chooser, as the tests
        // below show.
        panel().performItemClick(null, target, target);
    }

    /** WeChat on this device, as the host installs it. */
    private static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(WE_CHAT_CERTIFICATE)};
        // Before this call, picking a WeChat target only gives the not-installed toast, which
        // several tests assert first.
        shadowOf(AppRun.app().getPackageManager()).installPackage(weChat);
    }

    /** What the WeChat SDK handed to WeChat, read back as the request. */
    private static SendMessageToWX.Req sentToWeChat(Activity from) {
        Intent sent = null;
        // Drains the whole started-activity queue, so a later call sees only activities started
        // after this one.
        for (Intent intent = shadowOf(AppRun.app()).getNextStartedActivity(); intent != null;
             intent = shadowOf(AppRun.app()).getNextStartedActivity()) {
            // Keeps the last intent aimed at the com.tencent.mm package and skips intents with no
            // component. If none matches, sent stays null and fromBundle's caller line throws.
            sent = "com.tencent.mm".equals(intent.getComponent() == null ? null : intent.getComponent().getPackageName()) ? intent : sent;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // fromBundle rebuilds scene, title, description, media object and thumbnail from the
        // extras the SDK wrote.
        req.fromBundle(sent.getExtras());
        return req;
    }

    @Test
    public void panelShowsSixTargetsAndCancelCloses() {
        NewsDetailAc article = openArticle();
        String[] names = {"微信", "朋友圈", "Facebook", "电子邮件", "复制链接", "更多"};
        // The panel order and its labels are fixed; the loop checks each label and that every item
        // has an icon.
        assertEquals(6, panel().getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            android.view.View item = panel().getAdapter().getView(i, null, panel());
            assertEquals(names[i], ((TextView) item.findViewById(R.id.tv)).getText().toString());
            assertTrue(((ImageView) item.findViewById(R.id.iv)).getDrawable() != null);
        }
        // Cancel must dismiss the popup that AppRun.popup() returns.
        AppRun.popup().getContentView().findViewById(R.id.btnCancel).performClick();
        assertFalse(AppRun.popup().isShowing());

        // A popup made with no layout of its own shows as an empty frame.
        new BasePW<>(article).show();
        // AppRun.popup() now returns the new empty popup rather than the dismissed share panel.
        assertTrue(AppRun.popup().isShowing());
    }

    @Test
    public void weChatNeedsTheAppThenSendsTheLinkWithItsThumbnail() {
        // The news list's first article (3001) has no image: the app's default one is its thumbnail.
        NewsListAc news = AppRun.tile(main, 6);
        RecyclerView rows = news.findViewById(R.id.listView);
        // The list loads asynchronously, so the test waits until row 0 is bound before clicking
        // it.
        AppRun.waitUntil(() -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The article opened from the list has no image extra, so this covers the
        // default-thumbnail path.
        NewsDetailAc plain = AppRun.next(news);
        openPanel(plain);
        pick(0);
        // The toast wait proves the SDK found no WeChat and nothing was sent.
        AppRun.waitUntil(() -> "您没有安装微信或微信版本过低".equals(ShadowToast.getTextOfLatestToast()));

        installWeChat();
        // The panel is opened again before the second pick, which now goes through the SDK.
        openPanel(plain);
        pick(0);
        AppRun.waitUntil(() -> shadowOf(AppRun.app()).peekNextStartedActivity() != null);
        assertArticleSent(sentToWeChat(plain), SendMessageToWX.Req.WXSceneSession, 3001, "央行维持利率不变 多伦多房市观望情绪升温");

        NewsDetailAc article = openArticle();
        pick(1);
        // The timeline share fetches the article image for its thumbnail first, so the test waits
        // for that request and then settles the remaining work before reading what was sent.
        AppRun.waitUntil(() -> !AppRun.requests("/news/3002.jpg").isEmpty());
        AppRun.settle();
        assertArticleSent(sentToWeChat(article), SendMessageToWX.Req.WXSceneTimeline, 3002, "大多伦多地区11月房屋成交量同比上升");
    }

    /** A news article's link, as WeChat gets it: its title, the agent's text and a thumbnail. */
    private static void assertArticleSent(SendMessageToWX.Req req, int scene, int id, String title) {
        assertEquals(scene, req.scene);
        assertEquals(title, req.message.title);
        assertTrue(req.message.description.startsWith("王晓明  416-555-0123"));
        // The link is built from the article id, e.g. 3002 gives /realty-news/3002?from=app.
        assertEquals("http://agent-demo.zalnerix.example/realty-news/" + id + "?from=app", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // A non-empty thumbnail holds for both articles, including 3001, which uses the default
        // image.
        assertTrue(req.message.thumbData.length > 0);
    }

    @Test
    public void listingChatShareIsAMiniProgram() {
        installWeChat();
        // What the app hands the SDK; the SDK itself turns a mini program into a web page for a
        // WeChat that does not say it supports them.
        IWXAPI sdk = AppSetting.WeChatAPI;
        List<String> handed = new ArrayList<>();
        // The proxy records each sendReq as "scene title thumbnailLength path" and then invokes
        // the real SDK, so the intent to WeChat is still started and sentToWeChat can read it.
        AppSetting.WeChatAPI = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        SendMessageToWX.Req req = (SendMessageToWX.Req) args[0];
                        handed.add(req.scene + " " + req.message.title + " " + req.message.thumbData.length
                                + " " + ((WXMiniProgramObject) req.message.mediaObject).path);
                    }
                    return method.invoke(sdk, args);
                });
        HouseDetailAc detail = AppRun.start(new Intent(AppRun.app(), HouseDetailAc.class)
                .putExtra("intent_listing_id", "C5801233").putExtra("intent_slug", "toronto/c5801233-684-spadina-rd"));
        // The shareInfo action's fields are the values the later asserts find: the title in the
        // request, the url as the web page link, and the img as the thumbnail fetched before
        // sending.
        AppRun.post(detail, "{\"action\":\"shareInfo\",\"title\":\"684 Spadina Rd, Toronto\",\"content\":\"$971000\","
                + "\"url\":\"http://agent-demo.zalnerix.example/toronto/c5801233-684-spadina-rd/\",\"img\":\"http://img.zalnerix.example/listing/C5801233.jpg\"}");
        detail.findViewById(R.id.btnShare).performClick();
        AppRun.idle(java.time.Duration.ofMillis(10));
        pick(0);
        AppRun.waitUntil(() -> !AppRun.requests("/listing/C5801233.jpg").isEmpty());
        AppRun.settle();
        // The split has a limit of 2 because the title itself holds spaces. sent[0] is the scene;
        // the rest is checked only by prefix, suffix and content.
        String[] sent = handed.get(0).split(" ", 2);
        assertEquals(String.valueOf(SendMessageToWX.Req.WXSceneSession), sent[0]);
        assertTrue(sent[1], sent[1].startsWith("684 Spadina Rd, Toronto "));
        // " 0 " would appear only if the thumbnail length were 0, i.e. the image fetch gave no
        // bytes.
        assertFalse(sent[1], sent[1].contains(" 0 "));
        // The mini program path carries the listing id from the intent and a fromRealtor value of
        // 2001.
        assertTrue(sent[1], sent[1].endsWith(" /packages/mls/pages/detail/detail?from=share&listingId=C5801233&fromRealtor=2001"));
        assertEquals("http://agent-demo.zalnerix.example/toronto/c5801233-684-spadina-rd/",
                ((WXWebpageObject) sentToWeChat(detail).message.mediaObject).webpageUrl);
    }

    @Test
    public void facebookStartsItsShareDialogWithTheLink() {
        NewsDetailAc article = openArticle();
        pick(2);
        // The first activity the article starts after the pick is the Facebook SDK's dialog
        // activity.
        Intent dialog = shadowOf(article).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), dialog.getComponent().getClassName());
        // The extras are matched as text, so the test does not depend on the keys the Facebook SDK
        // uses inside them.
        String params = String.valueOf(dialog.getExtras());
        assertTrue(params, params.contains("http://agent-demo.zalnerix.example/realty-news/3002?from=app"));
        assertTrue(params, params.contains("大多伦多地区11月房屋成交量同比上升"));
    }

    @Test
    public void emailMoreAndCopyCarryTheTextAndLink() {
        NewsDetailAc article = openArticle();
        // With checks on, starting an activity that nothing resolves throws, and the email share
        // then gives the unsupported toast asserted next.
        shadowOf(AppRun.app()).checkActivities(true);
        pick(3);
        assertEquals("您的设备不支持此分享方式", ShadowToast.getTextOfLatestToast());

        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.mail.example";
        mail.activityInfo.name = "Compose";
        // Registers a mail app for ACTION_SENDTO with a bare mailto: URI, so the email intent now
        // resolves.
        shadowOf(AppRun.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:")), mail);
        openPanel(article);
        pick(3);
        Intent email = shadowOf(article).getNextStartedActivity();
        // The shared text is the agent line, a newline, then the source label and the article
        // link. The email and the chooser share it.
        String text = "王晓明  416-555-0123\n文章来源：Acme新闻资讯：http://agent-demo.zalnerix.example/realty-news/3002?from=app";
        assertEquals("mailto:", email.getDataString());
        assertEquals("大多伦多地区11月房屋成交量同比上升", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text, email.getStringExtra(Intent.EXTRA_TEXT));

        // Checks are turned off so the chooser starts even though no share app is registered.
        shadowOf(AppRun.app()).checkActivities(false);
        openPanel(article);
        pick(5);
        Intent chooser = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, which carries the same text.
        assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        openPanel(article);
        pick(4);
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
        // Copy link puts only the link on the clipboard, not the shared text.
        assertEquals("http://agent-demo.zalnerix.example/realty-news/3002?from=app",
                ((ClipboardManager) AppRun.app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void savedPosterSharesAsAnImage() {
        // The shadow StatFs gives external storage 1 << 20 blocks, with 1 << 19 of them free and
        // available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PosterPreviewAc preview = AppRun.start(new Intent(AppRun.app(), PosterPreviewAc.class)
                .putExtra(PosterEditAc.INTENT_LISTING_ID, "C5801233").putExtra(PosterEditAc.INTENT_TEMPLATE_ID, "t1")
                .putExtra(PosterPreviewAc.INTENT_POSTER_CONTENT, "近地铁"));
        // The button gets its click listener only once the poster is ready, so clicking earlier
        // would do nothing.
        AppRun.waitUntil(() -> preview.findViewById(R.id.rlSaveShare).hasOnClickListeners());
        preview.findViewById(R.id.rlSaveShare).performClick();
        // The poster's panel has three targets, unlike the article's six.
        AppRun.waitUntil(() -> AppRun.popup() != null && panel().getAdapter().getCount() == 3);
        // Each click on save-share writes a new file under DCIM/Camera; this one is the first.
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles()[0];
        pick(0);
        assertEquals("您没有安装微信或微信版本过低", ShadowToast.getTextOfLatestToast());

        installWeChat();
        preview.findViewById(R.id.rlSaveShare).performClick();
        // The second click saves again, so the test waits for two files and a showing panel.
        AppRun.waitUntil(() -> new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles().length == 2
                && AppRun.popup().isShowing());
        // listFiles gives no fixed order, so the new file is the one that is not the first saved.
        File second = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles()[0].equals(saved)
                ? new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles()[1]
                : new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles()[0];
        pick(0);
        SendMessageToWX.Req req = sentToWeChat(preview);
        // The image share points WeChat at the file saved by this click, not the earlier one.
        assertEquals(second.getPath(), ((WXImageObject) req.message.mediaObject).imagePath);
    }

    /** WeChat's published certificate, the one the WeChat SDK checks WeChat's package against. */
    private static final String WE_CHAT_CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";
}
