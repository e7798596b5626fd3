/*
 * Reads t_body rows, which hold the LENGTH, WEIGHT, BODY_FAT_PER, BMI, ROHRER and KAUP columns, by
 * measurement date range. It can drop rows where the column for a kind code is null. The short
 * overloads pin the date or leave the start open, then delegate to the five-argument query, which
 * returns an open cursor or null after a logged exception. Each getNew method uses BaseDao's
 * limited query to fetch the single newest row where its column is not null.
 */
package jp.co.mirifen.systems.healthcare.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import jp.co.mirifen.systems.healthcare.db.DBCreate;

/**
 * 身体測定値のデータベースアクセッサです。
 * 
 */
public class BodyMeasurementDao extends BaseDataDao {
	static final String TABLE_NAME = "t_body";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public BodyMeasurementDao(DBCreate helper) {
		super(helper);
	}

	/**
	 * 指定した測定日付のデータを取得します。
	 * 
	 * @param dateInMillis
	 * @param kindCode
	 * @param orderBy
	 * @return Cursor
	 */
	public Cursor query(Long dateInMillis, int kindCode, String orderBy) {
		// Start and end are both dateInMillis, so only that exact TARGET_DT matches; a null
		// orderBy becomes DEFAULT_SORT.
		return query(dateInMillis, dateInMillis, kindCode, null, orderBy);

	}

	/**
	 * 指定した測定日以前のデータを取得します。降順で取得されます。
	 * 
	 * @param dateInMillis
	 * @param kindCode
	 * @return Cursor
	 */
	public Cursor queryUpToDate(Long dateInMillis, int kindCode) {
		// A null start drops the lower bound, and DEFAULT_SORT returns the newest rows first.
		return query(null, dateInMillis, kindCode, null,
				DEFAULT_SORT);
	}

	/**
	 * クエリーを実行します
	 * 
	 * @param startDateInMillis
	 * @param endDateInMillis
	 * @param kindCode
	 * @param column
	 *            取得項目指定
	 * @param orderBy
	 * @return Cursor
	 */
	public Cursor query(Long startDateInMillis, Long endDateInMillis,
			int kindCode, String[] column, String orderBy) {
		Cursor cursor = null;
		try {
			SQLiteDatabase sqlite = mHelper.getReadableDatabase();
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
			// 種別コードが指定されている場合、無い項目を除外する
			if (kindCode != 0) {
				if (selection.length() > 0) {
					selection += " and ";
				}
				// For example, kind code 42 adds "WEIGHT is not null". The column name goes into
				// the SQL text, so it comes only from getColumnName.
				selection += getColumnName(kindCode) + " is not null";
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
			// The exception is logged and null is returned, so callers must check the cursor
			// before use.
			Log.e("Err", ex.getMessage());
		}
		return cursor;
	}

	/**
	 * 種別コードに対するカラム名を返します。
	 * 
	 * @param kindCode
	 * @return
	 */
	@Override
	public String getColumnName(int kindCode) {
		// Kind codes 41 to 46 map to LENGTH, WEIGHT, BODY_FAT_PER, BMI, ROHRER and KAUP, and any
		// other code gives "". getMinValue and getMaxValue by kind code also go through this
		// mapping.
		return (kindCode == 41) ? "LENGTH"
				: (kindCode == 42) ? "WEIGHT"
						: (kindCode == 43) ? "BODY_FAT_PER"
								: (kindCode == 44) ? "BMI"
										: (kindCode == 45) ? "ROHRER"
												: (kindCode == 46) ? "KAUP"
														: "";
	}

	/**
	 * 最新の身長データを取得します。
	 * 
	 * @return Cursor
	 */
	public Cursor getNewLength() {
		String[] columns = new String[] { "LENGTH" };
		// The not-null filter skips newer rows that have no length, so the result is the latest
		// recorded length rather than the latest row.
		String selection = "LENGTH IS NOT NULL";
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		// Rows are ordered by newest date, then newest time within that date.
		String orderBy = "TARGET_DT desc,TARGET_TM desc";
		// A limit of "1" yields at most one row; an empty cursor means no length has been
		// recorded.
		String limit = "1";
		return query(BodyMeasurementDao.TABLE_NAME, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
	}

	/**
	 * 最新の体重データを取得します。
	 * 
	 * @return Cursor
	 */
	public Cursor getNewWeight() {
		String[] columns = new String[] { "WEIGHT" };
		// Works like getNewLength, but for WEIGHT, so a newer row without a weight is passed over.
		String selection = "WEIGHT IS NOT NULL";
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = "TARGET_DT desc,TARGET_TM desc";

		String limit = "1";

		return query(BodyMeasurementDao.TABLE_NAME, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
	}

	/**
	 * 最新のbmiを取得します。
	 * 
	 * @return Cursor
	 */
	public Cursor getNewBmi() {
		String[] columns = new String[] { "BMI" };
		// Uses the same newest-non-null pattern for BMI.
		String selection = "BMI IS NOT NULL";
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = "TARGET_DT desc,TARGET_TM desc";
		String limit = "1";
		return query(BodyMeasurementDao.TABLE_NAME, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
	}

	/**
	 * 最新のローレルを取得します。
	 * 
	 * @return Cursor
	 */
	public Cursor getNewRohrer() {
		String[] columns = new String[] { "ROHRER" };
		// Uses the same newest-non-null pattern for ROHRER.
		String selection = "ROHRER IS NOT NULL";
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = "TARGET_DT desc,TARGET_TM desc";
		String limit = "1";
		return query(BodyMeasurementDao.TABLE_NAME, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
	}

	/**
	 * 最新のカウプを取得します。
	 * 
	 * @return Cursor
	 */
	public Cursor getNewKaup() {
		String[] columns = new String[] { "KAUP" };
		// Uses the same newest-non-null pattern for KAUP, and the caller closes the returned
		// cursor.
		String selection = "KAUP IS NOT NULL";
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = "TARGET_DT desc,TARGET_TM desc";
		String limit = "1";

		return query(BodyMeasurementDao.TABLE_NAME, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
	}
}
