/*
 * Binds a list of CommentObj records to comment rows, one per comment, showing name, text, time,
 * like state, an edit badge and a preview of one reply. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag, and re-tags each child view with the current comment so the
 * bound data and click handlers follow the row being shown. Taps on the reply preview, the "view
 * more" link or the footer all go through openReplies to a reply screen for that comment and
 * thread. A tap on the badge hands the comment and its position back to the CommentDetail fragment
 * for editing.
 */
package com.bit.thansin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bit.thansin.R;
import com.bit.thansin.fragments.addon.CommentDetail;
import com.bit.thansin.fragments.addon.CommentReplyDetail;
import com.bit.thansin.objects.CommentObj;
import com.bit.thansin.util.Constants;

import java.util.ArrayList;

public class CommentAdapter extends android.widget.BaseAdapter {

	private Context context;
	/**
	 * Backing list, held by reference and read on every getCount and getView call, so changes made
	 * to it elsewhere show once the list is redrawn.
	 */
	private ArrayList<CommentObj> comments;
	private SharedPreferences prefs;
	/**
	 * Id of the thread these comments belong to; it is sent with each comment id to the reply
	 * screen.
	 */
	private String threadId;
	/**
	 * Fragment that receives edit requests from the badge.
	 */
	private CommentDetail detailFragment;

	public CommentAdapter(Context context, ArrayList<CommentObj> comments, String threadId, CommentDetail detailFragment) {
		this.context = context;
		this.comments = comments;
		this.prefs = this.context.getSharedPreferences("thansin", Context.MODE_PRIVATE);
		this.threadId = threadId;
		this.detailFragment = detailFragment;
	}

	/**
	 * Starts the reply screen, passing the comment id and thread id as extras under the keys from
	 * Constants. FLAG_ACTIVITY_NEW_TASK lets the start succeed when the context is not an
	 * Activity, such as an application context.
	 */
	public void openReplies(Context context, String commentId, String threadId){
		Intent intent = new Intent(context, CommentReplyDetail.class);
		intent.putExtra(Constants.commentId, commentId);
		intent.putExtra(Constants.commentIssueId, threadId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public int getCount() {
		return this.comments.size();
	}

	/**
	 * Returns null for every position; the row's comment is reached through the list and the view
	 * tags instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Every row reports id 0.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated and has its child views looked up; a recycled row skips this
		// and reuses the holder stored in its tag.
		if(null == convertView){
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			convertView = inflater.inflate( R.layout.row_comment, null );

			ViewHolder holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.nameView);
			holder.messageView = (TextView) convertView.findViewById(R.id.msgView);
			holder.timeView = (TextView) convertView.findViewById(R.id.timeView);
			holder.likeCountView = (TextView) convertView.findViewById(R.id.likeCountView);
			holder.likeLabel = (TextView) convertView.findViewById(R.id.likeLabel);
			holder.badgeView = (TextView) convertView.findViewById(R.id.badgeView);
			holder.extraView = (TextView) convertView.findViewById(R.id.extraView);
			holder.repliesLayout = (LinearLayout) convertView.findViewById(R.id.repliesLayout);
			holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.replyLayout);
			holder.viewMoreView = (TextView) convertView.findViewById(R.id.viewMoreView);
			holder.footerLayout = (LinearLayout) convertView.findViewById(R.id.footerLayout);
			holder.replyNameView = (TextView) convertView.findViewById(R.id.dateView);
			holder.replyDateView = (TextView) convertView.findViewById(R.id.locationView);
			holder.replyTextView = (TextView) convertView.findViewById(R.id.countView);
			// Holder stored on the row so a recycled row reaches its views without another
			// findViewById.
			convertView.setTag(holder);

			// Each child view is tagged with the comment at this position. The else branch does
			// the same for a recycled row, so no tag is left pointing at the comment the row
			// showed before.
			holder.nameView.setTag(this.comments.get(position));
			holder.messageView.setTag(this.comments.get(position));
			holder.timeView.setTag(this.comments.get(position));
			holder.likeLabel.setTag(this.comments.get(position));
			holder.repliesLayout.setTag(this.comments.get(position));
			holder.viewMoreView.setTag(this.comments.get(position));
			holder.replyLayout.setTag(this.comments.get(position));
			holder.footerLayout.setTag(this.comments.get(position));
			holder.replyNameView.setTag(this.comments.get(position));
			holder.replyDateView.setTag(this.comments.get(position));
			holder.replyTextView.setTag(this.comments.get(position));
		}else{
			((ViewHolder)convertView.getTag()).nameView.setTag(this.comments.get(position));
			((ViewHolder)convertView.getTag()).messageView.setTag(this.comments.get(position));
			((ViewHolder)convertView.getTag()).timeView.setTag(this.comments.get(position));
			((ViewHolder)convertView.getTag()).likeLabel.setTag(this.comments.get(position));
			((ViewHolder)convertView.getTag()).repliesLayout.setTag(this.comments.get(position));
			((ViewHolder)convertView.getTag()).viewMoreView.setTag(this.comments.get(position));
			((ViewHolder)convertView.getTag()).replyLayout.setTag(this.comments.get(position));
			((ViewHolder)convertView.getTag()).footerLayout.setTag(this.comments.get(position));
			((ViewHolder)convertView.getTag()).replyNameView.setTag(this.comments.get(position));
			((ViewHolder)convertView.getTag()).replyDateView.setTag(this.comments.get(position));
			((ViewHolder)convertView.getTag()).replyTextView.setTag(this.comments.get(position));
		}

		final ViewHolder holder = (ViewHolder) convertView.getTag();
		// Appending "" turns the value into a String for setText; a null value appears as the text
		// "null".
		holder.nameView.setText(this.comments.get(position).getName()+ "");
		holder.messageView.setText(this.comments.get(position).getComment()+ "");

		holder.timeView.setText(this.comments.get(position).getTime()+ "");

		// Read back from the tag set just above, so this is the comment at position; this final
		// copy is what the click listeners below capture.
		final CommentObj comment = (CommentObj) holder.repliesLayout.getTag();
		// Liked comments get the primary colour and the rest black. The colour is set in both
		// branches because a recycled row keeps its old colour otherwise. The label is plural only
		// above one like: 1 gives "Like", 2 gives "Likes".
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

		// A count of 0 shows as empty text rather than "0".
		if(comment.getLikeCount() == 0)
			holder.likeCountView.setText("");
		else
			holder.likeCountView.setText(this.comments.get(position).getLikeCount()+ "");

		// The badge is shown only when editable is 1; it is also the edit trigger set up below.
		if(comment.getEditable() == 1)
			holder.badgeView.setVisibility(View.VISIBLE);
		else
			holder.badgeView.setVisibility(View.GONE);

		// The reply preview block is hidden when the comment has no replies.
		if(comment.getReplyCount() == 0){
			holder.repliesLayout.setVisibility(View.GONE);
		}else{
			holder.repliesLayout.setVisibility(View.VISIBLE);
		}

		// Preview fields are filled even when the block is hidden.
		holder.replyNameView.setText(this.comments.get(position).getNameReply()+ "");
		holder.replyDateView.setText(this.comments.get(position).getDateReply()+ "");
		holder.replyTextView.setText(this.comments.get(position).getReplyComment()+ "");

		// For example 3 replies gives "View more 3 replies", while 1 or 0 gives "View more reply".
		if(comment.getReplyCount() > 1)
			holder.viewMoreView.setText("View more "+comment.getReplyCount()+" replies");
		else
			holder.viewMoreView.setText("View more reply");

		// Listeners are set on every bind, replacing those left from the previous comment in a
		// recycled row.
		holder.viewMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openReplies(context, comment.getId(), threadId);
			}
		});

		holder.replyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openReplies(context, comment.getId(), threadId);
			}
		});

		// The preview, the link and the footer all open the same reply screen.
		holder.footerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openReplies(context, comment.getId(), threadId);
			}
		});

		// Tapping the badge asks the detail fragment to show its edit dialog for this comment and
		// row position.
		holder.badgeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detailFragment.showEditDialog(comment, position);
			}
		});

		return convertView;
	}

	/**
	 * Cache of a row's child views, created once per inflated row and kept in its tag.
	 */
	class ViewHolder {
		TextView nameView;
		TextView messageView;
		TextView timeView;
		TextView likeCountView;
		TextView likeLabel;
		TextView badgeView;
		TextView extraView;
		LinearLayout repliesLayout;
		LinearLayout replyLayout;
		TextView viewMoreView;
		LinearLayout footerLayout;
		TextView replyNameView;
		TextView replyDateView;
		TextView replyTextView;
	}
}
