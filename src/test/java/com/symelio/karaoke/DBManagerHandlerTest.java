/*
 * Checks DBManagerHandler on Robolectric's application database, which starts empty in each test.
 * getAllInfo must list the newest row first, deleteInfo must report whether it removed a row, and
 * ids must keep rising after deleteAll until resetIncrement.
 */
package com.symelio.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerHandlerTest {
	DBManagerHandler db = new DBManagerHandler(RuntimeEnvironment.getApplication());

	@Test
	public void getAllInfoListsTheNewestFirst() {
		assertTrue(db.getAllInfo().isEmpty());
		db.insert("A", "http://127.0.0.1/a.png", "a");
		db.insert("B", "http://127.0.0.1/b.png", "b");
		List<Info_hitsList> rows = db.getAllInfo();
		assertEquals(2, rows.size());
		assertEquals("B", rows.get(0).title);
		assertEquals(2, rows.get(0).idx);
		assertEquals("b", rows.get(0).video_id);
		assertEquals("A", rows.get(1).title);
	}

	@Test
	public void deleteInfoTellsWhetherTheRowExisted() {
		long id = db.insert("A", "http://127.0.0.1/a.png", "a");
		// id + 1 was never inserted, so nothing is deleted; deleting id a second time finds
		// nothing either.
		assertFalse(db.deleteInfo((int) id + 1));
		assertTrue(db.deleteInfo((int) id));
		assertFalse(db.deleteInfo((int) id));
	}

	@Test
	public void resetIncrementAfterDeleteAllNumbersFromOneAgain() {
		db.insert("A", "http://127.0.0.1/a.png", "a");
		db.deleteAll();
		// deleteAll keeps the id counter, so the row after id 1 gets id 2; only resetIncrement
		// after deleteAll brings the next id back to 1.
		assertEquals(2, db.insert("B", "http://127.0.0.1/b.png", "b"));
		db.deleteAll();
		db.resetIncrement();
		assertEquals(1, db.insert("C", "http://127.0.0.1/c.png", "c"));
		assertEquals(1, db.getAllInfo().size());
	}
}
