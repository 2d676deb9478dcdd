/*
 * Shows the server-rendered poster preview and saves the generated image to the device, optionally
 * sharing it afterwards. initViews posts the template, listing, realtor and content to the preview
 * endpoint. It loads the returned HTML with URL_HOUSE as the base URL, and only on success wires
 * the save and save-and-share buttons. Both buttons record saveType and request storage
 * permission. onPermissionGranted downloads the generated JPEG into DCIM/Camera, asks the media
 * scanner to index it, and shows a success popup. When the popup is dismissed, sharing starts if
 * saveType is 1, and onShareImageData hands the saved filePath to the share action. The cancel
 * button returns result 1, which closes the editor and template list too.
 */
package com.zalnerix.ui.ac;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnerix.R;
import com.zalnerix.base.BaseWebAc;
import com.zalnerix.global.AppSetting;
import com.zalnerix.global.Config;
import com.zalnerix.model.ShareModel;
import com.zalnerix.util.DataCollection;
import com.zalnerix.util.Strings;
import com.zalnerix.util.net.AppClient;
import com.zalnerix.util.net.FileCallback;
import com.zalnerix.util.net.callback.EasyStringCallback;
import com.zalnerix.util.net.request.EasyRequestParams;
import com.zalnerix.util.permission.OnPermissionCallback;
import com.zalnerix.util.ui.ActionImageShare;
import com.zalnerix.util.ui.UIUtils;
import com.zalnerix.util.ui.pop.PopAlert;
import com.zalnerix.util.ui.pop.PopSuccess;
import com.zalnerix.util.ui.pop.PopWaiting;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PosterPreviewAc extends BaseWebAc implements OnPermissionCallback, ActionImageShare.OnShareData
{
    public static final String INTENT_LISTING_ID = "intent_listing_id";
    public static final String INTENT_TEMPLATE_ID = "intent_template_id";
    public static final String INTENT_POSTER_CONTENT = "intent_poster_content";
    private String listingId;
    private String templateId;
    private String posterContent;
    /**
     * 0 means save only and 1 means save then share. It is set in the button handler and read
     * later in the download's dismiss listener, because both buttons share one permission
     * callback.
     */
    private int saveType = 0;
    private ActionImageShare actionImageShare;
    /**
     * Overwritten by each granted save. The share action reads the most recent path through
     * onShareImageData.
     */
    private String filePath;

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        setContentView(R.layout.page_poster_preview);

        Intent intent = getIntent();
        listingId = intent.getStringExtra(INTENT_LISTING_ID);
        templateId = intent.getStringExtra(INTENT_TEMPLATE_ID);
        posterContent = intent.getStringExtra(INTENT_POSTER_CONTENT);

        url = Config.URL_HOUSE + "/poster/preview";
        setTopBar("预览海报");

        DataCollection.log(39, "Open");

        TextView tvPaper = (TextView) findViewById(R.id.topBarRightButton);
        tvPaper.setText("取消制作");
        tvPaper.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DataCollection.log(42, "Close");
                // Result 1 is the code PosterEditAc and PosterTemplateListAc both react to by
                // finishing, so the whole poster flow closes.
                setResult(1);
                finish();
            }
        });

        // This activity registers itself as the share data source, so the shared image path comes
        // from onShareImageData.
        actionImageShare = new ActionImageShare(this).setOnShareData(this);

        super.initViews(savedInstanceState);

        Map<String, Object> params = new HashMap<>();
        params.put("templateId", templateId);
        params.put("realtorId", AppSetting.userInfo.getRealtorId());
        params.put("listingId", listingId);
        params.put("posterContent", posterContent);

        AppClient.post(url, params, new EasyStringCallback()
        {
            @Override
            public void onSuccess(String posterHtml)
            {
                // URL_HOUSE is given as the base URL so relative links in the returned HTML
                // resolve against that host.
                webViewDelegate.loadHTML(Config.URL_HOUSE, posterHtml);

                // The save buttons get their click listeners and white styling only here. If the
                // preview request fails, this class never wires them.
                final TextView tvSave = (TextView) findViewById(R.id.tvSave);
                ImageView ivSave = (ImageView) findViewById(R.id.ivSave);
                tvSave.setTextColor(getResources().getColor(R.color.white));
                ivSave.setImageResource(R.drawable.icon_save);
                findViewById(R.id.rlSave).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        DataCollection.log(40, getParam());
                        saveType = 0;
                        permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                });

                final TextView tvSaveShare = (TextView) findViewById(R.id.tvSaveShare);
                ImageView ivSaveShare = (ImageView) findViewById(R.id.ivSaveShare);
                tvSaveShare.setTextColor(getResources().getColor(R.color.white));
                ivSaveShare.setImageResource(R.drawable.icon_share);
                findViewById(R.id.rlSaveShare).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        DataCollection.log(41, getParam());
                        saveType = 1;
                        permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                });
            }

            @Override
            public void onFailure(String htmlView, int statusCode, String message, Throwable throwable)
            {
                // On failure the response body is still shown in the web view. The save buttons
                // stay unwired.
                webViewDelegate.loadHTML(Config.URL_HOUSE, htmlView);
            }
        });
    }

    /**
     * Builds the log text for the save buttons from the realtor, listing, content and template
     * values.
     */
    private String getParam()
    {
        return "Click AgentId => " + AppSetting.userInfo.getRealtorId() + " ListingId => " + listingId + " PosterContent => " + posterContent + " templateId => " + templateId;
    }

    @Override
    protected void initWebView(WebView webView)
    {
        super.initWebView(webView);
        WebSettings webSettings = webView.getSettings();
        // Wide viewport together with overview mode fits the poster's page width to the screen;
        // zoom is enabled and the built-in controls are shown.
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
    }

    @Override
    public void onPermissionGranted(String permission, int requestCode, Object... params)
    {
        // Each save gets a new file name containing a timestamp under DCIM/Camera on external
        // storage.
        filePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "poster_" + Strings.getCurrentTimestamp() + ".jpg";
        File newFile = new File(filePath);
        File folder = newFile.getParentFile();
        // The Camera folder is created if missing, so the download has a directory to write into.
        if (!folder.exists())
        {
            folder.mkdirs();
        }

        // The waiting popup is closed in onFinish, not in the success or failure branch.
        final PopWaiting waiting = new PopWaiting(this, "图片下载中");
        waiting.show();

        EasyRequestParams reqParams = new EasyRequestParams();
        reqParams.put("templateId", templateId);
        // The generate endpoint receives the same values as the preview request under different
        // keys: agentId for the realtor and description for the poster content.
        reqParams.put("agentId", AppSetting.userInfo.getRealtorId());
        reqParams.put("listingId", listingId);
        reqParams.put("description", posterContent);

        AppClient.download(Config.URL_HOME51API + "/poster/generate", reqParams, filePath, new FileCallback()
        {
            @Override
            public void onSuccess(File file)
            {
                // The file is scanned before the success popup shows, so it appears in the gallery
                // by the time the user sees the message.
                refreshAlbum(file);
                new PopSuccess(PosterPreviewAc.this, "已保存到手机相册")
                        .setOnDismissListener(new DialogInterface.OnDismissListener()
                        {
                            @Override
                            public void onDismiss(DialogInterface dialog)
                            {
                                // Sharing waits until the success popup is dismissed, and only
                                // happens for the save-and-share button.
                                if (saveType == 1)
                                {
                                    actionImageShare.showShare();
                                }
                            }
                        })
                        .show();
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
                waiting.dismiss();
            }

            @Override
            public void onFailure(File failFile, int statusCode, String message, Throwable throwable)
            {
                // Picks the network-error message when free space checks out, and the low-storage
                // message otherwise.
                if (UIUtils.checkFreeSpace())
                    new PopAlert(PosterPreviewAc.this, "下载失败", "网络异常导致下载失败，请重试").show();
                else
                    new PopAlert(PosterPreviewAc.this, "下载失败", "存储空间不足，请释放更多空间后重试").show();
            }
        });
    }

    public void refreshAlbum(File file)
    {
        // ACTION_MEDIA_SCANNER_SCAN_FILE with the file's URI asks the system media scanner to add
        // the saved image to the gallery.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    @Override
    public void onPermissionDeclined(String permission, int requestCode, Object... params)
    {
        new PopAlert(this, "保存失败", "未开启访问相册权限，请开启权限后重试。").show();
    }

    @Override
    public void onPermissionNeedExplanation(String permission, Object... params)
    {
        // Needing an explanation is handled the same as a refusal: the same alert is shown and the
        // request is not retried.
        new PopAlert(this, "保存失败", "未开启访问相册权限，请开启权限后重试。").show();
    }

    @Override
    public boolean onShareImageData(int type, ShareModel shareModel)
    {
        // Points the share at the last saved file before the share proceeds.
        shareModel.img = filePath;
        return true;
    }
}
