/*
 * Metric converter screen with three parts: length, area, and a rectangle's area from a length and
 * a width. The first two are handed to ActionUnitChange, which reports unit indices and input text
 * back to callbacks here. The third keeps its own unit indices, and changeData stores them,
 * updates the labels and recomputes on every edit or picker change. All conversions go through
 * factors that state how many of a unit make one metre or one square metre.
 */
package com.zalnerix.ui.ac;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.addapp.pickers.listeners.OnSingleWheelListener;

import com.zalnerix.R;
import com.zalnerix.base.BaseAc;
import com.zalnerix.util.Strings;
import com.zalnerix.util.ui.ActionUnitChange;
import com.zalnerix.util.ui.pop.PopPicker;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;

/**
 * 度量转换
 */
public class UnitConverterAc extends BaseAc {

    private Handler handler = new Handler();

    private String[] unitsLength = new String[]{"inch", "foot", "cm", "m"};
    /**
     * Units per metre, index-aligned with unitsLength, with m at index 3 as 1.0; converting x from
     * unit a to b is x*values[b]/values[a], e.g. 12 inch to foot is 12*3.2808399/39.3700787, about
     * 1.
     */
    private double[] valuesLength = new double[]{39.3700787, 3.2808399, 100.0, 1.0};
    private String[] unitsArea = new String[]{"sqin", "sqft", "m²"};
    /**
     * Units per square metre, index-aligned with unitsArea, with m² at index 2 as 1.0.
     */
    private double[] valuesArea = new double[]{1550.0031, 10.7639104, 1.0};

    private ScrollView scrollView;
    private View vlast;
    private EditText etLeft3;
    private EditText etLeft4;
    private TextView tvResult3;
    private TextView tvLeft3;
    private TextView tvLeft4;
    private TextView tvRight3;

    /**
     * Unit indices for the rectangle converter: the length unit, the width unit and the area unit.
     */
    private int currentLeft1;
    private int currentLeft2;
    private int currentRight;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.page_unit_converter);
        setTopBar("度量衡换算");
        MobclickAgent.onEvent(this,"UnitConverterScreen","度量衡换算页");
        final TextView tvLeft = (TextView) findViewById(R.id.tvLeft);
        final TextView tvRight = (TextView) findViewById(R.id.tvRight);
        final TextView tvResult = (TextView) findViewById(R.id.tvResult);
        // Starts with indices 1 and 3, which are foot and m in unitsLength.
        new ActionUnitChange(this, "长度单位", unitsLength, 1, 3, tvLeft, tvRight, (EditText) findViewById(R.id.etValue), findViewById(R.id.ivChange), new ActionUnitChange.OnChangeData() {
            @Override
            public void onChangeData(int left, int right, String cash) {
                tvLeft.setText(unitsLength[left]);
                tvRight.setText(unitsLength[right]);
                // With empty input, the conversion of 1 is shown as a hint and the text stays
                // blank; e.g. foot to m hints 1/3.2808399, about 0.305.
                boolean hasData = !TextUtils.isEmpty(cash);
                if (!hasData)
                    cash = "1";
                // The fixed scale of 6 with HALF_UP keeps divide from throwing on non-terminating
                // quotients.
                BigDecimal data = Strings.parseMoney(cash, BigDecimal.ONE).multiply(new BigDecimal(valuesLength[right])).divide(new BigDecimal(valuesLength[left]), 6, BigDecimal.ROUND_HALF_UP);
                // The pattern shows at most three decimals and no trailing zeros.
                cash = Strings.textMoney("#0.###", data);
                if (!hasData) {
                    tvResult.setText("");
                    tvResult.setHint(cash);
                } else
                    tvResult.setText(cash);
            }
        });
        final TextView tvLeft2 = (TextView) findViewById(R.id.tvLeft2);
        final TextView tvRight2 = (TextView) findViewById(R.id.tvRight2);
        final TextView tvResult2 = (TextView) findViewById(R.id.tvResult2);
        // Starts with indices 1 and 2, which are sqft and m² in unitsArea.
        new ActionUnitChange(this, "面积单位", unitsArea, 1, 2, tvLeft2, tvRight2, (EditText) findViewById(R.id.etValue2), findViewById(R.id.ivChange2), new ActionUnitChange.OnChangeData() {
            @Override
            public void onChangeData(int left, int right, String cash) {
                tvLeft2.setText(unitsArea[left]);
                tvRight2.setText(unitsArea[right]);
                boolean hasData = !TextUtils.isEmpty(cash);
                if (!hasData)
                    cash = "1";
                BigDecimal data = Strings.parseMoney(cash, BigDecimal.ONE).multiply(new BigDecimal(valuesArea[right])).divide(new BigDecimal(valuesArea[left]), 6, BigDecimal.ROUND_HALF_UP);
                cash = Strings.textMoney("#0.###", data);
                if (!hasData) {
                    tvResult2.setText("");
                    tvResult2.setHint(cash);
                } else
                    tvResult2.setText(cash);
            }
        });
        vlast = findViewById(R.id.llLast);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        etLeft3 = (EditText) findViewById(R.id.etValue3);
        etLeft4 = (EditText) findViewById(R.id.etValue4);
        tvResult3 = (TextView) findViewById(R.id.tvResult3);
        tvLeft3 = (TextView) findViewById(R.id.tvLeft3);
        tvLeft4 = (TextView) findViewById(R.id.tvLeft4);
        tvRight3 = (TextView) findViewById(R.id.tvRight3);
        // The rectangle converter starts as foot by foot, giving m².
        currentLeft1 = 1;
        currentLeft2 = 1;
        currentRight = 2;
        // An edit in either field recomputes with the units currently stored.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changeData(currentLeft1, currentLeft2, currentRight);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        etLeft3.addTextChangedListener(textWatcher);
        etLeft4.addTextChangedListener(textWatcher);
        // Closing any picker hides the spacer that moveScroll showed.
        final DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                vlast.setVisibility(View.GONE);
            }
        };
        tvLeft3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveScroll();
                new PopPicker(UnitConverterAc.this).setData(
                        "长度单位",
                        unitsLength,
                        currentLeft1
                ).setOnSingleWheelListener(new OnSingleWheelListener() {
                    @Override
                    public void onWheeled(int positon, String s) {
                        // Only the changed index is replaced, and the other two keep their stored
                        // values.
                        changeData(positon, currentLeft2, currentRight);
                    }
                }).setOnDismissListener(onDismissListener).show();
            }
        });
        tvLeft4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveScroll();
                new PopPicker(UnitConverterAc.this).setData(
                        "长度单位",
                        unitsLength,
                        currentLeft2
                ).setOnSingleWheelListener(new OnSingleWheelListener() {
                    @Override
                    public void onWheeled(int positon, String s) {
                        changeData(currentLeft1, positon, currentRight);
                    }
                }).setOnDismissListener(onDismissListener).show();
            }
        });
        tvRight3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveScroll();
                new PopPicker(UnitConverterAc.this).setData(
                        "面积单位",
                        unitsArea,
                        currentRight
                ).setOnSingleWheelListener(new OnSingleWheelListener() {
                    @Override
                    public void onWheeled(int positon, String s) {
                        changeData(currentLeft1, currentLeft2, positon);
                    }
                }).setOnDismissListener(onDismissListener).show();
            }
        });
        changeData(currentLeft1, currentLeft2, currentRight);
    }

    /**
     * Shows the spacer so the pickers have room, and posts the scroll so it runs after this call
     * returns and the view change can be laid out.
     */
    private void moveScroll() {
        vlast.setVisibility(View.VISIBLE);
        handler.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * The parameters shadow the fields on purpose: they are written back first, so later picker
     * and text callbacks see the new units.
     */
    private void changeData(int currentLeft1, int currentLeft2, int currentRight) {
        this.currentLeft1 = currentLeft1;
        tvLeft3.setText(unitsLength[currentLeft1]);
        this.currentLeft2 = currentLeft2;
        tvLeft4.setText(unitsLength[currentLeft2]);
        this.currentRight = currentRight;
        tvRight3.setText(unitsArea[currentRight]);
        String lengthText = etLeft3.getText().toString();
        String widthText = etLeft4.getText().toString();
        BigDecimal length = Strings.parseMoneyNotNull(lengthText);
        BigDecimal width = Strings.parseMoneyNotNull(widthText);
        // Length and width are each turned into metres by *values[3]/values[unit]; their product
        // in m² is then scaled by valuesArea[right]/valuesArea[2]. Example: 10 foot by 12 foot to
        // sqft gives 3.048 m, then 36.576, then 11.148365 m², then about 120 after rounding.
        BigDecimal area = length.multiply(new BigDecimal(valuesLength[3])).divide(new BigDecimal(valuesLength[this.currentLeft1]), 6, BigDecimal.ROUND_HALF_UP).multiply(width).multiply(new BigDecimal(valuesLength[3])).divide(new BigDecimal(valuesLength[this.currentLeft2]), 6, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(valuesArea[this.currentRight])).divide(new BigDecimal(valuesArea[2]), 6, BigDecimal.ROUND_HALF_UP);
        String areaStr = "";
        // A zero area leaves the result blank instead of showing 0.
        if (area.signum() != 0)
            areaStr = Strings.textMoney("#0.###", area);
        tvResult3.setText(areaStr);
    }
}
