/*
 * JSON body for TalentZoneApi.getChannel made of udid, type and issue_id, with null fields left
 * out by default Gson.
 */
package com.bit.thansin.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GeneralRequest {


        @Expose
        @SerializedName("udid")
        public String udid;
        @Expose
        @SerializedName("type")
        public String type;
        @Expose
        @SerializedName("issue_id")
        public String issueId;


}
