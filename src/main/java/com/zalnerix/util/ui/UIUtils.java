package com.zalnerix.util.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zalnerix.component.MainApplication;
import com.zalnerix.ui.ac.AgentInfoAc;
import com.zalnerix.ui.ac.HouseDetailAc;
import com.zalnerix.ui.ac.HouseListAc;
import com.zalnerix.ui.ac.NewsDetailAc;
import com.zalnerix.ui.ac.ProAdAc;
import com.zalnerix.util.Strings;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Static helpers for views, toasts, resources and screen starts. They reach the app through
 * MainApplication, so they take no Context.
 */
public class UIUtils {
    /** Screen width in px, set by MainApplication. */
    public static int screenWidth;

    /** Free external storage below this is too little for a poster download. */
    private static final long MIN_FREE_SPACE = 10 * 1024 * 1024;

    private static Context context() {
        return MainApplication.getInstance();
    }

    public static int dpToPx(float dp) {
        return (int) (dp * context().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(int px) {
        return (int) (px / context().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * MyToast skips a text equal to the one before while that one still shows. Safe with null and
     * from any thread.
     */
    public static void showToastShort(final String text) {
        if (text == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                MyToast toast = MyToast.MyMakeText(context(), text, Toast.LENGTH_SHORT);
                // Puts the text on the toast itself, which shows it whether or not makeText
                // supplied a view.
                toast.setText(text);
                toast.show();
            }
        });
    }

    public static void showToastShort(int resId) {
        showToastShort(getResString(resId));
    }

    /**
     * A plain toast, shown even when the text repeats.
     */
    public static void showExtToastShort(final String text) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static String getResString(int resId) {
        return context().getString(resId);
    }

    /**
     * An asset's text as UTF-8, or null when there is no such asset.
     */
    public static String getAssetContent(String path) {
        try (InputStream in = context().getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Loads url into a SimpleDraweeView, with the placeholder shown while it loads, when it fails
     * and when url is empty. A plain ImageView shows the placeholder.
     */
    public static void image(ImageView iv, String url, int placeholderRes) {
        if (iv instanceof SimpleDraweeView) {
            SimpleDraweeView draweeView = (SimpleDraweeView) iv;
            draweeView.getHierarchy().setPlaceholderImage(placeholderRes);
            draweeView.getHierarchy().setFailureImage(placeholderRes);
            draweeView.setImageURI(TextUtils.isEmpty(url) ? resourceIdToUri(placeholderRes) : Uri.parse(url));
        } else {
            iv.setImageResource(placeholderRes);
        }
    }

    /**
     * A drawable as a URI the image pipeline loads.
     */
    public static Uri resourceIdToUri(int resId) {
        return Uri.parse("res:///" + resId);
    }

    public static Uri getResourceDrawableUri(Context context, String name) {
        return resourceIdToUri(context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
    }

    /**
     * A content URI another app may read, for a file on external storage.
     */
    public static Uri getFileUri(String path) {
        return FileProvider.getUriForFile(context(), context().getPackageName() + ".fileprovider", new File(path));
    }

    public static void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * The clipboard's text, or null when it holds none.
     */
    public static String getClipData() {
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return null;
        }
        return clip.getItemAt(0).getText().toString();
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * HouseDetailAc answers 1 on back. RecommendListAc reloads on request 1 with that result;
     * HouseListAc reads request 1 as its filter page's answer, so it gets another code.
     */
    public static void openHouseDetail(Activity activity, String listingId, String slug) {
        Intent intent = new Intent(activity, HouseDetailAc.class);
        intent.putExtra(HouseDetailAc.INTENT_LISTING_ID, listingId);
        intent.putExtra(HouseDetailAc.INTENT_SLUG, slug);
        activity.startActivityForResult(intent, activity instanceof HouseListAc ? 0 : 1);
    }

    /**
     * Opens the screen a push payload names: {"action": "radar" (id, readAt, query), "listing"
     * (listingId, slug), "news" (id, title, image), "agentCard" or "pro"}.
     */
    public static void openNotification(String payload, Activity activity) {
        JSONObject json = Strings.getJson(payload);
        Intent intent;
        switch (Strings.getString(json, "action", "")) {
            case "radar":
                intent = new Intent(activity, HouseListAc.class);
                intent.putExtra(HouseListAc.INTENT_FROM, HouseListAc.FROM_RADAR_LIST_SEARCH);
                intent.putExtra(HouseListAc.INTENT_RADAR_ID, Strings.getInt(json, "id"));
                intent.putExtra(HouseListAc.INTENT_RADAR_READ_AT, Strings.getInt(json, "readAt"));
                intent.putExtra(HouseListAc.INTENT_FILTER, Strings.getString(json, "query", ""));
                break;
            case "listing":
                openHouseDetail(activity, Strings.getString(json, "listingId"), Strings.getString(json, "slug"));
                return;
            case "news":
                intent = new Intent(activity, NewsDetailAc.class);
                intent.putExtra(NewsDetailAc.INTENT_ID, Strings.getInt(json, "id"));
                intent.putExtra(NewsDetailAc.INTENT_SHARE_TITLE, Strings.getString(json, "title"));
                intent.putExtra(NewsDetailAc.INTENT_SHARE_IMAGE, Strings.getString(json, "image"));
                break;
            case "agentCard":
                intent = new Intent(activity, AgentInfoAc.class);
                break;
            case "pro":
                intent = new Intent(activity, ProAdAc.class);
                break;
            default:
                return;
        }
        activity.startActivity(intent);
    }

    public static void openAppSettingIntent(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * True while external storage has room for a download.
     */
    public static boolean checkFreeSpace() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes() > MIN_FREE_SPACE;
    }
}
