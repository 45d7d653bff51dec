/*
 * Base for list adapters that keep their data in an ArrayList alongside the owning Activity;
 * subclasses supply only getView. Each mutator changes the list and then calls
 * notifyDataSetChanged, except when there is nothing to change.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class ListBaseAdapter<T> extends BaseAdapter {
    /**
     * Holds the runtime subclass's class name.
     */
    String TAG = getClass().getName();

    protected Activity activity;

    protected ArrayList<T> items;

    public ListBaseAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<T>();
    }

    public int getCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Returns null when there is no list; otherwise the index must be in range.
     */
    public T getItem(int index) {
        return items == null ? null : items.get(index);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    // Sets all-new items in the adapter. Replacing old data.
    public void setItems(ArrayList<T> newItems) {
        // Keeps the given list itself, and null is allowed because getCount then returns 0.
        items = newItems;
        notifyDataSetChanged();
    }

    public ArrayList<T> getItems() {
        return items;
    }

    // Sets all-new items in the adapter. Replacing old data.
    public void setItems(T[] newItems) {
        // Copies the array into a new list, so the array is not kept.
        ArrayList<T> list = new ArrayList<T>(newItems.length);
        for (T item : newItems) {
            list.add(item);
        }
        setItems(list);
    }

    // Appends items to the data set. No old data is lost.
    public void appendItems(T[] appendItems) {

        // Unlike the list overload, an empty array still notifies.
        if (items == null)
            items = new ArrayList<T>();

        for (T item : appendItems) {
            items.add(item);
        }

        notifyDataSetChanged();
    }

    public void appendItems(ArrayList<T> appendItems) {

        // A null or empty list returns early without notifying.
        if (appendItems == null || appendItems.size() < 1)
            return;

        if (items == null)
            items = new ArrayList<T>();

        for (T item : appendItems) {
            items.add(item);
        }

        notifyDataSetChanged();
    }

    /**
     * Inserts in order starting at index, moving index forward each time. Index 2 with [a, b] puts
     * a at 2 and b at 3. The index must lie between 0 and the current size.
     */
    public void insertItems(int index, ArrayList<T> insertItems) {
        if (items == null)
            items = new ArrayList<T>();

        for (T item : insertItems) {
            items.add(index, item);
            index += 1;
        }

        notifyDataSetChanged();
    }

    public void clear() {
        // Notifies only when something was actually removed.
        if (items != null && items.size() > 0) {
            items.clear();
            notifyDataSetChanged();
        }
    }
}
