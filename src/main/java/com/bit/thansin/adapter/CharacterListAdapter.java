/*
 * Renders a list of search characters as single-line name rows, reusing recycled views through a
 * Holder kept in the view's tag. The constructor passes the context and list to the package's own
 * BaseAdapter, whose getContext supplies the inflater here.
 */
package com.bit.thansin.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bit.thansin.R;
import com.bit.thansin.objects.SearchCharacterObj;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.Util;

import java.util.ArrayList;

public class CharacterListAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private ArrayList<SearchCharacterObj> characters;
	private SharedPreferences prefs;
	private Context context;
	
	public CharacterListAdapter(Context context, ArrayList<SearchCharacterObj> characters) 
	{
		super(context, characters);
		
	    this.context = context;   
	    prefs= this.context.getSharedPreferences("thansin",Context.MODE_PRIVATE);
		
        this.characters = characters;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	private static class Holder
	{
		public TextView nameView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		Holder holder;
		
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.family_branch_item, parent, false);
			holder = new Holder();
			holder.nameView = (TextView)convertView.findViewById(R.id.cb_name);
			convertView.setTag(holder);
		}
		
		// Read from the tag on both paths, so a freshly inflated row and a recycled one go through
		// the same binding below.
		holder = (Holder)convertView.getTag();
		
		// The typeface is set on every bind while isEmbed is true (its default), not only when the
		// row is inflated.
		if(prefs.getBoolean(Constants.isEmbed,true))
		{
			   holder.nameView.setTypeface(Util.getZawgyiTypeface(context));
		}
		holder.nameView.setText(characters.get(position).getName());
		
		return convertView;
	}
	
}
