/*
 * Channel reply holding a thumbnail and a list of videos with title, thumb, duration, music id and
 * cover artist.
 */
package com.bit.thansin.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TalentZoneChannelResponse {


        @Expose
        @SerializedName("channel_thumb")
        public String channelThumb;
        /**
         * Starts empty, so a reply without a video key leaves an empty list; an explicit JSON null
         * still makes it null.
         */
        @Expose
        @SerializedName("video")
        public List<Video> video = new ArrayList<Video>();


    public class Video {

        @Expose
        @SerializedName("title")
        public String title;
        @Expose
        @SerializedName("thumb")
        public String thumb;
        /**
         * Duration is kept as text and not parsed here.
         */
        @Expose
        @SerializedName("duration")
        public String duration;
        @Expose
        @SerializedName("music_uniq_idx")
        public String musicUniqIdx;
        @Expose
        @SerializedName("cover_artist")
        public String coverArtist;

    }

}
