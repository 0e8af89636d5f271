package com.bit.thansin.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bit.thansin.objects.ContentObj;

import java.util.ArrayList;

/**
 * Reads and deletes tbl_xml_article rows by issue_name. Each call opens its own database and
 * closes it before returning.
 */
public class XMLDatabase extends  DatabaseHelper{
	private SQLiteDatabase database;

	public XMLDatabase(Context context) {
		super(context);
	}

	/**
	 * Get the article files of an issue
	 * @param issue_name The issue_name
	 * @return "Content" followed by the article files of the issue
	 */
	public ArrayList<String> getArticleFiles(String issue_name) {
		// Open database in readable mode to get data
		database = this.getReadableDatabase();

		// SQLQuery
		String query = "SELECT arti_file FROM tbl_xml_article WHERE issue_name=?;";

		// Cursor
		Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(issue_name)});

		ArrayList<String> infoList = new ArrayList<String>();

		// "Content" always sits at index 0, so an issue with 3 articles gives 4 entries. File
		// positions are therefore one ahead of the lists from getArticleTitles.
		infoList.add("Content");
		// Check cursor move to first
		if (cursor.moveToFirst()) {
			
			
			// No ORDER BY is used, so rows come in SQLite's order.
			do {
				infoList.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}

		cursor.close();
		// Close database
		database.close();

		return infoList;
	}

	/**
	 * Get the article titles of an issue
	 * @param issue_name The issue_name
	 * @return The article titles of the issue
	 */
	public ArrayList<String> getArticleTitles(String issue_name) {
		// Open database in readable mode to get data
		database = this.getReadableDatabase();

		// SQLQuery
		String query = "SELECT arti_title FROM tbl_xml_article WHERE issue_name=?;";

		// Cursor
		Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(issue_name)});

		// Unlike getArticleFiles, this list has no leading entry.
		ArrayList<String> infoList = new ArrayList<String>();

		// Check cursor move to first
		if (cursor.moveToFirst()) {
			do {
				infoList.add( cursor.getString(0));
			} while (cursor.moveToNext());
		}

		cursor.close();
		// Close database
		database.close();

		return infoList;
	}
	
	/**
	 * Get the article titles and thumbnails of an issue
	 * @param issue_name The issue_name
	 * @return The article titles and thumbnails of the issue
	 */
	public ArrayList<ContentObj> getArticleTitlesAndThumbs(String issue_name) {
		// Open database in readable mode to get data
		database = this.getReadableDatabase();

		// SQLQuery
		String query = "SELECT arti_title,arti_thumb FROM tbl_xml_article WHERE issue_name=?;";

		// Cursor
		Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(issue_name)});

		ArrayList<ContentObj> infoList = new ArrayList<ContentObj>();

		// Check cursor move to first
		if (cursor.moveToFirst()) {
			do {
				// Each row becomes one ContentObj holding its title and thumbnail.
				ContentObj tempObj=new ContentObj();
				tempObj.setTitle( cursor.getString(0));
				tempObj.setThumb(cursor.getString(1));
				
				infoList.add(tempObj);
			} while (cursor.moveToNext());
		}

		cursor.close();
		// Close database
		database.close();

		return infoList;
	}
	
	/**
	 * Delete the articles of an issue
	 * @param issue_name The issue_name
	 */
	public void deleteIssueArticles(String issue_name) {
		 String query="DELETE FROM  tbl_xml_article WHERE issue_name=?";
		// Open database in writable mode to delete data
		database = this.getWritableDatabase();
		// issue_name is bound as an argument, so quotes in it cannot change the statement. A null
		// name becomes the text "null" via String.valueOf.
		database.execSQL(query, new Object[]{String.valueOf(issue_name)});
		database.close();

	
	}

}
