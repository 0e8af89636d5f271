/*
 * Binds CommentReplyObj records to reply rows showing name, text, time, a like label and count,
 * and an edit badge. Like CommentAdapter, it reuses recycled rows through a ViewHolder kept in the
 * row tag and re-tags each child view with the current reply on every bind. No click handlers are
 * attached, so the badge here is only shown or hidden.
 */
package com.bit.thansin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bit.thansin.R;
import com.bit.thansin.objects.CommentReplyObj;

import java.util.ArrayList;

public class CommentReplyAdapter extends android.widget.BaseAdapter {

    private Context context;
    /**
     * Backing list, held by reference and read on each getCount and getView call.
     */
    private ArrayList<CommentReplyObj> replies;
    private SharedPreferences prefs;

    public CommentReplyAdapter(Context context, ArrayList<CommentReplyObj> replies) {
        this.context = context;
        this.replies = replies;
        this.prefs = this.context.getSharedPreferences("thansin", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return this.replies.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; getItemId likewise returns 0 for all rows.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int i, View convertView, ViewGroup parent) {
        // Inflate and look up child views only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (null == convertView) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            convertView = inflater.inflate(R.layout.row_comment_reply, null);
            ViewHolder holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.nameView);
            holder.messageView = (TextView) convertView.findViewById(R.id.msgView);
            holder.timeView = (TextView) convertView.findViewById(R.id.timeView);
            holder.likeLabel = (TextView) convertView.findViewById(R.id.replyLikeLabel);
            holder.likeCountView = (TextView) convertView.findViewById(R.id.likeCountView);
            holder.badgeView = (TextView) convertView.findViewById(R.id.replyBadgeView);
            convertView.setTag(holder);

            // Every child view is tagged with the current reply, here and in the else branch for
            // recycled rows, so the tag read below always matches position i.
            holder.nameView.setTag(replies.get(i));
            holder.messageView.setTag(replies.get(i));
            holder.timeView.setTag(replies.get(i));
            holder.likeLabel.setTag(replies.get(i));
            holder.likeCountView.setTag(replies.get(i));
            holder.badgeView.setTag(replies.get(i));
        }
        else {
            ((ViewHolder)convertView.getTag()).nameView.setTag(this.replies.get(i));
            ((ViewHolder)convertView.getTag()).messageView.setTag(this.replies.get(i));
            ((ViewHolder)convertView.getTag()).timeView.setTag(this.replies.get(i));
            ((ViewHolder)convertView.getTag()).likeLabel.setTag(this.replies.get(i));
            ((ViewHolder)convertView.getTag()).likeCountView.setTag(this.replies.get(i));
            ((ViewHolder)convertView.getTag()).badgeView.setTag(this.replies.get(i));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Appending "" converts the value for setText; a null becomes the text "null".
        holder.nameView.setText(this.replies.get(i).getName()+ "");
        holder.messageView.setText(this.replies.get(i).getComment()+ "");

        holder.timeView.setText(this.replies.get(i).getTime()+ "");

        // Taken from the likeCountView tag, which was just set to replies.get(i).
        CommentReplyObj comment = (CommentReplyObj) holder.likeCountView.getTag();
        // Badge visible only when editable is 1.
        if(comment.getEditable() == 1)
            holder.badgeView.setVisibility(View.VISIBLE);
        else
            holder.badgeView.setVisibility(View.GONE);

        // The colour is set on both paths so a recycled row drops the liked colour it had before.
        // The label is "Likes" only for counts above 1; 0 or 1 give "Like".
        if(comment.getLiked() == 1){
            holder.likeLabel.setTextColor(this.context.getResources().getColor(R.color.colorPrimary));
            if(comment.getLikeCount() > 1)
                holder.likeLabel.setText("Likes");
            else
                holder.likeLabel.setText("Like");
        }else{
            holder.likeLabel.setTextColor(Color.BLACK);
            if(comment.getLikeCount() > 1)
                holder.likeLabel.setText("Likes");
            else
                holder.likeLabel.setText("Like");
        }

        // Zero likes leave the count blank instead of showing "0".
        if(comment.getLikeCount() == 0)
            holder.likeCountView.setText("");
        else
            holder.likeCountView.setText(comment.getLikeCount()+ "");

        return convertView;
    }

    /**
     * Holds a reply row's child views so binding skips findViewById on reuse.
     */
    class ViewHolder {
        TextView nameView;
        TextView messageView;
        TextView timeView;
        TextView likeCountView;
        TextView likeLabel;
        TextView badgeView;
    }
}
