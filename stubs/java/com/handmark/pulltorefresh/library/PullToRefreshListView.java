// Stand-in for PullToRefreshListView of the Android-PullToRefresh library
// (com.handmark.pulltorefresh.library), an apklib that no registry serves. A ListView with a
// header row ("下拉刷新") and a footer row ("上拉加载更多"): tapping the header starts a pull-down
// refresh, tapping the footer a pull-up one. The header counts as row 0, so an item click
// position less one indexes the adapter's data.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    static final String PULL_DOWN_LABEL = "下拉刷新";
    static final String REFRESHING_LABEL = "正在刷新...";
    static final String PULL_UP_LABEL = "上拉加载更多";
    static final String LOADING_LABEL = "正在加载...";

    private TextView mHeader;
    private TextView mFooter;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ListView list = getRefreshableView();
        mHeader = makeRow(context, PULL_DOWN_LABEL);
        mFooter = makeRow(context, PULL_UP_LABEL);
        mHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startPullDownRefresh();
            }
        });
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startPullUpRefresh();
            }
        });
        list.addHeaderView(mHeader, null, true);
        list.addFooterView(mFooter, null, true);
        // With no adapter of the caller's yet, the header and footer rows are shown alone.
        list.setAdapter(null);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView lv = getRefreshableView();
                if (position < lv.getHeaderViewsCount()) {
                    startPullDownRefresh();
                } else if (position >= lv.getCount() - lv.getFooterViewsCount()) {
                    startPullUpRefresh();
                } else if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    @Override
    protected void onRefreshStateChanged(boolean pullingDown, boolean pullingUp) {
        mHeader.setText(pullingDown ? REFRESHING_LABEL : PULL_DOWN_LABEL);
        mFooter.setText(pullingUp ? LOADING_LABEL : PULL_UP_LABEL);
    }

    /** Item clicks on data rows; positions count the header row, so data index = position - 1. */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    private static TextView makeRow(Context context, String label) {
        TextView row = new TextView(context);
        row.setText(label);
        row.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        row.setPadding(pad, pad, pad, pad);
        return row;
    }
}
