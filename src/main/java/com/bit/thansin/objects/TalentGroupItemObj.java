/*
 * Holds one item in a talent group: its own idx, the group_id it belongs to, audio and
 * sub-category references, name, price, thumbnail, ordering, language, type, active flag and an
 * extra text. Setters assign without checks and getters return the stored value. Ids are mixed in
 * type: idx and group_id are ints, while audio_idx and sub_cate_idx are Strings, so lookups must
 * match those types. Unset ints read as 0 and unset Strings as null.
 */
package com.bit.thansin.objects;

import java.io.Serializable;

public class TalentGroupItemObj implements Serializable {

    private int idx;
    private int group_id;
    private String audio_idx;
    private String sub_cate_idx;
    private String audio_name;
    /**
     * price is kept as text and never parsed here, so any formatting or arithmetic is up to the
     * caller.
     */
    private String price;
    private String thumb;
    /**
     * audio_order is a plain int; nothing here sorts by it or keeps it unique.
     */
    private int audio_order;
    private int language;
    private String type;
    private int active;
    /**
     * Set and read only through its own accessors; toString leaves it out.
     */
    private String extra_text;

    public String getExtraText() {
        return extra_text;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setExtraText(String extra_text) {
        this.extra_text = extra_text;
    }

    public int getIdx() {
        return idx;
    }

    public void setGroupId(int group_id) {
        this.group_id = group_id;
    }

    public void setAudioIdx(String audio_idx) {
        this.audio_idx = audio_idx;
    }

    public int getGroupId() {
        return group_id;
    }

    public void setAudioOrder(int audio_order) {
        this.audio_order = audio_order;
    }

    public void setSubCateIdx(String sub_cate_idx) {
        this.sub_cate_idx = sub_cate_idx;
    }

    public String getAudioIdx() {
        return audio_idx;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setAudioName(String audio_name) {
        this.audio_name = audio_name;
    }

    public String getSubCateIdx() {
        return sub_cate_idx;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAudioName() {
        return audio_name;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getPrice() {
        return price;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThumb() {
        return thumb;
    }

    public int getAudioOrder() {
        return audio_order;
    }

    public int getLanguage() {
        return language;
    }

    public String getType() {
        return type;
    }

    public int getActive() {
        return active;
    }

    /**
     * The printed label is HomeGroupItemObj, not the class name, which matters when searching logs
     * for these entries.
     */
    @Override
    public String toString() {
        return "HomeGroupItemObj{" +
                "idx=" + idx +
                ", group_id=" + group_id +
                ", audio_idx='" + audio_idx + '\'' +
                ", sub_cate_idx='" + sub_cate_idx + '\'' +
                ", audio_name='" + audio_name + '\'' +
                ", price='" + price + '\'' +
                ", thumb='" + thumb + '\'' +
                ", audio_order=" + audio_order +
                ", language=" + language +
                ", type='" + type + '\'' +
                ", active=" + active +
                '}';
    }
}
