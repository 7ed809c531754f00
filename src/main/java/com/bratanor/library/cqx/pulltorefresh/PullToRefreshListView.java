/*
 * Supplies a ListView to PullToRefreshBase, with the header inside a non-selectable first row and
 * the footer as a non-selectable last row. canScroll asks the list itself whether it can move
 * further.
 */
package com.bratanor.library.cqx.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/** The pull header is the list's header row, so row 1 is the adapter's item 0. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView listView = new ListView(context);
        // A list row is measured unbounded, so the header sits at height 0 inside a row that wraps it.
        FrameLayout headerRow = new FrameLayout(context);
        // Height 0 hides the header until setHeaderHeight changes these FrameLayout params.
        headerRow.addView(mHeader, LayoutParams.MATCH_PARENT, 0);
        // Passing false makes the row unselectable, so taps on it don't reach the item click
        // listener.
        listView.addHeaderView(headerRow, null, false);
        listView.addFooterView(mFooter, null, false);
        return listView;
    }

    @Override
    protected boolean canScroll(int direction) {
        // Unlike canScrollVertically, false while no row is laid out.
        return getRefreshableView().canScrollList(direction);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
