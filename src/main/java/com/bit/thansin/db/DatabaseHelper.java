/*
 * Owns the app's SQLite file "thansin.db" at schema version 10. It builds the cached tables on
 * first open, rebuilds some of them on upgrade, and gives its connection to the DAO classes. The
 * DAOs call recordExists to choose between update and insert, and they call getDatabase for every
 * read and write. The clear methods empty whole tables. Because the constructor opens the writable
 * database at once, onCreate or onUpgrade runs inside the first getInstance call rather than at
 * the first query.
 */
package com.bit.thansin.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Last handle fetched by recordExists or a clear method; getDatabase asks SQLiteOpenHelper
     * each time instead of reading this field.
     */
    private SQLiteDatabase database;
    public Context context;
    /**
     * Process-wide single helper, set on the first getInstance call.
     */
    private static DatabaseHelper instance = null;

    public DatabaseHelper(Context context) {
        // SQLiteOpenHelper compares version 10 with the version stored in the file. A missing file
        // runs onCreate, and a lower stored version runs onUpgrade.
        super(context, "thansin.db", null, 10);
        this.context = context;
        context.getSharedPreferences("thansin", Context.MODE_PRIVATE);
        // Opening here forces onCreate or onUpgrade to run during construction, so schema work
        // happens inside getInstance.
        this.database = this.getWritableDatabase();
    }

    /**
     * Lazily builds the single helper. Only the Context passed on the first call is kept; contexts
     * passed later are ignored.
     */
    public static DatabaseHelper getInstance(Context context) throws SQLException {
        if (DatabaseHelper.instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        // Returns SQLiteOpenHelper's writable handle, which reopens the database if a DAO has
        // closed the helper with close().
        return this.getWritableDatabase();
    }

    /**
     * Answers whether any row of tableName has columnName equal to value; every DAO's save method
     * uses it to pick update over insert. Table and column names are pasted into the SQL, and only
     * the value is bound.
     */
    public boolean recordExists(String tableName, String columnName, String value) {
        boolean exist = false;
        this.database = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + tableName + " WHERE " + columnName + " = ?";
        // The value is bound as text. Against an INTEGER column such as idx, SQLite's numeric
        // affinity still lets '42' match 42.
        Cursor cursor = this.database.rawQuery(selectQuery, new String[]{String.valueOf(value)});
        try {
            if (cursor.moveToFirst()) {
                exist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released on both the normal and the error path.
            cursor.close();
        }
        return exist;
    }

    public void clearSliders() {
        this.database = this.getWritableDatabase();
        // Deletes every row but keeps the table; tbl_talent_slider is not touched.
        this.database.execSQL("DELETE FROM tbl_slider");
    }

    public void clearHomeGroupItems() {
        this.database = this.getWritableDatabase();
        this.database.execSQL("DELETE FROM tbl_home_group_item_list");
    }

    public void clearHomeGroups() {
        this.database = this.getWritableDatabase();
        this.database.execSQL("DELETE FROM tbl_home_group");
    }

    public void clearTalentGroupItems() {
        this.database = this.getWritableDatabase();
        this.database.execSQL("DELETE FROM tbl_talent_group_item_list");
    }

    public void clearTalentGroups() {
        this.database = this.getWritableDatabase();
        this.database.execSQL("DELETE FROM tbl_talent_group");
    }

    public void clearLatestAudio() {
        this.database = this.getWritableDatabase();
        this.database.execSQL("DELETE FROM tbl_latest_audio");
    }

    public void clearAudioPublishers() {
        this.database = this.getWritableDatabase();
        this.database.execSQL("DELETE FROM tbl_audio_publisher");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once for a new file. Each table has a single-column primary key, so inserting a key
        // already present fails, which is why the DAOs check recordExists first.
        db.execSQL("CREATE TABLE 'tbl_slider' ('idx' INTEGER NOT NULL ,'name' VARCHAR,'photo' VARCHAR, 'url' VARCHAR , 'type' INTEGER , 'inner_type' INTEGER ,'inner_type_parameter' VARCHAR,'sub_cate_id' VARCHAR,'active' INTEGER , 'unicode_name' VARCHAR,PRIMARY KEY ('idx'));");
        db.execSQL("CREATE TABLE 'tbl_talent_slider' ('idx' INTEGER NOT NULL ,'name' VARCHAR,'photo' VARCHAR, 'url' VARCHAR , 'type' INTEGER , 'inner_type' INTEGER ,'inner_type_parameter' VARCHAR,'sub_cate_id' VARCHAR,'active' INTEGER , 'unicode_name' VARCHAR,PRIMARY KEY ('idx'));");
        db.execSQL("CREATE TABLE 'tbl_home_group_item_list' ('idx' INTEGER NOT NULL,'group_id' INTEGER,'audio_idx' VARCHAR,'sub_cate_idx' VARCHAR,'audio_name' VARCHAR,'price' VARCHAR,'thumb' VARCHAR,'audio_order' INTEGER ,'language' INTEGER ,'type' VARCHAR,'active' INTEGER , 'unicode_name' VARCHAR, 'artist' VARCHAR ,PRIMARY KEY ('idx'));");
        db.execSQL("CREATE TABLE 'tbl_home_group' ('idx' INTEGER NOT NULL ,'group_name' VARCHAR,'group_order' INTEGER ,'language' INTEGER ,'active' INTEGER ,'home_group_type' INTEGER , 'unicode_name' VARCHAR ,PRIMARY KEY ('idx'));");
        // tbl_audio is keyed by the text column audio_uniq_idx rather than by idx.
        db.execSQL("CREATE TABLE 'tbl_audio' ('idx' VARCHAR NOT NULL , 'sub_cate_id' VARCHAR ,'audio_uniq_idx' VARCHAR NOT NULL , 'thumb' VARCHAR, 'photo' VARCHAR,'audio_title' VARCHAR,'author' VARCHAR,'rating' FLOAT, 'rate_count' FLOAT , 'summary' VARCHAR, 'sample' INTEGER , 'prefix_code' VARCHAR, 'rent' INTEGER , 'sale' INTEGER, 'file_size' VARCHAR,'price' VARCHAR,'duration' VARCHAR,'promotion' INTEGER,'sample_link' VARCHAR,'language' INTEGER,'audio_type' INTEGER,'is_buy' INTEGER,'is_rent' INTEGER,'fonts_id' INTEGER,'operator_type' INTEGER,'date' VARCHAR,'start_date' long,'end_date' long,'active_rent' INTEGER,'downloaded' INTEGER,'downloading' INTEGER,'buy' INTEGER,'active' INTEGER, 'unicode_name' VARCHAR, 'album_name' VARCHAR, 'artist' VARCHAR, 'genre' VARCHAR, 'track_no' VARCHAR, 'writer' VARCHAR,'file_name' VARCHAR,PRIMARY KEY ('audio_uniq_idx'));");
        db.execSQL("CREATE TABLE 'tbl_talent_group_item_list' ('idx' INTEGER NOT NULL,'group_id' INTEGER,'audio_idx' VARCHAR,'sub_cate_idx' VARCHAR,'audio_name' VARCHAR,'price' VARCHAR,'thumb' VARCHAR,'audio_order' INTEGER ,'language' INTEGER ,'type' VARCHAR,'active' INTEGER , 'unicode_name' VARCHAR, 'artist' VARCHAR ,PRIMARY KEY ('idx'));");
        db.execSQL("CREATE TABLE 'tbl_talent_group' ('idx' INTEGER NOT NULL ,'group_name' VARCHAR,'group_order' INTEGER ,'language' INTEGER ,'active' INTEGER ,'home_group_type' INTEGER , 'unicode_name' VARCHAR ,PRIMARY KEY ('idx'));");
        // This call also builds mmalphabets, because createAudioHomeTables ends by calling
        // createAlphabets.
        createAudioHomeTables(db);
    }

    /**
     * The audio-book home's tables (cached rows only), made on a fresh install and by onUpgrade.
     */
    private void createAudioHomeTables(SQLiteDatabase db) {
        // Column order is the positional order LatestAudioDao and AudioPublisherDao read back.
        db.execSQL("DROP TABLE IF EXISTS 'tbl_latest_audio';");
        // Dropping first lets the call run on a file that already has these tables, at the cost of
        // their cached rows.
        db.execSQL("DROP TABLE IF EXISTS 'tbl_audio_publisher';");
        db.execSQL("CREATE TABLE 'tbl_latest_audio' ('uniq_idx' VARCHAR NOT NULL ,'title' VARCHAR,'author' VARCHAR,'photo' VARCHAR,'price' VARCHAR,'filesize' VARCHAR,'duration' VARCHAR,'checksum' VARCHAR,'active' INTEGER ,'likes' INTEGER ,'finish_like' INTEGER ,PRIMARY KEY ('uniq_idx'));");
        db.execSQL("CREATE TABLE 'tbl_audio_publisher' ('idx' VARCHAR NOT NULL ,'gid' VARCHAR,'name' VARCHAR,'count' INTEGER ,'active' INTEGER ,PRIMARY KEY ('idx'));");
        // Chained here so that both onCreate and onUpgrade get mmalphabets without a separate
        // call.
        createAlphabets(db);
    }

    /**
     * Runs the same steps for every oldVersion/newVersion pair. The talent tables and the
     * audio-home tables are dropped and rebuilt empty, while tbl_slider, tbl_home_group,
     * tbl_home_group_item_list and tbl_audio keep their rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Dropping before creating lets the CREATE statements below succeed when these tables
            // already exist.
            db.execSQL("DROP TABLE IF EXISTS 'tbl_talent_slider';");
            db.execSQL("DROP TABLE IF EXISTS 'tbl_talent_group_item_list';");
            db.execSQL("DROP TABLE IF EXISTS 'tbl_talent_group';");
            db.execSQL("CREATE TABLE 'tbl_talent_slider' ('idx' INTEGER NOT NULL ,'name' VARCHAR,'photo' VARCHAR, 'url' VARCHAR , 'type' INTEGER , 'inner_type' INTEGER ,'inner_type_parameter' VARCHAR,'sub_cate_id' VARCHAR,'active' INTEGER , 'unicode_name' VARCHAR,PRIMARY KEY ('idx'));");
            db.execSQL("CREATE TABLE 'tbl_talent_group_item_list' ('idx' INTEGER NOT NULL,'group_id' INTEGER,'audio_idx' VARCHAR,'sub_cate_idx' VARCHAR,'audio_name' VARCHAR,'price' VARCHAR,'thumb' VARCHAR,'audio_order' INTEGER ,'language' INTEGER ,'type' VARCHAR,'active' INTEGER , 'unicode_name' VARCHAR, 'artist' VARCHAR ,PRIMARY KEY ('idx'));");
            db.execSQL("CREATE TABLE 'tbl_talent_group' ('idx' INTEGER NOT NULL ,'group_name' VARCHAR,'group_order' INTEGER ,'language' INTEGER ,'active' INTEGER ,'home_group_type' INTEGER , 'unicode_name' VARCHAR ,PRIMARY KEY ('idx'));");

            // Made before the ALTERs below, which fail on the tbl_book and tbl_sub_cate that no
            // schema creates and so end the upgrade at that point.
            createAudioHomeTables(db);
            db.execSQL(" ALTER TABLE 'tbl_book' ADD isPromotion INTEGER DEFAULT 0;");
            db.execSQL(" ALTER TABLE 'tbl_sub_cate' ADD sub_gid VARCHAR;");

        }
        catch (SQLiteException e){
            // The SQLiteException is printed and swallowed, so onUpgrade returns normally and
            // SQLiteOpenHelper still records version 10; the steps will not rerun for this file.
            e.printStackTrace();
        }

    }

    /**
     * mmalphabets with its fixed rows, made on a fresh install (onCreate) and by onUpgrade.
     */
    private void createAlphabets(SQLiteDatabase db) {
            // Dropping first resets the table to exactly the fixed rows below on every run.
            db.execSQL("DROP TABLE IF EXISTS 'mmalphabets';");
            // The inserts below supply idx explicitly rather than relying on AUTOINCREMENT.
            db.execSQL("CREATE TABLE 'mmalphabets' ('idx' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , 'name' VARCHAR, 'gid' VARCHAR);");
            // Thirty-four fixed rows follow. Each gid is 'A' plus the two-digit idx; for example,
            // idx 9 gets 'A09' and idx 34 gets 'A34'.
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(1,'က','A01');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(2,'ခ','A02');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(3,'ဂ','A03');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(4,'ဃ','A04');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(5,'င','A05');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(6,'စ','A06');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(7,'ဆ','A07');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(8,'ဇ','A08');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(9,'\u1005\u103a','A09');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(10,'ည','A10');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(11,'ဋ','A11');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(12,'\u1092','A12');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(13,'ဍ','A13');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(14,'ဎ','A14');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(15,'ဏ','A15');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(16,'တ','A16');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(17,'ထ','A17');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(18,'ဒ','A18');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(19,'ဓ','A19');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(20,'န','A20');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(21,'ပ','A21');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(22,'ဖ','A22');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(23,'\u1007','A23');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(24,'\u1017','A24');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(25,'\u1018','A25');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(26,'\u1019','A26');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(27,'\u101a','A27');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(28,'\u101b','A28');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(29,'\u101c','A29');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(30,'\u101d','A30');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(31,'\u101e','A31');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(32,'\u101f','A32');");
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(33,'\u1020','A33');");
            // Last row. A new row would need idx 35 and gid 'A35' to keep the pattern.
            db.execSQL("INSERT INTO 'mmalphabets' VALUES(34,'\u1021','A34');");
    }
}
