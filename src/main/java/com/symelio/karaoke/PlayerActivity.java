/*
 * Makes a WebView with JavaScript enabled its only view and loads the embed page for the intent's
 * "id" extra, with autoplay=1 in the query.
 */
package com.symelio.karaoke;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Plays the YouTube video whose id comes in the "id" extra, in YouTube's embed player shown by a
 * WebView.
 */
public class PlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView player = new WebView(this);
		player.getSettings().setJavaScriptEnabled(true);
		setContentView(player);
		player.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("id") + "?autoplay=1");
	}
}
