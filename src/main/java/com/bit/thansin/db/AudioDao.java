/*
 * Stores audio items in the tbl_audio SQLite table through the shared DatabaseHelper. Upserts,
 * rent checks and download checks are keyed by audio_uniq_idx, while the two delete methods match
 * the idx column instead. save chooses between insertAudio and updateAudio by asking the helper
 * whether the unique id already exists, and the two readers map each row back by column position,
 * so their index lists must stay in step with each other and with the table's column order. Rent
 * availability is judged against the current time in milliseconds using the stored start and end
 * timestamps.
 */
package com.bit.thansin.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.bit.thansin.objects.AudioEntity;

import java.util.ArrayList;

public class AudioDao extends BaseDAO<AudioEntity> {


    private String uniqueIdColumn = "audio_uniq_idx";
    private String tableName = "tbl_audio";

    public AudioDao(DatabaseHelper helper) {
        super(helper);
    }

    /**
     * Upsert by audio_uniq_idx. For a new id it returns insertAudio's row id (-1 if SQLite rejects
     * the row); for a known id it returns how many rows updateAudio changed.
     */
    public long save(AudioEntity obj) {

        long flag = 0;

        // Concatenating with "" turns a null id into the string "null", which is then looked up
        // like any other id.
        if (!helper.recordExists(tableName, uniqueIdColumn, obj.audioUniqIdx + "")) {
            /*
                Audio does not exist, insert audio
            */
            flag = insertAudio(obj);
        } else {
            /*
                Audio exist, update audio
             */
            flag = updateAudio(obj);
        }

        return flag;
    }



    /**
     * Columns are read by position, so this depends on the table's column order.
     */
    public ArrayList<AudioEntity> getAll() {

        ArrayList<AudioEntity> list = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + tableName;
        Cursor cursor = helper.getDatabase().rawQuery(selectQuery, null);

        // Each row becomes one AudioEntity; an empty table yields an empty list rather than null.
        if (cursor.moveToFirst()) {
            do {
                AudioEntity obj = new AudioEntity();
                obj.idx = cursor.getString(0);
                obj.subCateId = cursor.getString(1);
                obj.audioUniqIdx = cursor.getString(2);
                obj.thumb = cursor.getString(3);

                obj.photo = cursor.getString(4);


                obj.audioTitle = cursor.getString(5);
                obj.author = cursor.getString(6);
                obj.rating = cursor.getFloat(7);
                obj.rateCount = cursor.getFloat(8);
                obj.summary = cursor.getString(9);
                obj.sample = cursor.getInt(10);




                obj.prefixCode = cursor.getString(11);

                obj.rent = cursor.getInt(12);

                obj.sale = cursor.getInt(13);

                obj.fileSize = cursor.getString(14);
                obj.price = cursor.getString(15);
                obj.duration = cursor.getString(16);


                // isPromotion is read from position 17, the column written under the name
                // promotion.
                obj.isPromotion = cursor.getInt(17);

                obj.sampleLink = cursor.getString(18);

                obj.language = cursor.getInt(19);
                obj.audioType = cursor.getInt(20);
                obj.isBuy = cursor.getInt(21);
                obj.isRent = cursor.getInt(22);

                obj.fontsId = cursor.getInt(23);

                obj.operatorType = cursor.getInt(24);



                obj.date = cursor.getString(25);
                /*
                Start date and end date, we save as a timestamp to a sqlite column.
                It is timestamp
                */
                obj.startDate = cursor.getLong(26);
                obj.endDate = cursor.getLong(27);

                obj.activeRent = cursor.getInt(28);

                obj.downloaded = cursor.getInt(29);
                obj.downloading = cursor.getInt(30);

                obj.buy = cursor.getInt(31);
                obj.active = cursor.getInt(32);

                // Positions 33, 37 and 38 are not read, so those columns never reach the entity.
                obj.albumName = cursor.getString(34);
                obj.artist = cursor.getString(35);
                obj.genre = cursor.getString(36);


                obj.fileName = cursor.getString(39);


                list.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;

    }



    /**
     * Matches on audio_uniq_idx, so idx here is the unique id; both values are bound as strings.
     */
    public void updateDate(String idx,String date){
        String sql="UPDATE "+tableName+" set date = ? WHERE audio_uniq_idx = ?";
        // execSQL returns nothing, so an id with no row simply changes nothing.
        helper.getDatabase().execSQL(sql,new Object[]{String.valueOf(date),String.valueOf(idx)});
    }

    public boolean isDownloaded(String idx){
        String sql="SELECT  * FROM "+tableName+" WHERE downloaded=1 AND audio_uniq_idx=? ";
        Cursor cursor=helper.getDatabase().rawQuery(sql,new String[]{String.valueOf(idx)});
        // moveToFirst is true only when at least one matching row exists, which is all this check
        // needs.
        boolean downloaded=cursor.moveToFirst();
        // The cursor is closed before returning, so each check leaves no open cursor.
        cursor.close();
        return downloaded;
    }

    /**
     * True when the row of this unique id holds an active rent whose start_date..end_date
     * (timestamps in ms) contains now.
     */
    public boolean isRentAvailable(String idx){
        String sql="SELECT  * FROM "+tableName+" WHERE is_rent=1 AND active_rent=1 AND audio_uniq_idx=? AND start_date<=? AND end_date>=?";
        // Passed as a decimal string because rawQuery binds only string arguments.
        String now=String.valueOf(System.currentTimeMillis());
        Cursor cursor=helper.getDatabase().rawQuery(sql,new String[]{String.valueOf(idx),now,now});
        boolean available=cursor.moveToFirst();
        cursor.close();
        return available;
    }

    /**
     * Writes every mapped field including audio_uniq_idx and returns the new row id, or -1 when
     * SQLite rejects the insert.
     */
    public long insertAudio(AudioEntity obj){
        ContentValues cv = new ContentValues();
        cv.put("idx", obj.idx);
        cv.put("sub_cate_id", obj.subCateId);
        cv.put("audio_uniq_idx", obj.audioUniqIdx);
        cv.put("thumb", obj.thumb);

        cv.put("photo", obj.photo);


       cv.put("audio_title", obj.audioTitle);
        cv.put("author", obj.author);
       // rating and rate_count are stored as floats; the readers get them back with getFloat.
       cv.put("rating", Float.valueOf(obj.rating));
       cv.put("rate_count", Float.valueOf(obj.rateCount));
       cv.put("summary", obj.summary);

        cv.put("sample", obj.sample);

       cv.put("prefix_code", obj.prefixCode);
        cv.put("rent", obj.rent);
        cv.put("sale", obj.sale);
        cv.put("file_size", obj.fileSize);
        cv.put("price", obj.price);
        cv.put("duration", obj.duration);
        cv.put("promotion", obj.isPromotion);
        cv.put("sample_link", obj.sampleLink);
        cv.put("language", obj.language);
        cv.put("audio_type", obj.audioType);
        cv.put("is_buy", obj.isBuy);
        cv.put("is_rent", obj.isRent);
        cv.put("fonts_id", obj.fontsId);
        cv.put("operator_type", obj.operatorType);
        cv.put("date", obj.date);
        cv.put("start_date", obj.startDate);
        cv.put("end_date", obj.endDate);
        cv.put("active_rent", obj.activeRent);
        cv.put("downloaded", obj.downloaded);
        cv.put("downloading", obj.downloading);
        cv.put("buy", obj.buy);
        cv.put("active", obj.active);
        cv.put("album_name", obj.albumName);
        cv.put("artist", obj.artist);
        cv.put("genre", obj.genre);

        // file_name is the last column written; the readers take it from position 39.
        cv.put("file_name", obj.fileName);



        return helper.getDatabase().insert(tableName, null, cv);
    }

    /**
     * Rows that are bought (buy=1) or downloaded, with the largest date value first; the column
     * mapping copies getAll and must change with it.
     */
    public ArrayList<AudioEntity> getPurchasedOrDownloaded(){

        ArrayList<AudioEntity> list = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + tableName+" WHERE buy=1 OR downloaded=1 ORDER BY date DESC";
        Cursor cursor = helper.getDatabase().rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                AudioEntity obj = new AudioEntity();
                obj.idx = cursor.getString(0);
                obj.subCateId = cursor.getString(1);
                obj.audioUniqIdx = cursor.getString(2);
                obj.thumb = cursor.getString(3);

                obj.photo = cursor.getString(4);


                obj.audioTitle = cursor.getString(5);
                obj.author = cursor.getString(6);
                obj.rating = cursor.getFloat(7);
                obj.rateCount = cursor.getFloat(8);
                obj.summary = cursor.getString(9);
                obj.sample = cursor.getInt(10);

                obj.prefixCode = cursor.getString(11);

                obj.rent = cursor.getInt(12);

                obj.sale = cursor.getInt(13);

                obj.fileSize = cursor.getString(14);
                obj.price = cursor.getString(15);
                obj.duration = cursor.getString(16);


                obj.isPromotion = cursor.getInt(17);

                obj.sampleLink = cursor.getString(18);

                obj.language = cursor.getInt(19);
                obj.audioType = cursor.getInt(20);
                obj.isBuy = cursor.getInt(21);
                obj.isRent = cursor.getInt(22);

                obj.fontsId = cursor.getInt(23);

                obj.operatorType = cursor.getInt(24);



                obj.date = cursor.getString(25);
                /*
                Start date and end date, we save as a timestamp to a sqlite column.
                It is timestamp
                */
                obj.startDate = cursor.getLong(26);
                obj.endDate = cursor.getLong(27);

                obj.activeRent = cursor.getInt(28);

                obj.downloaded = cursor.getInt(29);
                obj.downloading = cursor.getInt(30);

                obj.buy = cursor.getInt(31);
                obj.active = cursor.getInt(32);


                obj.albumName = cursor.getString(34);
                obj.artist = cursor.getString(35);
                obj.genre = cursor.getString(36);

                // Same skipped positions as getAll: 33, 37 and 38.
                obj.fileName = cursor.getString(39);


                list.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;

    }

    /**
     * Looks up the uniqueIdColumn (audio_uniq_idx), so the argument is the unique id.
     */
    public boolean exists(String idx) {
        return helper.recordExists(tableName, uniqueIdColumn, idx + "");
    }

    /**
     * Deletes by the entity's idx column and returns false whether or not a row was removed.
     */
    public boolean delete(AudioEntity obj) {

        String selectQuery = "DELETE FROM "+tableName+" WHERE idx= ?;";


        // The idx value is bound, not concatenated, into the statement.
        helper.getDatabase().execSQL(selectQuery,new Object[]{obj.idx});

        return false;
    }

    /**
     * Despite its parameter name this matches the idx column, not audio_uniq_idx, and returns true
     * whether or not a row was removed.
     */
    public boolean deleteByUniqueId(String uniqueId) {
        String deleteQuery="DELETE FROM "+tableName+" WHERE idx = ?";
        helper.getDatabase().execSQL(deleteQuery,new Object[]{String.valueOf(uniqueId)});
        return true;
    }

    /**
     * Leaves audio_uniq_idx out of the values since it is the WHERE key; idx and every other field
     * are overwritten. Returns the number of rows changed, 0 when the unique id is absent.
     */
    public long updateAudio(AudioEntity obj) {

        ContentValues cv = new ContentValues();
        cv.put("idx", obj.idx);
        cv.put("sub_cate_id", obj.subCateId);
        cv.put("thumb", obj.thumb);

        cv.put("photo", obj.photo);


        cv.put("audio_title", obj.audioTitle);
        cv.put("author", obj.author);
        cv.put("rating", Float.valueOf(obj.rating));
        cv.put("rate_count", Float.valueOf(obj.rateCount));
        cv.put("summary", obj.summary);

        cv.put("sample", obj.sample);

        cv.put("prefix_code", obj.prefixCode);
        cv.put("rent", obj.rent);
        cv.put("sale", obj.sale);
        cv.put("file_size", obj.fileSize);
        cv.put("price", obj.price);
        cv.put("duration", obj.duration);
        cv.put("promotion", obj.isPromotion);
        cv.put("sample_link", obj.sampleLink);
        cv.put("language", obj.language);
        cv.put("audio_type", obj.audioType);
        cv.put("is_buy", obj.isBuy);
        cv.put("is_rent", obj.isRent);
        cv.put("fonts_id", obj.fontsId);
        cv.put("operator_type", obj.operatorType);
        cv.put("date",obj.date);
        cv.put("start_date", obj.startDate);
        cv.put("end_date", obj.endDate);
        cv.put("active_rent", obj.activeRent);
        cv.put("downloaded", obj.downloaded);
        cv.put("downloading", obj.downloading);
        cv.put("buy", obj.buy);
        cv.put("active", obj.active);
        cv.put("album_name", obj.albumName);
        cv.put("artist", obj.artist);
        cv.put("genre", obj.genre);


        cv.put("file_name", obj.fileName);




        String where = uniqueIdColumn + "=?";

        return helper.getDatabase().update(tableName, cv, where, new String[]{String.valueOf(obj.audioUniqIdx)});
    }
}
