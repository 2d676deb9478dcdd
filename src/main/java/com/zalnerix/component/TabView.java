package com.zalnerix.component;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * A TabLayout whose tabs are given as titles.
 */
public class TabView extends TabLayout {
    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the tabs with one per title and selects the one at selectedIndex.
     */
    public void setTitle(String[] titles, int selectedIndex) {
        removeAllTabs();
        for (String title : titles) {
            addTab(newTab().setText(title));
        }
        Tab tab = getTabAt(selectedIndex);
        if (tab != null) {
            tab.select();
        }
    }
}
