/*
 * Reads rows of the t_chemical table by measurement date range, and can keep only rows where the
 * column for a kind code is set. The short overloads either pin start and end to the same date or
 * leave the start open. All of them delegate to the five-argument query, which builds the WHERE
 * clause and returns an open cursor, or null after a logged exception. Column names come from
 * HealthUtil.getBiochemicalColumn.
 */
package jp.co.mirifen.systems.healthcare.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import jp.co.mirifen.systems.healthcare.db.DBCreate;
import jp.co.mirifen.systems.healthcare.util.HealthUtil;

/**
 * 生化学・尿のデータベースアクセッサです。
 * 
 */
public class BiochemicalExaminationDao extends BaseDataDao {
	static final String TABLE_NAME = "t_chemical";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public BiochemicalExaminationDao(DBCreate helper) {
		super(helper);
	}

	/**
	 * 指定した測定日時のデータを取得します<br>
	 * 測定結果の概要リスト表示に使用します。カラムは必要最低限で呼び出し元が行う。
	 * 
	 * @param dateInMillis
	 * @param column
	 * @return Cursor
	 */
	public Cursor query(Long dateInMillis, String column) {
		// Kind code 0 adds no column filter, so every row on that exact date is returned.
		return query(dateInMillis, dateInMillis, 0, null,
				DEFAULT_SORT);
	}

	/**
	 * 指定した測定日時と種別コードのデータを取得します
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
	 * 指定した日時以前のデータを。測定日時の降順で取得します<br>
	 * 測定スケジュールの前月のサマリ表示で使用します。
	 * 
	 * @param dateInMillis
	 * @param kindCode
	 * @return Cursor
	 */
	public Cursor queryUpToDate(Long dateInMillis, int kindCode) {
		// A null start drops the lower bound, leaving only TARGET_DT<=dateInMillis.
		return query(null, dateInMillis, kindCode, null,
				DEFAULT_SORT);
	}

	/**
	 * クエリーを実行します。
	 * 
	 * @param startDateInMillis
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
			// 種別コードが指定されている場合、無い項目を除外する
			if (kindCode != 0) {
				if (selection.length() > 0) {
					selection += " and ";
				}
				// For a nonzero kind code the selection gains "<column> is not null", so rows
				// without that result are dropped. The column name goes into the SQL text rather
				// than being bound.
				selection += getColumnName(kindCode) + " is not null";
			}

			// Callers that pass null still get newest-first order. The query passes null as the
			// column list, which selects every column.
			if (orderBy == null) {
				orderBy = DEFAULT_SORT;
			}

			// 行列を指定しない場合に取得する
			cursor = sqlite.query(TABLE_NAME, null, selection,
					selectionargs.toArray(new String[selectionargs.size()]),
					null, // groupBy
					null, // having
					orderBy);
		} catch (Exception ex) {
			// The exception is logged and null is returned, so callers must check the cursor
			// before using it.
			Log.e("Err", ex.getMessage());
		}
		return cursor;
	}

	/**
	 * 種別に対するカラム名を返します。
	 * 
	 * @param kindCode
	 * @return 種別のカラム名
	 */
	@Override
	public String getColumnName(int kindCode) {
		return HealthUtil.getBiochemicalColumn(kindCode);
	}
}
