// Stand-in for SmartRefreshLayout's RefreshFooter: the view shown under the list while more
// loads.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {
    View getView();

    boolean setNoMoreData(boolean noMoreData);
}
