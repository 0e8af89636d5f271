/*
 * Holds one reply to a comment, with the same author, location and counter fields as a comment but
 * no nested reply data. Getters cover only name, comment, time, likeCount, editable and liked; id,
 * the Facebook fields, email, township, city, active and profileThumb can be read back only
 * through toString. Setters copy arguments in with no checks.
 */
package com.bit.thansin.objects;

import java.io.Serializable;

/**
 * Serializable without a declared serialVersionUID, so the ID is derived from the class shape and
 * changes when members change.
 */
public class CommentReplyObj implements Serializable {
    private String id;
    private String facebookId;
    private String facebookEmail;
    private String name;
    private String email;
    private String township;
    private String city;
    private String comment;
    /**
     * time is free text; no format or parsing is applied here.
     */
    private String time;
    private int active;
    private String profileThumb;
    private int likeCount;
    private int editable;
    /**
     * Primitive ints default to 0 when the matching setter is never called.
     */
    private int liked;

    public String getName() {
        return name;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getComment() {
        return comment;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getTime() {
        return time;
    }

    public void setEditable(int editable) {
        this.editable = editable;
    }

    public void setFacebookEmail(String facebookEmail) {
        this.facebookEmail = facebookEmail;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEditable() {
        return editable;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getLiked() {
        return liked;
    }

    public void setTownship(String township) {
        this.township = township;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setProfileThumb(String profileThumb) {
        this.profileThumb = profileThumb;
    }

    /**
     * Prints comment before time, the reverse of the comment class, and uses snake_case keys for
     * multiword fields.
     */
    @Override
    public String toString() {
        return "CommentReplyObj{" +
                "id='" + id + '\'' +
                ", facebook_id='" + facebookId + '\'' +
                ", facebook_email='" + facebookEmail + '\'' +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", township='" + township + '\'' +
                ", city='" + city + '\'' +
                ", comment='" + comment + '\'' +
                ", time='" + time + '\'' +
                ", active=" + active +
                ", profile_thumb='" + profileThumb + '\'' +
                ", like_count=" + likeCount +
                ", editable=" + editable +
                ", liked=" + liked +
                '}';
    }
}
