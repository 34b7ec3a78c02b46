/*
 * Supplies a wheel-style picker with an item view for each index, a placeholder empty view, the
 * item count, and registration of data-change observers.
 */
package com.dralabex.map.wheelview.adaters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {


    View getEmptyItem(View convertView, ViewGroup parent);

    View getItem(int index, View convertView, ViewGroup parent);

    int getItemsCount();

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
