/*
 * Converts an amount between ten currencies using rates expressed per US dollar. The values array
 * starts with built-in rates, and a fetched JSON "rates" object overwrites the entries it
 * contains. translation maps currency codes to the display names in currency, and currency and
 * values stay parallel by index. ActionUnitChange runs the currency pickers and the amount field
 * and calls onChangeData with the chosen indices and the amount text, which recomputes the
 * right-hand value from the current rates.
 */
package com.zalnerix.ui.ac;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnerix.R;
import com.zalnerix.base.BaseAc;
import com.zalnerix.util.Strings;
import com.zalnerix.util.net.AppClient;
import com.zalnerix.util.net.callback.EasyJsonCallback;
import com.zalnerix.util.ui.ActionUnitChange;
import com.zalnerix.util.ui.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 汇率换算
 */
public class ExchangeConverterAc extends BaseAc {

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.page_exchange_converter);
        setTopBar("汇率换算");
        MobclickAgent.onEvent(this, "ExchangeConverterScreen", "汇率换算页面");

        // The fetch callback looks up each of these display names in currency, so every value put
        // here must appear in that array.
        translation.put("CAD", "加币");
        translation.put("CNY", "人民币");
        translation.put("USD", "美元");
        translation.put("EUR", "欧元");
        translation.put("AUD", "澳元");
        translation.put("GBP", "英镑");
        translation.put("HKD", "港币");
        translation.put("JPY", "日元");
        translation.put("KRW", "韩元");
        translation.put("RUB", "卢布");

        // The request runs asynchronously, and conversions use the built-in values until it
        // succeeds. On failure only a toast is shown and the defaults stay in use.
        AppClient.get("http://info.portal.example/html/others/currency-data.json", null, new EasyJsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject rates = Strings.getJson(json, "rates");
                if (rates != null) {
                    // The rate for each code is stored at the index of its display name. For
                    // example, "CNY" maps to "人民币", which is index 1.
                    for (Map.Entry<String, String> entry : translation.entrySet()) {
                        String key = entry.getKey();
                        if (rates.has(key)) {
                            try {
                                int index = Arrays.asList(currency).indexOf(entry.getValue());
                                values[index] = rates.getDouble(key);
                            } catch (JSONException e) {
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(JSONObject er, int code, String txt, Throwable ex) {
                UIUtils.showExtToastShort("非常抱歉，发生未知错误，请稍后再试");
            }
        });

        final TextView tvCurrencyLeft = (TextView) findViewById(R.id.tvCurrencyLeft);
        final TextView tvCurrencyLeft2 = (TextView) findViewById(R.id.tvCurrencyLeft2);
        final TextView tvCurrencyRight = (TextView) findViewById(R.id.tvCurrencyRight);
        final TextView tvCurrencyRight2 = (TextView) findViewById(R.id.tvCurrencyRight2);

        final TextView tvValueLeft = (TextView) findViewById(R.id.tvValueLeft);
        final TextView tvValueRight = (TextView) findViewById(R.id.tvValueRight);

        new ActionUnitChange(this, "货币", currency, 1, 0, tvCurrencyLeft, tvCurrencyRight, (EditText) findViewById(R.id.etAmount), findViewById(R.id.ivChangeCurrency), new ActionUnitChange.OnChangeData() {
            @Override
            public void onChangeData(int indexLeft, int indexRight, String leftAmount) {
                String left = currency[indexLeft];
                String right = currency[indexRight];

                tvCurrencyLeft.setText(left);
                tvCurrencyLeft2.setText(left);
                tvCurrencyRight.setText(right);
                tvCurrencyRight2.setText(right);

                // Empty input counts as 1 for both the display and the calculation, and parseMoney
                // also falls back to ONE.
                leftAmount = TextUtils.isEmpty(leftAmount) ? "1" : leftAmount;
                tvValueLeft.setText(leftAmount);

                BigDecimal leftBd = Strings.parseMoney(leftAmount, BigDecimal.ONE);

                // Both rates are per USD, so right = left × rate[right] / rate[left], rounded half
                // up to 6 places. With the defaults, 2 加币 to 人民币 gives 2 × 6.7789 / 1.26566 =
                // 10.712040.
                BigDecimal rightBd = leftBd.multiply(new BigDecimal(values[indexRight])).divide(new BigDecimal(values[indexLeft]), 6, BigDecimal.ROUND_HALF_UP);

                String rightAmount = Strings.textMoney(rightBd);

                tvValueRight.setText(rightAmount);
            }
        });
    }

    private Map<String, String> translation = new HashMap<>();
    /**
     * This order sets the index used by ActionUnitChange and by values, so reordering one array
     * means reordering the other.
     */
    private String[] currency = {"加币", "人民币", "美元", "欧元", "澳元", "英镑", "港币", "日元", "韩元", "卢布"};
    //指对USD的转换率
    private double[] values = {1.26566, 6.7789, 1, 0.873236, 1.280137, 0.764667, 7.807382, 112.6675, 1128.95, 59.0907};
}
