/*
 * Bundles a title, icon and Intent as public fields for one choice.
 */
package com.bit.thansin.objects;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {
	public CharSequence title;
	public Drawable icon;
	public Intent intent;
}
