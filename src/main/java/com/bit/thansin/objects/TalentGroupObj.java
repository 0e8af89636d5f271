/*
 * Holds one talent group header: its idx, display name, order, language, active flag and a
 * home_group_type code. All fields are plain values set and read through matching accessors, with
 * no checks, and unset ints read as 0.
 */
package com.bit.thansin.objects;

import java.io.Serializable;

public class TalentGroupObj implements Serializable {

    private int idx;
    private String group_name;
    /**
     * group_order is stored as given; this class does no sorting and allows duplicates.
     */
    private int group_order;
    private int language;
    private int active;
    /**
     * home_group_type is an int with no range check; the default 0 applies when it is never set.
     */
    private int home_group_type;

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setGroupName(String group_name) {
        this.group_name = group_name;
    }

    public String getGroupName() {
        return group_name;
    }

    public void setGroupOrder(int group_order) {
        this.group_order = group_order;
    }

    public int getGroupOrder() {
        return group_order;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int getLanguage() {
        return language;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getActive() {
        return active;
    }

    public void setHomeGroupType(int home_group_type) {
        this.home_group_type = home_group_type;
    }

    public int getHomeGroupType() {
        return home_group_type;
    }

    /**
     * The printed label is HomeGroupObj, not the class name, which matters when searching logs.
     */
    @Override
    public String toString() {
        return "HomeGroupObj [idx=" + idx + ", group_name=" + group_name
                + ", group_order=" + group_order + ", language=" + language
                + ", active=" + active + ", home_group_type=" + home_group_type
                + "]";
    }

}
