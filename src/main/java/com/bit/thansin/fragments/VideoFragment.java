/*
 * Builds a three-layer FrameLayout in code: the VideoView at the bottom, the thumbnail over it,
 * and the play mark centred on top, so the thumbnail covers the empty video surface until play().
 * Both overlays share one click listener that calls play(), and the VideoView's completion
 * listener brings them back. onPause pauses a running video and onDestroyView stops playback, so
 * the stream follows the fragment's lifecycle. The two links travel in the arguments bundle, so
 * the fragment must be made through newInstance.
 */
package com.bit.thansin.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bit.thansin.R;
import com.squareup.picasso.Picasso;

/**
 * Plays one video link. The thumbnail shows first with a play mark; a tap on it starts the
 * stream in a VideoView with media controls, and the thumbnail comes back when the video ends.
 */
public class VideoFragment extends Fragment
{
    /**
     * Read from the arguments, which the framework keeps, so the values survive the fragment being
     * recreated.
     */
    private String videoUrl;
    private String thumbUrl;
    /**
     * Replaced in every onCreateView and null before the first one, which is why onPause and
     * onDestroyView check it.
     */
    private VideoView videoView;
    private ImageView thumbImage, playMark;

    public static VideoFragment newInstance(String videoUrl, String thumbUrl)
    {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString("VIDEO_URL", videoUrl);
        args.putString("THUMB_URL", thumbUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless newInstance was used, and this line would then throw.
        videoUrl = getArguments().getString("VIDEO_URL");
        thumbUrl = getArguments().getString("THUMB_URL");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Children are added in drawing order, with later ones on top, so the video must be added
        // first to sit under the overlays.
        FrameLayout root = new FrameLayout(getActivity());

        videoView = new VideoView(getActivity());
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        thumbImage = new ImageView(getActivity());
        thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(thumbImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        try
        {
            // Any exception from the image load is only printed, so the view is still built and
            // returned without a thumbnail.
            Picasso.with(getActivity()).load(thumbUrl).placeholder(R.drawable.placeholder_mcd_ic).into(thumbImage);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        playMark = new ImageView(getActivity());
        playMark.setImageResource(android.R.drawable.ic_media_play);
        root.addView(playMark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        View.OnClickListener playListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                play();
            }
        };
        thumbImage.setOnClickListener(playListener);
        playMark.setOnClickListener(playListener);

        // Shows both overlays again when the stream ends, so the next tap replays it.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                thumbImage.setVisibility(View.VISIBLE);
                playMark.setVisibility(View.VISIBLE);
            }
        });

        return root;
    }

    /**
     * Hides the overlays first, then attaches a new controller anchored to the video and sets the
     * URI. Setting the URI opens the stream again, so each call plays from the start. start() may
     * run before the stream is ready; VideoView starts playing once preparation finishes.
     */
    public void play()
    {
        thumbImage.setVisibility(View.GONE);
        playMark.setVisibility(View.GONE);
        MediaController controller = new MediaController(getActivity());
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.requestFocus();
        videoView.start();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pauses only a video that is playing; a stopped or never-started one is left alone.
        if (videoView != null && videoView.isPlaying())
        {
            videoView.pause();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (videoView != null)
        {
            // Releases the player with the view; the next onCreateView builds a new VideoView with
            // its overlays showing.
            videoView.stopPlayback();
        }
    }
}
