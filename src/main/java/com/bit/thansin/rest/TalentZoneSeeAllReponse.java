/*
 * Reply to seeAll, holding a list of entries each with an issue id, title, artist and thumbnail.
 */
package com.bit.thansin.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TalentZoneSeeAllReponse {


        /**
         * Written as java.util.List because the inner class List shadows the name; it starts
         * empty, so a missing key still gives an empty list.
         */
        @Expose
        @SerializedName("lists")
        public java.util.List<List> lists = new ArrayList<List>();


    public class List {

        @Expose
        @SerializedName("issue_id")
        public String issueId;
        @Expose
        @SerializedName("title")
        public String title;
        @Expose
        @SerializedName("artist")
        public String artist;
        @Expose
        @SerializedName("thumb")
        public String thumb;

    }

}
