/*
 * Adds nothing to ArrayAdapter: each string is shown in the textViewResourceId view of the
 * resource layout.
 */
package com.melsator.virtual.instruments.guitar.view.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class PopupMenuAdapter extends ArrayAdapter<String> {

    public PopupMenuAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
    }
}
