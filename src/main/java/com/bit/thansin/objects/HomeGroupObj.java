/*
 * Describes one home screen group: an idx, a name, a display order, a language, an active flag and
 * a group type code, each with a getter and a setter that stores the value unchanged.
 */
package com.bit.thansin.objects;

import java.io.Serializable;

public class HomeGroupObj implements Serializable {
    private int idx;
    private String groupName;
    /**
     * All four are primitive ints that default to 0; no range or allowed set is enforced.
     */
    private int groupOrder, language, active, homeGroupType;

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupOrder(int groupOrder) {
        this.groupOrder = groupOrder;
    }

    public int getGroupOrder() {
        return groupOrder;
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

    public void setHomeGroupType(int homeGroupType) {
        this.homeGroupType = homeGroupType;
    }

    public int getHomeGroupType() {
        return homeGroupType;
    }

    @Override
    public String toString() {
        // Prints in bracket style with snake_case keys; the name is not quoted, so a null name
        // shows as null.
        return "HomeGroupObj [idx=" + idx + ", group_name=" + groupName + ", group_order=" + groupOrder + ", language="
                + language + ", active=" + active + ", home_group_type=" + homeGroupType + "]";
    }

}
