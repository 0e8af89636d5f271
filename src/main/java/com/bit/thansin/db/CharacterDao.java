package com.bit.thansin.db;

import android.database.Cursor;

import com.bit.thansin.objects.CharacterObj;

import java.util.ArrayList;

/**
 * Read access to the mmalphabets table; only getAll is provided.
 */
public class CharacterDao extends BaseDAO<CharacterObj> {


    private String idColumn = "idx";
    private String tableName = "mmalphabets";

    public CharacterDao(DatabaseHelper helper) {
        super(helper);
    }



    public ArrayList<CharacterObj> getAll() {

        ArrayList<CharacterObj> list = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + tableName;
        Cursor cursor = helper.getDatabase().rawQuery(selectQuery, null);

        // Reads idx, name and gid into text, textMm (the letter) and textCode (the gid that
        // publishers carry). An empty table gives an empty list.
        if (cursor.moveToFirst()) {
            do {
                CharacterObj obj = new CharacterObj();
                obj.textMm = cursor.getString(1);
                obj.textCode = cursor.getString(2);
                obj.text = cursor.getString(0);



                list.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;

    }


}
