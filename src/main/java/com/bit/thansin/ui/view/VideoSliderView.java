/*
 * Builds a slider page that shows the slide's image, with its description text and a play icon
 * centred over it.
 */
package com.bit.thansin.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.slider.library.R;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

/**
 * A slide for a video: the slide's image with its description at the bottom (in the given
 * typeface) and a play mark in the middle. A tap goes to the slider's OnSliderClickListener.
 */
public class VideoSliderView extends BaseSliderView {

    private Typeface typeface;

    public VideoSliderView(Context context) {
        super(context);
    }

    /**
     * Returns this for chaining; it affects only views built by later getView calls.
     */
    public VideoSliderView setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    @Override
    public View getView() {
        // The layout's root must be a RelativeLayout, because the play icon is added to it with a
        // centring rule below.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.render_type_text, null);
        ImageView target = (ImageView) v.findViewById(R.id.daimajia_slider_image);
        TextView description = (TextView) v.findViewById(R.id.description);
        description.setText(getDescription());
        if (typeface != null) {
            description.setTypeface(typeface);
        }

        ImageView playMark = new ImageView(getContext());
        playMark.setImageResource(android.R.drawable.ic_media_play);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        ((RelativeLayout) v).addView(playMark, params);

        // Hands the view and its image target to BaseSliderView to show the image and handle taps.
        bindEventAndShow(v, target);
        return v;
    }
}
