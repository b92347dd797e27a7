/*
 * Adds and deletes favorites through the screen as a user does, by long presses on list rows
 * answered in the dialog that follows. It checks both the rows stored in MainActivity.handler and
 * what the playlist tab shows. Each test starts on a fresh main screen entered with the first
 * brand.
 */
package com.symelio.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
	MainActivity main;

	@Before
	public void enter() throws Exception {
		main = AppStart.enter(0);
	}

	/**
	 * Holds a finger on a row of the shown list and lifts it, which must open no player, then
	 * answers the dialog that asks, which must have title.
	 */
	void longPress(int position, String title, int button) {
		ListView list = AppStart.list(main);
		// Lets the list lay out its rows before one is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// getChildAt counts only the children on screen, hence the offset by the first visible
		// position.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		long down = SystemClock.uptimeMillis();
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// A second of looper time passes the long-press timeout, so the up event ends a long press
		// rather than a tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// A tap would have started PlayerActivity, so nothing must have started.
		assertNull(shadowOf(main).getNextStartedActivity());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(ask).getTitle());
		ask.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	String playlistFirst() {
		AppStart.show(main, R.id.tab_playlist);
		// Rows come newest first, so position 0 is the favorite saved last.
		return ((Info_hitsList) AppStart.list(main).getItemAtPosition(0)).video_id;
	}

	@Test
	public void deletedFavoritesAreTheRowsSavedForThem() throws Exception {
		AppStart.show(main, R.id.tab_top);
		longPress(0, "즐겨찾기 추가", AlertDialog.BUTTON_POSITIVE);
		AppStart.show(main, R.id.tab_new);
		longPress(0, "즐겨찾기 추가", AlertDialog.BUTTON_POSITIVE);
		AppStart.show(main, R.id.tab_search);
		SearchFragmentTest.search(main, "밤편지", R.id.search_btn);
		longPress(0, "즐겨찾기 추가", AlertDialog.BUTTON_POSITIVE);
		// The search's row was saved last, so it leads the playlist; the two deletes remove it and
		// then the new chart's row, leaving the top chart's.
		assertEquals("kyLetter002", playlistFirst());
		longPress(0, "삭제", AlertDialog.BUTTON_POSITIVE);
		longPress(0, "삭제", AlertDialog.BUTTON_POSITIVE);

		List<Info_hitsList> stored = MainActivity.handler.getAllInfo();
		assertEquals(1, stored.size());
		assertEquals("kyLoved0003", stored.get(0).video_id);
		assertEquals("kyLoved0003", playlistFirst());
	}

	@Test
	public void cancelChangesNothingAndAFavoriteSavedAfterADeletedOneIsDeletedToo() {
		AppStart.show(main, R.id.tab_new);
		// Cancel must store nothing.
		longPress(0, "즐겨찾기 추가", AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, MainActivity.handler.getAllInfo().size());
		longPress(0, "즐겨찾기 추가", AlertDialog.BUTTON_POSITIVE);
		assertEquals("kyHorizon06", playlistFirst());
		// Cancel on the delete question must keep the row.
		longPress(0, "삭제", AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, MainActivity.handler.getAllInfo().size());
		longPress(0, "삭제", AlertDialog.BUTTON_POSITIVE);

		// A favorite saved after a deletion must itself be deletable, leaving the store empty.
		AppStart.show(main, R.id.tab_top);
		longPress(0, "즐겨찾기 추가", AlertDialog.BUTTON_POSITIVE);
		assertEquals("kyLoved0003", playlistFirst());
		longPress(0, "삭제", AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, MainActivity.handler.getAllInfo().size());
	}
}
