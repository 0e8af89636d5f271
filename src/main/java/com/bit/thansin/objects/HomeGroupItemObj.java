/*
 * Describes one item placed in a home screen group: its own idx, the owning groupId, the audio id
 * and name, the sub-category id and name, price, thumbnail, order, language, type and an active
 * flag. groupId and audioOrder are stored for callers to group and order items; this class neither
 * sorts nor checks them. All values are stored unchanged.
 */
package com.bit.thansin.objects;

import java.io.Serializable;

public class HomeGroupItemObj implements Serializable {
    private int idx, groupId;
    private String audioIdx;
    private String subCateIdx, audioName;
    private String price;
    private String thumb;
    /**
     * audioOrder and language are ints that read 0 when unset.
     */
    private int audioOrder, language;
    private String type;
    private int active;

    /**
     * Reads subCateName, which is declared further down; Java lets methods use fields declared
     * later in the class.
     */
    public String getSubCateName() {
        return subCateName;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setSubCateName(String subCateName) {
        this.subCateName = subCateName;
    }

    /**
     * Declared after its accessors, but it is an ordinary instance field that starts as null.
     */
    private String subCateName;

    public int getIdx() {
        return idx;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setAudioIdx(String audioIdx) {
        this.audioIdx = audioIdx;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setAudioOrder(int audioOrder) {
        this.audioOrder = audioOrder;
    }

    public void setSubCateIdx(String subCateIdx) {
        this.subCateIdx = subCateIdx;
    }

    public String getAudioIdx() {
        return audioIdx;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getSubCateIdx() {
        return subCateIdx;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAudioName() {
        return audioName;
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
        return audioOrder;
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
     * Omits subCateName; the other fields print with snake_case labels in declaration order.
     */
    @Override
    public String toString() {
        return "HomeGroupItemObj{" +
                "idx=" + idx +
                ", group_id=" + groupId +
                ", audio_idx='" + audioIdx + '\'' +
                ", sub_cate_idx='" + subCateIdx + '\'' +
                ", audio_name='" + audioName + '\'' +
                ", price='" + price + '\'' +
                ", thumb='" + thumb + '\'' +
                ", audio_order=" + audioOrder +
                ", language=" + language +
                ", type='" + type + '\'' +
                ", active=" + active +
                '}';
    }
}
