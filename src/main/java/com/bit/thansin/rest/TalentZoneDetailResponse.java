/*
 * Detail reply for one video: a Video object holding the metadata, download and streaming links,
 * like state and a list of Comment entries. Gson fills only the keys present, so any missing value
 * is null.
 */
package com.bit.thansin.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TalentZoneDetailResponse {


        /**
         * Null if the reply has no video key, so check it before reading any detail.
         */
        @Expose
        @SerializedName("video")
        public Video video;


    public class Video {

        @Expose
        @SerializedName("idx")
        public String idx;
        @Expose
        @SerializedName("title")
        public String title;
        @Expose
        @SerializedName("thumb")
        public String thumb;
        @Expose
        @SerializedName("duration")
        public String duration;
        @Expose
        @SerializedName("music_uniq_idx")
        public String musicUniqIdx;
        @Expose
        @SerializedName("channel_name")
        public String channelName;
        @Expose
        @SerializedName("cover_artist")
        public String coverArtist;
        @Expose
        @SerializedName("artist")
        public String artist;
        @Expose
        @SerializedName("video_download")
        public String videoDownload;
        @Expose
        @SerializedName("mp3_download")
        public String mp3Download;
        /**
         * active is a String here, unlike the int active flags on the local objects, so compare it
         * as text.
         */
        @Expose
        @SerializedName("active")
        public String active;
        /**
         * Has no initializer, so a reply without comments leaves this null rather than empty.
         */
        @Expose
        @SerializedName("comment")
        public List<Comment> comment;
        /**
         * Boxed Integers, so missing values are null and need a null check before unboxing.
         */
        @Expose
        @SerializedName("like_count")
        public Integer likeCount;
        @Expose
        @SerializedName("is_like")
        public Integer isLike;
        @Expose
        @SerializedName("item_link_original")
        public String itemLinkOriginal;

        /**
         * Filled separately from the download links and item_link_original, each from its own key.
         */
        @Expose
        @SerializedName("streaming_link")
        public String streamingLink;

    }

    public class Comment {

        @Expose
        @SerializedName("comment")
        public String comment;
        @Expose
        @SerializedName("id")
        public String id;
        /**
         * Boxed, so a missing user_type reads as null.
         */
        @Expose
        @SerializedName("user_type")
        public Integer userType;
        @Expose
        @SerializedName("name")
        public String name;
        @Expose
        @SerializedName("post_time")
        public String postTime;

    }

}
