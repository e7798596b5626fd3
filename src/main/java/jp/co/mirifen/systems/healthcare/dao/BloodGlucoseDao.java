/*
 * Reads t_glucose rows by measurement date range and glucose division, and builds a per-day
 * summary by joining t_history with t_glucose. The range query follows the other data DAOs: start
 * and end bounds on TARGET_DT, an optional GLUCOSE_DIVISION filter, and DEFAULT_SORT when no order
 * is given. It returns an open cursor, or null after a logged exception. getByDate returns one row
 * per history date before a cutoff, with the latest reading for each division from 0 to 7.
 * getNewBloodGlucose returns the single latest reading.
 */
package jp.co.mirifen.systems.healthcare.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.mirifen.systems.healthcare.db.DBCreate;

/**
 * 血糖値のデータベースアクセッサです。
 * 
 */
public class BloodGlucoseDao extends BaseDataDao {

	static final String TABLE_NAME = "t_glucose";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public BloodGlucoseDao(DBCreate helper) {
		super(helper);
	}

	/**
	 * 指定した日付のデータを取得します
	 * 
	 * @param dateInMillis
	 * @param division
	 *            種別CD
	 * @param orderby
	 *            オーダ―バイ
	 * @return Cursor
	 */
	public Cursor query(Long dateInMillis, Integer division, String orderby) {
		// Start and end are both dateInMillis, so only rows whose TARGET_DT equals it match.
		return query(dateInMillis, dateInMillis, division, null, orderby);
	}

	/**
	 * 指定した日付以前のデータを降順に取得します。
	 * 
	 * @param dateInMillis
	 * @param division
	 *            グルコース種別CD
	 * @return Cursor
	 */
	public Cursor queryUpToDate(Long dateInMillis, Integer division) {
		return query(null, dateInMillis, division, null,
				DEFAULT_SORT);
	}

	/**
	 * クエリーを実行します。
	 * 
	 * @param startDateInMillis
	 * @param endDateInMillis
	 * @param division
	 *            グルコース種別CD
	 * @param column
	 *            取得項目
	 * @return Cursor
	 */
	public Cursor query(Long startDateInMillis, Long endDateInMillis,
			Integer division, String[] column, String orderBy) {
		Cursor cursor = null;
		try {
			SQLiteDatabase sqlite = mHelper.getReadableDatabase();

			String selection = "";
			ArrayList<String> selectionargs = new ArrayList<String>();
			if (startDateInMillis != null) {
				if (selection.length() > 0) {
					selection += " and ";
				}
				selection += "TARGET_DT>=?";
				selectionargs.add(startDateInMillis.toString());
			}
			if (endDateInMillis != null) {
				if (selection.length() > 0) {
					selection += " and ";
				}
				selection += "TARGET_DT<=?";
				selectionargs.add(endDateInMillis.toString());
			}
			// A null or negative division adds no filter, while 0 is a real division and is
			// filtered on. For example, start 100, end null and division 3 give "TARGET_DT>=? and
			// GLUCOSE_DIVISION=?" with args {"100","3"}.
			if (division != null && division >= 0) {
				if (selection != null && selection.length() > 0) {
					selection += " and ";
				}
				selection += "GLUCOSE_DIVISION=?";
				selectionargs.add(String.valueOf(division));
			}
			if (orderBy == null) {
				orderBy = DEFAULT_SORT;
			}

			// column is passed through as given, so null selects every column.
			cursor = sqlite.query(TABLE_NAME, column, selection,
					selectionargs.toArray(new String[selectionargs.size()]),
					null, null, orderBy);
		} catch (Exception ex) {
			Log.e("Err", ex.getMessage());
		}

		return cursor;
	}

	/**
	 * 日付よりグルコース値のデータを取得します。
	 * 
	 * @param timeInMillis
	 * @return Cursor
	 */
	public Cursor getByDate(Long timeInMillis) {
		SQLiteDatabase sqlite = mHelper.getReadableDatabase();

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMillis);
		// Calendar adds one calendar day and keeps the time of day, so the cutoff is the same
		// moment on the next day.
		cal.add(Calendar.DAY_OF_MONTH, 1);

		// The outer set h has one row per distinct t_history date, with the largest table_id as
		// _id. Each of the eight left joins, g0 to g7, takes history rows of table_type 2 that
		// link to a glucose row of one division and groups them by date. SQLite takes the bare
		// glucose_lv and glucose_division from the row holding max(h.time), so each joined set
		// gives that day's latest reading for its division, or nulls if there is none. Dates at or
		// after the cutoff are excluded.
		return sqlite
				.rawQuery(
						"select * from (select date as dat,max(table_id) as _id from t_history h group by dat) h left join (select h.date as dat, max(h.time), g.glucose_lv, g.glucose_division from t_history h inner join t_glucose g on h.table_type=2 and h.table_id = g._id and g.glucose_division=0"
								+ " group by h.date) g0 on h.dat=g0.dat left join (select h.date as dat, max(h.time), g.glucose_lv, g.glucose_division from t_history h inner join t_glucose g on h.table_type=2 and h.table_id = g._id and g.glucose_division=1"
								+ " group by h.date) g1 on h.dat=g1.dat left join (select h.date as dat, max(h.time),g.glucose_lv, g.glucose_division from t_history h inner join t_glucose g on h.table_type=2 and h.table_id=g._id and g.glucose_division=2"
								+ " group by h.date) g2 on h.dat=g2.dat left join (select h.date as dat, max(h.time),g.glucose_lv,g.glucose_division from t_history h inner join t_glucose g on h.table_type=2 and h.table_id=g._id and g.glucose_division=3"
								+ " group by h.date) g3 on h.dat=g3.dat left join (select h.date as dat, max(h.time),g.glucose_lv,g.glucose_division from t_history h inner join t_glucose g on h.table_type=2 and h.table_id=g._id and g.glucose_division=4"
								+ " group by h.date) g4 on h.dat=g4.dat left join (select h.date as dat, max(h.time),g.glucose_lv,g.glucose_division from t_history h inner join t_glucose g on h.table_type=2 and h.table_id=g._id and g.glucose_division=5"
								+ " group by h.date) g5 on h.dat=g5.dat left join (select h.date as dat, max(h.time),g.glucose_lv,g.glucose_division from t_history h inner join t_glucose g on h.table_type=2 and h.table_id=g._id and g.glucose_division=6"
								+ " group by h.date) g6 on h.dat=g6.dat left join (select h.date as dat, max(h.time),g.glucose_lv,g.glucose_division from t_history h inner join t_glucose g on h.table_type=2 and h.table_id=g._id and g.glucose_division=7"
								+ " group by h.date) g7 on h.dat=g7.dat where h.dat < ? ",
						new String[] { String.valueOf(cal.getTimeInMillis()) });
	}

	/**
	 * 直近のグルコース値を取得する
	 * 
	 * @return Cursor
	 */
	public Cursor getNewBloodGlucose() {

		SQLiteDatabase readable = mHelper.getReadableDatabase();

		// Rows are ordered by newest date, then newest time, and Limit 1 leaves at most one row.
		// The caller must close the open cursor.
		Cursor c = readable
				.rawQuery(
						"select  GLUCOSE_LV,GLUCOSE_DIVISION from t_glucose g order by TARGET_DT desc , TARGET_TM desc Limit 1",
						null);
		return c;
	}
}
