/*
 * Reads doctor-memo rows from the t_doctor table, filtered by an inclusive TARGET_DT range and
 * newest first by default. The single-date and up-to-date overloads both pass into the
 * four-argument query. That method builds the WHERE clause and its argument list in step, then
 * returns a Cursor, or null if the read throws.
 */
package jp.co.mirifen.systems.healthcare.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import jp.co.mirifen.systems.healthcare.db.DBCreate;

public class DoctorDao extends BaseDataDao {

	@Override
	public String getTableName() {
		return "t_doctor";
	}

	public DoctorDao(DBCreate helper) {
		super(helper);
	}

	/**
	 * Passing the same date as both bounds limits the result to rows whose TARGET_DT equals it.
	 */
	public Cursor query(Long date, String[] column, String orderby) {
		return query(date, date, column, orderby);
	}

	public Cursor query(Long date) {
		return query(date, date, null, "TARGET_DT desc,TARGET_TM desc");
	}

	/**
	 * A null start bound drops the lower condition, leaving only TARGET_DT<=date.
	 */
	public Cursor queryUpToDate(Long date) {
		return query(null, date, null, "TARGET_DT desc,TARGET_TM desc");
	}

	public Cursor query(Long startDate, Long endDate, String[] column,
			String orderby) {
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
