/*
 * Drives the search tab with the first brand against the stub's catalogue. Keywords typed into
 * edit_keyword are sent by the search button, the Enter key or the other-brand button, and results
 * are read from the static SearchFragment.search_list and the tab's views. The static search
 * helper waits for the search's progress dialog to close and is shared with FavoritesTest.
 */
package com.symelio.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
	MainActivity main;

	@Before
	public void openSearch() throws Exception {
		main = AppStart.enter(0);
		AppStart.show(main, R.id.tab_search);
		// search_list is static and outlives the previous test, so it is cleared to let a search
		// that sends nothing show up as null.
		SearchFragment.search_list = null;
	}

	void search(String keyword, int button) throws Exception {
		search(main, keyword, button);
	}

	/** Types keyword on the shown search tab, presses button and waits for the answer. */
	static void search(MainActivity main, String keyword, int button) throws Exception {
		((EditText) main.findViewById(R.id.edit_keyword)).setText(keyword);
		main.findViewById(button).performClick();
		searched();
	}

	/** Waits until the search's progress dialog is gone. */
	static void searched() throws Exception {
		AppStart.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	String label() {
		return ((TextView) main.findViewById(R.id.search_kind_text1)).getText().toString();
	}

	@Test
	public void searchShowsTheBrandsMatchesWithTheirCountAndPlaysATappedOne() throws Exception {
		search("아이유", R.id.search_btn);
		assertEquals(Arrays.asList("[금영노래방] 좋은 날 - 아이유", "[금영노래방] 밤편지 - 아이유"),
				TitleActivityTest.titles(SearchFragment.search_list));
		assertEquals("검색 결과 (2)", label());
		ListView list = (ListView) main.findViewById(R.id.search_list);
		// Position 1 is the second result, 밤편지, whose video id the player must receive.
		list.performItemClick(null, 1, 0);
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("kyLetter002", play.getStringExtra("id"));
	}

	@Test
	public void keywordsWithSpacesAndAmpersandsAreSearchedAsTyped() throws Exception {
		EditText keyword = (EditText) main.findViewById(R.id.edit_keyword);
		keyword.setText("좋은 날");
		// Only a key-up of Enter is sent; the tab must search on it alone.
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		searched();
		assertEquals(Arrays.asList("[금영노래방] 좋은 날 - 아이유"), TitleActivityTest.titles(SearchFragment.search_list));
		// An unescaped & would cut q short in the stub's query parsing, so the single match shows
		// the keyword was sent encoded.
		search("너 & 나", R.id.search_btn);
		assertEquals(Arrays.asList("[금영노래방] 너 & 나 - 십센치"), TitleActivityTest.titles(SearchFragment.search_list));
	}

	@Test
	public void aKeywordWithoutMatchShowsNoResultAndAnEmptyOneSearchesNothing() throws Exception {
		// An empty keyword must send nothing, so no result list is set.
		main.findViewById(R.id.search_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(SearchFragment.search_list);
		search("없는노래", R.id.search_btn);
		// A search without match shows the no-result view in place of the list.
		assertEquals(View.VISIBLE, main.findViewById(R.id.search_result1).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.search_list).getVisibility());
	}

	@Test
	public void theOtherBrandButtonSearchesTheOtherChannel() throws Exception {
		search("사랑", R.id.other_btn);
		assertEquals(Arrays.asList("[태진노래방] 사랑은 늘 도망가 - 임영웅"), TitleActivityTest.titles(SearchFragment.search_list));
		// The count label names the brand searched rather than the plain result heading.
		assertEquals("태진 노래방 (1)", label());
	}
}
