/*
 * Adds read helpers shared by the per-measurement tables, each of which has a TARGET_DT column.
 * Subclasses name their table through getTableName and map a kind code to a column through
 * getColumnName. getMinValue and getMaxValue by kind code resolve that column first, then
 * aggregate it within optional TARGET_DT bounds. getMinTime and getMaxTime read the earliest or
 * latest TARGET_DT of a table passed in, and getById returns the whole row for an _id.
 */
package jp.co.mirifen.systems.healthcare.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import jp.co.mirifen.systems.healthcare.db.DBCreate;

/**
 * 病院で測定したデータを格納するテーブルに対するDaoの基底クラス
 * 
 */
public abstract class BaseDataDao extends BaseDao {

	public BaseDataDao(DBCreate helper) {
		super(helper);
	}

	/**
	 * getMinValue, getMaxValue and getById all read this table; each subclass returns its own
	 * constant.
	 */
	public abstract String getTableName();

	/**
	 * 種別コードに対するカラム名を返します。<br>
	 * このメソッドは継承先のクラスによって実装が異なります。
	 * 
	 * @param kindCode
	 * @return
	 */
	public String getColumnName(int kindCode) {
		// Returns an empty string here; subclasses that filter or aggregate by kind code override
		// it.
		return "";
	}

	/**
	 * 最小の測定/採血日を取得します
	 * 
	 * @param tableName
	 * @return long
	 */

	public long getMinTime(String tableName) {

		// This is an aggregate with no GROUP BY, so the query yields a single row.
		String[] columns = new String[] { "min(TARGET_DT)" };
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;

		Cursor c = query(tableName, columns, selection, selectionArgs, groupBy,
				having, orderBy);
		try {
			// This default is returned when the cursor has no row.
			long result = 0L;
			if (c.moveToNext()) {
				result = c.getLong(0);
			}
			return result;
		} finally {
			// The cursor is closed in finally, so it is released even if reading throws.
			c.close();
		}
	}

	/**
	 * 最大の測定/採血日を取得します
	 * 
	 * @param tableName
	 * @return long
	 */
	public long getMaxTime(String tableName) {

		// Same as getMinTime, but with max in place of min.
		String[] columns = new String[] { "max(TARGET_DT)" };
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;

		Cursor c = query(tableName, columns, selection, selectionArgs, groupBy,
				having, orderBy);
		try {
			long result = 0L;
			if (c.moveToNext()) {
				result = c.getLong(0);
			}
			return result;
		} finally {
			c.close();
		}
	}

	/**
	 * 最小値を取得します
	 * 
	 * @param startDateInMillis
	 *            開始日
	 * @param endDateInMillis
	 *            終了日
	 * @param kindCode
	 *            種別コード
	 * @return float
	 */
	public float getMinValue(Long startDateInMillis, Long endDateInMillis,
			int kindCode) {
		// The subclass's getColumnName turns the kind code into a column before the column-based
		// overload runs.
		String column = getColumnName(kindCode);
		return getMinValue(startDateInMillis, endDateInMillis, column);
	}

	public float getMinValue(Long startDateInMillis, Long endDateInMillis,
			String column) {
		// 最小値を取得する
		String[] columns = new String[] { "min(" + column + ")" };
		// The selection is built clause by clause, and each bound adds " and " only if a clause
		// comes before it. For example, start 100 and end 200 give "TARGET_DT>=? and TARGET_DT<=?"
		// with args {"100","200"}. If both are null, the selection stays "" with an empty argument
		// array, so the aggregate covers the whole table.
		String selection = "";
		ArrayList<String> selectionargs = new ArrayList<String>();

		// /////最小値を取得する////////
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

		// The column name goes into the SQL text, while the date bounds are bound as arguments.
		Cursor cursor = query(getTableName(), columns, selection,
				selectionargs.toArray(new String[selectionargs.size()]), null,
				null, null);
		try {
			if (cursor.moveToNext()) {
				return cursor.getFloat(0);
			}
			return cursor.getFloat(0);
		} finally {
			cursor.close();
		}
	}

	/**
	 * 最大値を取得します
	 * 
	 * @param startDateInMillis
	 *            開始日
	 * @param endDateInMillis
	 *            終了日
	 * @param kindCode
	 *            種別コード
	 * @return float
	 */

	public float getMaxValue(Long startDateInMillis, Long endDateInMillis,
			int kindCode) {
		String column = getColumnName(kindCode);
		return getMaxValue(startDateInMillis, endDateInMillis, column);
	}

	public float getMaxValue(Long startDateInMillis, Long endDateInMillis,
			String column) {
		// 最大値
		String[] columns = new String[] { "max(" + column + ")" };
		String selection = "";
		ArrayList<String> selectionargs = new ArrayList<String>();
		// Builds the selection the same way as getMinValue.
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

		Cursor cursor = query(getTableName(), columns, selection,
				selectionargs.toArray(new String[selectionargs.size()]), null,
				null, null);
		try {
			if (cursor.moveToNext()) {
				return cursor.getFloat(0);
			}
			return cursor.getFloat(0);
		} finally {
			cursor.close();
		}
	}

	/**
	 * IDをもとにデータを取得します
	 * 
	 * @param id
	 *            ID
	 * @return Cursor
	 */

	public Cursor getById(String id) {
		Cursor cursor = null;
		try {
			SQLiteDatabase sqlite = mHelper.getReadableDatabase();
			// The table name is concatenated into the SQL and the id is a bound argument; the
			// database stays open for the cursor.
			cursor = sqlite.rawQuery("select * from " + getTableName()
					+ " where _id=?", new String[] { id });

		} catch (Exception ex) {
			Log.e("Err", ex.getMessage());
		}
		// Returns null when the query threw, and otherwise an open cursor that the caller must
		// close.
		return cursor;
	}

}
