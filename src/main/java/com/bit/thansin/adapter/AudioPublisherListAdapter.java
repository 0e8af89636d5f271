/*
 * Groups a list of audio publishers into sections, one per alphabet character loaded from the
 * database, and renders them in a sectioned list. The constructor does all the grouping once, so
 * sections follow the database order of characters, and a character with no matching publisher
 * gets no section. The section-count and item-count callbacks read only the built sections, so a
 * publisher outside every section is never shown. Tapping a row opens SeeAllAudio filtered by that
 * publisher's idx, and each header shows the character's textMm name.
 */
package com.bit.thansin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bit.thansin.R;
import com.bit.thansin.db.CharacterDao;
import com.bit.thansin.db.DatabaseHelper;
import com.bit.thansin.fragments.addon.SeeAllAudio;
import com.bit.thansin.objects.AudioPublisherObj;
import com.bit.thansin.objects.CharacterObj;
import com.bit.thansin.objects.SortPublisherCharacterObj;
import com.bit.thansin.ui.view.SectionedBaseAdapter;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AudioPublisherListAdapter extends SectionedBaseAdapter
{
	public class HeaderViewHolder {
		TextView label;
	}

	class ViewHolder 
	{
		TextView label;
	}
	
	/**
	 * Kept as passed; sections are built from it only in the constructor and are not rebuilt
	 * later.
	 */
	private List<AudioPublisherObj> publishers;
	/**
	 * Indexed by sectionIndex in every callback; each entry holds at least one publisher.
	 */
	private ArrayList<SortPublisherCharacterObj> sections;
    private Context context;
    private ArrayList<CharacterObj> characters = new ArrayList<CharacterObj>();
    private SharedPreferences prefs;
    
	public AudioPublisherListAdapter(Context context, List<AudioPublisherObj> publishers) 
	{
	    prefs= context.getSharedPreferences("thansin",Context.MODE_PRIVATE);
		
        this.context = context;
        this.publishers = publishers;
     
        this.sections = new ArrayList<SortPublisherCharacterObj>();
        
        
        // If the read fails, characters keeps the empty list from its initializer, so the adapter
        // ends up with zero sections.
        try 
        {
			characters = new CharacterDao(DatabaseHelper.getInstance(context)).getAll();
		}
        catch (SQLException e) 
		{
			e.printStackTrace();
		}
        
        
        // group the publishers into one section per character
        for (CharacterObj characterObj : characters)
         {
        	 SortPublisherCharacterObj sectionObj = new SortPublisherCharacterObj();
        	 
        	 // Each publisher is tested against every character, so one whose gid matches the
        	 // textCode of two characters is listed in both sections.
        	 for (AudioPublisherObj  publisherObj: publishers)
        	 {
					if (publisherObj.getGid() != null)
					{
						// Matching ignores case. A publisher with a null gid, or whose gid
						// matches no letter's gid, appears in no section.
						if (publisherObj.getGid().equalsIgnoreCase(characterObj.textCode))
			            {
							sectionObj.getAudioPublisherObjs().add(publisherObj);
			            }
					}
        	 }
        	 
             // Dropping empty sections keeps getCountForSection above zero for every section
             // index.
             if(sectionObj.getAudioPublisherObjs().size() != 0)
             {
	        	 sectionObj.setId(characterObj.text);
	        	 sectionObj.setCharacterName(characterObj.textMm);
	        	 sectionObj.setGroupId(characterObj.textCode);
	        	 
	        	 
	        	 this.sections.add(sectionObj);
             }
         }
        
	}
	
	@Override
	public int getSectionCount() 
	{
		return sections.size();
	}

	@Override
	public int getCountForSection(int sectionIndex) 
	{
		return sections.get(sectionIndex).getAudioPublisherObjs().size();
	}

	/**
	 * Suppresses the lint warning raised by inflating the row with a null parent.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getItemView(int sectionIndex, int itemIndex, View convertView, ViewGroup parent) 
	{
		final AudioPublisherObj publisher = sections.get(sectionIndex).getAudioPublisherObjs().get(itemIndex);
		
		ViewHolder holder;
		if (convertView == null) 
		{
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.publisher_listview_item, null);
			
			holder.label = (TextView) convertView.findViewById(R.id.a_publisher_name);
			// isEmbed defaults to true, so the Zawgyi typeface is used unless the preference is
			// stored as false; it is set only when the row is first inflated, and recycled rows
			// keep it.
			if(prefs.getBoolean(Constants.isEmbed,true))
			  holder.label.setTypeface(Util.getZawgyiTypeface(context));
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();
		
		holder.label.setText(publisher.getName());
		
		// A new listener is set on every bind so a recycled row opens the publisher it now shows,
		// not the one it was inflated for.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				Util.trackEvent(AudioPublisherListAdapter.this.context, "Audio by author : " + publisher.getName());

				Intent intent= new Intent(context, SeeAllAudio.class);
				intent.putExtra("BY_AUTHOUR", true);
				intent.putExtra("SEARCH_PUBLISHER_ID", publisher.getIdx());
				context.startActivity(intent);
			}
		});
		
		
		return convertView;
	}

	/**
	 * Returns null here and 0 below; no row is looked up by item or id, since each row's click
	 * handler captures its own publisher.
	 */
	@Override
	public Object getItem(int section, int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int section, int position) 
	{
		return 0;
	}

	/**
	 * Headers and rows each use a single view type, so any recycled view can be reused for any
	 * position of the same kind.
	 */
	@Override
	public int getSectionHeaderViewTypeCount() 
	{
		return 1;
	}

	@Override
	public int getItemViewType(int section, int position) 
	{
		return 0;
	}

	@Override
	public int getItemViewTypeCount() 
	{
		return 1;
	}

	@Override
	public int getSectionViewType(int section) 
	{
		return 0;
	}

	@Override
	public View getSectionHeaderView(int sectionIndex, View convertView, ViewGroup parent) 
	{
		HeaderViewHolder holder;
		if (convertView == null) 
		{
			holder = new HeaderViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
			convertView = inflater.inflate(R.layout.header_item, parent, false);
			
			// Background colour and typeface are applied only at first inflation; recycled headers
			// keep them and only the text changes.
			convertView.setBackgroundColor(0xfffafafa);
			holder.label = (TextView) convertView.findViewById(R.id.aa_header);
			if(prefs.getBoolean(Constants.isEmbed,true))
			  holder.label.setTypeface(Util.getZawgyiTypeface(context));
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (HeaderViewHolder) convertView.getTag();
		}

		holder.label.setText(sections.get(sectionIndex).getCharacterName());

		return convertView;
	}

}
