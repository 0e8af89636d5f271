/*
 * JSON body for TalentZoneApi.postLike, made of identity, platform and version fields plus the
 * post id and a like status. Fields left null are dropped by default Gson, and @SerializedName
 * sets each key.
 */
package com.bit.thansin.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LikeRequest {


        @Expose
        @SerializedName("google_email")
        public String googleEmail;
        @Expose
        @SerializedName("facebook_id")
        public String facebookId;
        @Expose
        @SerializedName("login_type")
        public Integer loginType;
        @Expose
        @SerializedName("platform")
        public Integer platform;
        @Expose
        @SerializedName("udid")
        public String udid;
        @Expose
        @SerializedName("sub_id")
        public String subId;
        @Expose
        @SerializedName("version")
        public Integer version;
        /**
         * Sent as a String, not a number or boolean, so callers must supply the text form the
         * server expects.
         */
        @Expose
        @SerializedName("like_status")
        public String likeStatus;

        @Expose
        @SerializedName("post_id")
        public String postId;

}
