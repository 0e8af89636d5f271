/*
 * Int codes 1 and 2 select start-only or anywhere matching.
 */
package com.bit.thansin.objects;

public class CharacterSearchType {
    public static int SEARCH_BY_START = 0x01;
    public static int SEARCH_BY_ANYWHERE = 0x02;
}
