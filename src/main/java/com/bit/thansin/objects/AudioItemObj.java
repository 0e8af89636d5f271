/*
 * Describes one playable audio item in a grouped list: a position index and group id, its
 * identity, titles, artist, photo, price, file size, duration, checksum, counters and a type
 * string. Setters store values verbatim and nothing parses the strings, so a price or file size
 * keeps whatever formatting the source gave it. Ints left unset read as 0.
 */
package com.bit.thansin.objects;

import java.io.Serializable;

public class AudioItemObj implements Serializable {
    /**
     * Written by setItemIdx but with no getter, so it is visible only in toString.
     */
    private int itemIdx;
    private int groupId;
    private String id;
    /**
     * titleUnicode has a setter and appears in toString but has no getter.
     */
    private String title, titleUnicode;
    private String artist;
    private String photo;
    private String price;
    private String filesize;
    /**
     * The checksum is stored as text exactly as supplied; nothing here computes or verifies it.
     */
    private String duration, checksum;
    /**
     * Plain int counters and flags with getters; no range is enforced, so negative values are kept
     * as given.
     */
    private int active, like, finishLike;
    private String type;

    public String getId() {
        return id;
    }

    public void setItemIdx(int itemIdx) {
        this.itemIdx = itemIdx;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getPhoto() {
        return photo;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPrice() {
        return price;
    }

    public void setFinishLike(int finishLike) {
        this.finishLike = finishLike;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public int getActive() {
        return active;
    }

    public void setTitleUnicode(String titleUnicode) {
        this.titleUnicode = titleUnicode;
    }

    public int getLike() {
        return like;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getFinishLike() {
        return finishLike;
    }

    public String getType() {
        return type;
    }

    /**
     * Uses item_idx, group_id, title_unicode and finish_like as labels; string fields are
     * single-quoted and ints are not, so a null string prints as 'null'.
     */
    @Override
    public String toString() {
        return "AudioItemObj{" +
                "item_idx=" + itemIdx +
                ", group_id=" + groupId +
                ", id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", title_unicode='" + titleUnicode + '\'' +
                ", artist='" + artist + '\'' +
                ", photo='" + photo + '\'' +
                ", price='" + price + '\'' +
                ", filesize='" + filesize + '\'' +
                ", duration='" + duration + '\'' +
                ", checksum='" + checksum + '\'' +
                ", active=" + active +
                ", like=" + like +
                ", finish_like=" + finishLike +
                ", type='" + type + '\'' +
                '}';
    }
}
