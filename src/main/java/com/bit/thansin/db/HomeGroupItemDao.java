/*
 * Caches the items of each home group in tbl_home_group_item_list. saveItem inserts or updates one
 * item by idx, and getItemsByGroup returns the active items of one group in audio_order. The value
 * from getSubCateName is stored in the artist column and read back from position 12, so it
 * round-trips under a different column name.
 */
package com.bit.thansin.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import com.bit.thansin.objects.HomeGroupItemObj;

import java.util.ArrayList;

public class HomeGroupItemDao extends BaseDAO<HomeGroupItemObj>{

    private String idColumn ="idx";
    private String tableName = "tbl_home_group_item_list";

    public HomeGroupItemDao(DatabaseHelper helper) {
        super(helper);
    }

    public long saveItem(HomeGroupItemObj homeGroupItem){
        // An existing idx means update, otherwise insert. The update path returns a count of
        // changed rows and the insert path returns a row id, or -1 on failure.
        boolean isExist = helper.recordExists(tableName,idColumn,String.valueOf(homeGroupItem.getIdx()));
        if (isExist)
            return updateItem(homeGroupItem);
        else
            return insertItem(homeGroupItem);
    }

    public ArrayList<HomeGroupItemObj> getItemsByGroup(int idx) {
        ArrayList<HomeGroupItemObj> groupItems = new ArrayList<>();
        // The int group id is concatenated into the filter; a group with no rows gives an empty
        // list.
        String selectQuery = "SELECT * FROM " + tableName
                + " WHERE group_id=" + idx +" ORDER BY audio_order";
        Cursor cursor = helper.getDatabase().rawQuery(selectQuery,null);
        if (cursor.moveToFirst()){
            do {
                HomeGroupItemObj item = new HomeGroupItemObj();
                /*Default 0 : In Active , 1 : Active,*/
                item.setIdx(cursor.getInt(0));
                item.setGroupId(cursor.getInt(1));
                item.setAudioIdx(cursor.getString(2));
                item.setSubCateIdx(cursor.getString(3));
                item.setAudioName(cursor.getString(4));
                item.setPrice(cursor.getString(5));
                item.setThumb(cursor.getString(6));
                item.setAudioOrder(cursor.getInt(7));
                item.setLanguage(cursor.getInt(8));
                item.setType(cursor.getString(9));
                item.setActive(cursor.getInt(10));
                // Position 12 is artist, since 11 is unicode_name and is skipped. This matches
                // where insertItem and updateItem store getSubCateName.
                item.setSubCateName(cursor.getString(12));

                // Inactive items are read and then dropped here, so they remain in the table.
                if (item.getActive() == 1)
                    groupItems.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Closes the database after reading; the next getDatabase call opens it again.
        helper.close();
        return groupItems;
    }

    public long insertItem(HomeGroupItemObj obj)
    {
        ContentValues cv = new ContentValues();
        cv.put("idx", obj.getIdx());
        cv.put("group_id", obj.getGroupId());
        cv.put("sub_cate_idx", obj.getSubCateIdx());
        cv.put("audio_idx", obj.getAudioIdx());
        cv.put("audio_name", obj.getAudioName());
        cv.put("price", obj.getPrice());
        cv.put("thumb", obj.getThumb());
        cv.put("audio_order", obj.getAudioOrder());
        cv.put("language",obj.getLanguage());
        cv.put("type",obj.getType());
        cv.put("active",obj.getActive());
        // unicode_name is never set here, so newly inserted rows keep null in that column.
        cv.put("artist",obj.getSubCateName());
        return helper.getDatabase().insert(tableName, null, cv);
    }

    public long updateItem(HomeGroupItemObj item)
    {
        ContentValues cv = new ContentValues();
        cv.put("group_id", item.getGroupId());
        cv.put("audio_idx", item.getAudioIdx());
        cv.put("sub_cate_idx", item.getSubCateIdx());
        cv.put("audio_name", item.getAudioName());
        cv.put("price", item.getPrice());
        cv.put("thumb", item.getThumb());
        cv.put("audio_order", item.getAudioOrder());
        cv.put("language",item.getLanguage());
        cv.put("type",item.getType());
        cv.put("active",item.getActive());
        cv.put("artist",item.getSubCateName());
        // Quoted id; the integer affinity of idx still lets '12' match the stored 12.
        String whereClause = idColumn + "=" + "'" + item.getIdx() + "'";
        long totalChange = 0;
        try{
            totalChange = helper.getDatabase().update(tableName, cv, whereClause, null);
        }catch (SQLiteConstraintException e){
            // A constraint failure is printed and the method returns 0 changed rows.
            e.printStackTrace();
        }
        return totalChange;
    }
}
