/*
 * Persists and loads slider entries in tbl_talent_slider using the DatabaseHelper from BaseDAO.
 * save asks the helper whether a row with the object's id already exists in idx and then inserts
 * or updates it, so saving the same slider twice replaces its fields instead of adding a second
 * row. getAll reads every row, maps columns by position onto slider objects and returns only the
 * active ones. insertSlider and updateSlider write the same columns, except that only the insert
 * writes idx.
 */
package com.bit.thansin.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.bit.thansin.objects.TalentZoneSliderObj;

import java.util.ArrayList;

public class TalentZoneSliderDAO extends BaseDAO<TalentZoneSliderObj>{
    private String tableName= "tbl_talent_slider";
    private String idColumn="idx";
    public TalentZoneSliderDAO(DatabaseHelper helper)
    {
        super(helper);
    }

    /**
     * A new id returns the inserted row id, or -1 if the insert fails; a known id returns the
     * number of rows the update changed.
     */
    public long save(TalentZoneSliderObj tempSlider) {
        // The existence check uses getId(), the same value insertSlider writes to idx.
        if(!helper.recordExists(tableName,idColumn,tempSlider.getId() + ""))
        {
            return insertSlider(tempSlider);
        }
        else
        {
            return updateSlider(tempSlider);
        }
    }

    /**
     * Get the active records of tbl_talent_slider
     * @return ArrayList
     */
    public ArrayList<TalentZoneSliderObj> getAll()
    {
        ArrayList<TalentZoneSliderObj> collList=new ArrayList<>();
        // No ORDER BY is given, so the list follows whatever order SQLite returns the rows in.
        String query="SELECT * FROM " + tableName;
        SQLiteDatabase database = helper.getDatabase();
        Cursor cursor = database.rawQuery(query,null);

        if(cursor.moveToFirst() ){
            do {
                TalentZoneSliderObj tempObj = new TalentZoneSliderObj();
                //idx,name,photo,url,type,inner_type,inner_type_parameter,sub_cate_id,active
                tempObj.setId(cursor.getInt(0));
                tempObj.setName(cursor.getString(1));
                tempObj.setPhoto(cursor.getString(2));
                tempObj.setUrl(cursor.getString(3));
                tempObj.setType(cursor.getInt(4));
                tempObj.setInnerType(cursor.getInt(5));
                tempObj.setInnerTypeParameter(cursor.getString(6));
                // Column 7 is sub_cate_id, the same column insertSlider and updateSlider fill from
                // getSubCateIdx.
                tempObj.setSubCateIdx(cursor.getString(7));
                tempObj.setActive(cursor.getInt(8));
                // Rows with any active value other than 1 are dropped, so a table holding only
                // inactive sliders gives an empty list.
                if(tempObj.getActive()==1) {
                    collList.add(tempObj);
                }
            } while(cursor.moveToNext());
        }
        cursor.close();

        return collList;
    }


    /**
     * Insert a new slider record into tbl_talent_slider
     *
     * @param tempSliderObj The slider object to save in database
     * @return The row id of the inserted record
     */
    public long insertSlider(TalentZoneSliderObj tempSliderObj){
        ContentValues values = new ContentValues();

        // idx takes getId(), the same value save checks for and updateSlider matches in its where
        // clause.
        values.put("idx", tempSliderObj.getId());
        values.put("name", tempSliderObj.getName());
        values.put("photo", tempSliderObj.getPhoto());
        values.put("url", tempSliderObj.getUrl());
        values.put("type",tempSliderObj.getType());
        values.put("inner_type", tempSliderObj.getInnerType());
        values.put("inner_type_parameter", tempSliderObj.getInnerTypeParameter());
        values.put("sub_cate_id", tempSliderObj.getSubCateIdx());
        values.put("active", tempSliderObj.getActive());

        SQLiteDatabase database = helper.getDatabase();
        // Inserting Row
        long id = database.insert(tableName, null, values);

        return id;
    }

    /**
     * Update a slider record
     * @param tempSliderObj The slider object to update in database
     * @return The number of updated rows
     */
    public long updateSlider( TalentZoneSliderObj tempSliderObj){

        long rows=0;
        ContentValues values = new ContentValues();

        // idx is not among the values, so an update keeps the row's key.
        values.put("name", tempSliderObj.getName());
        values.put("photo", tempSliderObj.getPhoto());
        values.put("url", tempSliderObj.getUrl());
        values.put("type", tempSliderObj.getType());
        values.put("inner_type", tempSliderObj.getInnerType());
        values.put("inner_type_parameter", tempSliderObj.getInnerTypeParameter());
        values.put("sub_cate_id", tempSliderObj.getSubCateIdx());
        values.put("active",tempSliderObj.getActive());

        // The id is compared as a quoted text literal; if idx has integer affinity, SQLite
        // converts '5' and matches a row whose idx is 5.
        String where = idColumn + "='" + tempSliderObj.getId() + "'";
        SQLiteDatabase database = helper.getDatabase();
        try{
            rows=database.update(tableName, values, where, null);
        } catch (SQLiteConstraintException e) {
            // A constraint violation is only printed, and the method then returns 0.
            e.printStackTrace();
        }
        return rows;
    }

}
