/*
 * Reads symptom-condition rows from t_condition by date range, and merges one day's condition and
 * doctor memos into a single time-ordered list. The range overloads share one builder, which adds
 * a placeholder condition for each non-null bound. The union is a separate raw SQL read over both
 * tables.
 */
package jp.co.mirifen.systems.healthcare.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import jp.co.mirifen.systems.healthcare.db.DBCreate;

public class HealthSymptomsDao extends BaseDataDao {

	@Override
	public String getTableName() {
		return "t_condition";
	}

	public HealthSymptomsDao(DBCreate helper) {
		super(helper);
	}

	public Cursor query(Long date, String[] column, String orderby) {
		return query(date, date, column, orderby);
	}

	/**
	 * Uses the same date as both bounds, so only rows on that exact TARGET_DT match, newest first.
	 */
	public Cursor query(Long date) {
		return query(date, date, null, "TARGET_DT desc,TARGET_TM desc");
	}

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
			// Each bound adds its condition and its argument together, so placeholders and values
			// stay aligned; with both bounds null the filter stays empty.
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

	/**
	 * Each row is tagged MEMO_KBN 1 for a condition memo or 2 for a doctor memo, with the text
	 * under MEMO_DETAIL, sorted oldest first; the date fills both placeholders. A null date fails
	 * inside the try, so it is logged and null is returned.
	 */
	public Cursor queryUnionWithDoctorByDatreTime(Long date) {
		Cursor c = null;
		StringBuilder sql = new StringBuilder();
		sql.append("select 1 MEMO_KBN, MEMO_CONDITION MEMO_DETAIL");
		sql.append(",TARGET_DT,TARGET_TM from t_condition where");
		sql.append(" TARGET_DT = ? union all select 2 MEMO_KBN, MEMO_DOCTOR MEMO_DETAIL");
		sql.append(",TARGET_DT,TARGET_TM from t_doctor where TARGET_DT = ?");
		sql.append(" order by TARGET_DT,TARGET_TM");
		try {
			SQLiteDatabase db = mHelper.getReadableDatabase();
			c = db.rawQuery(sql.toString(),
					new String[] { date.toString(), date.toString() });
		} catch (Exception e) {
			Log.e("Err", e.getMessage());
		}
		return c;
	}
}
