/*
 * Shows a three-entry share popup and sends an image either to WeChat (chat or Moments) through
 * the WeChat open SDK, or to the system share chooser. The popup is built on the first showShare
 * call and reused after that. Each item click creates a fresh ShareModel, passes it to the
 * OnShareData listener to fill, and then hands it to share. Only shareModel.img is read when
 * sending.
 */
package com.zalnerix.util.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalnerix.R;
import com.zalnerix.global.AppSetting;
import com.zalnerix.model.ShareModel;
import com.zalnerix.util.EventAction;
import com.zalnerix.util.EventCallback;
import com.zalnerix.util.ui.pop.PopShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

public class ActionImageShare {

    /** 微信 */
    public static final int TYPE_WX = 0;
    /** 微信朋友圈 */
    public static final int TYPE_WX_TIMELINE = 1;
    /** 更多 */
    public static final int TYPE_MORE = 9;

    /**
     * The listener is expected to fill the given ShareModel, at least img, before it is sent. The
     * boolean it returns is never read.
     */
    public interface OnShareData {
        boolean onShareImageData(int shareType, ShareModel shareModel);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /** 是否初始化 */
    private boolean isInit = true;
    /** 分享弹窗 */
    private PopShare popShare;

    private Activity activity;
    private OnShareData onShareData;

    public ActionImageShare(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns this so calls can be chained. The click handler reads the field at click time, so a
     * listener set after showShare still takes effect.
     */
    public ActionImageShare setOnShareData(OnShareData onShareData) {
        this.onShareData = onShareData;
        return this;
    }

    // 分享
    public void showShare() {
        // The popup and its click listener are built only once. Later calls reuse them, so the
        // icons and titles cannot change after the first show.
        if (isInit) {
            // Icons and titles are parallel arrays. A row's position is what the switch below maps
            // to a share type.
            int[] icon = new int[]{
                    R.drawable.assets_img_share_icon_wechat,        // 微信
                    R.drawable.assets_img_share_icon_pyq,           // 朋友圈
                    R.drawable.assets_img_share_icon_more           // 更多
            };
            String[] title = new String[]{
                    "微信", "朋友圈", "更多"
            };
            popShare = new PopShare(activity, icon, title).itemClicked(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This callback does nothing, so share outcomes are dropped.
                    EventCallback<Integer> callback = new EventCallback<Integer>() {
                        @Override
                        public void onEvent(EventAction<Integer> action) {
                        }
                    };
                    // A new model is made on every click, so data from an earlier share is never
                    // reused. It stays unfilled if no listener is set.
                    ShareModel shareModel = new ShareModel();
                    int type = TYPE_WX;
                    // Position 0 maps to TYPE_WX and 1 to TYPE_WX_TIMELINE. Any other position
                    // falls to TYPE_MORE, so tapping "更多" at position 2 gives type 9.
                    switch (position) {
                        case 0:
                            type = TYPE_WX;
                            break;
                        case 1:
                            type = TYPE_WX_TIMELINE;
                            break;
                        default:
                            type = TYPE_MORE;
                            break;
                    }
                    // The listener has to run before share, because share reads shareModel.img.
                    if (onShareData != null) {
                        onShareData.onShareImageData(type, shareModel);
                    }
                    share(type, shareModel, callback);
                }
            });
            isInit = false;
        }
        popShare.show();
    }

    private void share(int type, ShareModel shareModel, EventCallback<Integer> callback) {
        // There is no default branch, so a type other than the three constants does nothing.
        switch (type) {
            case TYPE_MORE:     // 分享到更多
                shareMore(shareModel, callback);
                break;
            case TYPE_WX:           // 分享到微信（单对单）
            case TYPE_WX_TIMELINE:  // 分享到朋友圈
                // If WeChat is absent, the toast is the only outcome and no request is sent.
                if (AppSetting.WeChatAPI.isWXAppInstalled()) {
                    WXImageObject imgObj = new WXImageObject();
                    // The image goes to WeChat as a local file path, not as bitmap bytes.
                    imgObj.setImagePath(shareModel.img);

                    WXMediaMessage msg = new WXMediaMessage(imgObj);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds tags this request.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    // TYPE_WX goes to a chat and TYPE_WX_TIMELINE goes to Moments.
                    req.scene = type == TYPE_WX ?
                            SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    AppSetting.WeChatAPI.sendReq(req);
                } else {
                    UIUtils.showToastShort(R.string.no_wechat_hint);    // 没有安装微信或版本过低
                }
                break;
        }
    }

    // 分享到更多
    private void shareMore(ShareModel shareModel, EventCallback<Integer> callback) {
        // The callback parameter is not used here.
        Intent intent = new Intent(Intent.ACTION_SEND);

        // 分享图片
        intent.setType("image/*");

        // The path in img is turned into a Uri by UIUtils.getFileUri and attached as the stream.
        intent.putExtra(Intent.EXTRA_STREAM, UIUtils.getFileUri(shareModel.img));
        activity.startActivity(Intent.createChooser(intent, "分享"));
    }
}
