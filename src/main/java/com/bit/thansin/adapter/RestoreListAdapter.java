/*
 * Lists restorable book sections with a type name and a count, and starts a restore when a row is
 * tapped. Rows reuse a Holder kept in the tag and are re-tagged with the current RestoreBookObj on
 * each bind. The row's click listener is replaced on each bind so it refers to the current
 * position. The click builds a RestoreUtil on the stored activity and starts the restore for the
 * section whose id matches SECTION_OTHER.
 */
package com.bit.thansin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bit.thansin.R;
import com.bit.thansin.helper.RestoreUtil;
import com.bit.thansin.objects.RestoreBookObj;

import java.util.ArrayList;

public class RestoreListAdapter extends android.widget.BaseAdapter{

	/**
	 * Activity used to inflate rows, to read preferences and as the RestoreUtil context.
	 */
	private Activity activity;
	private ArrayList<RestoreBookObj> books;
	private SharedPreferences prefs;

	public RestoreListAdapter(Activity activity, ArrayList<RestoreBookObj> books){
		this.activity = activity;
		this.books = books;
		this.prefs = activity.getSharedPreferences("thansin", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return this.books.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(null == convertView){
			LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			convertView = inflater.inflate( R.layout.row_books, null );

			Holder holder = new Holder();
			holder.titleView = (TextView) convertView.findViewById(R.id.bookTypeView);
			holder.countView = (TextView) convertView.findViewById(R.id.bookCountView);
			convertView.setTag(holder);

			// Tags are set for new and recycled rows alike.
			holder.titleView.setTag(this.books.get(position));
			holder.countView.setTag(this.books.get(position));
		}else{
			((Holder)convertView.getTag()).titleView.setTag(this.books.get(position));
			((Holder)convertView.getTag()).countView.setTag(this.books.get(position));
		}

		Holder holder = (Holder) convertView.getTag();
		holder.titleView.setText(this.books.get(position).getBookTypeName());
		holder.countView.setText(this.books.get(position).getCount());

		// Set on every bind so a recycled row's listener uses this row's position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new RestoreUtil is created for each tap.
				RestoreUtil ru = new RestoreUtil(activity);
				// Only an id matching SECTION_OTHER, compared ignoring case, starts a restore
				// here.
				if(books.get(position).getId().equalsIgnoreCase(RestoreUtil.SECTION_OTHER)){
					ru.startRestore(books.get(position).getId(), "Restoring musics ...");
				}else if(books.get(position).getId().equalsIgnoreCase(RestoreUtil.SECTION_ALL)){
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches a row's title and count views, stored in the row's tag.
	 */
	class Holder{
		TextView titleView;
		TextView countView;
	}
}
