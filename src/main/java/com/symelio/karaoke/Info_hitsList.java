/*
 * Mutable holder for one video entry and its optional thumbnail bitmap.
 */
package com.symelio.karaoke;

import android.graphics.Bitmap;

public class Info_hitsList {
	int idx = 0;
	String title = "";
	String thumb_url = "";
	String video_id = "";
	Bitmap thum = null;
}
