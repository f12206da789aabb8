/*
 * Contract for a wheel's data as Views: an item count, a View per index that may reuse
 * convertView, an empty-item View, and DataSetObserver registration so observers can be told when
 * the data changes.
 */
package com.syrora.jiatianxia.view.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    public int getItemsCount();
    
    public View getItem(int index, View convertView, ViewGroup parent);
    
    public View getEmptyItem(View convertView, ViewGroup parent);
    
    public void registerDataSetObserver(DataSetObserver observer);

    public void unregisterDataSetObserver(DataSetObserver observer);
}
