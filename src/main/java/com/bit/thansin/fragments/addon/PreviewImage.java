/*
 * Full-screen viewer that takes an image URL from the PREVIEW_IMAGE_URL intent extra and has
 * Picasso load it into the layout's ImageView, with the default cover shown until the image
 * arrives.
 */
package com.bit.thansin.fragments.addon;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.bit.thansin.R;
import com.squareup.picasso.Picasso;

public class PreviewImage extends Activity {

    private String previewImageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_image);
        previewImageUrl = getIntent().getStringExtra("PREVIEW_IMAGE_URL");
        ImageView previewImage = (ImageView) findViewById(R.id.previewImage);
        // Any exception raised while starting the load is only logged, and the screen stays open.
        try {
            Picasso.with(getApplicationContext()).load(previewImageUrl).placeholder(R.mipmap.defaultcover).into(previewImage);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
