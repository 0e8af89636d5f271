/*
 * Retrofit interface for the talent-zone calls on the shared client, so every request gets the
 * Authorization header. Each method is a POST whose path comes from @Url, resolved against the
 * base URL, with a JSON body built by Gson. getAllVideo and postComment send the same
 * CommentRequest and return untyped Object values, while the other calls map their replies to
 * typed response classes.
 */
package com.bit.thansin.rest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface TalentZoneApi {

    @Headers({
            "Content-Type: application/json",
            "User-Agent: Retrofit-App"
    })
    @POST
    Call<Object> getAllVideo(@Url String url, @Body CommentRequest request);

    @Headers({
            "Content-Type: application/json",
            "User-Agent: Retrofit-App"
    })
    @POST
    Call<TalentZoneChannelResponse> getChannel(@Url String url, @Body GeneralRequest request);

    @Headers({
            "Content-Type: application/json",
            "User-Agent: Retrofit-App"
    })
    @POST
    Call<TalentZoneDetailResponse> getDetail(@Url String url, @Body TalentZoneDetailRequest request);

    @Headers({
            "Content-Type: application/json",
            "User-Agent: Retrofit-App"
    })
    @POST
    Call<Object> postComment(@Url String url, @Body CommentRequest request);

    @Headers({
            "Content-Type: application/json",
            "User-Agent: Retrofit-App"
    })
    @POST
    Call<LikeResponse> postLike(@Url String url, @Body LikeRequest request);

    @Headers({
            "Content-Type: application/json",
            "User-Agent: Retrofit-App"
    })
    @POST
    Call<TalentZoneSeeAllReponse> seeAll(@Url String url, @Body TalentZoneSeeAllRequest request);
}
