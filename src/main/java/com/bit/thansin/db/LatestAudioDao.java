/*
 * Caches the latest audio entries in tbl_latest_audio, keyed by the text uniq_idx taken from
 * getId. saveAudio inserts or updates one entry, and getLatestAudios reads every row back and
 * keeps the active ones. DatabaseHelper.clearLatestAudio empties the table.
 */
package com.bit.thansin.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import com.bit.thansin.objects.AudioItemObj;

import java.util.ArrayList;

public class LatestAudioDao extends BaseDAO<AudioItemObj> {

    private String idColumn ="uniq_idx";
    private String tableName = "tbl_latest_audio";

    public LatestAudioDao(DatabaseHelper helper) {
        super(helper);
    }

    public long saveAudio(AudioItemObj audioItemObj){
        // String.valueOf turns a null id into the text "null", which is then looked up like any
        // other key.
        boolean isExist = helper.recordExists(tableName,idColumn,String.valueOf(audioItemObj.getId()));
        if (isExist)
            return updateAudio(audioItemObj);
        else
            return insertAudio(audioItemObj);
    }

    public ArrayList<AudioItemObj> getLatestAudios() {
        ArrayList<AudioItemObj> audios = new ArrayList<>();
        // There is no ORDER BY, so rows come back in whatever order SQLite yields.
        String selectQuery = "SELECT * FROM " + tableName;
        Cursor cursor = helper.getDatabase().rawQuery(selectQuery,null);
        if (cursor.moveToFirst()){
            do {
                AudioItemObj obj = new AudioItemObj();
                // Positions 0 to 10 follow the column order in createAudioHomeTables; the author
                // column at position 2 feeds setArtist.
                obj.setId(cursor.getString(0));
                obj.setTitle(cursor.getString(1));
                obj.setArtist(cursor.getString(2));
                obj.setPhoto(cursor.getString(3));
                obj.setPrice(cursor.getString(4));
                obj.setFilesize(cursor.getString(5));
                obj.setDuration(cursor.getString(6));
                obj.setChecksum(cursor.getString(7));
                obj.setActive(cursor.getInt(8));
                obj.setLike(cursor.getInt(9));
                obj.setFinishLike(cursor.getInt(10));
                // Only active == 1 is kept; rows with any other value are read and discarded.
                if(obj.getActive() == 1)
                    audios.add(obj);

            }while (cursor.moveToNext());
        }
        // Unlike the home-group DAOs, this method leaves the helper open.
        cursor.close();
        return audios;
    }

    public long insertAudio(AudioItemObj obj) {
        ContentValues cv = new ContentValues();
        cv.put("uniq_idx",obj.getId());
        cv.put("title",obj.getTitle());
        cv.put("author",obj.getArtist());
        cv.put("photo",obj.getPhoto());
        cv.put("price",obj.getPrice());
        cv.put("filesize",obj.getFilesize());
        cv.put("duration",obj.getDuration());
        cv.put("checksum",obj.getChecksum());
        cv.put("active",obj.getActive());
        cv.put("likes",obj.getLike());
        cv.put("finish_like",obj.getFinishLike());
        // insert returns -1 on failure, for example when the uniq_idx is already present.
        return helper.getDatabase().insert(tableName,null,cv);
    }

    public long updateAudio(AudioItemObj obj) {
        ContentValues cv = new ContentValues();
        cv.put("title",obj.getTitle());
        cv.put("author",obj.getArtist());
        cv.put("photo",obj.getPhoto());
        cv.put("price",obj.getPrice());
        cv.put("filesize",obj.getFilesize());
        cv.put("duration",obj.getDuration());
        cv.put("checksum",obj.getChecksum());
        cv.put("active",obj.getActive());
        cv.put("likes",obj.getLike());
        cv.put("finish_like",obj.getFinishLike());
        // The id is bound with ? and, because uniq_idx is text, it is matched as a string.
        String whereClause = idColumn + "=?";
        long totalChange = 0;
        try {
            totalChange = helper.getDatabase().update(tableName, cv, whereClause, new String[]{String.valueOf(obj.getId())});
        } catch (SQLiteConstraintException e) {
            // A constraint failure is printed and the method returns 0 changed rows.
            e.printStackTrace();
        }
        return totalChange;
    }
}
