package com.zalnerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnerix.component.FlowViewGroup;
import com.zalnerix.ui.ac.FilterDetailAc;
import com.zalnerix.ui.ac.FilterListAc;
import com.zalnerix.ui.ac.HouseListAc;
import com.zalnerix.ui.ac.MainAc;
import com.zalnerix.ui.ac.RadarListAc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import backend.StandInServer;

/** The filter editor, saved filters and the radar list. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {
    /**
     * Set by openEditor; the save test replaces editor and editorIntent on each round.
     */
    private HouseListAc list;
    private Intent editorIntent;
    private FilterDetailAc editor;

    @Before
    public void setUp() {
        // Only a reset happens here, because each test logs in itself, some as a different user.
        AppRun.reset();
    }

    /** Logs in, opens the listing search and its filter editor. */
    private void openEditor(String name, String password) {
        MainAc main = AppRun.login(name, password);
        list = AppRun.tile(main, 0);
        // Waits for the search's first load, so later /property counts start after it.
        AppRun.waitUntil(() -> !AppRun.requests("/property").isEmpty());
        AppRun.settle();
        list.findViewById(R.id.btnFilter).performClick();
        // The editor is started for a result, so its intent is taken from the result queue and
        // started by hand; it is kept for handing the result back.
        editorIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        editor = AppRun.start(editorIntent);
    }

    private static StandInServer.Request last(String path) {
        List<StandInServer.Request> requests = AppRun.requests(path);
        return requests.get(requests.size() - 1);
    }

    /**
     * Matches children of the building type group by their Integer tag. Every matching child is
     * clicked; a code with no match clicks nothing.
     */
    private void clickBuildingType(int code) {
        FlowViewGroup types = editor.findViewById(R.id.llBuildingTypes);
        for (int i = 0; i < types.getChildCount(); i++) {
            // equals on the boxed code never matches a tag of another type, such as a String "18".
            if (Integer.valueOf(code).equals(types.getChildAt(i).getTag())) {
                types.getChildAt(i).performClick();
            }
        }
    }

    /** Checks the options at these rows of the multi-select showing now and confirms. */
    private static void pickMulti(int... rows) {
        for (int row : rows) {
            AppRun.pick(row);
        }
        // OK sits in the popup's content view and is pressed only after all rows are checked.
        AppRun.popup().getContentView().findViewById(R.id.btnOK).performClick();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses the editor's "搜索" and hands its answer back to the listing search. */
    private void searchFromEditor() {
        // Counted first, so the wait below needs a search made after the result returns.
        int loads = AppRun.requests("/property").size();
        editor.findViewById(R.id.btnSearch).performClick();
        // Search finishes the editor itself before its result is handed back.
        assertTrue(editor.isFinishing());
        AppRun.back(list, editorIntent, editor);
        AppRun.waitUntil(() -> AppRun.requests("/property").size() > loads);
    }

    @Test
    public void editorChangesEveryCriterionAndTheListSearchesWithIt() {
        openEditor("demo", "demo1234");
        // Type 3 hides the open house row, and reset brings it back.
        editor.findViewById(R.id.transationType3).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.llOpenHouse).getVisibility());
        editor.findViewById(R.id.btnReset).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.llOpenHouse).getVisibility());

        // Type 1 hides the sold days row.
        editor.findViewById(R.id.transationType1).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.llSoldDays).getVisibility());
        ((Switch) editor.findViewById(R.id.switchOpenHouse)).setChecked(true);
        editor.findViewById(R.id.llMarketDays).performClick();
        // Option 3 of market days reads 7天内 and is later sent as listingDays 7.
        AppRun.pick(3);
        assertEquals("7天内", text(editor, R.id.tvMarketDays));
        // Clicking building types 1, 18, 0, then 18 ends with only 18 in the query, and leaves the
        // square footage row visible.
        clickBuildingType(1);
        clickBuildingType(18);
        clickBuildingType(0);
        clickBuildingType(18);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.llSqft).getVisibility());
        editor.findViewById(R.id.llBeds).performClick();
        // Beds rows 2 and 3 are sent as bedrooms 2,3. The single sqft row 1 is sent as
        // approximateSf 10,11, so one row can carry two codes.
        pickMulti(2, 3);
        editor.findViewById(R.id.llBaths).performClick();
        pickMulti(2);
        editor.findViewById(R.id.llParkings).performClick();
        pickMulti(1);
        editor.findViewById(R.id.llSqft).performClick();
        pickMulti(1);
        ((EditText) editor.findViewById(R.id.etMinPrice)).setText("500000");
        ((EditText) editor.findViewById(R.id.etMaxPrice)).setText("1500000");
        ((EditText) editor.findViewById(R.id.etMaxManageFee)).setText("800");

        searchFromEditor();
        StandInServer.Request search = last("/property");
        assertEquals("1", search.query.get("transactionType"));
        assertEquals("1", search.query.get("openHouse"));
        assertEquals("7", search.query.get("listingDays"));
        assertEquals("18", search.query.get("buildingType"));
        assertEquals("2,3", search.query.get("bedrooms"));
        assertEquals("2", search.query.get("bathrooms"));
        assertEquals("1", search.query.get("parkings"));
        assertEquals("10,11", search.query.get("approximateSf"));
        assertEquals("500000", search.query.get("priceMin"));
        assertEquals("1500000", search.query.get("priceMax"));
        assertEquals("800", search.query.get("maintenanceFee"));
        // searchType 4 goes with a search made from the editor.
        assertEquals("4", search.query.get("searchType"));
    }

    @Test
    public void maxPriceBelowMinIsRefused() {
        // With a minimum above the maximum, search shows the price range alert instead of
        // finishing.
        openEditor("demo", "demo1234");
        ((EditText) editor.findViewById(R.id.etMinPrice)).setText("900000");
        ((EditText) editor.findViewById(R.id.etMaxPrice)).setText("500000");
        int loads = AppRun.requests("/property").size();
        editor.findViewById(R.id.btnSearch).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("价格范围选择有误", ((TextView) alert.findViewById(R.id.tvTitle)).getText().toString());
        alert.findViewById(R.id.btnCancel).performClick();
        // After cancel, a 100 ms idle lets focus reach the maximum field. The editor stays open
        // and the /property count is unchanged.
        AppRun.idle(Duration.ofMillis(100));
        assertTrue(editor.findViewById(R.id.etMaxPrice).hasFocus());
        assertFalse(editor.isFinishing());
        assertEquals(loads, AppRun.requests("/property").size());
    }

    @Test
    public void saveCreatesThenOffersOverwriteOrNewWithinTheLimit() {
        // The first save asks for a name. Entering it posts that title with a query matching
        // type=8&query=...&transactionType=2, and the editor closes.
        openEditor("lisa", "lisa1234");
        editor.findViewById(R.id.transationType2).performClick();
        editor.findViewById(R.id.btnSave).performClick();
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("设置筛选条件名称", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString());
        AppRun.enter("万锦出租");
        AppRun.waitUntil(() -> editor.isFinishing());
        assertEquals("万锦出租", last("/agent/subscription").param("title"));
        assertTrue(last("/agent/subscription").param("query").matches("type=8&query=[^&]+&transactionType=2"));

        // Each round restarts the editor, picks type 1 and saves; the save first fetches the saved
        // filters into a popup. Round 0 overwrites the first entry at /agent/subscription/103, and
        // rounds 1 and 2 add new ones. In round 3 the add button carries the limit text and the
        // test returns.
        for (int round = 0; round < 4; round++) {
            // A copy of the stored intent starts each round's editor with the same extras.
            editorIntent = new Intent(editorIntent);
            editor = AppRun.start(editorIntent);
            editor.findViewById(R.id.transationType1).performClick();
            // Counted before saving, so the wait needs a new fetch of the saved filters.
            int gets = AppRun.requests("/agent/subscription").size();
            editor.findViewById(R.id.btnSave).performClick();
            AppRun.waitUntil(() -> AppRun.requests("/agent/subscription").size() > gets && AppRun.popup() != null
                    && AppRun.popup().isShowing() && ((RecyclerView) AppRun.popup().getContentView().findViewById(R.id.listView)).getAdapter().getItemCount() > 0);
            TextView add = AppRun.popup().getContentView().findViewById(R.id.btnAdd);
            if (round == 0) {
                AppRun.pick(0);
                AppRun.enter("万锦出售");
                AppRun.waitUntil(() -> editor.isFinishing());
                // The overwrite sends the new transactionType 1 at the end of the stored query.
                assertTrue(last("/agent/subscription/103").param("query").endsWith("&transactionType=1"));
            } else if (round < 3) {
                add.performClick();
                AppRun.enter("第" + round + "个");
                AppRun.waitUntil(() -> editor.isFinishing());
            } else {
                // After three saves the add button carries the limit message instead of adding.
                assertEquals("保存筛选的额度已用完，可选择覆盖已有筛选", add.getText().toString());
                return;
            }
        }
    }

    @Test
    public void savedFilterPickedInTheListGoesBackToTheSearch() {
        openEditor("demo", "demo1234");
        editor.findViewById(R.id.btnGoFilter).performClick();
        // The picker is started for a result, like the editor, and is started by hand.
        Intent pickerIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        FilterListAc picker = AppRun.start(pickerIntent);
        RecyclerView rows = picker.findViewById(R.id.listView);
        AppRun.waitUntil(() -> rows.getAdapter().getItemCount() == 2 && rows.findViewHolderForAdapterPosition(0) != null);
        // Row 0 summarises its saved filter as 出售, 共管公寓.
        assertEquals("出售, 共管公寓", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvContent)).getText().toString());
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(picker.isFinishing());
        AppRun.back(editor, pickerIntent, picker);
        // Receiving the picker's result finishes the editor too. The editor's result then reaches
        // the search, whose new request carries locationId 1 and buildingType 18.
        AppRun.idle(Duration.ofMillis(10));
        assertTrue(editor.isFinishing());
        int loads = AppRun.requests("/property").size();
        AppRun.back(list, editorIntent, editor);
        AppRun.waitUntil(() -> AppRun.requests("/property").size() > loads);
        assertEquals("1", last("/property").query.get("locationId"));
        assertEquals("18", last("/property").query.get("buildingType"));
    }

    @Test
    public void radarListShowsTogglesEditsAndDeletes() {
        MainAc main = AppRun.login();
        RadarListAc radars = AppRun.tile(main, 2);
        RecyclerView rows = radars.findViewById(R.id.listView);
        AppRun.waitUntil(() -> rows.getAdapter().getItemCount() == 2 && rows.findViewHolderForAdapterPosition(1) != null);
        // Tile 2 shows two saved filters, with the counts 2/3 saved and 1/1 radars.
        assertEquals("已保存筛选条件 2/3，已开启雷达 1/1", text(radars, R.id.tvCount));
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        View second = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Toronto", ((TextView) first.findViewById(R.id.tvName)).getText().toString());
        assertEquals("独立屋/半独立屋", ((TextView) second.findViewById(R.id.tvContent)).getText().toString());

        // Tapping a row's title opens the search with radar id 101 and INTENT_FROM 2.
        first.findViewById(R.id.llTitle).performClick();
        Intent radar = shadowOf(radars).getNextStartedActivity();
        assertEquals(HouseListAc.class.getName(), radar.getComponent().getClassName());
        assertEquals(101, radar.getIntExtra(HouseListAc.INTENT_RADAR_ID, 0));
        assertEquals(2, radar.getIntExtra(HouseListAc.INTENT_FROM, 0));

        ((Switch) second.findViewById(R.id.switchOpen)).setChecked(true);
        // With the 1/1 quota in use, switching the second row on raises the limit dialog. After a
        // 10 ms idle the switch reads off again.
        assertEquals("您当前开启雷达推送的数量已达到额度上限",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContent)).getText().toString());
        AppRun.idle(Duration.ofMillis(10));
        assertFalse(((Switch) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.switchOpen)).isChecked());
        ((Switch) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.switchOpen)).setChecked(false);
        // Switching the first radar off sends isPushed 0 to filter 101, and the count ends in 0/1.
        AppRun.waitUntil(() -> text(radars, R.id.tvCount).endsWith("0/1"));
        assertEquals("0", last("/agent/subscription/101").param("isPushed"));

        // Edit opens the editor with btnGoFilter hidden. Saving under a new name and returning
        // retitles row 1.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnEdit).performClick();
        FilterDetailAc edit = AppRun.next(radars);
        assertEquals(View.GONE, edit.findViewById(R.id.btnGoFilter).getVisibility());
        edit.findViewById(R.id.btnSave).performClick();
        AppRun.enter("万锦别墅");
        AppRun.waitUntil(() -> edit.isFinishing());
        AppRun.back(radars, null, edit);
        AppRun.waitUntil(() -> rows.findViewHolderForAdapterPosition(1) != null && "万锦别墅".equals(((TextView)
                rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvTitle)).getText().toString()));

        // The second row is deleted while the first one's success dialog still shows.
        for (int row = 0; row < 2; row++) {
            // Each pass presses delete, confirms with OK in the newest dialog and waits for 删除成功.
            // Afterwards filters 101 and 102 have both had a DELETE and the counts read 0/3 and
            // 0/1.
            rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btnDel).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
            AppRun.waitUntil(() -> "删除成功".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContent)).getText().toString()));
        }
        AppRun.waitUntil(() -> rows.getAdapter().getItemCount() == 0);
        assertEquals("DELETE", last("/agent/subscription/101").method);
        assertEquals("DELETE", last("/agent/subscription/102").method);
        assertEquals("已保存筛选条件 0/3，已开启雷达 0/1", text(radars, R.id.tvCount));
    }
}
