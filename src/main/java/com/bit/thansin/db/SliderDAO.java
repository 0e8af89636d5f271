/*
 * Caches banner rows in tbl_slider. saveSlider inserts or updates one row by idx, and getSliders
 * returns the active rows. tbl_talent_slider has the same columns, but every method here reads or
 * writes only tbl_slider.
 */
package com.bit.thansin.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import com.bit.thansin.objects.SliderObj;

import java.util.ArrayList;

public class SliderDAO extends BaseDAO<SliderObj> {
    private String idColumn ="idx";
    private String tableName = "tbl_slider";

    public SliderDAO(DatabaseHelper helper) {
        super(helper);
    }

    public long saveSlider(SliderObj sliderObj){
        // Existence picks the path: insert gives a row id or -1, and update gives a count of
        // changed rows.
        boolean isExist = helper.recordExists(tableName,idColumn,String.valueOf(sliderObj.getId()));
        if (isExist)
            return updateSlider(sliderObj);
        else
            return insertSlider(sliderObj);
    }

    public ArrayList<SliderObj> getSliders() {
        ArrayList<SliderObj> sliders = new ArrayList<>();
        // There is no ORDER BY, so rows arrive in SQLite's order; unicode_name at position 9 is
        // never read.
        String selectQuery = "SELECT * FROM " + tableName ;
        Cursor cursor = helper.getDatabase().rawQuery(selectQuery,null);
        if (cursor.moveToFirst()){
            do {
                SliderObj sliderObj = new SliderObj();
                // Positions match the CREATE TABLE order in onCreate; sub_cate_id at position 7
                // goes to setSubCateIdx.
                sliderObj.setId(cursor.getInt(0));
                sliderObj.setName(cursor.getString(1));
                sliderObj.setPhoto(cursor.getString(2));
                sliderObj.setUrl(cursor.getString(3));
                sliderObj.setType(cursor.getInt(4));
                sliderObj.setInnerType(cursor.getInt(5));
                sliderObj.setInnerTypeParameter(cursor.getString(6));
                sliderObj.setSubCateIdx(cursor.getString(7));
                sliderObj.setActive(cursor.getInt(8));
                // Inactive rows stay in the table and are only filtered out here.
                if (sliderObj.getActive() == 1)
                    sliders.add(sliderObj);
            } while (cursor.moveToNext());
        }
        // The helper is left open, unlike in getGroups and getItemsByGroup.
        cursor.close();
        return sliders;
    }

    public long insertSlider(SliderObj obj)
    {
        ContentValues cv = new ContentValues();
        cv.put("idx", obj.getId());
        cv.put("name", obj.getName());
        cv.put("photo",obj.getPhoto());
        cv.put("url", obj.getUrl());
        cv.put("type", obj.getType());
        cv.put("inner_type", obj.getInnerType());
        cv.put("inner_type_parameter", obj.getInnerTypeParameter());
        cv.put("sub_cate_id",obj.getSubCateIdx());
        // unicode_name is not written, so newly inserted rows leave it null.
        cv.put("active", obj.getActive());
        return helper.getDatabase().insert(tableName, null, cv);
    }


    public long updateSlider(SliderObj obj)
    {
        ContentValues  cv = new ContentValues();
        cv.put("name", obj.getName());
        cv.put("photo",obj.getPhoto());
        cv.put("url", obj.getUrl());
        cv.put("type", obj.getType());
        cv.put("inner_type", obj.getInnerType());
        cv.put("inner_type_parameter", obj.getInnerTypeParameter());
        cv.put("sub_cate_id",obj.getSubCateIdx());
        cv.put("active", obj.getActive());
        // Quoted id; the integer affinity of idx lets '3' match the stored 3.
        String whereClause = idColumn + "=" + "'" + obj.getId() + "'";
        long totalChange = 0;
        try {
            totalChange = helper.getDatabase().update(tableName, cv, whereClause, null);
        } catch (SQLiteConstraintException e) {
            // A constraint failure is printed and reported as 0 rows changed.
            e.printStackTrace();
        }
        return totalChange;
    }
}
