/*
 * Drives the app end to end for the start command and for the tests. enter starts the stub, builds
 * TitleActivity, answers the brand picker unless the loading dialog shows instead, and builds
 * MainActivity from the intent that TitleActivity starts. nextActivity and waitFor poll the main
 * looper while the charts load on other threads. show clicks a tab and lets its fragment
 * transaction run; list finds whichever of the four tab lists the shown fragment holds.
 */
package com.symelio.karaoke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import youtube.YouTubeStub;

/**
 * The app's start, as its users start it, with Robolectric as the Android host and the YouTube
 * stand-in of stubs/ on loopback: launches TitleActivity, picks a brand in the first-launch picker
 * (-Dbrand=0 금영, 1 태진), lets the charts load into MainActivity and prints what its tabs show.
 * README's start command runs it; the tests enter the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		MainActivity main = enter(Integer.getInteger("brand", 0));
		for (int tab : new int[] {R.id.tab_top, R.id.tab_new, R.id.tab_search, R.id.tab_playlist}) {
			show(main, tab);
			System.out.println("== " + ((TextView) main.findViewById(tab)).getText());
			ListView list = list(main);
			for (int i = 0; i < list.getCount(); i++) {
				// Each row comes from the adapter rather than from the list's children, so rows
				// beyond the visible ones are printed too.
				View row = list.getAdapter().getView(i, null, list);
				boolean thumb = ((ImageView) row.findViewById(R.id.thumbview)).getDrawable() != null;
				System.out.println("  " + (thumb ? "[thumbnail] " : "[no thumbnail] ")
						+ ((TextView) row.findViewById(R.id.music_text)).getText());
			}
		}
	}

	/**
	 * Launches TitleActivity, picks row in the picker when it shows, waits for the charts and
	 * returns the MainActivity that TitleActivity opens.
	 */
	static MainActivity enter(int row) throws Exception {
		YouTubeStub.start();
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// On a later launch the saved brand skips the picker, so the latest dialog is the loading
		// one and nothing is clicked.
		if (!(picker instanceof ProgressDialog)) {
			shadowOf(picker).clickOnItem(row);
			picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		// Robolectric only records the started intent, so MainActivity is built here from that
		// intent.
		return Robolectric.buildActivity(MainActivity.class, nextActivity(title)).setup().get();
	}

	/** Runs the main looper until activity starts another one, and returns its intent. */
	static Intent nextActivity(Activity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		// The one-slot array carries the intent out of the lambda; getNextStartedActivity takes
		// the intent off Robolectric's queue, so it is kept on the first hit.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs the main looper, while background tasks go on, until done holds. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 1000 rounds of 20 ms, about 20 seconds, before giving up.
		for (int wait = 0; wait < 1000; wait++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			// Sleeping off the main looper lets the background work progress; idle only runs what
			// is already posted.
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Chooses a tab of the main screen. */
	static void show(MainActivity main, int tab) {
		main.findViewById(tab).performClick();
		// Idling runs the commit of showTab's transaction, so the new tab's view exists on return.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list that the shown tab holds. */
	static ListView list(MainActivity main) {
		View shown = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
		for (int id : new int[] {R.id.best_list, R.id.new_list, R.id.search_list, R.id.playlist_list}) {
			if (shown.findViewById(id) != null) {
				return (ListView) shown.findViewById(id);
			}
		}
		// None of the four lists is in the shown fragment.
		return null;
	}
}
