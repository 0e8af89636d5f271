/*
 * Caches home-screen groups in tbl_home_group through the shared DatabaseHelper. saveGroup inserts
 * or updates one group by idx, and getGroups returns only the active groups, sorted by
 * group_order.
 */
package com.bit.thansin.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import com.bit.thansin.objects.HomeGroupObj;

import java.util.ArrayList;

public class HomeGroupDao extends BaseDAO<HomeGroupObj>{

    private String idColumn ="idx";
    private String tableName = "tbl_home_group";

    public HomeGroupDao(DatabaseHelper helper) {
        super(helper);
    }

    public long saveGroup(HomeGroupObj homeGroup){
        // Existence decides the path, so the result is a row id (or -1) from insert, or a count of
        // changed rows from update.
        boolean isExist = helper.recordExists(tableName,idColumn,String.valueOf(homeGroup.getIdx()));
        if (isExist)
            return updateGroup(homeGroup);
        else
            return insertGroup(homeGroup);
    }

    public ArrayList<HomeGroupObj> getGroups() {
        ArrayList<HomeGroupObj> groups = new ArrayList<>();
        // Sorting happens in SQL, but the active filter is applied in Java below, so inactive rows
        // stay stored.
        String selectQuery = "SELECT * FROM " + tableName + " ORDER BY group_order";
        Cursor cursor = helper.getDatabase().rawQuery(selectQuery,null);
        if (cursor.moveToFirst()){
            do {
                HomeGroupObj group = new HomeGroupObj();
                /*Default 0 : In Active , 1 : Active,*/
                group.setIdx(cursor.getInt(0));
                // Positions follow the CREATE TABLE order in DatabaseHelper; unicode_name at
                // position 6 is not read.
                group.setGroupName(cursor.getString(1));
                group.setGroupOrder(cursor.getInt(2));
                group.setLanguage(cursor.getInt(3));
                group.setActive(cursor.getInt(4));
                group.setHomeGroupType(cursor.getInt(5));

                if (group.getActive() == 1)
                    groups.add(group);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Closes the helper's open database; the next getDatabase call reopens it.
        helper.close();
        return groups;
    }

    public long insertGroup(HomeGroupObj obj)
    {
        ContentValues cv = new ContentValues();
        cv.put("idx", obj.getIdx());
        cv.put("group_name", obj.getGroupName());
        cv.put("group_order", obj.getGroupOrder());
        cv.put("language",obj.getLanguage());
        cv.put("active",obj.getActive());
        // unicode_name is not written, so newly inserted rows leave it null.
        cv.put("home_group_type",obj.getHomeGroupType());
        return helper.getDatabase().insert(tableName, null, cv);
    }

    public long updateGroup(HomeGroupObj obj)
    {
        ContentValues  cv = new ContentValues();
        cv.put("group_name", obj.getGroupName());
        cv.put("group_order", obj.getGroupOrder());
        cv.put("language",obj.getLanguage());
        cv.put("active",obj.getActive());
        cv.put("home_group_type",obj.getHomeGroupType());
        // The id is quoted, but SQLite's integer affinity on idx still makes '7' match 7.
        String whereClause = idColumn + "=" + "'" + obj.getIdx() + "'";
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
