package com.bit.thansin.talentzonedetail;

import com.bit.thansin.BasePresenter;
import com.bit.thansin.BaseView;
import com.bit.thansin.rest.TalentZoneDetailResponse;

/**
 * Pairs the talent zone detail view and presenter. The names follow the view's use: postComment
 * sends a like and answers through showCommentAdded, loadDetail posts a comment and answers
 * through showComment, loadComments plays or stops the audio and loadMoreComments releases it.
 */
public interface TalentZoneDetailContract
{
    interface View extends BaseView<Presenter>
    {
        void showCommentAdded(int status, String likeCount);

        void showComment(TalentZoneDetailResponse.Comment comment);

        void showDetail(TalentZoneDetailResponse response);

        void showProgress(boolean active);

        void showResult(boolean active, String title);

        void showLoadMore(boolean active);
    }

    interface Presenter extends BasePresenter
    {
        void postComment(int liked, String videoId);

        void loadDetail(String comment, String videoId);

        void loadComments(String sampleLink, boolean play);

        void loadMoreComments();
    }
}
