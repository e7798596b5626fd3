/*
 * Reads temperature records from t_temperature by an inclusive TARGET_DT range and an optional
 * temperature type, and reports the lowest and highest TEMPERATURE stored. The date overloads
 * delegate to the four-argument query, which returns a Cursor, or null after logging a failure.
 * The min and max helpers each run an aggregate query and close their cursor before returning.
 */
package jp.co.mirifen.systems.healthcare.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import jp.co.mirifen.systems.healthcare.db.DBCreate;

public class TemperatureDao extends BaseDataDao {

	private static final String DEFAULT_SORT = "TARGET_DT desc,TARGET_TM desc";

	@Override
	public String getTableName() {
		return "t_temperature";
	}

	public TemperatureDao(DBCreate helper) {
		super(helper);
	}

	/**
	 * Uses the same date as both bounds, so only that day's rows match.
	 */
	public Cursor query(Long date, int kindCode, String orderBy) {
		return query(date, date, kindCode, orderBy);
	}

	public Cursor queryUpToDate(Long date, int kindCode) {
		return query(null, date, kindCode, DEFAULT_SORT);
	}

	public Cursor query(Long startDate, Long endDate, int kindCode,
			String orderBy) {
		// The column list stays null, so every column is returned.
		String[] column = null;
		Cursor c = null;
		try {
			SQLiteDatabase db = mHelper.getReadableDatabase();
			String where = "";
			ArrayList<String> dataList = new ArrayList<String>();
			if (startDate != null) {
				if (where.length() > 0) {
					where += " and ";
				}
				where += "TARGET_DT>=?";
				dataList.add(startDate.toString());
			}
			if (endDate != null) {
				if (where.length() > 0) {
					where += " and ";
				}
				where += "TARGET_DT<=?";
				dataList.add(endDate.toString());
			}
			// A kind code of zero means no type filter; the TEMPERATURE_TYPE condition is added
			// only for a nonzero kind code.
			if (kindCode != 0) {
				if (where.length() > 0) {
					where += " and ";
				}
				where += "TEMPERATURE_TYPE = ?";
				// kind code 11 is stored as temperature type 2, kind code 12 as type 1
				if (kindCode == 11) {
					dataList.add(String.valueOf(2));
				}
				if (kindCode == 12) {
					dataList.add(String.valueOf(1));
				}
			}
			if (orderBy == null) {
				orderBy = DEFAULT_SORT;
			}
			c = db.query(getTableName(), column, where,
					dataList.toArray(new String[dataList.size()]), null, null,
					orderBy);
		} catch (Exception e) {
			Log.e("Err", e.getMessage());
		}
		return c;
	}

	/**
	 * Runs min(TEMPERATURE) with no selection arguments and reads the single aggregate column; the
	 * finally block closes the cursor after the value is read.
	 */
	public float getMinTemp() {
		String[] columns = { "min(TEMPERATURE)" };
		final Cursor c = query(getTableName(), columns, null, null, null,
				null, null);
		try {
			if (c.moveToNext()) {
				return c.getFloat(0);
			}
			return c.getFloat(0);
		} finally {
			c.close();
		}
	}

	public float getMaxTemp() {
		String[] columns = { "max(TEMPERATURE)" };
		final Cursor c = query(getTableName(), columns, null, null, null,
				null, null);
		try {
			if (c.moveToNext()) {
				return c.getFloat(0);
			}
			return c.getFloat(0);
		} finally {
			c.close();
		}
	}
}
