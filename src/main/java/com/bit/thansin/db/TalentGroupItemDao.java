package com.bit.thansin.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.bit.thansin.objects.TalentGroupItemObj;

import java.util.ArrayList;

/**
 * DAO for tbl_talent_group_item_list. Rows are keyed by idx, and save() inserts or updates by that
 * key.
 */
public class TalentGroupItemDao extends BaseDAO<TalentGroupItemObj>{
    private String tableName= "tbl_talent_group_item_list";
    private String idColumn="idx";
    public TalentGroupItemDao(DatabaseHelper helper)
    {
        super(helper);
    }

    public long save(TalentGroupItemObj item) {
        // If the object's idx already exists, save() updates that row instead of adding a second
        // one.
        if(!helper.recordExists(tableName,idColumn,item.getIdx() + ""))
        {
            return insertItem(item);
        }
        else
        {
            return updateItem(item);
        }
    }

    /**
     * Get the active items of a talent group ordered by audio_order
     * @param groupId The group id
     * @return ArrayList
     */
    public ArrayList<TalentGroupItemObj> getByGroup(int groupId)
    {
        ArrayList<TalentGroupItemObj> groupItemList=new ArrayList<>();
        // groupId is an int, so only digits are concatenated into the query. Items come back in
        // audio_order.
        String query="SELECT * FROM " + tableName+ " WHERE group_id="+ groupId + " ORDER BY audio_order";
        SQLiteDatabase database = helper.getDatabase();
        Cursor cursor = database.rawQuery(query,null);

        if(cursor.moveToFirst() ){
            do {
                TalentGroupItemObj tempObj = new TalentGroupItemObj();
                // Columns are read by position. Index 11 is skipped, and index 12 fills extraText,
                // which insertItem and updateItem store under artist.
                tempObj.setIdx(cursor.getInt(0));
                tempObj.setGroupId(cursor.getInt(1));
                tempObj.setAudioIdx(cursor.getString(2));
                tempObj.setSubCateIdx(cursor.getString(3));
                tempObj.setAudioName(cursor.getString(4));
                tempObj.setPrice(cursor.getString(5));
                tempObj.setThumb(cursor.getString(6));
                tempObj.setAudioOrder(cursor.getInt(7));
                tempObj.setLanguage(cursor.getInt(8));
                tempObj.setType(cursor.getString(9));
                tempObj.setActive(cursor.getInt(10));
                tempObj.setExtraText(cursor.getString(12));
                // Only items with active == 1 are returned. A group with no active items gives an
                // empty list.
                if(tempObj.getActive()==1) {
                    groupItemList.add(tempObj);
                }
            } while(cursor.moveToNext());
        }
        cursor.close();
        // The helper is closed after the read, as in the other group queries.
        helper.close();

        return groupItemList;
    }


    /**
     * Insert a new talent group item record into tbl_talent_group_item_list
     *
     * @param collObj The talent group item object to save in database
     * @return The row id of the inserted record
     */
    public long insertItem(TalentGroupItemObj collObj){
        ContentValues values = new ContentValues();

        values.put("idx", collObj.getIdx());
        values.put("group_id", collObj.getGroupId());
        values.put("sub_cate_idx",collObj.getSubCateIdx());
        values.put("audio_idx", collObj.getAudioIdx());
        values.put("audio_name", collObj.getAudioName());
        values.put("price", collObj.getPrice());
        values.put("thumb", collObj.getThumb());
        values.put("audio_order", collObj.getAudioOrder());
        values.put("language", collObj.getLanguage());
        values.put("type",collObj.getType());
        values.put("active", collObj.getActive());
        // extraText is persisted in the artist column.
        values.put("artist", collObj.getExtraText());

        SQLiteDatabase database = helper.getDatabase();
        // Inserting Row
        long id = database.insert(tableName, null, values);

        return id;
    }

    /**
     * Update a talent group item record
     * @param collObj The talent group item object to update in database
     * @return The number of updated rows
     */
    public long updateItem( TalentGroupItemObj collObj){

        long rows=0;
        ContentValues values = new ContentValues();

        // group_id is part of the update, so updating an item can move it to another group.
        values.put("group_id", collObj.getGroupId());
        values.put("audio_idx", collObj.getAudioIdx());
        values.put("sub_cate_idx", collObj.getSubCateIdx());
        values.put("audio_name", collObj.getAudioName());
        values.put("price", collObj.getPrice());
        values.put("thumb", collObj.getThumb());
        values.put("audio_order", collObj.getAudioOrder());
        values.put("language", collObj.getLanguage());
        values.put("type",collObj.getType());
        values.put("active",collObj.getActive());
        values.put("artist", collObj.getExtraText());

        String where = idColumn + "='" + collObj.getIdx() + "'";
        SQLiteDatabase database = helper.getDatabase();
        // A constraint violation is logged and returns 0, the same as when no row matched.
        try{
            rows=database.update(tableName, values, where, null);
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }

        return rows;
    }



}
