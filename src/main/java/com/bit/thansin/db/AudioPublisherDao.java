/*
 * Keeps publisher rows in tbl_audio_publisher, keyed by idx. save checks the idx through the
 * DatabaseHelper and then either inserts a full row or updates every other column of the existing
 * one; getAll reads rows back by column position in the order idx, gid, name, count, active.
 */
package com.bit.thansin.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import com.bit.thansin.objects.AudioPublisherObj;

import java.util.ArrayList;

public class AudioPublisherDao extends BaseDAO<AudioPublisherObj> {


    private String idColumn = "idx";
    private String tableName = "tbl_audio_publisher";

    public AudioPublisherDao(DatabaseHelper helper) {
        super(helper);
    }

    /**
     * Returns insertPublisher's row id (-1 if SQLite rejects it) or the count of rows
     * updatePublisher changed.
     */
    public long save(AudioPublisherObj obj) {

        long flag = 0;

        if (!helper.recordExists(tableName, idColumn, obj.getIdx() + "")) {
            /*
                Publisher does not exist, insert publisher
            */
           flag = insertPublisher(obj);
        } else {
            /*
                Publisher exist, update publisher
             */
            flag = updatePublisher(obj);
        }

        return flag;
    }



    public ArrayList<AudioPublisherObj> getAll() {

        ArrayList<AudioPublisherObj> list = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + tableName;
        Cursor cursor = helper.getDatabase().rawQuery(selectQuery, null);

        // An empty table yields an empty list; the positional reads assume the table's column
        // order.
        if (cursor.moveToFirst()) {
            do {
                AudioPublisherObj obj = new AudioPublisherObj();
                obj.setIdx(cursor.getString(0));
                obj.setGid(cursor.getString(1));
                obj.setName(cursor.getString(2));
                obj.setCount(cursor.getInt(3));
                obj.setActive(cursor.getInt(4));


                list.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;

    }

    public long insertPublisher(AudioPublisherObj obj){
        ContentValues cv = new ContentValues();
        cv.put("idx", obj.getIdx());
        cv.put("gid", obj.getGid());
        cv.put("name", obj.getName());
        cv.put("count", obj.getCount());
        cv.put("active", obj.getActive());

        return helper.getDatabase().insert(tableName, null, cv);
    }


    public long updatePublisher(AudioPublisherObj obj) {
        long row=0;

        ContentValues cv = new ContentValues();


        // idx is left out because it is the WHERE key and is not rewritten.
        cv.put("gid", obj.getGid());
        cv.put("name", obj.getName());
        cv.put("count", obj.getCount());
        cv.put("active", obj.getActive());


        String where = idColumn + "=?";
        // A constraint violation, such as a duplicate in a unique column, is printed and the
        // method returns 0 rows changed.
        try{
            row=helper.getDatabase().update(tableName, cv, where, new String[]{String.valueOf(obj.getIdx())});
        }catch (SQLiteConstraintException e){
           e.printStackTrace();
        }





        return row;
    }

}
