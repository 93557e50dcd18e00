// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library), which is
// published only as an apklib that no registry serves. A vertical LinearLayout around one
// refreshable view, with a pull-down and a pull-up refresh that stay running until
// onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Told when the user asks for a refresh from the top (down) or more from the bottom (up). */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Builds the wrapped view; called once from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Shows the state to the user: refreshing from the top, from the bottom, or idle (both false). */
    protected abstract void onRefreshStateChanged(boolean pullingDown, boolean pullingUp);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** Ends the running refresh, whichever way it was started. */
    public final void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            onRefreshStateChanged(false, false);
        }
    }

    /** Where a pull-down gesture ends: starts a refresh from the top unless one is running. */
    protected final void startPullDownRefresh() {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        onRefreshStateChanged(true, false);
        if (mOnRefreshListener2 != null) {
            mOnRefreshListener2.onPullDownToRefresh(this);
        }
    }

    /** Where a pull-up gesture ends: starts loading more from the bottom unless a refresh is running. */
    protected final void startPullUpRefresh() {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        onRefreshStateChanged(false, true);
        if (mOnRefreshListener2 != null) {
            mOnRefreshListener2.onPullUpToRefresh(this);
        }
    }
}
