/*
 * Defines both sides of the talent detail screen: the presenter changes the view only through the
 * View calls, and the view asks for actions only through the Presenter calls.
 */
package com.bit.thansin.talentzonedetail;

import com.bit.thansin.BasePresenter;
import com.bit.thansin.BaseView;
import com.bit.thansin.rest.TalentZoneDetailResponse;

/**
 * Pairs the talent zone detail view and presenter. postLike sends a like and answers through
 * showLikeStatus, postComment posts a comment and answers through showComment, playAudio plays
 * or stops the audio and stopAudio releases it.
 */
public interface TalentZoneDetailContract
{
    interface View extends BaseView<Presenter>
    {
        /**
         * status is the server's finish_like flag, and likeCount is passed on as the text the
         * server sends.
         */
        void showLikeStatus(int status, String likeCount);

        void showComment(TalentZoneDetailResponse.Comment comment);

        void showDetail(TalentZoneDetailResponse response);

        void showProgress(boolean active);

        /**
         * The presenter hides the dialog with active false and an empty title.
         */
        void showProgressDialog(boolean active, String title);

        void showPlaying(boolean active);
    }

    interface Presenter extends BasePresenter
    {
        void postLike(int liked, String videoId);

        void postComment(String comment, String videoId);

        void playAudio(String sampleLink, boolean play);

        void stopAudio();
    }
}
