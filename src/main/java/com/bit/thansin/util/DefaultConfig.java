/*
 * Opens the private thansin preferences file and stores is_config as true with a synchronous
 * commit; the static preferences and editor stay null until initConfig runs.
 */
package com.bit.thansin.util;

import android.content.Context;
import android.content.SharedPreferences;

public class DefaultConfig {
	
	private static SharedPreferences preferences;
	private static SharedPreferences.Editor editor;
	
	public static void initConfig(Context context) {		
		preferences = context.getSharedPreferences("thansin", Context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.putBoolean("is_config", true);
		editor.commit();
	}
}
