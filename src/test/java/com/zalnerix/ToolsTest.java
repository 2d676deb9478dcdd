/*
 * These Robolectric tests cover the calculators (main tile 11), the unit converter (tile 9) and
 * the currency converter (tile 10), each opened from the main screen after login. tile records the
 * opened activity in screen, and type, text and click all act on it, so tile must come first.
 * Picker wheels and the confirm button are found by walking the latest dialog's view tree. Which
 * picker wheel() moves therefore depends on the last click that opened a dialog. Expected figures
 * are recomputed by payment() or traced in comments.
 */
package com.zalnerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnerix.ui.ac.CalculatorAc;
import com.zalnerix.ui.ac.ExchangeConverterAc;
import com.zalnerix.ui.ac.MainAc;
import com.zalnerix.ui.ac.UnitConverterAc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import cn.addapp.pickers.widget.WheelView;

/** The property calculators, the unit converter and the currency converter. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private MainAc main;
    /**
     * The activity the last tile() opened. It is reassigned on each tile() call, including the
     * offline reopen in the exchange test.
     */
    private Activity screen;

    @Before
    public void setUp() {
        AppRun.reset();
        main = AppRun.login();
    }

    /**
     * The cast to T is unchecked; a wrong type parameter fails only where the result is used.
     */
    private <T extends Activity> T tile(int index) {
        T opened = AppRun.tile(main, index);
        screen = opened;
        return opened;
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private static void collect(View view, List<View> found, Class<?> type, String text) {
        // When text is given, the view is cast to TextView, so type must be TextView or a
        // subclass. The match is on the exact string.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found, type, text);
            }
        }
    }

    /** The wheels of the picker showing now. */
    private static List<View> wheels() {
        List<View> found = new ArrayList<>();
        // The wheels come in depth-first view order, so index 0 is the dialog's first wheel, e.g.
        // province before city.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), found, WheelView.class, null);
        return found;
    }

    /** Moves a wheel of the picker showing now to the item. */
    private static void wheel(int wheel, int item) {
        ((WheelView) wheels().get(wheel)).performItemClick(null, item, item);
    }

    private static void submit() {
        List<View> found = new ArrayList<>();
        // Clicks the first view in the latest dialog whose text is exactly the confirm label.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), found, TextView.class, "确认");
        found.get(0).performClick();
    }

    @Test
    public void mortgagePaymentFollowsTheInputsAndTerm() {
        tile(11);
        click(R.id.ll0calc);
        // An empty price stops the calculation with a toast.
        assertEquals("请输入房屋价格", ShadowToast.getTextOfLatestToast());
        type(R.id.et0price, "400000");
        type(R.id.et0downpay, "20");
        type(R.id.et0rate, "5");
        click(R.id.ll0calc);
        // A 20% down payment on 400000 leaves a loan of 320000 and a down payment of 80000.
        assertEquals("$320,000.00", text(R.id.tv0result0));
        assertEquals("$80,000.00", text(R.id.tv0result1));
        // With no term picked, the payment is for 300 months (25 years).
        assertEquals(payment(320000, 5, 300), text(R.id.tv0result2));

        click(R.id.tv0year);
        // The second item of the term wheel is 10 years, so the next payment is over 120 months.
        wheel(0, 1);
        assertEquals("10年", text(R.id.tv0year));
        click(R.id.ll0calc);
        assertEquals(payment(320000, 5, 120), text(R.id.tv0result2));

        type(R.id.et0rate, "12");
        click(R.id.ll0calc);
        assertEquals(payment(320000, 12, 120), text(R.id.tv0result2));
    }

    /** The monthly payment on the loan at the yearly rate (%), compounded half-yearly, as shown. */
    private static String payment(double loan, double rate, int months) {
        // Converts the yearly rate, compounded twice a year, to a monthly rate. At 5%, 1.025^(1/6)
        // - 1 ≈ 0.0041239.
        double i = Math.pow(1 + rate * 0.01 / 2, 1.0 / 6) - 1;
        // Uses the level-payment formula and rounds to whole cents. For 320000 at 5% over 300
        // months, 1319.65 / (1 - 0.29094) gives about $1,861.
        return "$" + new DecimalFormat(",###,##0.00").format(Math.round(loan * 100 * i / (1 - Math.pow(1 + i, -months))) / 100.0);
    }

    @Test
    public void affordabilityGivesMaximumsOrSaysItIsTooLittle() {
        tile(11);
        click(R.id.tvLeft);
        // Item 1 of the calculator picker opens the affordability page, which submit() confirms.
        wheel(0, 1);
        submit();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llpage1).getVisibility());
        String[] inputs = {"120000", "500", "4000", "300", "100", "5"};
        int[] ids = {R.id.et1input0, R.id.et1input1, R.id.et1input2, R.id.et1input3, R.id.et1input4, R.id.et1input5};
        for (int k = 0; k < ids.length; k++) {
            type(ids[k], inputs[k]);
        }
        click(R.id.ll1calc);
        assertEquals("$2,616.67", text(R.id.tv1result0));
        assertTrue(text(R.id.tv1result1).startsWith("$449,9"));

        // With yearly income cut to 10000, the result is a toast instead of figures.
        type(R.id.et1input0, "10000");
        click(R.id.ll1calc);
        assertEquals("根据你提供的信息，你不足够负担要求的贷款。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void insurancePremiumWithinTheDownPaymentRange() {
        tile(11);
        click(R.id.tvLeft);
        wheel(0, 2);
        submit();
        type(R.id.et2price, "400000");
        type(R.id.et2downpay, "25");
        click(R.id.ll2calc);
        // 25% is outside the insured range, so nothing is computed.
        assertEquals("请输入正确的首付比例(5%-19.99%)", ShadowToast.getTextOfLatestToast());
        type(R.id.et2downpay, "10");
        click(R.id.ll2calc);
        // A 10% down payment on 400000 leaves a loan of 360000. The premium is 8640, which is 2.4%
        // of 360000, and the insured total is 368640.
        assertEquals("$368,640.00", text(R.id.tv2result0));
        assertEquals("$8,640.00", text(R.id.tv2result1));
    }

    @Test
    public void landTransferTaxPerProvinceCityAndFirstPurchase() {
        tile(11);
        click(R.id.tvLeft);
        wheel(0, 3);
        submit();
        assertEquals("Ontario", text(R.id.tv3province));
        assertEquals("Toronto", text(R.id.tv3city));
        type(R.id.et3price, "500000");
        click(R.id.ll3calc);
        // Provincial 6475 plus the municipal 2000, less the 4000 first-purchase relief.
        assertEquals("$4,475.00", text(R.id.tv3result));

        click(R.id.tv3isfirst);
        wheel(0, 1);
        assertEquals("否", text(R.id.tv3isfirst));
        click(R.id.ll3calc);
        assertEquals("$12,950.00", text(R.id.tv3result));

        click(R.id.tv3province);
        wheel(0, 4);
        assertEquals("Quebec", text(R.id.tv3province));
        // Changing province resets the city to the first item of the new city wheel.
        assertEquals(((WheelView) wheels().get(1)).getAdapter().getItem(0), text(R.id.tv3city));
        WheelView cities = (WheelView) wheels().get(1);
        int montreal = 0;
        // Finds Montreal's position by name; if it were missing, the loop would run past the
        // list's end and throw.
        while (!"Montreal".equals(cities.getAdapter().getItem(montreal))) {
            montreal++;
        }
        type(R.id.et3price, "800000");
        click(R.id.ll3calc);
        // Quebec: 250 + 2000 + 1.5% of the 550000 above 250000.
        assertEquals("$10,500.00", text(R.id.tv3result));
        wheel(1, montreal);
        assertEquals("Montreal", text(R.id.tv3city));
        click(R.id.ll3calc);
        // Montreal: 250 + 2000 + 3750, then 2% of the 300000 above 500000.
        assertEquals("$12,000.00", text(R.id.tv3result));

        // The province picker is still the latest dialog, so wheel 0 there switches to New
        // Brunswick; 8000 is 1% of 800000.
        wheel(0, 3);
        assertEquals("New Brunswick", text(R.id.tv3province));
        click(R.id.ll3calc);
        assertEquals("$8,000.00", text(R.id.tv3result));

        // A first purchase in Ontario under 368,000: the relief is at most the tax, never below 0.
        wheel(0, 5);
        wheel(1, 0);
        click(R.id.tv3isfirst);
        // The latest dialog is now the first-purchase picker, so item 0 sets it back to yes.
        wheel(0, 0);
        type(R.id.et3price, "300000");
        click(R.id.ll3calc);
        assertEquals("$0.00", text(R.id.tv3result));
    }

    @Test
    public void unitConverterConvertsSwapsAndMeasuresRectangles() {
        tile(9);
        assertEquals("foot", text(R.id.tvLeft));
        assertEquals("m", text(R.id.tvRight));
        type(R.id.etValue, "10");
        // 10 ft is 3.048 m; the swap gives 10 m as 32.808 ft, and cm gives 1000.
        assertEquals("3.048", text(R.id.tvResult));
        click(R.id.ivChange);
        assertEquals("32.808", text(R.id.tvResult));
        click(R.id.tvRight);
        wheel(0, 2);
        assertEquals("cm", text(R.id.tvRight));
        assertEquals("1000", text(R.id.tvResult));

        type(R.id.etValue2, "100");
        // 100 sq ft is 9.29 m²; swapped, 100 m² is 1076.391 sq ft.
        assertEquals("9.29", text(R.id.tvResult2));
        click(R.id.ivChange2);
        assertEquals("1076.391", text(R.id.tvResult2));

        type(R.id.etValue3, "10");
        type(R.id.etValue4, "20");
        // The 10 by 20 rectangle is 200 in the input unit, 18.581 in m². Picking item 1 shows the
        // unconverted 200.
        assertEquals("18.581", text(R.id.tvResult3));
        click(R.id.tvRight3);
        wheel(0, 1);
        assertEquals("200", text(R.id.tvResult3));
    }

    @Test
    public void exchangeUsesFetchedRatesOrKeepsTheBuiltInOnes() {
        tile(10);
        // The tile fetches rates when it opens; the test waits for the request and lets the
        // response apply before typing.
        AppRun.waitUntil(() -> !AppRun.requests("/html/others/currency-data.json").isEmpty());
        AppRun.settle();
        type(R.id.etAmount, "100");
        assertEquals("人民币", text(R.id.tvCurrencyLeft));
        // 100 × 1.3642 ÷ 7.1205 with the served rates.
        assertEquals("19.16", text(R.id.tvValueRight));
        click(R.id.ivChangeCurrency);
        assertEquals("加币", text(R.id.tvCurrencyLeft2));
        // After the swap, 100 × 7.1205 ÷ 1.3642 gives 521.95.
        assertEquals("521.95", text(R.id.tvValueRight));

        // With the server down, the rate fetch fails, the error toast shows, and the screen keeps
        // its built-in rates.
        AppRun.server().down = true;
        try {
            ExchangeConverterAc offline = tile(10);
            AppRun.waitUntil(() -> "非常抱歉，发生未知错误，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
            type(R.id.etAmount, "100");
            // The built-in 1.26566 ÷ 6.7789.
            assertEquals("18.67", text(R.id.tvValueRight));
            assertEquals(offline, screen);
        } finally {
            // The server is restored in finally so a failed assert does not leave it down for
            // other tests.
            AppRun.server().down = false;
        }
    }
}
