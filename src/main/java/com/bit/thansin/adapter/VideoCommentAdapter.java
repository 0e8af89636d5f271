package com.bit.thansin.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bit.thansin.R;
import com.bit.thansin.rest.ApiManager;
import com.bit.thansin.rest.GooglePlusResponse;
import com.bit.thansin.rest.TalentZoneDetailResponse;
import com.bit.thansin.util.CircleImageView;
import com.bit.thansin.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * Binds comments from a TalentZoneDetailResponse into RecyclerView rows, each with the commenter's
 * name, the comment text, a relative post time and a round avatar. onCreateViewHolder and
 * onBindViewHolder delegate to createCommentViewHolder and bindComment, and every row uses one
 * view type. The avatar source depends on userType: a Facebook Graph picture built from the id, or
 * a Google+ profile lookup whose answer arrives later through a Retrofit callback. Any other
 * userType gets only the placeholder.
 */
public class VideoCommentAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final SharedPreferences preferences;
    private ArrayList<TalentZoneDetailResponse.Comment> comments;

    public VideoCommentAdapter(Context context, List<TalentZoneDetailResponse.Comment>
            comments) {
        this.context = context;
        // Because of this cast, the caller must pass an ArrayList; any other List implementation
        // throws ClassCastException here.
        this.comments = (ArrayList<TalentZoneDetailResponse.Comment>) comments;
        preferences = context.getSharedPreferences("thansin", Context.MODE_PRIVATE);
    }

    public CommentViewHolder createCommentViewHolder(ViewGroup viewGroup, int i) {
        View root = LayoutInflater.from(context).inflate(R.layout.video_comment_layout, null);
        return new CommentViewHolder(root);
    }

    public void bindComment(final CommentViewHolder holder, int position) {
        final TalentZoneDetailResponse.Comment comment = comments.get(position);

        holder.nameView.setText(comment.name);
        holder.contentView.setText(comment.comment);
        // postTime must hold a decimal integer: Long.parseLong runs outside the try block below,
        // so a NumberFormatException would propagate out of the bind.
        holder.timeView.setText(Util.timeAgo(Long.parseLong(comment.postTime), context));
        try {
            // For userType 1, the avatar comes straight from the Graph picture endpoint for the
            // comment's id in the large size; Picasso fetches it asynchronously and shows the
            // placeholder meanwhile.
            if (comment.userType == 1) {
                String facebook_profile_photo_request = "https://graph.facebook.com/" +
                        comment.id + "/picture?type=large";
                Picasso.with(context)
                        .load(facebook_profile_photo_request)
                        .placeholder(R.drawable.user_placeholder)
                        .into(holder.avatarView);
            } else if (comment.userType == 2) {
                // userType 2 needs a network round trip first: the profile request asks only for
                // the image field, and the avatar is set once the response arrives in the
                // callback.
                String url = "https://www.googleapis.com/plus/v1/people/" + comment.id +
                        "?fields=image&key=YOUR_GOOGLE_API_KEY";

                // enqueue returns at once and the request runs in the background, so bindComment
                // finishes before this avatar is known.
                ApiManager.getGooglePlusProfileApi(context).get(url)
                        .enqueue(new Callback<GooglePlusResponse>() {
                            @Override
                            public void onResponse(Response<GooglePlusResponse> response) {
                                // error responses carry no body, and the avatar keeps its placeholder
                                if (response.body() != null)
                                Picasso.with(context)
                                        .load(response.body().image.url)
                                        .placeholder(R.drawable.user_placeholder)
                                        .into(holder.avatarView);
                            }

                            // A failed request is ignored and leaves the avatar as it is.
                            @Override
                            public void onFailure(Throwable throwable) {

                            }
                        });
            } else {
                // Any other userType relies on the placeholder drawable for the avatar.
                Picasso.with(context)
                        .load("www.google.com")
                        .placeholder(R.drawable.user_placeholder)
                        .into(holder.avatarView);
            }

        } catch (Exception e) {
            // If building any avatar request throws, the row still gets the placeholder through
            // this final Picasso call.
            e.printStackTrace();
            Picasso.with(context)
                    .load("http:/.www.google.com")
                    .placeholder(R.drawable.user_placeholder)
                    .into(holder.avatarView);
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindComment((CommentViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommentViewHolder(parent, viewType);
    }

    /**
     * An inner class, so it can reach the adapter's context. It looks up the four views once and
     * always gives the name and comment text the Util.getZawgyiTypeface face, unlike the See-All
     * adapters, which check a preference first.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder{
        TextView nameView, contentView, timeView;
        CircleImageView avatarView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.nameTextView);
            contentView = (TextView) itemView.findViewById(R.id.contentTextView);
            timeView = (TextView) itemView.findViewById(R.id.timeTextView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.profileImageView);

            nameView.setTypeface(Util.getZawgyiTypeface(context));
            contentView.setTypeface(Util.getZawgyiTypeface(context));
        }
    }
}
