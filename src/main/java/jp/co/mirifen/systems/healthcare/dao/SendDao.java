/*
 * Reads rows of the t_send table, either all of them or those with a given DIRTY_FLAG, and fetches
 * a single row by _id. Both reads return a Cursor, or null when the database access throws, which
 * is only logged.
 */
package jp.co.mirifen.systems.healthcare.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import jp.co.mirifen.systems.healthcare.db.DBCreate;

public class SendDao extends BaseDao {
	protected static final String DEFAULT_SORT = "TARGET_DT desc";

	public SendDao(DBCreate helper) {
		super(helper);
	}

	public Cursor query(String[] column, String dirty) {
		return query(column, dirty, DEFAULT_SORT);
	}

	public Cursor query(String[] column, String dirty, String orderby) {
		Cursor c = null;
		try {
			SQLiteDatabase db = mHelper.getReadableDatabase();
			String where = null;
			ArrayList<String> dataList = new ArrayList<String>();
			// With dirty null the selection stays null and no argument is bound, so every row is
			// returned.
			if (dirty != null) {
				where = "DIRTY_FLAG=?";
				dataList.add(dirty);
			}
			if (orderby == null) {
				orderby = DEFAULT_SORT;
			}
			c = db.query("t_send", column, where,
					dataList.toArray(new String[dataList.size()]), null, null,
					orderby);
		} catch (Exception e) {
			Log.e("Err", e.getMessage());
		}
		return c;
	}

	/**
	 * Reads all columns of the rows whose _id equals the given string, which is bound as an
	 * argument.
	 */
	public Cursor getById(String id) {
		Cursor c = null;
		try {
			SQLiteDatabase db = mHelper.getReadableDatabase();
			String sql = "select * from t_send where _id=?";
			c = db.rawQuery(sql, new String[] { id });
		} catch (Exception e) {
			Log.e("Err", e.getMessage());
		}
		return c;
	}
}
