/*
 * JSON body for TalentZoneApi.seeAll, carrying identity, platform and version fields plus a type
 * and group id. Default Gson leaves null fields out of the body.
 */
package com.bit.thansin.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TalentZoneSeeAllRequest {


        @Expose
        @SerializedName("google_email")
        public String googleEmail;
        @Expose
        @SerializedName("facebook_id")
        public String facebookId;
        @Expose
        @SerializedName("udid")
        public String udid;
        @Expose
        @SerializedName("login_type")
        public Integer loginType;
        @Expose
        @SerializedName("platform")
        public Integer platform;
        @Expose
        @SerializedName("version")
        public Integer version;
        @Expose
        @SerializedName("type")
        public String type;
        /**
         * group_id is sent as a String, while the local TalentGroupItemObj stores its group id as
         * an int, so it needs converting before it is sent.
         */
        @Expose
        @SerializedName("group_id")
        public String groupId;



}
