/*
 * Drives the poster flow from a listing detail through the template list, the editor, the preview
 * and saving. Each page is a WebView. The tests act for the page by posting JSON actions with
 * AppRun.post, then take the activity started for result and launch it with AppRun.start. setUp
 * logs in and registers storage figures with plenty of room, which the save test later shrinks.
 * openEditor sets templates and editorIntent, which the back and cancel tests reuse to reopen or
 * unwind the flow.
 */
package com.zalnerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.zalnerix.global.Config;
import com.zalnerix.ui.ac.HouseDetailAc;
import com.zalnerix.ui.ac.PosterEditAc;
import com.zalnerix.ui.ac.PosterPreviewAc;
import com.zalnerix.ui.ac.PosterTemplateListAc;
import com.zalnerix.util.net.EasyHttpClient;
import com.zalnerix.util.permission.PermissionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

/** Listing posters: template, editor, preview, save and share. */
@RunWith(RobolectricTestRunner.class)
public class PosterTest {
    private PosterTemplateListAc templates;
    private Intent editorIntent;

    @Before
    public void setUp() {
        AppRun.reset();
        AppRun.login();
        // The device's storage: plenty of room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    /** From a listing's detail, the poster button and a template. */
    private PosterEditAc openEditor() {
        // The listing id and slug reach the detail page, and the template and editor URLs carry
        // listingId=C5801233.
        HouseDetailAc detail = AppRun.start(new Intent(AppRun.app(), HouseDetailAc.class)
                .putExtra("intent_listing_id", "C5801233").putExtra("intent_slug", "toronto/c5801233-684-spadina-rd"));
        detail.findViewById(R.id.btnAdd).performClick();
        templates = AppRun.next(detail);
        // A templateSelect for t2 must make the template list start the editor for result, with t2
        // as its template id.
        AppRun.post(templates, "{\"action\":\"templateSelect\",\"templateId\":\"t2\"}");
        editorIntent = shadowOf(templates).getNextStartedActivityForResult().intent;
        return AppRun.start(editorIntent);
    }

    private PosterPreviewAc openPreview(PosterEditAc editor) {
        // The posterEditSubmit text shows up in the preview HTML and later as the description of
        // /poster/generate.
        AppRun.post(editor, "{\"action\":\"posterEditSubmit\",\"posterContent\":\"近地铁 南向\"}");
        PosterPreviewAc preview = AppRun.start(shadowOf(editor).getNextStartedActivityForResult().intent);
        // Saving is ready only once the save button has a listener.
        AppRun.waitUntil(() -> preview.findViewById(R.id.rlSave).hasOnClickListeners());
        return preview;
    }

    /** A text of the latest dialog; null while that is one without it, such as the loading one. */
    private static String dialogText(int id) {
        // findViewById on a dialog without that id gives null, so waitUntil can keep polling while
        // the loading dialog is up.
        TextView text = ShadowDialog.getLatestDialog().findViewById(id);
        return text == null ? null : text.getText().toString();
    }

    /** Presses a save button and answers the storage permission. */
    private static void save(PosterPreviewAc preview, int button, boolean grant) {
        preview.findViewById(button).performClick();
        // Asks only while the permission is missing, so after the grant in the save test, later
        // saves skip the request.
        if (!PermissionHelper.isPermissionGranted(preview, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(preview).getLastRequestedPermission().requestedPermissions[0]);
            AppRun.answerPermission(preview, grant);
        }
    }

    @Test
    public void posterButtonOpensTemplatesAndATemplateOpensTheEditor() {
        PosterEditAc editor = openEditor();
        assertEquals("http://house.zalnerix.example/poster/list?listingId=C5801233&realtorId=2001",
                shadowOf((WebView) templates.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("t2", editorIntent.getStringExtra(PosterEditAc.INTENT_TEMPLATE_ID));
        assertEquals("http://house.zalnerix.example/poster/edit?templateId=t2&listingId=C5801233&realtorId=2001",
                shadowOf((WebView) editor.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void backAsksOnlyAfterAnEdit() {
        PosterEditAc editor = openEditor();
        // Without any edit, back finishes at once. After posterEdited it opens a confirm dialog,
        // and its OK finishes the editor.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());

        PosterEditAc edited = AppRun.start(editorIntent);
        AppRun.post(edited, "{\"action\":\"posterEdited\"}");
        edited.onBackPressed();
        assertFalse(edited.isFinishing());
        assertEquals("确定返回？", dialogText(R.id.tvTitle));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertTrue(edited.isFinishing());
    }

    @Test
    public void submitShowsThePreviewAndEnablesSaving() {
        PosterPreviewAc preview = openPreview(openEditor());
        String html = shadowOf((WebView) preview.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("684 Spadina Rd, Toronto"));
        assertTrue(html.contains("近地铁 南向"));
        // The preview HTML holds the address, the description and this colour. The share button's
        // text turns white and it gets a listener.
        assertTrue(html.contains("#2E9E55"));
        assertEquals(preview.getResources().getColor(R.color.white), ((TextView) preview.findViewById(R.id.tvSaveShare)).getCurrentTextColor());
        assertTrue(preview.findViewById(R.id.rlSaveShare).hasOnClickListeners());
    }

    @Test
    public void saveWritesTheGeneratedJpegOrSaysWhyNot() throws Exception {
        PosterPreviewAc preview = openPreview(openEditor());
        // Refusing storage gives the save-failed title. Granting it through the share button
        // writes poster_<digits>.jpg into DCIM/Camera.
        save(preview, R.id.rlSave, false);
        assertEquals("保存失败", dialogText(R.id.tvTitle));

        save(preview, R.id.rlSaveShare, true);
        AppRun.waitUntil(() -> "已保存到手机相册".equals(dialogText(R.id.tvContent)));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("poster_\\d+\\.jpg"));
        try (FileInputStream in = new FileInputStream(saved[0])) {
            // The file must begin with FF D8, the JPEG start-of-image marker.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        assertEquals("近地铁 南向", AppRun.requests("/poster/generate").get(0).param("description"));
        // After a second, the share panel lists three targets in its grid.
        AppRun.idle(Duration.ofSeconds(1));
        View panel = AppRun.popup().getContentView();
        assertEquals(3, ((GridView) panel.findViewById(R.id.gv)).getAdapter().getCount());

        // With the server down, saving shows the download failure. Once only 100 blocks are free,
        // the storage message comes up instead, though the server is still down.
        AppRun.server().down = true;
        try {
            save(preview, R.id.rlSave, true);
            AppRun.waitUntil(() -> "下载失败".equals(dialogText(R.id.tvTitle)));
            assertEquals("网络异常导致下载失败，请重试", dialogText(R.id.tvContent));
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 100, 100);
            save(preview, R.id.rlSave, true);
            AppRun.waitUntil(() -> "存储空间不足，请释放更多空间后重试".equals(dialogText(R.id.tvContent)));

            // A download that nothing waits for ends quietly when the server refuses it.
            int generated = AppRun.requests("/poster/generate").size();
            // A null callback. The request must still be recorded, and settle lets it end without
            // an exception reaching the test.
            EasyHttpClient.downloadFile(Config.URL_HOME51API + "/poster/generate", new File(preview.getCacheDir(), "unread.jpg").getPath(), null);
            AppRun.waitUntil(() -> AppRun.requests("/poster/generate").size() > generated);
            AppRun.settle();
        } finally {
            AppRun.server().down = false;
        }
    }

    @Test
    public void cancelClosesTheWholePosterFlow() {
        PosterEditAc editor = openEditor();
        PosterPreviewAc preview = openPreview(editor);
        Intent previewIntent = preview.getIntent();
        // The top bar's right button finishes the preview. Each AppRun.back hands that result one
        // step back, and the editor and then the template list finish too.
        preview.findViewById(R.id.topBarRightButton).performClick();
        assertTrue(preview.isFinishing());
        AppRun.back(editor, previewIntent, preview);
        assertTrue(editor.isFinishing());
        AppRun.back(templates, editorIntent, editor);
        assertTrue(templates.isFinishing());
    }
}
