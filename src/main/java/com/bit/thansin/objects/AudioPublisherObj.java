/*
 * Holds a publisher entry: the strings idx, name and gid plus an integer count and an active
 * value, each with a plain getter and a setter that stores the value unchanged.
 */
package com.bit.thansin.objects;

import java.io.Serializable;

public class AudioPublisherObj implements Serializable {
    private String idx, name, gid;
    /**
     * Primitive ints, so an unset count or active value reads as 0 rather than null.
     */
    private int count;
    private int active;

    public String getIdx() {
        return idx;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public String getName() {
        return name;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public int getCount() {
        return count;
    }

    public int getActive() {
        return active;
    }

    /**
     * Strings print quoted and ints unquoted, in declaration order.
     */
    @Override
    public String toString() {
        return "AudioPublisherObj{" +
                "idx='" + idx + '\'' +
                ", name='" + name + '\'' +
                ", gid='" + gid + '\'' +
                ", count=" + count +
                ", active=" + active +
                '}';
    }
}
