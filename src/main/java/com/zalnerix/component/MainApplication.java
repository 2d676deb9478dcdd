package com.zalnerix.component;

import android.app.Application;

import com.zalnerix.BuildConfig;
import com.zalnerix.global.AppSetting;
import com.zalnerix.global.Config;
import com.zalnerix.ui.ac.NotificationHandleAc;
import com.zalnerix.util.DataCollection;
import com.zalnerix.util.net.EasyHttpClient;
import com.zalnerix.util.net.config.EasyHttpConfig;
import com.zalnerix.util.ui.UIUtils;
import com.avos.avoscloud.PushService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;

/**
 * Sets up, once per process, what the screens and helpers use without starting it themselves.
 */
public class MainApplication extends Application {
    private static MainApplication instance;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // First: the network layer and the helpers reach the app through this.
        instance = this;

        UIUtils.screenWidth = getResources().getDisplayMetrics().widthPixels;

        EasyHttpClient.init(this, new EasyHttpConfig.Builder()
                .setCacheDir(getCacheDir().getPath())
                .setUserAgent("ZalnerixAgent/" + BuildConfig.VERSION_NAME + " (Android)")
                .build());

        // Java memory and no native code: the image pipeline then needs no native libraries.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build(), null, false);

        UMConfigure.init(this, Config.UMENG_APP_KEY, "official", UMConfigure.DEVICE_TYPE_PHONE, null);

        AppSetting.WeChatAPI = WXAPIFactory.createWXAPI(this, Config.WX_APP_ID, true);
        AppSetting.WeChatAPI.registerApp(Config.WX_APP_ID);

        // A tapped push opens this activity with its payload.
        PushService.setDefaultPushCallback(this, NotificationHandleAc.class);

        // Sends the analytics events stored by earlier runs.
        DataCollection.upload();
    }
}
