/*
 * Gives every typed list adapter one constructor that keeps the caller's list as its data.
 */
package com.bit.thansin.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * List adapter over the caller's list: getCount, getItem and getContext come from ArrayAdapter.
 * Subclasses inflate their own rows in getView, so no row layout is given.
 */
public class BaseAdapter<T> extends ArrayAdapter<T> {

	public BaseAdapter(Context context, List<T> list) {
		// Row resource 0 means subclasses must override getView to draw rows.
		super(context, 0, list);
	}

}
