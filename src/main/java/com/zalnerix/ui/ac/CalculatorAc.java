/*
 * Runs a screen that holds four housing calculators, one layout panel each, with a title picker
 * that switches which panel is visible. Each panel's calculate button reads its own text fields,
 * stops with a toast on the first empty one, then computes and shows a hidden result row. The
 * first panel splits price into loan and down payment and gets a monthly payment from the inner
 * PaymentCalc. The second turns income and costs into a monthly budget and sizes a loan from it
 * with PV, and the third adds a tiered charge to the financed amount. The fourth picks a tax
 * method from the province label, and its listeners share only the mode index, the panel array and
 * the province picker.
 */
package com.zalnerix.ui.ac;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.listeners.OnMoreWheelListener;
import cn.addapp.pickers.listeners.OnSingleWheelListener;

import com.zalnerix.R;
import com.zalnerix.base.BaseAc;
import com.zalnerix.util.Strings;
import com.zalnerix.util.ui.UIUtils;
import com.zalnerix.util.ui.pop.PopPicker;
import com.zalnerix.util.ui.pop.PopProvinceCityPicker;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.Arrays;

/**
 * Every widget and listener is wired once in initViews. After that only text, the result rows and
 * panel visibility change.
 */
public class CalculatorAc extends BaseAc {
    /**
     * Index of the active mode. It is kept in step with the title and the visible panel by
     * changeType and is used to preselect the title picker.
     */
    private int type = 0;
    /**
     * Mode titles, index-aligned with typeLayouts. The picker position chosen by the user is used
     * directly as an index into both arrays.
     */
    private String[] typeNames = {"房屋贷款计算器", "可负担贷款计算器", "贷款保险计算器", "土地转让税计算器"};
    private PopProvinceCityPicker popProvinceCityPicker;

    private TextView tvTop;
    /**
     * Filled in initViews in the same order as typeNames. changeType walks all four entries, so
     * each must be non-null before it runs.
     */
    private View[] typeLayouts = new View[4];
    /**
     * Labels for the term pickers. The label shown is mapped back to a position with indexOf, so
     * the texts here and the shown text must match exactly.
     */
    private String[] typeYears = new String[]{"5年", "10年", "15年", "20年", "25年", "30年"};
    /**
     * Parallel to typeYears. The entry at the same position is the term in years, so position 4
     * ("25年") gives 25.
     */
    private int[] valueYears = new int[]{5, 10, 15, 20, 25, 30};

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or those calls find nothing.
        setContentView(R.layout.page_calculator);
        // Records a screen-view event with the analytics agent each time the screen is built.
        MobclickAgent.onEvent(this, "CalculatorScreen", "计算器页面");
        tvTop = findViewById(R.id.tvLeft);
        tvTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a single-choice picker with the current mode preselected. A pick switches
                // panels through changeType.
                new PopPicker(CalculatorAc.this).setData("计算器", typeNames, type).setOnItemPickListener(new OnItemPickListener<String>() {
                    @Override
                    public void onItemPicked(int position, String item) {
                        changeType(position);
                    }
                }).show();
            }
        });
        typeLayouts[0] = findViewById(R.id.llpage0);
        typeLayouts[1] = findViewById(R.id.llpage1);
        typeLayouts[2] = findViewById(R.id.llpage2);
        typeLayouts[3] = findViewById(R.id.llpage3);
        final TextView tv0year = findViewById(R.id.tv0year);
        // Position 4 makes 25 years the default term before the user touches the picker.
        tv0year.setText(typeYears[4]);
        tv0year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preselects the wheel at the label currently shown. The wheel callback writes the
                // new label straight back, so the label is the only store of the chosen term.
                new PopPicker(CalculatorAc.this).setData("贷款年限", typeYears, Arrays.asList(typeYears).indexOf(tv0year.getText().toString()))
                        .setOnSingleWheelListener(new OnSingleWheelListener() {
                            @Override
                            public void onWheeled(int position, String item) {
                                tv0year.setText(item);
                            }
                        }).show();
            }
        });
        findViewById(R.id.ll0calc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validation, so a toast from an empty field is not
                // covered by it.
                UIUtils.hideKeyboard(getCurrentFocus());
                String price = ((EditText) findViewById(R.id.et0price)).getText().toString();
                if (TextUtils.isEmpty(price)) {
                    alert("请输入房屋价格");
                    return;
                }
                String downpay = ((EditText) findViewById(R.id.et0downpay)).getText().toString();
                if (TextUtils.isEmpty(downpay)) {
                    alert("请输入首付比例");
                    return;
                }
                String rate = ((EditText) findViewById(R.id.et0rate)).getText().toString();
                if (TextUtils.isEmpty(rate)) {
                    alert("请输入贷款利率");
                    return;
                }
                // Turns the shown term label back into a position for valueYears, so "25年" becomes
                // position 4 and then 25 years.
                int year = Arrays.asList(typeYears).indexOf(tv0year.getText().toString());
                double pricevalue = Strings.parseDouble(price);
                // The down payment field is a percentage of the price. With price 500000 and 20,
                // pay is 100000 and loan is 400000.
                double pay = Strings.parseDouble(downpay) * pricevalue / 100d;
                double loan = pricevalue - pay;
                double ratevalue = Strings.parseDouble(rate);
                // Monthly payment on the loan at the entered annual percentage rate, rounded to
                // cents by PaymentCalc.
                double result = new PaymentCalc().calc(loan, ratevalue, valueYears[year]);
                ((TextView) findViewById(R.id.tv0result0)).setText("$" + Strings.textMoney(loan));
                ((TextView) findViewById(R.id.tv0result1)).setText("$" + Strings.textMoney(pay));
                ((TextView) findViewById(R.id.tv0result2)).setText("$" + Strings.textMoney(result));
                // Shows the result row only after all three results are set, so it never shows
                // stale text from a failed validation.
                findViewById(R.id.ll0result).setVisibility(View.VISIBLE);
                UIUtils.hideKeyboard(getCurrentFocus());
            }
        });

        findViewById(R.id.ll1calc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.hideKeyboard(getCurrentFocus());
                String s1input0 = ((EditText) findViewById(R.id.et1input0)).getText().toString();
                if (TextUtils.isEmpty(s1input0)) {
                    alert("请输入家庭年收入");
                    return;
                }
                String s1input1 = ((EditText) findViewById(R.id.et1input1)).getText().toString();
                if (TextUtils.isEmpty(s1input1)) {
                    alert("请输入月其他还款额");
                    return;
                }
                String s1input2 = ((EditText) findViewById(R.id.et1input2)).getText().toString();
                if (TextUtils.isEmpty(s1input2)) {
                    alert("请输入年房产地税");
                    return;
                }
                String s1input3 = ((EditText) findViewById(R.id.et1input3)).getText().toString();
                if (TextUtils.isEmpty(s1input3)) {
                    alert("请输入月公寓管理费");
                    return;
                }
                String s1input4 = ((EditText) findViewById(R.id.et1input4)).getText().toString();
                if (TextUtils.isEmpty(s1input4)) {
                    alert("请输入月供暖费");
                    return;
                }
                String s1input5 = ((EditText) findViewById(R.id.et1input5)).getText().toString();
                if (TextUtils.isEmpty(s1input5)) {
                    alert("请输入贷款利率");
                    return;
                }
                final BigDecimal bi0 = Strings.parseMoney(s1input0);
                final BigDecimal bi1 = Strings.parseMoney(s1input1);
                final BigDecimal bi2 = Strings.parseMoney(s1input2);
                final BigDecimal bi3 = Strings.parseMoney(s1input3);
                final BigDecimal bi4 = Strings.parseMoney(s1input4);
                final BigDecimal bi5 = Strings.parseMoney(s1input5);
                // Monthly budget at 32% of income, less a twelfth of the annual amount in field 2,
                // field 4 and half of field 3. With 120000 income, 3600, 100 and 200, that is
                // 10000 × 0.32 − 300 − 100 − 100 = 2700.
                final double maxpay32 = bi0.divide(new BigDecimal(12), 6, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(0.32))
                        .subtract(bi2.divide(new BigDecimal(12), 6, BigDecimal.ROUND_HALF_UP))
                        .subtract(bi4)
                        .subtract(bi3.multiply(new BigDecimal(0.5))).doubleValue();
                // Same budget at 40% of income, minus field 1 as well. With the numbers above and
                // 500 in field 1, it is 4000 − 300 − 100 − 100 − 500 = 3000.
                double maxpay40 = bi0.divide(new BigDecimal(12), 6, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(0.40))
                        .subtract(bi2.divide(new BigDecimal(12), 6, BigDecimal.ROUND_HALF_UP))
                        .subtract(bi4)
                        .subtract(bi3.multiply(new BigDecimal(0.5)))
                        .subtract(bi1)
                        .doubleValue();
                // The term used here is fixed at 25 years. This panel's inputs never set it.
                final int year = 25;
                // The entered percentage is halved for semi-annual compounding. 6 becomes 0.03.
                double rate_month = bi5.doubleValue() / 100 / 2;
                // The sixth root turns the half-year rate into an equivalent monthly rate.
                // 1.03^(1/6) − 1 is about 0.004939.
                rate_month = Math.pow(1.0 + rate_month, 1.0 / 6.0) - 1.0;
                double maxpay = 0;
                double maxprice = 0;
                // For incomes above 0 up to 150000 the smaller budget is used, otherwise the
                // larger. Zero or negative income falls to the else branch. With the example
                // above, income 120000 gives min(2700, 3000) = 2700.
                if (bi0.doubleValue() > 0 && bi0.doubleValue() <= 150000) {
                    maxpay = maxpay32 < maxpay40 ? maxpay32 : maxpay40;
                    // The monthly rate is scaled by 12 because PV divides by periodsPerYear again.
                    // The payment is negated so the present value comes out positive. With 2700 at
                    // 6% this gives about 422000.
                    maxprice = PV(rate_month * 12, 12, year, -maxpay, 0, 0);
                } else {
                    maxpay = maxpay32 > maxpay40 ? maxpay32 : maxpay40;
                    maxprice = PV(rate_month * 12, 12, year, -maxpay, 0, 0);
                }
                // A non-positive budget or loan shows a toast instead. The result row stays as it
                // was.
                if (maxpay <= 0 || maxprice <= 0) {
                    alert("根据你提供的信息，你不足够负担要求的贷款。");
                } else {

                    ((TextView) findViewById(R.id.tv1result0)).setText("$" + Strings.textMoney(maxpay));
                    ((TextView) findViewById(R.id.tv1result1)).setText("$" + Strings.textMoney(maxprice));
                    findViewById(R.id.ll1result).setVisibility(View.VISIBLE);
                    UIUtils.hideKeyboard(getCurrentFocus());
                }
            }
        });

        // The second panel's term label gets the same default and picker behaviour as the first
        // panel's.
        final TextView tv2year = findViewById(R.id.tv2year);
        tv2year.setText(typeYears[4]);
        tv2year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PopPicker(CalculatorAc.this).setData("贷款年限", typeYears, Arrays.asList(typeYears).indexOf(tv2year.getText().toString()))
                        .setOnSingleWheelListener(new OnSingleWheelListener() {
                            @Override
                            public void onWheeled(int position, String item) {
                                tv2year.setText(item);
                            }
                        }).show();
            }
        });
        findViewById(R.id.ll2calc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keyboard is hidden before validation so toasts stay visible.
                UIUtils.hideKeyboard(getCurrentFocus());
                String s2price = ((EditText) findViewById(R.id.et2price)).getText().toString();
                if (TextUtils.isEmpty(s2price)) {
                    alert("请输入房屋价格");
                    return;
                }
                String s2downpay = ((EditText) findViewById(R.id.et2downpay)).getText().toString();
                if (TextUtils.isEmpty(s2downpay)) {
                    alert("请输入首付比例");
                    return;
                }

                // The percentage is parsed through parseMoney and compared as a double. Values
                // from 5 to 19.99 inclusive pass, and anything else stops with a toast.
                BigDecimal biDownPayPercentage = Strings.parseMoney(s2downpay);
                double downPayPercentage = biDownPayPercentage.doubleValue();
                if (downPayPercentage > 19.99 || downPayPercentage < 5) {
                    alert("请输入正确的首付比例(5%-19.99%)");
                    return;
                }
                // Converted to a fraction here. The tier bounds below are written as fractions,
                // such as 0.05 to 0.0999.
                downPayPercentage /= 100;
                final double downPayment = Strings.parseMoney(s2price).doubleValue() * downPayPercentage;
                double finalprice = Strings.parseMoney(s2price).doubleValue() - downPayment;
                double cmhcamount = 0;
                // Three tiers charge 3.6%, 2.4% or 1.8% of the financed amount and add that to it.
                // Price 400000 at 10% gives a down payment of 40000 and a financed amount of
                // 360000, so cmhcamount is 8640 and finalprice is 368640.
                if (downPayPercentage >= 0.05 && downPayPercentage <= 0.0999) {
                    double income = 0.036;
                    cmhcamount = finalprice * income;
                    finalprice = finalprice + cmhcamount;
                } else if (downPayPercentage >= 0.1 && downPayPercentage <= 0.1499) {
                    double income = 0.024;
                    cmhcamount = finalprice * income;
                    finalprice = finalprice + cmhcamount;
                } else if (downPayPercentage >= 0.15 && downPayPercentage <= 0.1999) {
                    double income = 0.018;
                    cmhcamount = finalprice * income;
                    finalprice = finalprice + cmhcamount;
                }

                ((TextView) findViewById(R.id.tv2result0)).setText("$" + Strings.textMoney(finalprice));
                ((TextView) findViewById(R.id.tv2result1)).setText("$" + Strings.textMoney(cmhcamount));
                findViewById(R.id.ll2result).setVisibility(View.VISIBLE);
                UIUtils.hideKeyboard(getCurrentFocus());
            }
        });

        final TextView tv3province = findViewById(R.id.tv3province);
        final TextView tv3city = findViewById(R.id.tv3city);
        // The province picker is built once and kept in a field. Its selection survives between
        // openings, and the first-wheel callback can read the current second-wheel item.
        popProvinceCityPicker = new PopProvinceCityPicker(this)
                .setData(5, 1076)
                .setOnMoreWheelListener(new OnMoreWheelListener() {
                    // Changing the province also refreshes the city label from the picker's
                    // current second selection. Without this, the city could stay from the old
                    // province.
                    @Override
                    public void onFirstWheeled(int position, String item) {
                        tv3province.setText(item);
                        tv3city.setText(popProvinceCityPicker.getSelectedSecondItem());
                    }

                    @Override
                    public void onSecondWheeled(int position, String item) {
                        tv3city.setText(item);
                    }

                    @Override
                    public void onThirdWheeled(int position, String item) {

                    }
                });
        // The labels start from the picker's initial selection, so the tax panel has a province
        // and city before the user opens the picker.
        tv3province.setText(popProvinceCityPicker.getSelectedFirstItem());
        tv3city.setText(popProvinceCityPicker.getSelectedSecondItem());
        // One listener serves both labels. Either tap opens the same two-wheel picker.
        View.OnClickListener provinceCityListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popProvinceCityPicker.show();
            }
        };

        tv3province.setOnClickListener(provinceCityListener);
        tv3city.setOnClickListener(provinceCityListener);
        final TextView tv3isfirst = findViewById(R.id.tv3isfirst);
        // Position 0 ("是") is read as a first purchase further down, and it is the default.
        final String[] typeYesNo = new String[]{"是", "否"};
        tv3isfirst.setText(typeYesNo[0]);
        tv3isfirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PopPicker(CalculatorAc.this).setData("是否第一次购房", typeYesNo, Arrays.asList(typeYesNo).indexOf(tv3isfirst.getText().toString()))
                        .setOnSingleWheelListener(new OnSingleWheelListener() {
                            @Override
                            public void onWheeled(int position, String item) {
                                tv3isfirst.setText(item);
                            }
                        }).show();
            }
        });
        findViewById(R.id.ll3calc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.hideKeyboard(getCurrentFocus());
                String s3price = ((EditText) findViewById(R.id.et3price)).getText().toString();
                if (TextUtils.isEmpty(s3price)) {
                    alert("请输入房屋价格");
                    return;
                }
                final double tempPrice = Strings.parseMoney(s3price).doubleValue();
                final String strProvince = tv3province.getText().toString();
                final String strCity = tv3city.getText().toString();
                // The shown yes/no label is mapped back to a position. Only position 0 counts as a
                // first purchase.
                final int isFirst = Arrays.asList(typeYesNo).indexOf(tv3isfirst.getText().toString());
                boolean isFirstBool = isFirst == 0;
                // Stays null unless one of the province cases ran. A null result leads to the
                // error toast below.
                Double result = null;
                // Matches the exact English province labels from the picker. Only the Ontario
                // method uses the city and the first-purchase flag, and the Quebec method uses the
                // city.
                switch (strProvince) {
                    case "Alberta":
                        result = AlbertaLandTransferTax(tempPrice, strProvince);
                        break;
                    case "British Columbia":
                        result = BCLandTransferTax(tempPrice, strProvince);
                        break;
                    case "Manitoba":
                        result = ManitobaLandTransferTax(tempPrice, strProvince);
                        break;
                    case "New Brunswick":
                        result = NBLandTransferTax(tempPrice, strProvince);
                        break;
                    case "Newfoundland & Labrador":
                        result = NLLandTransferTax(tempPrice, strProvince);
                        break;
                    case "Northwest Territories":
                        result = NTLandTransferTax(tempPrice, strProvince);
                        break;
                    case "Nova Scotia":
                        result = NSLandTransferTax(tempPrice, strProvince);
                        break;
                    case "Nunavut":
                        result = NunavutLandTransferTax(tempPrice, strProvince);
                        break;
                    case "Ontario":
                        result = OntarioLandTransferTax(tempPrice, strProvince, strCity, isFirstBool);
                        break;
                    case "Prince Edward Island":
                        result = PEILandTransferTax(tempPrice, strProvince);
                        break;
                    case "Quebec":
                        result = QuebecLandTransferTax(tempPrice, strProvince, strCity);
                        break;
                    case "Saskatchewan":
                        result = SaskatchewanLandTransferTax(tempPrice, strProvince);
                        break;
                    case "Yukon":
                        result = YukonLandTransferTax(tempPrice, strProvince);
                        break;
                    default:
                        alert("计算错误");
                        break;
                }
                // On success the amount is formatted as dollars and the result row is shown.
                if (result != null) {
                    ((TextView) findViewById(R.id.tv3result)).setText("$" + Strings.textMoney(result));
                    findViewById(R.id.ll3result).setVisibility(View.VISIBLE);
                    UIUtils.hideKeyboard(getCurrentFocus());
                } else {
                    alert("计算错误");
                }
            }
        });
        // Shows the starting panel. It must run after tvTop and all typeLayouts entries are
        // assigned, since changeType uses both.
        changeType(type);
    }

    // Present value of a series of equal payments (spreadsheet PV)
    private double PV(double rate, double periodsPerYear, double years, double payment, double futureValue, int paymentType) {
        // Filled by one of the two branches below, then returned.
        double presentValue;
        // Total number of payments. 25 years at 12 per year is 300.
        double periods = years * periodsPerYear;
        double periodRate = rate / periodsPerYear;
        // At a zero rate there is no discounting, so the value is just the negated sum of all
        // payments and the future value.
        if (periodRate == 0) {
            presentValue = -(futureValue + payment * periods);
        } else {
            // Discount factor for the whole term. It is later multiplied by (periodRate ×
            // paymentType + 1), which raises the value by one period's interest when paymentType
            // is 1 (payments at period start) and leaves it alone when it is 0.
            double discount = Math.pow((periodRate + 1), (-periods));
            presentValue = -futureValue * discount - payment * ((1 - discount) / periodRate) * ((periodRate * paymentType) + 1);
        }
        return presentValue;
    }

    /**
     * Every validation and error message on this screen goes through this short toast.
     */
    private void alert(String str) {
        UIUtils.showToastShort(str);
    }

    /**
     * Updates the mode, the title, and shows only panel i while the rest are set GONE. i must be 0
     * to 3, since it indexes both arrays.
     */
    private void changeType(int i) {
        type = i;
        tvTop.setText(typeNames[i]);
        for (int k = 0; k < typeLayouts.length; k++) {
            if (k == i) {
                typeLayouts[k].setVisibility(View.VISIBLE);
            } else {
                typeLayouts[k].setVisibility(View.GONE);
            }
        }
    }

    /**
     * The two branches meet at 1000000, where both give 1500. At 2000000 the result is 1000000 ×
     * 0.001 + 1500 = 2500.
     */
    private double NTLandTransferTax(double price, String province) {
        //Prices of $1 million and under, the duty is $1.50 per $1,000 of value. For the price over $1 Million, the duty is $1.00 per $1,000.
        if (price <= 1000000) {
            double result = price * 0.0015;
            return result;
        } else {
            double result = (price - 1000000) * 0.001 + 1000 * 1.5;
            return result;
        }
    }

    /**
     * A flat 100 covers the first 500, then 0.004 per dollar above that. At 200000 that is 199500
     * × 0.004 + 100 = 898.
     */
    private double NLLandTransferTax(double price, String province) {
        //The first $500.00 of value $100.00
        //Over $500.00, each additional $100.00 value $0.40.
        if (price <= 500) {
            double result = 100;
            return result;
        } else {
            double result = (price - 500) * 0.004 + 100;
            return result;
        }
    }

    /**
     * Once above the threshold the rate applies to the whole price, not just the excess. 50000
     * gives 500, while 30000 gives 0.
     */
    private double PEILandTransferTax(double price, String province) {
        //No transfer tax up to $30,000; above that, 1% of the price.
        if (price <= 30000) {
            double result = 0;
            return result;
        } else {
            double result = price * 0.01;
            return result;
        }
    }

    /**
     * A flat 1.5% of the price. 300000 gives 4500.
     */
    private double NSLandTransferTax(double price, String province) {
        double result = price * 0.015;
        return result;
    }

    /**
     * At 250000 this gives 2500.
     */
    private double NBLandTransferTax(double price, String province) {
        //The tax is calculated as one percent of the fair market value of the property transferred.
        double result = price * 0.01;
        return result;

    }

    /**
     * The first two brackets are the same in both branches. A Montreal price of 600000 gives 250 +
     * 2000 + 3750 + 2000 = 8000, and elsewhere the same price gives 250 + 2000 + 5250 = 7500.
     */
    private double QuebecLandTransferTax(double price, String province, String city) {
//Montreal Property Transfer Duties
//0.5% for the portion of the assessed value up to $50,000;
//1.0% for the portion of the assessed value from $50,000 to $250,000;
//1.5% for the portion of the assessed value from $250,000 to $500,000;
//2.0% for the portion of the assessed value from $500,000 to $1,000,000;
//2.5% for the portion of the assessed value above $1,000,000.
//All Others Property Transfer Duties
//0.5% for the portion of the assessed value up to $50,000;
//1.0% for the portion of the assessed value from $50,000 to $250,000;
//1.5% for the portion above $250,000.
        double result = 0;
        if ("Montreal".equals(city)) {
            if (price <= 50000) {
                result = price * 0.005;
                return result;
            } else if (price > 50000 && price <= 250000) {
                result = 50000 * 0.005 + (price - 50000) * 0.01;
                return result;
            } else if (price > 250000 && price <= 500000) {
                result = 50000 * 0.005 + 200000 * 0.01 + (price - 250000) * 0.015;
                return result;
            } else if (price > 500000 && price <= 1000000) {
                result = 50000 * 0.005 + 200000 * 0.01 + 250000 * 0.015 + (price - 500000) * 0.02;
                return result;
            } else {
                result = 50000 * 0.005 + 200000 * 0.01 + 250000 * 0.015 + 500000 * 0.02 + (price - 1000000) * 0.025;
                return result;
            }
        } else {
            if (price <= 50000) {
                result = price * 0.005;
                return result;
            } else if (price > 50000 && price <= 250000) {
                result = 50000 * 0.005 + (price - 50000) * 0.01;
                return result;
            } else if (price > 250000) {
                result = 50000 * 0.005 + 200000 * 0.01 + (price - 250000) * 0.015;
                return result;
            }
            return result;
        }
    }

    /**
     * Brackets are 0.5% to 55000, 1% to 250000, 1.5% to 400000, 2% to 2000000 and 2.5% above. Each
     * fixed term is the full tax of the lower brackets. Outside Toronto, 500000 gives 275 + 1950 +
     * 2250 + 2000 = 6475, and a first purchase then subtracts 4000 to leave 2475.
     */
    private double OntarioLandTransferTax(double price, String province, String city, boolean isFirstBuy) {
        // For Toronto the value from calculateTorontoRebate is added on top of the provincial
        // amount. At 500000 with no first purchase this gives 6475 + 6475 − 0 = 12950. With a
        // first purchase it gives 6475 + 2000 − 4000 = 4475.
        if ("Toronto".equals(city)) {
            if (price <= 55000) {
                double rebateOntario = calculateOntarioRebate(price, isFirstBuy);
                double rebateToronto = calculateTorontoRebate(price, isFirstBuy);
                double result = price * 0.005;
                return result + rebateToronto - rebateOntario;
            } else if (price > 55000 && price <= 250000) {
                double rebateOntario = calculateOntarioRebate(price, isFirstBuy);
                double rebateToronto = calculateTorontoRebate(price, isFirstBuy);
                double result = 55000 * 0.005 + (price - 55000) * 0.01;
                return result + rebateToronto - rebateOntario;
            } else if (price > 250000 && price <= 400000) {
                double rebateOntario = calculateOntarioRebate(price, isFirstBuy);
                double rebateToronto = calculateTorontoRebate(price, isFirstBuy);
                double result = 55000 * 0.005 + 195000 * 0.01 + (price - 250000) * 0.015;
                return result + rebateToronto - rebateOntario;
            } else if (price > 400000 && price <= 2000000) {
                double rebateOntario = calculateOntarioRebate(price, isFirstBuy);
                double rebateToronto = calculateTorontoRebate(price, isFirstBuy);
                double result = 55000 * 0.005 + 195000 * 0.01 + 150000 * 0.015 + (price - 400000) * 0.02;
                return result + rebateToronto - rebateOntario;
            } else {
                double rebateOntario = calculateOntarioRebate(price, isFirstBuy);
                double rebateToronto = calculateTorontoRebate(price, isFirstBuy);
                double result = 55000 * 0.005 + 195000 * 0.01 + 150000 * 0.015 + 1600000 * 0.02 + (price - 2000000) * 0.025;
                return result + rebateToronto - rebateOntario;
            }
        } else {
            if (price <= 55000) {
                double rebateOntario = calculateOntarioRebate(price, isFirstBuy);
                double result = price * 0.005;
                return result - rebateOntario;
            } else if (price > 55000 && price <= 250000) {
                double rebateOntario = calculateOntarioRebate(price, isFirstBuy);
                double result = 55000 * 0.005 + (price - 55000) * 0.01;
                return result - rebateOntario;
            } else if (price > 250000 && price <= 400000) {
                double rebateOntario = calculateOntarioRebate(price, isFirstBuy);
                double result = 55000 * 0.005 + 195000 * 0.01 + (price - 250000) * 0.015;
                return result - rebateOntario;
            } else if (price > 400000 && price <= 2000000) {
                double rebateOntario = calculateOntarioRebate(price, isFirstBuy);
                double result = 55000 * 0.005 + 195000 * 0.01 + 150000 * 0.015 + (price - 400000) * 0.02;
                return result - rebateOntario;
            } else {
                double rebateOntario = calculateOntarioRebate(price, isFirstBuy);
                double result = 55000 * 0.005 + 195000 * 0.01 + 150000 * 0.015 + 1600000 * 0.02 + (price - 2000000) * 0.025;
                return result - rebateOntario;
            }
        }
    }

    /**
     * With a first purchase this is 0 up to 400000, then 2% of the part above 400000. Above
     * 2000000 it is 32000 plus 2.5% of the part above 2000000. Otherwise it returns the full
     * bracket schedule shared with OntarioLandTransferTax.
     */
    private double calculateTorontoRebate(double price, boolean isFirstBuy) {
        double result = 0;
        if (isFirstBuy) {//first buyer
            if (price <= 400000) {
                result = 0;
                return result;
            } else {
                if (price > 400000 && price <= 2000000) {
                    result = (price - 400000) * 0.02;
                    return result;
                } else {
                    result = (price - 2000000) * 0.025 + 16000 * 2;
                    return result;
                }
            }
        } else {
            if (price <= 55000) {
                result = price * 0.005;
                return result;
            } else if (price > 55000 && price <= 250000) {
                result = 55000 * 0.005 + (price - 55000) * 0.01;
                return result;
            } else if (price > 250000 && price <= 400000) {
                result = 55000 * 0.005 + 195000 * 0.01 + (price - 250000) * 0.015;
                return result;
            } else if (price > 400000 && price <= 2000000) {
                result = 55000 * 0.005 + 195000 * 0.01 + 150000 * 0.015 + (price - 400000) * 0.02;
                return result;
            } else {
                result = 55000 * 0.005 + 195000 * 0.01 + 150000 * 0.015 + 1600000 * 0.02 + (price - 2000000) * 0.025;
                return result;
            }
        }
    }

    private double calculateOntarioRebate(double price, boolean isFirstBuy) {
        double result = 0;
        // First-purchase relief is 1% of the price, capped at 4000 from 400000 up, and never more
        // than the provincial tax (the schedule calculateTorontoRebate uses when not a first
        // purchase). It is 0 when not a first purchase.
        if (isFirstBuy) {
            // At 300000, 1% is 3000 while the schedule gives 275 + 1950 + 750 = 2975, so the
            // relief is 2975.
            if (price <= 400000) {
                result = Math.min(price * 0.01, calculateTorontoRebate(price, false));
                return result;
            } else {
                result = 4000;
                return result;
            }
        }
        return result;
    }

    /**
     * Each constant is the total of the brackets below its range. At 100000 the result is 370 +
     * 10000 × 0.01 = 470.
     */
    private double ManitobaLandTransferTax(double price, String province) {
//        $30,000 or less = $0.00
//                $30,001 to $90,000 = 0.5% of the value
//                $90,001 to $150,000 = 1% of the value
//                $150,001 to $200,000 = 1.5% of the value
//                $200,001 and over = 2.0% of the value
        double result = 0;
        if (price <= 30000) {
            result = 0;
            return result;
        } else if (price > 30000 && price <= 90000) {
            result = 70 + (price - 30000) * 0.005;
            return result;
        } else if (price > 90000 && price <= 150000) {
            result = 370 + (price - 90000) * 0.01;
            return result;
        } else if (price > 150000 && price <= 200000) {
            result = 970 + (price - 150000) * 0.015;
            return result;
        } else if (price > 200000) {
            result = 1720 + (price - 200000) * 0.02;
            return result;
        }
        return result;
    }

    /**
     * At 500000 this gives 200000 × 0.01 + 300000 × 0.02 = 2000 + 6000 = 8000.
     */
    private double BCLandTransferTax(double price, String province) {
//If you purchase property valued at $200,000 or less in British Columbia, you pay 1% PTT.
//If you purchase property valued over $200,000 and up to and including $2,000,000, you pay 2% on the portion over $200,000.
//If you purchase property valued over $2,000,000, you pay 3% on the portion over $2,000,000
        double result = 0;
        if (price <= 200000) {
            result = price * 0.01;
            return result;
        } else if (price > 200000 && price <= 2000000) {
            result = 200000 * 0.01 + (price - 200000) * 0.02;
            return result;
        } else if (price > 2000000) {
            result = 200000 * 0.01 + 1800000 * 0.02 + (price - 2000000) * 0.03;
            return result;
        }
        return result;
    }

    /**
     * At 400000 this gives 80 + 50 + 64 + 50 = 244.
     */
    private double AlbertaLandTransferTax(double price, String province) {
        // title transfer fee plus mortgage registration fee on 80% of the price
        double result = price / 5000 + 50 + (price * 0.80 / 5000 + 50);
        return result;
    }

    /**
     * A flat amount by price bracket instead of a rate. 400000 falls in the second bracket and
     * gives 150.
     */
    private double YukonLandTransferTax(double price, String province) {
        double result = 0;
        if (price <= 100000) {
            result = 50;
            return result;
        } else if (price > 100000 && price <= 500000) {
            result = 150;
            return result;
        } else if (price > 500000 && price <= 3000000) {
            result = 350;
            return result;
        } else if (price > 3000000 && price <= 10000000) {
            result = 550;
            return result;
        } else if (price > 10000000) {
            result = 650;
            return result;
        }
        return result;
    }

    private double NunavutLandTransferTax(double price, String province) {
//    There is no land transfer tax in Nunavut
        double result = 0;
        return result;
    }

    /**
     * A flat 0.3% of the price. 300000 gives 900.
     */
    private double SaskatchewanLandTransferTax(double price, String province) {
        double result = price * 0.003;
        return result;
    }

    /**
     * Computes a level monthly payment for a fixed-rate loan, compounding the annual percentage
     * rate semi-annually. Only the first panel's handler uses it.
     */
    private class PaymentCalc {
        /**
         * @param debt    贷款额
         * @param rate    利率
         * @param ageyear 贷款年数
         * @return 月供
         */
        public double calc(double debt, double rate, double ageyear) {
            //计算有效利率
            double effective_rate = getPaymentEffectiveRate(rate);
            // 贷款期限，单位为【月】（月供固定）
            double month = Math.round(12 * ageyear);
            // 防止除0
            if (debt == 0 || ageyear == 0 || effective_rate == 0 || month == 0) {
                // A zero loan, zero term or non-positive rate (which getPaymentEffectiveRate turns
                // into 0) returns 0 instead of dividing by zero. Otherwise, for 400000 at 5% over
                // 25 years, the monthly rate is about 0.004124 over 300 months, giving about 2326
                // after rounding to cents.
                return 0;
            }
            //四舍五入保留2位小数
            return Math.round(debt * 100 * effective_rate / (1 - Math.pow((1 + effective_rate), -month))) / 100d;
        }

        /*
         * 按半年复利计算有效月利率
         */
        private double getPaymentEffectiveRate(double rate) {
            // 判断利率是否合理
            if (!(rate <= 0)) {
                // 有效月利率
                double effective_month_rate = Math.pow((1 + rate * 0.01 / 2), (1d / 6)) - 1;
                // The percentage is converted to a fraction and halved for one half-year, and the
                // sixth root then gives the monthly rate. 5 becomes 1.025^(1/6) − 1, about
                // 0.004124.
                return effective_month_rate;
            }
            // A rate of zero or below gives 0, which makes calc return 0.
            return 0;
        }
    }
}
