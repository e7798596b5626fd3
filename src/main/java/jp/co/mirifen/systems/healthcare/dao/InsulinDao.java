/*
 * Reads insulin records from t_insulin, filtered by an inclusive TARGET_DT range and optionally by
 * INSULIN_TIME, newest first by default. The single-date and up-to-date overloads both delegate to
 * the five-argument query, which returns a Cursor, or null if the read throws.
 */
package jp.co.mirifen.systems.healthcare.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import jp.co.mirifen.systems.healthcare.db.DBCreate;

public class InsulinDao extends BaseDataDao {

	@Override
	public String getTableName() {
		return "t_insulin";
	}

	public InsulinDao(DBCreate helper) {
		super(helper);
	}

	public Cursor query(Long date, String[] column, String insulinTime,
			String orderby) {
		return query(date, date, column, insulinTime, orderby);
	}

	public Cursor query(Long date, String insulinTime) {
		return query(date, date, null, insulinTime, "TARGET_DT desc,TARGET_TM desc");
	}

	/**
	 * Leaves the start bound null, so every record up to and including the date qualifies.
	 */
	public Cursor queryUpToDate(Long date, String insulinTime) {
		return query(null, date, null, insulinTime, "TARGET_DT desc,TARGET_TM desc");
	}

	public Cursor query(Long startDate, Long endDate, String[] column,
			String insulinTime, String orderby) {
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
			// A null insulinTime skips this condition and matches every time slot. Otherwise the
			// value is bound as given, after the date bounds, so the argument order matches the
			// placeholders.
			if (insulinTime != null) {
				if (where.length() > 0) {
					where += " and ";
				}
				where += "INSULIN_TIME=?";
				dataList.add(insulinTime);
			}
			if (orderby == null) {
				orderby = "TARGET_DT desc,TARGET_TM desc";
			}
			c = db.query(getTableName(), column, where,
					dataList.toArray(new String[] {}), null, null, orderby);
		} catch (Exception e) {
			Log.e("Err", e.getMessage());
		}
		return c;
	}
}
