/*
 * Reply to postLike with a like count and a finish flag.
 */
package com.bit.thansin.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LikeResponse {


        /**
         * Text here, while TalentZoneDetailResponse carries like_count as an Integer.
         */
        @Expose
        @SerializedName("like_count")
        public String likeCount;
        @Expose
        @SerializedName("finish_like")
        public Integer finishLike;


}
