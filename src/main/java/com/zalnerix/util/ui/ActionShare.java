/*
 * Shows a six-entry share popup and sends a link (title, content, url, image) to WeChat chat,
 * Moments or a mini program, Facebook, email, the clipboard, or the system chooser. The popup is
 * built on the first showShare call and reused after that. Each click makes a fresh ShareModel,
 * and the listener fills it and may replace the chosen type through a one-element array; that is
 * the only way TYPE_WX_MP can be reached. For WeChat targets, a 100x100 thumbnail is first loaded
 * through Fresco, with a default drawable as fallback, and the request is sent from that
 * asynchronous callback. Facebook shares keep a CallbackManager that the host activity feeds
 * through onActivityResult.
 */
package com.zalnerix.util.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zalnerix.R;
import com.zalnerix.global.AppSetting;
import com.zalnerix.model.ShareModel;
import com.zalnerix.util.DataCollection;
import com.zalnerix.util.EventAction;
import com.zalnerix.util.EventCallback;
import com.zalnerix.util.ui.pop.PopShare;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public class ActionShare {

    /** 微信 */
    public static final int TYPE_WX = 0;
    /** 微信朋友圈 */
    public static final int TYPE_WX_TIMELINE = 1;
    /** Facebook */
    public static final int TYPE_FACEBOOK = 2;
    /** 电子邮件 */
    public static final int TYPE_EMAIL = 3;
    /** 复制链接 */
    public static final int TYPE_COPY = 4;
    /** 更多 */
    public static final int TYPE_MORE = 9;
    /** 微信小程序 */
    public static final int TYPE_WX_MP = 11;

    /**
     * shareType holds one element that the listener may overwrite to redirect the share, for
     * example setting shareType[0] = TYPE_WX_MP. The boolean it returns is ignored.
     */
    public interface OnShareData {
        boolean onShareData(int[] shareType, ShareModel shareModel);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private CallbackManager callbackManager;
    /** 是否初始化 */
    private boolean isInit = true;
    /** 分享弹窗 */
    private PopShare popShare;

    private Activity activity;
    private OnShareData onShareData;

    public ActionShare(Activity activity) {
        this.activity = activity;
    }

    /**
     * callbackManager stays null until the first Facebook share, so calls made before that do
     * nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public ActionShare setOnShareData(OnShareData onShareData) {
        this.onShareData = onShareData;
        return this;
    }

    // 分享
    public void showShare() {
        // The popup and its listener are built once. Later calls only show the same popup again.
        if (isInit) {
            int[] icon = new int[]{
                    R.drawable.assets_img_share_icon_wechat,        // 微信
                    R.drawable.assets_img_share_icon_pyq,           // 朋友圈
                    R.drawable.assets_img_share_icon_facebook,     // Facebook
                    R.drawable.assets_img_share_icon_email,         // 电子邮件
                    R.drawable.assets_img_share_icon_copyurl,       // 复制链接
                    R.drawable.assets_img_share_icon_more           // 更多
            };
            String[] title = new String[]{
                    "微信", "朋友圈", "Facebook", "电子邮件", "复制链接", "更多"
            };
            popShare = new PopShare(activity, icon, title).itemClicked(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This callback does nothing, so the -1 and 0 results reported by the email
                    // and WeChat paths are discarded.
                    EventCallback<Integer> callback = new EventCallback<Integer>() {
                        @Override
                        public void onEvent(EventAction<Integer> action) {
                        }
                    };
                    ShareModel shareModel = new ShareModel();
                    int type = TYPE_WX;
                    // Positions 0 to 4 map to the menu order. Position 5 ("更多") and any other
                    // value fall to TYPE_MORE.
                    switch (position) {
                        case 0:
                            type = TYPE_WX;
                            break;
                        case 1:
                            type = TYPE_WX_TIMELINE;
                            break;
                        case 2:
                            type = TYPE_FACEBOOK;
                            break;
                        case 3:
                            type = TYPE_EMAIL;
                            break;
                        case 4:
                            type = TYPE_COPY;
                            break;
                        default:
                            type = TYPE_MORE;
                            break;
                    }
                    // The type is wrapped in an array so the listener can change it in place.
                    int[] shareType = new int[]{type};
                    if (onShareData != null) {
                        onShareData.onShareData(shareType, shareModel);
                    }
                    // The possibly rewritten type is read back. A value that share does not handle
                    // reaches its default branch and nothing is shared.
                    type = shareType[0];
                    // Logging happens after the listener runs, so it records the final type and
                    // the filled url.
                    DataCollection.log(24, "分享到: " + type + "; URL: " + shareModel.url);
                    share(type, shareModel, callback);
                }
            });
            isInit = false;
        }
        popShare.show();
    }

    private void share(int type, ShareModel shareModel, EventCallback<Integer> callback) {
        // The non-WeChat targets finish synchronously and return. Only the three WeChat types
        // break out to the asynchronous thumbnail step below.
        switch (type) {
            case TYPE_FACEBOOK:     // 分享到Facebook
                shareFacebook(shareModel, callback);
                return;
            case TYPE_EMAIL:        // 分享到电子邮件
                shareEmail(shareModel, callback);
                return;
            case TYPE_COPY:         // 复制链接
                UIUtils.copy(shareModel.url);
                UIUtils.showToastShort(R.string.share_copy_success);
                // The copy path reports an EventAction with obj left unset, unlike the -1 and 0
                // results used elsewhere.
                callback.onEvent(new EventAction<Integer>());
                return;
            case TYPE_MORE:         // 分享到更多
                shareMore(shareModel, callback);
                return;
            case TYPE_WX:
            case TYPE_WX_TIMELINE:
            case TYPE_WX_MP:
                break;
            default:
                // Unknown types are ignored silently.
                return;
        }

        // 分享到微信
        getThumb(shareModel.img, new EventCallback<Bitmap>() {
            @Override
            public void onEvent(EventAction<Bitmap> action) {
                // This runs later, once the thumbnail is decoded, and reads the captured type and
                // shareModel.
                switch (type) {
                    case TYPE_WX:           // 分享到微信（单对单）
                    case TYPE_WX_TIMELINE:  // 分享到朋友圈
                        EventAction<Integer> resultAction = new EventAction<>();
                        if (AppSetting.WeChatAPI.isWXAppInstalled()) {
                            WXWebpageObject webpageObj = new WXWebpageObject();
                            webpageObj.webpageUrl = shareModel.url;

                            WXMediaMessage msg = new WXMediaMessage(webpageObj);
                            msg.title = shareModel.title;
                            msg.description = shareModel.content;
                            // action.obj is the decoded copy, either of the requested image or of
                            // the default drawable after a failure.
                            msg.setThumbImage(action.obj);

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            req.message = msg;
                            req.scene = type == TYPE_WX ?
                                    SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                            AppSetting.WeChatAPI.sendReq(req);
                        } else {
                            UIUtils.showToastShort(R.string.no_wechat_hint);    // 没有安装微信或版本过低
                            // Only failure is reported back. A sent request does not call the
                            // callback.
                            resultAction.obj = -1;    // 分享失败
                            callback.onEvent(resultAction);
                        }
                        return;
                    case TYPE_WX_MP:        // 分享到微信小程序
                        resultAction = new EventAction<>();
                        if (AppSetting.WeChatAPI.isWXAppInstalled()) {
                            // A mini-program share carries the url, the release program type, a
                            // fixed userName and shareModel.mpPath as the page path.
                            WXMiniProgramObject webpageObj = new WXMiniProgramObject();
                            webpageObj.webpageUrl = shareModel.url;
                            webpageObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
                            webpageObj.userName = "YOUR_MINI_PROGRAM_ID";
                            webpageObj.path = shareModel.mpPath;

                            WXMediaMessage msg = new WXMediaMessage(webpageObj);
                            msg.title = shareModel.title;
                            msg.description = shareModel.content;
                            msg.setThumbImage(action.obj);

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            req.message = msg;
                            // Mini-program shares always go to a chat, whatever scene the other
                            // types would use.
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                            AppSetting.WeChatAPI.sendReq(req);
                        } else {
                            UIUtils.showToastShort(R.string.no_wechat_hint);    // 没有安装微信或版本过低
                            resultAction.obj = -1;    // 分享失败
                            callback.onEvent(resultAction);
                        }
                        return;
                }
            }
        });
    }

    // 分享到Facebook
    private void shareFacebook(ShareModel shareModel, EventCallback<Integer> callback) {
        // The SDK is initialised on demand. The second check skips the dialog if initialisation
        // did not take effect, and the callback is not invoked in either case.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
        if (FacebookSdk.isInitialized()) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(shareModel.title)   // 标题文字
                    .setContentDescription(shareModel.content)    // 描述文字
                    .setQuote(shareModel.title)   // 引用
                    .setContentUrl(Uri.parse(shareModel.url))     // 跳转连接
                    .setImageUrl(getImageUri(shareModel.img))  // 图片
                    .build();

            // A new CallbackManager replaces the previous one on every Facebook share.
            // onActivityResult forwards results to whichever one is current.
            callbackManager = CallbackManager.Factory.create();
            ShareDialog.show(activity, linkContent);
        }
    }


    // 分享到更多
    private void shareMore(ShareModel shareModel, EventCallback<Integer> callback) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        //所有可以接受text类型的应用都可以接收到
        intent.setType("text/plain");

        //设置分享所显示的标题
        intent.putExtra(Intent.EXTRA_SUBJECT, shareModel.title);

        //需要分享的文本
        if (!TextUtils.isEmpty(shareModel.url)) {
            // With a url, the text is content, then the link_semi string, then the url. Without
            // one, it is content alone.
            intent.putExtra(Intent.EXTRA_TEXT, shareModel.content + activity.getResources().getString(R.string.link_semi) + shareModel.url);
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, shareModel.content);
        }

        // 标题
        intent.putExtra(Intent.EXTRA_TITLE, shareModel.title);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(Intent.createChooser(intent, "分享"));
    }

    // 分享到电子邮件
    private void shareEmail(ShareModel shareModel, EventCallback<Integer> callback) {
        // 调用系统邮件
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));

        // 设置分享所显示的标题
        intent.putExtra(Intent.EXTRA_SUBJECT, shareModel.title);

        // 需要分享的文本
        if (!TextUtils.isEmpty(shareModel.url)) {
            // The body is built the same way as in shareMore.
            intent.putExtra(Intent.EXTRA_TEXT, shareModel.content + activity.getResources().getString(R.string.link_semi) + shareModel.url);
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, shareModel.content);
        }

        // 标题
        intent.putExtra(Intent.EXTRA_TITLE, shareModel.title);

        // The result is 0 once the mail app is launched. It is -1, with a toast, when no activity
        // handles mailto.
        EventAction<Integer> resultAction = new EventAction<>();
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            UIUtils.showToastShort(R.string.errcode_unsupport);
            resultAction.obj = -1;
            callback.onEvent(resultAction);
            return;
        }
        resultAction.obj = 0;
        callback.onEvent(resultAction);
    }

    // 获取图片 Uri
    private Uri getImageUri(String image) {
        Uri uri = null;
        if (!TextUtils.isEmpty(image)) {
            try {
                uri = Uri.parse(image);
                if (uri.getScheme() == null) {
                    uri = UIUtils.getResourceDrawableUri(activity.getApplication(), image);
                }
            } catch (Exception ignored) {
            }
        } else {
            uri = UIUtils.resourceIdToUri(R.drawable.share_default_img);   // 加载默认图片
        }
        return uri;
    }

    // 获取微信分享缩略图
    private void getThumb(String image, EventCallback<Bitmap> callback) {
        // A null uri means the callback is never called, so the WeChat send does not happen.
        Uri uri = getImageUri(image);
        if (uri != null) {
            // The thumbnail is decoded at 100x100.
            _getImage(uri, new ResizeOptions(100, 100),
                    new ImageCallback() {
                        @Override
                        public void invoke(Bitmap bitmap) {
                            EventAction<Bitmap> action = new EventAction<>();
                            action.obj = bitmap;
                            callback.onEvent(action);
                        }
                    });
        }
    }

    /**
     * This delivers the decoded bitmap from _getImage to its caller.
     */
    private interface ImageCallback {
        void invoke(Bitmap bitmap);
    }
    /**
     * The image is fetched and decoded through the Fresco pipeline. The subscriber runs on the UI
     * thread, so the callbacks and the WeChat send that follows happen on the main thread.
     */
    private void _getImage(final Uri uri, final ResizeOptions resizeOptions, final ImageCallback imageCallback) {
        final BaseBitmapDataSubscriber dataSubscriber = new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // An image that is not a static bitmap, such as an animated one, gives none; the
                // default image is used as on a failure.
                if (bitmap == null) {
                    onFailureImpl(null);
                    return;
                }
                // 复制一份可修改的 Bitmap，原图在本函数执行完后会被释放
                Bitmap kBitmap_temp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                // The caller receives the mutable copy, not the pipeline's bitmap.
                imageCallback.invoke(kBitmap_temp);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // 加载失败时改用默认图片
                Uri resourceUri = UIUtils.resourceIdToUri(R.drawable.share_default_img);
                // This guard stops the recursion. If the default drawable also fails, no bitmap is
                // ever delivered and the share is dropped.
                if (!uri.equals(resourceUri)) {
                    ActionShare.this._getImage(resourceUri, resizeOptions, imageCallback);
                }
            }
        };
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        // With null options the image is decoded at full size.
        if (resizeOptions != null) {
            builder.setResizeOptions(resizeOptions);
        }
        ImageRequest request = builder.build();
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(request, null);
        // The immediate UI-thread executor delivers results without posting an extra message when
        // already on the main thread.
        dataSource.subscribe(dataSubscriber, UiThreadImmediateExecutorService.getInstance());
    }


}
