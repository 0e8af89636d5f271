/*
 * Static helpers for the media player. Two of them read AudioDao's purchased-or-downloaded rows:
 * one builds MediaItem objects and one finds a row's position. Because both run the same query, an
 * index from findAudioIndex matches the list from loadMediaItems as long as the rows have not
 * changed. The others convert percentages to milliseconds, format times and check for running
 * services.
 */
package com.bit.media.util;

import android.app.ActivityManager;
import android.content.Context;

import com.bit.thansin.db.AudioDao;
import com.bit.thansin.db.DatabaseHelper;
import com.bit.thansin.objects.AudioEntity;
import com.bit.thansin.util.Constants;

import java.util.ArrayList;

public class UtilFunctions {

	/**
	 * Scans every row without stopping, so the last row whose audioUniqIdx matches idx (ignoring
	 * case) wins. With no match it returns 0, the same as a match on the first row.
	 */
	public static int findAudioIndex(Context con, String idx)
	{
		AudioDao adao = new AudioDao(new DatabaseHelper(con));
		ArrayList<AudioEntity> aList = new ArrayList<AudioEntity>();
		aList = adao.getPurchasedOrDownloaded();

		int index = 0;

		for (int i = 0; i < aList.size(); i++) 
		{

			if(aList.get(i).audioUniqIdx.equalsIgnoreCase(idx))
			{
				index = i;
			}
		}
		
		return index;
	}
	
	/**
	 * Multiplies before dividing, so integer division drops only the final remainder; for example,
	 * 200000 ms at 25 percent gives 50000 ms.
	 */
	public static long percentOfDuration(long duration, int percentComplete)
	{
		long s = (duration*percentComplete)/100;

		return s;
	}

	/**
	 * Hours are neither wrapped nor padded, while minutes and seconds are wrapped to 0-59 and
	 * padded to two digits: 3725000 ms gives "1:02:05", and 65000 ms gives "01:05".
	 */
	public static String formatTime(long millis) 
	{
		String output;

		long seconds = millis / 1000;
		long minutes = seconds / 60;
		long hours = millis / 3600000;

		seconds = seconds % 60;
		minutes = minutes % 60;

		String sec;
		String min;
		String hour;

		if (seconds < 10){
			sec = "0" + seconds;
		}
		else {
			sec = "" + seconds;
		}
		if (minutes < 10){
			min = "0" + minutes;
		}
		else {
			min = "" + minutes;
		}

		hour = "" + hours;

		if(hours > 0)
			output = hour + ":" + min + ":" + sec;
		else
			output = min + ":" + sec;

		return output;
	}
	
	/**
	 * Builds one MediaItem per purchased or downloaded row, in the DAO's order. Every path is
	 * fileName plus ".mp3" under Constants.getSdcardPath.
	 */
	public static ArrayList<MediaItem> loadMediaItems(Context con)
	{
		AudioDao adao = new AudioDao(new DatabaseHelper(con));
		ArrayList<AudioEntity> aList = new ArrayList<AudioEntity>();
		aList = adao.getPurchasedOrDownloaded();
		ArrayList<MediaItem> list = new ArrayList<MediaItem>();
		
		for(int i=0;i<aList.size();i++)
		{
			MediaItem item = new MediaItem();
			item.setTitle(aList.get(i).audioTitle);
			item.setArtist(aList.get(i).artist);
			item.setAlbum(aList.get(i).albumName);
			item.setDuration(aList.get(i).duration);
			item.setGenre(aList.get(i).genre);
			item.setPath(Constants.getSdcardPath(con)+"/"+aList.get(i).fileName+".mp3");
			
			list.add(item);
		}
		return list;
	}
	
	/**
	 * Asks for every running service and compares the fully qualified class name with each service
	 * component's class name.
	 */
	public static boolean isServiceRunning(Class<?> serviceClass,Context con) 
	{
		ActivityManager manager = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
		{
			if (serviceClass.getName().equals(service.service.getClassName())) 
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Does the same scan, so name must be a fully qualified class name to match.
	 */
	public static boolean isServiceRunning(String name,Context con) 
	{
		ActivityManager manager = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
		{
			if (name.equals(service.service.getClassName())) 
			{
				return true;
			}
		}
		return false;
	}
}
