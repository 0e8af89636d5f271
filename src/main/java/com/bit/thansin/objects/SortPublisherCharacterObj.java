/*
 * Groups a list of AudioPublisherObj entries under one character name, with a group id and an id.
 * The list is created in the constructor and has no setter, so it is never null, and callers fill
 * it in place through the getter.
 */
package com.bit.thansin.objects;

import java.util.ArrayList;

public class SortPublisherCharacterObj {

    private String group_id;
    private String id;
    private String character_name;
    /**
     * Unlike the sibling objects this class is not Serializable; it is only assigned in the
     * constructor.
     */
    private ArrayList<AudioPublisherObj> audioPublisherObjs;

    public SortPublisherCharacterObj() {
        audioPublisherObjs = new ArrayList<>();
    }

    public String getCharacterName() {
        return character_name;
    }

    public void setGroupId(String group_id) {
        this.group_id = group_id;
    }

    /**
     * Returns the live list, not a copy, so adding to or clearing the result changes this object.
     */
    public ArrayList<AudioPublisherObj> getAudioPublisherObjs() {
        return audioPublisherObjs;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCharacterName(String character_name) {
        this.character_name = character_name;
    }

    /**
     * Includes the list's own toString, so the output grows with the number of entries.
     */
    @Override
    public String toString() {
        return "SortPublisherCharacterObj{" +
                "groupId='" + group_id + '\'' +
                ", Id='" + id + '\'' +
                ", name='" + character_name + '\'' +
                ", audioPublisherObjs=" + audioPublisherObjs +
                '}';
    }
}
