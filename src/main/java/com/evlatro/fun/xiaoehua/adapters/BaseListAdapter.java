/*
 * Backs a list view with a List the caller keeps, reading its size and items live. Changing that
 * list and calling notifyDataSetChanged therefore redraws the rows without a new adapter. getView
 * inflates the row layout only when no recycled row is offered, then hands the row and its item to
 * the subclass's bind.
 */
package com.evlatro.fun.xiaoehua.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A row layout per item of a list that the screen keeps and refills in place.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    private final Context mContext;
    private final List<T> mList;
    private final int mRowLayout;

    protected BaseListAdapter(Context context, List<T> list, int rowLayout) {
        mContext = context;
        mList = list;
        mRowLayout = rowLayout;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow positions rather than items once the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds its earlier item's values, so bind must set every view it
        // uses.
        if (convertView == null) {
            // attachToRoot is false because the list view adds the row itself, while parent still
            // supplies the layout params.
            convertView = LayoutInflater.from(mContext).inflate(mRowLayout, parent, false);
        }
        bind(convertView, getItem(position));
        return convertView;
    }

    protected abstract void bind(View row, T item);
}
