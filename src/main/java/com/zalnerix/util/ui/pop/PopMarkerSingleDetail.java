/*
 * Shows a popup for a map marker with one listing. The constructor requests the listing by id and
 * keeps a loading view up until onFinish reveals the detail area. success parses only the first
 * element of data into a HouseItem. It then fills the thumbnail, transaction type, address, MLS
 * number, price, bed and bath counts and tag chips, and wires the detail button to open that
 * listing. If data is empty, the detail area is shown with its layout defaults and the button does
 * nothing.
 */
package com.zalnerix.util.ui.pop;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnerix.R;
import com.zalnerix.base.BasePW;
import com.zalnerix.global.Config;
import com.zalnerix.model.houselist.HouseItem;
import com.zalnerix.util.Strings;
import com.zalnerix.util.net.AppClient;
import com.zalnerix.util.net.JsonV6Callback;
import com.zalnerix.util.ui.UIUtils;
import com.zalnerix.util.ui.house.HouseConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopMarkerSingleDetail extends BasePW<PopMarkerSingleDetail> {

    public PopMarkerSingleDetail(final Activity activity, String listingIds) {
        super(activity, R.layout.pop_map_marker_single_detail);

        ((RelativeLayout) view.findViewById(R.id.llThumb)).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (UIUtils.screenWidth * 0.56)));

        // 加载网络数据
        AppClient.get(Config.URL_HOME51API + "/property/map/single?listingIds=" + listingIds, null, new JsonV6Callback() {
            @Override
            public void onFinish() {
                super.onFinish();
                // The views are swapped here whether or not success filled anything.
                view.findViewById(R.id.loadingView).setVisibility(View.GONE);
                view.findViewById(R.id.llDetail).setVisibility(View.VISIBLE);
            }

            @Override
            public void success(JSONObject response) throws JSONException {
                JSONArray data = Strings.getArray(response, "data");
                // Only index 0 is read. Any further listings in the response are ignored.
                if (data.length() > 0) {
                    JSONObject json = Strings.getJson(data, 0);
                    // The model is final because the detail button's click handler captures it.
                    final HouseItem model = new HouseItem();
                    model.parseJson(json);

                    // 网络图片
                    UIUtils.image((ImageView) view.findViewById(R.id.ivThumb), model.coverPage, R.drawable.assets_img_item_no_pic);

                    // 设置交易类型
                    ((TextView) view.findViewById(R.id.tvTransaction)).setText(HouseConstant.textTransactionType(model.transactionType));

                    // 设置地址内容
                    ((TextView) view.findViewById(R.id.tvAddr)).setText(HouseConstant.textAddress(model));

                    // 设置mls#
                    ((TextView) view.findViewById(R.id.tvMLS)).setText("MLS#: " + model.listingId);

                    // 设置价格/原价
                    ((TextView) view.findViewById(R.id.tvPrice)).setText("$" + Strings.textMoney(model.getPrice(), "###,###,###,###"));
                    TextView tvOldPrice = (TextView) view.findViewById(R.id.tvOldPrice);
                    // Only sold or leased listings show the original listing price struck through
                    // next to the current price. For all other types, the old price is hidden.
                    if (model.transactionType == HouseConstant.TYPE_TRANSACTION_SOLD || model.transactionType == HouseConstant.TYPE_TRANSACTION_LEASED) {
                        tvOldPrice.setText("$" + Strings.textMoney(model.listingPrice, "###,###,###,###"));
                        // setFlags replaces the paint's flags with exactly strike-through plus
                        // anti-alias.
                        tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                        tvOldPrice.setVisibility(View.VISIBLE);
                    } else {
                        tvOldPrice.setVisibility(View.GONE);
                    }

                    // 设置卧室/卫生间
                    ((TextView) view.findViewById(R.id.tvBed)).setText(" " + model.bedrooms + (model.dens == 0 ? "" : "+" + model.dens) + "卧");
                    ((TextView) view.findViewById(R.id.tvBath)).setText(" " + model.bathrooms + "卫");

                    // 标签
                    if (model.tags.size() > 0) {
                        LayoutInflater inflater = LayoutInflater.from(activity);
                        ViewGroup llTags = (ViewGroup) view.findViewById(R.id.llTags);
                        for (String s : model.tags) {
                            View vTag = inflater.inflate(R.layout.item_house_tag, llTags, false);
                            ((TextView) vTag.findViewById(R.id.tvContent)).setText(s);
                            llTags.addView(vTag);
                        }
                    }

                    // 详情
                    view.findViewById(R.id.btnDetail).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtils.openHouseDetail(activity, model.listingId, model.slug);
                        }
                    });
                }
            }

        });
    }

}
