/*
 * Hosts the tabbed main screen: onCreate stores a new favorites connection in the static handler,
 * then shows the top chart through showTab, the same method the tab clicks call. showTab maps the
 * tab's id to a new fragment and replaces whatever the container holds.
 */
package com.symelio.karaoke;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Main screen, opened by TitleActivity once the charts are loaded. A row of tabs switches between
 * the top chart, the new chart, the search and the playlist; each is made anew when chosen, so the
 * playlist shows favorites added on another tab.
 */
public class MainActivity extends FragmentActivity {
	/**
	 * The fragments save favorites through this connection.
	 */
	static DBManagerHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		handler = new DBManagerHandler(this);
		showTab(findViewById(R.id.tab_top));
	}

	// android:onClick of the tabs in activity_main
	public void showTab(View tab) {
		Fragment fragment;
		if(tab.getId() == R.id.tab_new) {
			fragment = new NewFragment();
		} else if(tab.getId() == R.id.tab_search) {
			fragment = new SearchFragment();
		} else if(tab.getId() == R.id.tab_playlist) {
			fragment = new PlayListFragment();
		} else {
			fragment = new TopFragment();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}
}
