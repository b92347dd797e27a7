/*
 * Tests the title screen's launch: the brand picker on first launch and its saved choice, the
 * charts loaded from the stub into TitleActivity's static lists, the move to MainActivity, the
 * fallback when search cannot be reached, and playing a chart row in PlayerActivity. titles also
 * asserts that every song carries a thumbnail, so every list compared through it covers thumbnails
 * too.
 */
package com.symelio.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import youtube.YouTubeStub;

@RunWith(RobolectricTestRunner.class)
public class TitleActivityTest {

	static List<String> titles(List<Info_hitsList> songs) {
		List<String> titles = new ArrayList<>();
		for (Info_hitsList song : songs) {
			assertNotNull(song.title + " has its thumbnail", song.thum);
			titles.add(song.title);
		}
		return titles;
	}

	@Test
	public void firstLaunchAsksForTheBrandThenLoadsItsChartsIntoTheMainScreen() throws Exception {
		YouTubeStub.start();
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(title);
		title.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.action_settings));

		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("노래방 선택", shadowOf(picker).getTitle());
		// Item 1 is 태진, the brand picked below.
		assertEquals("태진 노래방", picker.getListView().getAdapter().getItem(1));
		shadowOf(picker).clickOnItem(1);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The default 100 differs from both choices, so this fails if nothing was saved; picking
		// item 1 must store 1 under ke_kind in pref.
		assertEquals(1, title.getSharedPreferences("pref", 0).getInt("ke_kind", 100));

		Intent next = AppStart.nextActivity(title);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// TitleActivity finishes itself as it opens the main screen.
		assertTrue(title.isFinishing());
		// by view count without the first answer, and by date; the channel answer has no videoId
		assertEquals(Arrays.asList("[태진노래방] 사랑은 늘 도망가 - 임영웅", "[태진노래방] Hype Boy - 뉴진스",
				"[태진노래방] 밤양갱 - 비비", "[태진노래방] 별 보러 가자 - 적재", "[태진노래방] 비도 오고 그래서 - 헤이즈"),
				titles(TitleActivity.hits_list));
		assertEquals(Arrays.asList("[태진노래방] 밤양갱 - 비비", "[태진노래방] 비도 오고 그래서 - 헤이즈",
				"[태진노래방] Hype Boy - 뉴진스", "[태진노래방] 사랑은 늘 도망가 - 임영웅", "[태진노래방] 별 보러 가자 - 적재",
				"[태진노래방] 봄날 - 방탄소년단"), titles(TitleActivity.new_list));

		// A second launch finds the brand saved, so it shows the loading dialog instead of the
		// picker and loads the same brand's chart.
		TitleActivity again = Robolectric.buildActivity(TitleActivity.class).setup().get();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		AppStart.nextActivity(again);
		assertEquals("[태진노래방] 사랑은 늘 도망가 - 임영웅", TitleActivity.hits_list.get(0).title);
	}

	@Test
	public void untouchedPickerKeepsTheFirstBrand() throws Exception {
		YouTubeStub.start();
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		// Confirming without a pick must store brand 0.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, title.getSharedPreferences("pref", 0).getInt("ke_kind", 100));
		AppStart.nextActivity(title);
		assertEquals("[금영노래방] 사랑을 했다 - 아이콘", TitleActivity.hits_list.get(0).title);
	}

	@Test
	public void anUnreachableSearchStillOpensTheMainScreenWithTheFavoritesThumbnails() throws Exception {
		String search = YouTubeStub.start();
		// The favorite's thumbnail address is built from the search address, so it points at the
		// stub's /thumb/ path, which still answers while search is offline.
		new DBManagerHandler(RuntimeEnvironment.getApplication()).insert("A", search.replace("youtube/v3/search", "thumb/a.png"), "a");
		// Makes the stub drop every search connection; cleared in finally because the stub and its
		// setting are shared by every later test in the JVM.
		System.setProperty("youtube.offline", "true");
		try {
			AppStart.enter(0);
		} finally {
			System.clearProperty("youtube.offline");
		}
		// Both charts come out empty, yet the main screen opens and the playlist still loads from
		// the database with its thumbnail.
		assertTrue(TitleActivity.hits_list.isEmpty() && TitleActivity.new_list.isEmpty());
		assertEquals(Arrays.asList("A"), titles(TitleActivity.playlist_list));
	}

	@Test
	public void aTapOnAChartRowPlaysThatSong() throws Exception {
		MainActivity main = AppStart.enter(0);
		int[] tabs = {R.id.tab_top, R.id.tab_new};
		// The first rows' video ids of the first brand's top and new charts.
		String[] ids = {"kyLoved0003", "kyHorizon06"};
		for (int i = 0; i < tabs.length; i++) {
			AppStart.show(main, tabs[i]);
			ListView list = AppStart.list(main);
			list.performItemClick(null, 0, 0);
			Intent play = shadowOf(main).getNextStartedActivity();
			assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
			assertEquals(ids[i], play.getStringExtra("id"));

			PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
			// The WebView is the only child of the content frame, as PlayerActivity sets it as the
			// whole view.
			WebView web = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
			// startsWith, since the autoplay query follows the id.
			assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.youtube.com/embed/" + ids[i]));
		}
	}
}
