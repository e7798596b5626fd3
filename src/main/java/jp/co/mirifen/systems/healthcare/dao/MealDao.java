/*
 * Reads meal records from t_meal with an inclusive TARGET_DT range and an optional MEAL_KIND
 * filter, newest first unless another order is given. Every overload reaches the five-argument
 * query. That method builds the filter and its arguments side by side and returns a Cursor, or
 * null after logging a failure.
 */
package jp.co.mirifen.systems.healthcare.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import jp.co.mirifen.systems.healthcare.db.DBCreate;

public class MealDao extends BaseDataDao {

	@Override
	public String getTableName() {
		return "t_meal";
	}

	public MealDao(DBCreate helper) {
		super(helper);
	}

	public Cursor query(Long date, String[] column, Integer mealKind,
			String orderby) {
		return query(date, date, column, mealKind, orderby);
	}

	/**
	 * For example, query(d, 2) yields TARGET_DT>=? and TARGET_DT<=? and MEAL_KIND=? with the
	 * arguments d, d and 2.
	 */
	public Cursor query(Long date, Integer mealKind) {
		return query(date, date, null, mealKind, "TARGET_DT desc,TARGET_TM desc");
	}

	public Cursor queryUpToDate(Long date, Integer mealKind) {
		return query(null, date, null, mealKind, "TARGET_DT desc,TARGET_TM desc");
	}

	public Cursor query(Long startDate, Long endDate, String[] column,
			Integer mealKind, String orderby) {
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
			// A null mealKind keeps all kinds; otherwise the Integer is bound as its decimal
			// string.
			if (mealKind != null) {
				if (where.length() > 0) {
					where += " and ";
				}
				where += "MEAL_KIND=?";
				dataList.add(mealKind.toString());
			}
			if (orderby == null) {
				orderby = "TARGET_DT desc,TARGET_TM desc";
			}
			c = db.query(getTableName(), column, where,
					dataList.toArray(new String[dataList.size()]), null, null,
					orderby);
		} catch (Exception e) {
			Log.e("Err", e.getMessage());
		}
		return c;
	}
}
