/*
 * Stores and reads talent group rows in tbl_talent_group through the DatabaseHelper inherited from
 * BaseDAO. save asks the helper whether a row with the group's idx exists and routes to
 * insertGroup or updateGroup, so one call both adds and replaces groups. getAll reads every row
 * ordered by group_order and keeps only those whose active flag is 1. The column names written
 * here and the column positions read in getAll must both match the table the helper creates.
 */
package com.bit.thansin.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.bit.thansin.objects.TalentGroupObj;

import java.util.ArrayList;

public class TalentGroupDao extends BaseDAO<TalentGroupObj>{
    /**
     * The table and key column are shared by save, getAll and both write methods; recordExists and
     * the update's where clause both look rows up by idx.
     */
    private String tableName= "tbl_talent_group";
    private String idColumn="idx";
    public TalentGroupDao(DatabaseHelper helper)
    {
        super(helper);
    }

    /**
     * The result means different things on each branch: insertGroup returns the new row id, or -1
     * on failure, while updateGroup returns how many rows changed, for example 1 after replacing
     * one existing group.
     */
    public long save(TalentGroupObj group) {
        if(!helper.recordExists(tableName,idColumn,group.getIdx() + ""))
        {
            return insertGroup(group);
        }
        else
        {
            return updateGroup(group);
        }
    }

    /**
     * Get the active records of tbl_talent_group ordered by group_order
     * @return ArrayList
     */
    public ArrayList<TalentGroupObj> getAll()
    {
        ArrayList<TalentGroupObj> groupList=new ArrayList<>();
        // Sorting happens in SQL, but the active filter is applied in the loop below, so inactive
        // rows are still read and then dropped.
        String query="SELECT * FROM " + tableName+ " ORDER BY group_order";
        SQLiteDatabase database = helper.getDatabase();
        Cursor cursor = database.rawQuery(query,null);

        if(cursor.moveToFirst() ){
            do {
                TalentGroupObj tempObj = new TalentGroupObj();
                //idx,group_name,group_order,language,active,home_group_type
                tempObj.setIdx(cursor.getInt(0));
                tempObj.setGroupName(cursor.getString(1));
                tempObj.setGroupOrder(cursor.getInt(2));
                tempObj.setLanguage(cursor.getInt(3));
                tempObj.setActive(cursor.getInt(4));
                tempObj.setHomeGroupType(cursor.getInt(5));
                // Only rows with active exactly 1 are kept; a row holding 0 or any other value is
                // skipped, and an empty table yields an empty list.
                if(tempObj.getActive()==1) {
                    groupList.add(tempObj);
                }
            } while(cursor.moveToNext());
        }
        cursor.close();
        // The helper is closed after every read, including one that found no rows.
        helper.close();

        return groupList;
    }


    /**
     * Insert a new talent group record into tbl_talent_group
     *
     * @param collObj The talent group object to save in database
     * @return The row id of the inserted record
     */
    public long insertGroup(TalentGroupObj collObj){
        ContentValues values = new ContentValues();

        values.put("idx", collObj.getIdx());
        values.put("group_name", collObj.getGroupName());
        values.put("group_order", collObj.getGroupOrder());
        values.put("language", collObj.getLanguage());
        values.put("active",collObj.getActive());
        values.put("home_group_type", collObj.getHomeGroupType());

        SQLiteDatabase database = helper.getDatabase();
        // Inserting Row
        long id = database.insert(tableName, null, values);

        // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be added, for
        // example when the idx is already taken.
        return id;
    }

    /**
     * Update a talent group record
     * @param collObj The talent group object to update in database
     * @return The number of updated rows
     */
    public long updateGroup( TalentGroupObj collObj){

        long rows=0;
        ContentValues values = new ContentValues();

        // idx is left out of the values, so an update never changes a row's key.
        values.put("group_name", collObj.getGroupName());
        values.put("group_order", collObj.getGroupOrder());
        values.put("language", collObj.getLanguage());
        values.put("active",collObj.getActive());
        values.put("home_group_type", collObj.getHomeGroupType());

        String where = idColumn + "='" + collObj.getIdx() + "'";
        SQLiteDatabase database = helper.getDatabase();
        try{
            rows=database.update(tableName, values, where, null);
        } catch (SQLiteConstraintException e) {
            // A constraint failure is only printed, and the method then returns 0, the initial
            // value of rows.
            e.printStackTrace();
        }
        return rows;
    }
}
