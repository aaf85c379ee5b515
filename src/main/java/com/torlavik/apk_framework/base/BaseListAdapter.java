/*
 * Keeps the rows of a list view and answers its count, item and id questions; subclasses build
 * each row in getView, usually with layoutInflate. setItems swaps the whole list and tells the
 * view to redraw.
 */
package com.torlavik.apk_framework.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A BaseAdapter over a list; subclasses give getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    private Context context;
    /**
     * Starts empty so getCount is 0 before the first setItems.
     */
    private List<T> items = new ArrayList<>();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list empties the view.
     */
    public void setItems(List<T> items) {
        // The given list itself is kept, not copied, so later changes to it appear after the next
        // notifyDataSetChanged.
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow an item once setItems replaces the
        // list.
        return position;
    }

    public Context getContext() {
        return context;
    }

    protected View layoutInflate(int layoutId) {
        // With no parent, the root's layout attributes in the XML are not applied when inflating.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
