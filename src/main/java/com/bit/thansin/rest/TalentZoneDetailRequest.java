/*
 * JSON body for TalentZoneApi.getDetail, carrying identity, platform and version fields plus a
 * type, issue id and sub id. Null fields are left out by default Gson.
 */
package com.bit.thansin.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TalentZoneDetailRequest {


        @Expose
        @SerializedName("facebook_id")
        public String facebookId;
        @Expose
        @SerializedName("google_email")
        public String googleEmail;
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
        @SerializedName("version")
        public Integer version;
        @Expose
        @SerializedName("type")
        public String type;
        /**
         * issue_id is a String, matching the issue ids listed in TalentZoneSeeAllReponse.
         */
        @Expose
        @SerializedName("issue_id")
        public String issueId;
        @Expose
        @SerializedName("sub_id")
        public String subId;
}
