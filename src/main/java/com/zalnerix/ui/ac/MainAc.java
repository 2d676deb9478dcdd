/*
 * Builds the home screen: the signed-in user's header, a twelve-tile grid that opens feature
 * screens, the date, weather, an exchange-rate line and a rotating gas-price ticker.
 * requestLocation loads weather and gas prices, first with coordinates 0,0 and again each time the
 * GPS callback reports a location. Each reply refills textList and starts AnimRunnable, which the
 * handler reposts every 2.5 seconds. startViewAnimator, stopViewAnimator and the runnable share
 * the isStarted flag, and onResume and onPause switch the ticker on and off. The screen also saves
 * the push installation, posts its id to the API and may show a once-a-day recommendation summary.
 */
package com.zalnerix.ui.ac;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnerix.R;
import com.zalnerix.base.BaseAc;
import com.zalnerix.global.AppSetting;
import com.zalnerix.global.Config;
import com.zalnerix.global.GPS;
import com.zalnerix.model.UserInfoModel;
import com.zalnerix.util.DataCollection;
import com.zalnerix.util.EventAction;
import com.zalnerix.util.EventCallback;
import com.zalnerix.util.Strings;
import com.zalnerix.util.net.AppClient;
import com.zalnerix.util.net.JsonCallback;
import com.zalnerix.util.net.callback.EasyJsonCallback;
import com.zalnerix.util.ui.UIUtils;
import com.zalnerix.util.ui.pop.PopAlert;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.SaveCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainAc extends BaseAc {
    private TextView tvGas, tvGasCity;
    /**
     * Ticker entries, each holding {price text, city label}. The list is cleared and refilled on
     * every requestLocation reply.
     */
    private List<String[]> textList = new LinkedList<>();
    /**
     * Index of the next entry to show. It is reset to 0 whenever textList is refilled.
     */
    private int curIndex = 0;
    private Handler handler = new Handler();
    private AnimRunnable mRunnable = new AnimRunnable();
    private static final int mInterval = 2500;
    /**
     * True while AnimRunnable is scheduled on the handler. It keeps the runnable from being posted
     * twice.
     */
    private boolean isStarted;

    private class AnimRunnable implements Runnable {
        @Override
        public void run() {
            // Shows entry curIndex, moves to the next index with wrap-around and reposts itself;
            // with three entries the order is 0, 1, 2, 0, and so on. An empty list clears
            // isStarted, so a later startViewAnimator call can schedule the runnable again.
            if (isStarted) {
                if (textList.size() > 0) {
                    String[] s = textList.get(curIndex);
                    tvGas.setText(s[0]);
                    tvGasCity.setText(s[1]);
                    curIndex++;
                    if (curIndex >= textList.size()) {
                        curIndex = 0;
                    }
                    handler.postDelayed(this, mInterval);
                } else {
                    isStarted = false;
                }
            } else {
                stopViewAnimator();
            }
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.page_main);

        DataCollection.log(1, "Open");
        MobclickAgent.onEvent(this, "ListNineGrid", "九宫格展示");

        // The helper is stored in the inherited permissionHelper field. Location results arrive
        // through the callback set below, not as a return value.
        permissionHelper = GPS.getPermissionHelper(this);
        GPS.setLocationCallback(new EventCallback<Location>() {
            @Override
            public void onEvent(EventAction<Location> data) {
                switch (data.type) {
                    // A location fix reruns the weather and gas request with real coordinates,
                    // replacing the results fetched for 0,0.
                    case GPS.TYPE_CALLBACK_LOCATION:
                        Location location = data.obj;
                        requestLocation(location.getLatitude(), location.getLongitude());
                        break;
                    // A declined permission only shows an alert that explains how to turn location
                    // on in the system settings.
                    case GPS.TYPE_CALLBACK_PERMISSION_DECLINED:
                        new PopAlert(MainAc.this, "获取您的位置信息", "提供位置信息，将享有示例找房给您提供的最新最全周边信息。 \n\n您可以打开“设置 - 应用程序 - 示例经纪 - 权限” 打开定位权限。").show();
                        break;
                }
            }
        });
        // Location is requested only if permission is already granted or AppSetting allows asking
        // for it.
        if (GPS.hasPermission() || AppSetting.canGPSPermissionCheck()) {
            GPS.request(permissionHelper, false);
        }

        //设置头像及姓名等
        ((SimpleDraweeView) findViewById(R.id.ivAvatar)).setImageURI(Uri.parse(AppSetting.userInfo.getAvatarUrlSquareThumbnail()));
        ((TextView) findViewById(R.id.tvName)).setText(AppSetting.userInfo.getRealNameCn());
        ((TextView) findViewById(R.id.tvTitle)).setText(AppSetting.userInfo.getRealtorTitleCn());

        //主页面地产搜索框
        findViewById(R.id.etQuery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCollection.log(46, "Click");
                Intent intent = new Intent(MainAc.this, HouseListAc.class);
                intent.putExtra(HouseListAc.INTENT_FROM, HouseListAc.FROM_HOME_QUERY);
                startActivity(intent);
            }
        });

        // Every tile gets this false flag, so no tile shows the new badge.
        Boolean isNew = false;

        //九宫格
        GridView gv = (GridView) findViewById(R.id.gv);
        final ListAdapter adapter = new ListAdapter(this);
        // Each tile is {label, drawable id, new flag, Activity class}. ListAdapter.getView and the
        // click handler read these by index 0 to 3, so the order must stay the same.
        adapter.addAll(
                new Object[]{"MLS®房源", R.drawable.assets_img_home_icon_house, isNew, HouseListAc.class},
                new Object[]{"我的Listing", R.drawable.assets_img_home_icon_listing, isNew, ListingListAc.class},
                new Object[]{"我的筛选", R.drawable.assets_img_home_icon_radar, isNew, RadarListAc.class},
                new Object[]{"我的推荐", R.drawable.assets_img_home_icon_recommend, isNew, RecommendListAc.class},
                new Object[]{"我的博客", R.drawable.assets_img_home_icon_blog, isNew, BlogListAc.class},
                new Object[]{"爆文", R.drawable.assets_img_home_icon_baowen, isNew, HotNewsListAc.class},
                new Object[]{"资讯", R.drawable.assets_img_home_icon_news, isNew, NewsListAc.class},
                new Object[]{"行情", R.drawable.assets_img_home_icon_data, isNew, MarketTrendAc.class},
                new Object[]{"学区", R.drawable.assets_img_home_icon_school, isNew, SchoolListAc.class},
                new Object[]{"度量衡换算", R.drawable.assets_img_home_icon_measures, isNew, UnitConverterAc.class},
                new Object[]{"汇率换算", R.drawable.assets_img_home_icon_exchange, isNew, ExchangeConverterAc.class},
                new Object[]{"房产计算器", R.drawable.assets_img_home_icon_calculator, isNew, CalculatorAc.class}
        );
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Object[] data = adapter.getItem(i);
                // Index 3 holds the Activity class to open.
                Intent intent = new Intent(MainAc.this, (Class<?>) data[3]);
                startActivity(intent);
            }
        });

        //时间、日期
        Calendar calendar = Calendar.getInstance();
        TextView tvDate = (TextView) findViewById(R.id.tvDate);
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 ");
        String[] weekDay = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives the weekDay
        // index; a Wednesday is 4, which maps to index 3.
        tvDate.setText(sdf.format(calendar.getTime()) + weekDay[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
        ((TextView) findViewById(R.id.tvYear)).setText(calendar.get(Calendar.YEAR) + "年");

        //天气和地区、汇率、油价
        tvGas = (TextView) findViewById(R.id.tvGas);
        tvGasCity = (TextView) findViewById(R.id.tvGasCity);
        // This first request uses 0,0, so weather and gas show up before any location is known.
        requestLocation(0, 0);

        AVInstallation.getCurrentInstallation().put("UserId", AppSetting.userInfo.getRealtorId());
        // Once the installation saves without error, its id and the realtor id are posted to the
        // sync endpoint. The reply is ignored whether the post succeeds or fails.
        AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    String installationId = AVInstallation.getCurrentInstallation().getInstallationId();
                    Map params = new HashMap<>();
                    params.put("agent_id", AppSetting.userInfo.getRealtorId());
                    params.put("key", "installationId");
                    params.put("value", installationId);
                    AppClient.post(Config.URL_API + "/v1/sync_app_token", params, new EasyJsonCallback() {
                        @Override
                        public void onSuccess(JSONObject object) {
                        }

                        @Override
                        public void onFailure(JSONObject object, int statusCode, String message, Throwable tr) {
                        }

                        @Override
                        public void onStart(Request.Builder builder) {
                            super.onStart(builder);
                            // The authorization and multipart headers are added to the request
                            // builder before it is sent.
                            builder.addHeader("Authorization", Config.authorization);
                            builder.addHeader("Content-Type", "multipart/form-data");
                        }
                    });
                }
            }
        });
        doNotification();

        AppClient.get("http://news-app.api.example/newsapp/discovery_index/js/currency-data.json", null, new EasyJsonCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                JSONObject obj = Strings.getJson(object, "rates");
                double usd = Strings.getMoney(obj, "USD", 1.0).doubleValue(), cad = Strings.getMoney(obj, "CAD", 1.26227).doubleValue(), cny = Strings.getMoney(obj, "CNY", 6.498).doubleValue();
                //一加币折合的美元、人民币，保留两位小数
                usd = Math.round(usd / cad * 100);
                cny = Math.round(cny / cad * 100);
                ((TextView) findViewById(R.id.tvExchange)).setText(Strings.textMoney(usd / 100) + "USD / " + Strings.textMoney(cny / 100) + "CNY");
            }

            @Override
            public void onFailure(JSONObject object, int statusCode, String message, Throwable tr) {
            }
        });

        //每天只提示一次
        int lastPrompt = AppSetting.getPrompt();
        // lastTime is set to midnight at the start of today. Comparing it in seconds with the
        // stored prompt time means the summary appears at most once per day, and only for pro
        // users.
        Calendar lastTime = Calendar.getInstance();
        lastTime.set(Calendar.MILLISECOND, 0);
        lastTime.set(Calendar.SECOND, 0);
        lastTime.set(Calendar.MINUTE, 0);
        lastTime.set(Calendar.HOUR_OF_DAY, 0);
        if (AppSetting.userInfo.isPro() && lastPrompt < lastTime.getTimeInMillis() / 1000) {
            String url = Config.URL_HOME51API + "/agent/recommendation/summary?realtorId=" + AppSetting.userInfo.getRealtorId();
            AppClient.get(url, null, new JsonCallback() {
                @Override
                public void success(JSONObject obj) throws JSONException {
                    obj = Strings.getJson(obj, "data");
                    int availableRecommendations = Strings.getInt(obj, "availableRecommendations");
                    int remainRecommendations = Strings.getInt(obj, "remainRecommendations");
                    new PopAlert(MainAc.this, "信息", "您已推荐 " + availableRecommendations + " 套房源，还剩 " + remainRecommendations + " 套推荐机会").show();
                    // The prompt time is saved only after the summary has been shown.
                    AppSetting.setPrompt(Strings.getCurrentTimestamp());
                }
            });
        }
    }

    private void requestLocation(double lat, double lon) {
        AppClient.get("http://news-app.api.example/get_weather_gas?lat=" + lat + "&lon=" + lon, null, new EasyJsonCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                // With no weather object, the weather text becomes a single space and the location
                // falls back to a fixed city name.
                JSONObject obj = Strings.getJson(object, "data");
                JSONObject weather = Strings.getJson(obj, "weather");
                ((TextView) findViewById(R.id.tvWeather)).setText(weather != null ? Strings.getString(weather, "context") + " " + Strings.getString(weather, "temp") + " " : " ");
                ((ImageView) findViewById(R.id.ivWeather)).setImageResource(getResources().getIdentifier("assets_img_" + Strings.getString(weather, "icon"), "drawable", getPackageName()));
                ((TextView) findViewById(R.id.tvLocation)).setText(weather == null ? "多伦多" : Strings.getString(weather, "city"));

                // The list is cleared and curIndex reset before refilling, so the ticker starts
                // again from the first new entry. If the ticker is already running,
                // startViewAnimator does nothing and the running ticker picks up the new entries.
                textList.clear();
                curIndex = 0;
                JSONArray gas = Strings.getArray(obj, "gas");
                for (int i = 0; i < gas.length(); i++) {
                    JSONObject json = Strings.getJson(gas, i);
                    textList.add(new String[]{Strings.getString(json, "gas_price"), Strings.getString(json, "city") + "油价"});
                }
                startViewAnimator();
            }

            @Override
            public void onFailure(JSONObject object, int statusCode, String message, Throwable tr) {
            }
        });
    }

    public void clickMore(View view) {
        startActivity(new Intent(this, MoreAc.class));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving the home screen with back replaces the shared user info with an empty model.
        AppSetting.userInfo = new UserInfoModel();
    }

    /**
     * Removing pending posts and clearing the flag stops the ticker. A second call does nothing.
     */
    public void stopViewAnimator() {
        if (isStarted) {
            handler.removeCallbacks(mRunnable);
            isStarted = false;
        }
    }

    /**
     * Posts the runnable at once. The flag makes repeated calls, such as onResume followed by a
     * requestLocation reply, schedule it only once.
     */
    public void startViewAnimator() {
        if (!isStarted) {
            isStarted = true;
            handler.post(mRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ticker runs only while the screen is in the foreground; onPause below stops it
        // again.
        startViewAnimator();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopViewAnimator();
    }

    /**
     * Tiles are stored as Object[] items. getView inflates a new grid item on each call and casts
     * fields 0 to 2 to label, image and badge flag.
     */
    private class ListAdapter extends ArrayAdapter<Object[]> {
        protected LayoutInflater inflater;

        public ListAdapter(Context context) {
            this(context, 0);
        }

        public ListAdapter(Context context, int resource) {
            super(context, resource);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_main_grid, parent, false);
            Object[] obj = getItem(position);
            ((TextView) view.findViewById(R.id.tv)).setText((String) obj[0]);
            ((ImageView) view.findViewById(R.id.iv)).setImageResource((Integer) obj[1]);
            ImageView ivNew = (ImageView) view.findViewById(R.id.ivNew);
            if ((Boolean) obj[2]) {
                ivNew.setVisibility(View.VISIBLE);
            } else {
                ivNew.setVisibility(View.GONE);
            }
            return view;
        }
    }

    private void doNotification() {
        // A stored notification value is opened one second after the screen is built. An empty
        // value does nothing.
        final String value = AppSetting.getNotification();
        if (!TextUtils.isEmpty(value)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UIUtils.openNotification(value, MainAc.this);
                }
            }, 1000);
        }
    }
}
