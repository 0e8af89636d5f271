/*
 * Supplies the fixed list of characters offered for character search.
 */
package com.bit.thansin.objects;

import java.util.ArrayList;

public class SearchCharacterData {
    /**
     * Returns a new list of four entries in construction order. Every entry has the same id
     * string, 123, so only the name, a single Unicode character written as an escape, tells them
     * apart.
     */
    public static ArrayList<SearchCharacterObj> getSearchCharacters() {
        ArrayList<SearchCharacterObj> datas = new ArrayList<>();

        SearchCharacterObj item1 = new SearchCharacterObj();
        item1.setId("123");
        item1.setName("\u1000");

        SearchCharacterObj item2 = new SearchCharacterObj();
        item2.setId("123");
        item2.setName("\u1001");

        SearchCharacterObj item3 = new SearchCharacterObj();
        item3.setId("123");
        item3.setName("\u1002");

        SearchCharacterObj item4 = new SearchCharacterObj();
        item4.setId("123");
        item4.setName("\u1003");


        datas.add(item1);
        datas.add(item2);
        datas.add(item3);
        datas.add(item4);

        return datas;
    }
}
