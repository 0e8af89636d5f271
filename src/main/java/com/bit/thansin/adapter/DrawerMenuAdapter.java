/*
 * Fills the navigation drawer with rows of a label and an icon, with one row marked as selected.
 * The selected index is set at construction or through setSelectedPosition. getView compares each
 * position against it to choose either a tinted icon on a grey background or an untinted icon on a
 * transparent background.
 */
package com.bit.thansin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bit.thansin.R;
import com.bit.thansin.objects.DrawerMenuObj;

import java.util.ArrayList;

public class DrawerMenuAdapter extends android.widget.BaseAdapter{

	private Context context;
	private ArrayList<DrawerMenuObj> items;
	/**
	 * Index of the highlighted row; a value outside 0..getCount()-1 highlights none.
	 */
	private int selectedPosition;

	public DrawerMenuAdapter(Context context, ArrayList<DrawerMenuObj> items, int selection){
		this.context = context;
		this.items = items;
		this.selectedPosition = selection;
	}

	/**
	 * Only stores the index. Rows change once the list rebinds them, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position){
		this.selectedPosition = position;
	}

	@Override
	public int getCount() {
		return this.items.size();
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
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			convertView = inflater.inflate( R.layout.row_drawer, null );

			Holder holder = new Holder();
			holder.labelView = (TextView) convertView.findViewById(R.id.labelView);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iconView);
			convertView.setTag(holder);

			// Both branches tag the child views with the current item.
			holder.labelView.setTag(this.items.get(position));
			holder.iconView.setTag(this.items.get(position));
		}else{
			((Holder)convertView.getTag()).labelView.setTag(this.items.get(position));
			((Holder)convertView.getTag()).iconView.setTag(this.items.get(position));
		}

		final Holder holder = (Holder) convertView.getTag();
		holder.labelView.setText(this.items.get(position).getName());
		// This resource icon is replaced by one of the drawables chosen just below.
		holder.iconView.setImageResource(this.items.get(position).getIcon());

		// Both branches set the icon and the background, since a recycled row would otherwise keep
		// the highlight of the row it showed before. "#00000000" has zero alpha, so unselected
		// rows are transparent.
		if(position == this.selectedPosition){
			holder.iconView.setImageDrawable(this.items.get(position).getTintedDrawable());
			convertView.setBackgroundColor(Color.parseColor("#ededed"));
		}else{
			holder.iconView.setImageDrawable(this.items.get(position).getUntintedDrawable());
			convertView.setBackgroundColor(Color.parseColor("#00000000"));
		}

		return convertView;
	}

	class Holder{
		TextView labelView;
		ImageView iconView;
	}
}
