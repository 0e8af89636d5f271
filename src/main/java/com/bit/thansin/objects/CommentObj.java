/*
 * Holds one comment as shown in a list: the author's identity from a Facebook account and contact
 * fields, location, time text, body, profile thumbnail, counters, and a preview of one reply held
 * in nameReply, dateReply, replyComment and replyProfile. Setters store values unchanged. Getters
 * exist only for the fields that are read back; the rest can be reached only through toString. Int
 * fields such as active, editable and liked are plain flags or counts with no enforced range.
 */
package com.bit.thansin.objects;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialized form's ID is computed from the class
 * structure and changes whenever a member is added, removed or retyped.
 */
public class CommentObj implements Serializable {
    private String id;
    private String facebookId;
    private String facebookEmail;
    private String name;
    private String email;
    private String township;
    private String city;
    private String time;
    private int active;
    private String comment;
    private String profileThumb;
    /**
     * likeCount and replyCount are stored as given; nothing here increments them or keeps
     * replyCount in step with the reply fields.
     */
    private int likeCount;
    private int editable;
    private int replyCount;
    /**
     * These four hold a single reply preview inline in the comment; replyProfile has a setter but
     * no getter.
     */
    private String nameReply, dateReply, replyComment, replyProfile;
    /**
     * showViewMoreReply starts at 8 and, having no accessor, can only be observed through
     * toString; liked defaults to 0.
     */
    private int showViewMoreReply = 8, liked;

    public String getId() {
        return id;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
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

    public String getComment() {
        return comment;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getEditable() {
        return editable;
    }

    public void setTownship(String township) {
        this.township = township;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getNameReply() {
        return nameReply;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDateReply() {
        return dateReply;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getReplyComment() {
        return replyComment;
    }

    public void setProfileThumb(String profileThumb) {
        this.profileThumb = profileThumb;
    }

    public int getLiked() {
        return liked;
    }

    public void setNameReply(String nameReply) {
        this.nameReply = nameReply;
    }

    public void setDateReply(String dateReply) {
        this.dateReply = dateReply;
    }

    public void setReplyComment(String replyComment) {
        this.replyComment = replyComment;
    }

    public void setReplyProfile(String replyProfile) {
        this.replyProfile = replyProfile;
    }

    /**
     * Includes every field, among them the reply preview and show_view_more_reply, with snake_case
     * labels such as facebook_id and profile_thumb.
     */
    @Override
    public String toString() {
        return "CommentObj{" +
                "id='" + id + '\'' +
                ", facebook_id='" + facebookId + '\'' +
                ", facebook_email='" + facebookEmail + '\'' +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", township='" + township + '\'' +
                ", city='" + city + '\'' +
                ", time='" + time + '\'' +
                ", active=" + active +
                ", comment='" + comment + '\'' +
                ", profile_thumb='" + profileThumb + '\'' +
                ", like_count=" + likeCount +
                ", editable=" + editable +
                ", reply_count=" + replyCount +
                ", name_reply='" + nameReply + '\'' +
                ", date_reply='" + dateReply + '\'' +
                ", reply_comment='" + replyComment + '\'' +
                ", reply_profile='" + replyProfile + '\'' +
                ", show_view_more_reply=" + showViewMoreReply +
                ", liked=" + liked +
                '}';
    }
}
