/*
 * Reads t_blood_pressure rows by measurement date range, and can narrow them to one measurement
 * time slot whose code comes from a kind code. The date-based overloads delegate to the
 * five-argument query. That query builds the WHERE clause, falls back to DEFAULT_SORT and returns
 * an open cursor, or null after a logged exception. rowQuery runs SQL supplied by the caller, and
 * getNewPressure reads the latest BLD_PRESS_HIGH and BLD_PRESS_LOW values.
 */
package jp.co.mirifen.systems.healthcare.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import jp.co.mirifen.systems.healthcare.db.DBCreate;

/**
 * 血圧のデータベースアクセッサです。
 * 
 */
public class BloodPressureDao extends BaseDataDao {

	static final String TABLE_NAME = "t_blood_pressure";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public BloodPressureDao(DBCreate helper) {
		super(helper);
	}

	/**
	 * 指定した測定日時のデータを取得します。
	 * 
	 * @param dateInMillis
	 * @param colName
	 *            カラム名
	 * @param orderBy
	 * @return Cursor
	 */
	public Cursor query(Long dateInMillis, String colName, String orderBy) {
		// Kind code 0 adds no time slot filter, and a null order falls back to DEFAULT_SORT.
		return query(dateInMillis, dateInMillis, 0, null,
				orderBy);
	}

	/**
	 * 指定した測定日のデータを取得します。
	 * 
	 * @param dateInMillis
	 * @param kindCode
	 * @return Cursor
	 */
	public Cursor query(Long dateInMillis, int kindCode) {
		return query(dateInMillis, dateInMillis, kindCode, null,
				DEFAULT_SORT);
	}

	/**
	 * 指定した測定日以前のデータを取得します。ソートは測定日降順です。
	 * 
	 * @param dateInMillis
	 * @param kindCode
	 * @return Cursor
	 */
	public Cursor queryUpToDate(Long dateInMillis, int kindCode) {
		// A null start leaves only the upper date bound, so all rows up to that date come back,
		// newest first.
		return query(null, dateInMillis, kindCode, null,
				DEFAULT_SORT);
	}

	/**
	 * 血液データの間の開始日条件以上、終了日条件以下のデータを取得します。
	 * 
	 * @param startDateInMillis
	 *            場合によりnullの可能性あり
	 * @param endDateInMillis
	 * @param kindCode
	 * @param column
	 * @return Cursor
	 */
	public Cursor query(Long startDateInMillis, Long endDateInMillis,
			int kindCode, String[] column, String orderBy) {
		Cursor cursor = null;
		try {

			SQLiteDatabase sqlite = mHelper.getReadableDatabase();
			// 条件の組み立て
			String selection = "";
			ArrayList<String> selectionargs = new ArrayList<String>();
			// 指定された日付のデータを取得する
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
			// 種別コードが指定されている場合、測定時間で絞り込む
			if (kindCode != 0) {
				if (selection.length() > 0) {
					selection += " and ";
				}
				// The slot code from getPressureCode is bound as an argument. For example, kind
				// code 22 adds "BLD_TIME = ?" with the argument "1".
				selection += "BLD_TIME = ?";
				selectionargs.add(getPressureCode(kindCode));
			}
			if (orderBy == null) {
				orderBy = DEFAULT_SORT;
			}

			cursor = sqlite.query(TABLE_NAME, column, selection,
					selectionargs.toArray(new String[selectionargs.size()]),
					null, // groupBy
					null, // having
					orderBy);
		} catch (Exception ex) {
			// The exception is logged and null is returned, so callers must check the cursor.
			Log.e("Err", ex.getMessage());
		}
		return cursor;
	}

	/**
	 * Runs the given SQL with its bound arguments, and returns null if the query throws; otherwise
	 * it returns an open cursor for the caller to close.
	 */
	public Cursor rowQuery(String sql, String[] selectionArgs) {
		Cursor cursor = null;
		try {

			SQLiteDatabase sqlite = mHelper.getReadableDatabase();
			cursor = sqlite.rawQuery(sql, selectionArgs);
		} catch (Exception ex) {
			Log.e("Err", ex.getMessage());
		}
		return cursor;
	}

	/**
	 * 最新の血圧を取得します。
	 * 
	 * @return Cursor
	 */
	public Cursor getNewPressure() {

		// Only the two pressure columns are read, through BaseDao's query with a limit.
		String[] column = new String[] { "BLD_PRESS_HIGH",
				"BLD_PRESS_LOW" };

		// Newest day, then newest time, as DEFAULT_SORT. LIMIT "1" yields at most one row.
		return query("t_blood_pressure", column, null, null, null, null,
				"TARGET_DT desc,TARGET_TM desc", "1");
	}

	/**
	 * 血圧測定時間のコードを返します
	 * 
	 * @param kindCode
	 * @return 種別に対応するコード、無い場合は""
	 */
	public String getPressureCode(int kindCode) {
		// Kind codes 21, 22 and 23 map to the BLD_TIME codes "0", "1" and "2", and any other code
		// gives "".
		if (kindCode == 21) {
			return "0";
		} else if (kindCode == 22) {
			return "1";
		} else if (kindCode == 23) {
			return "2";
		} else {
			return "";
		}
	}
}
