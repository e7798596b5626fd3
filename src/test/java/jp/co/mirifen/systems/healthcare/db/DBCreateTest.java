/*
 * Checks, under Robolectric, which days the send table lists as waiting: adding, changing, moving
 * and deleting a temperature record each mark its day, while a lab result marks none. The helper
 * dirtyDays prints each listed row as TARGET_DT/DOC_ID, and markSent clears DIRTY_FLAG and stores
 * a post id on every listed row. Each step therefore starts from an empty list and shows whether
 * the day keeps that id.
 */
package jp.co.mirifen.systems.healthcare.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.mirifen.systems.healthcare.AppTestSupport;
import jp.co.mirifen.systems.healthcare.dao.SendDao;
import jp.co.mirifen.systems.healthcare.dao.TemperatureDao;

@RunWith(RobolectricTestRunner.class)
public class DBCreateTest {

	private static final long DAY1 = 1303570800000L;
	private static final long DAY2 = DAY1 + 86400000L;

	private final SendDao sendDao = AppTestSupport.app().getDao(SendDao.class);

	/** The days waiting to be sent, as the send screen reads them. */
	private String dirtyDays() {
		// Rows come back as "date/docId" with a single space between them, e.g. "1303570800000/7";
		// the trim drops the last space, so no rows gives "".
		Cursor c = sendDao.query(new String[] { "TARGET_DT", "DOC_ID" }, "1");
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(c.getLong(0)).append('/').append(c.getLong(1)).append(' ');
		}
		c.close();
		return sb.toString().trim();
	}

	private void markSent(long docId) {
		Cursor c = sendDao.query(new String[] { "_id" }, "1");
		while (c.moveToNext()) {
			ContentValues v = new ContentValues();
			v.put("DIRTY_FLAG", "0");
			v.put("DOC_ID", docId);
			sendDao.update("t_send", v, c.getString(0));
		}
		c.close();
	}

	@Test
	public void addChangeAndDeleteMarkTheDayKeepingItsPost() {
		TemperatureDao dao = AppTestSupport.app().getDao(TemperatureDao.class);
		long id = AppTestSupport.addRecord("t_temperature", 0, DAY1, 0, "TEMPERATURE", "36.5", "TEMPERATURE_TYPE", 2);
		assertEquals(DAY1 + "/0", dirtyDays());

		markSent(7);
		assertEquals("", dirtyDays());
		ContentValues v = new ContentValues();
		v.put("TEMPERATURE", "36.8");
		dao.update("t_temperature", v, String.valueOf(id));
		assertEquals(DAY1 + "/7", dirtyDays());

		markSent(7);
		v.put("TARGET_DT", DAY2);
		dao.update("t_temperature", v, String.valueOf(id));
		// Moving the record to DAY2 marks both days: the new one with no post yet (0) and the old
		// one keeping post 7, with DAY2 listed first.
		assertEquals(DAY2 + "/0 " + DAY1 + "/7", dirtyDays());

		markSent(7);
		dao.delete("t_temperature", String.valueOf(id));
		assertEquals(DAY2 + "/7", dirtyDays());
	}

	@Test
	public void labResultMarksNothing() {
		AppTestSupport.addRecord("t_chemical", 4, DAY1, 0, "HB", "14.2");
		assertEquals("", dirtyDays());
	}
}
