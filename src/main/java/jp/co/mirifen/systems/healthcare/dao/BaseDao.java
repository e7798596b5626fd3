/*
 * Wraps single-statement writes and reads on an SQLite database held by a DBCreate helper, for
 * subclasses that each map one table. insert, update and delete work on any table, and update and
 * delete match rows by _id. The history methods work on the fixed table t_history and match rows
 * by TABLE_TYPE and TABLE_ID. Each write gets a writable database, runs one statement in its own
 * transaction, marks it successful and ends it in finally, so a thrown exception is logged and the
 * statement is rolled back. The query overloads return an open Cursor that the caller must close.
 */
package jp.co.mirifen.systems.healthcare.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import jp.co.mirifen.systems.healthcare.db.DBCreate;

/**
 * すべてのDaoが継承するクラス
 * 
 */
public abstract class BaseDao {
	/** 降順　デフォルトでのソート順 */
	public static final String DEFAULT_SORT = "TARGET_DT desc,TARGET_TM desc";

	/** 昇順　デフォルトでのソート順 */
	public static final String ASC_SORT = "TARGET_DT asc,TARGET_TM asc";

	/**
	 * Subclasses use this helper directly for their own queries; the constructor sets it.
	 */
	public SQLiteOpenHelper mHelper;

	public BaseDao(DBCreate helper) {
		mHelper = helper;
	}

	/**
	 * 登録処理
	 * 
	 * @param tableName
	 * @param valueList
	 * @return ID
	 */
	public Long insert(String tableName, ContentValues valueList) {
		SQLiteDatabase db = null;
		// id stays null if getWritableDatabase or insert throws. SQLiteDatabase.insert itself
		// returns -1 when it cannot insert the row, so callers must check for both.
		Long id = null;
		try {
			db = mHelper.getWritableDatabase();
			db.beginTransaction();
			id = db.insert(tableName, null, valueList);
			// This is reached only when insert did not throw; endTransaction in finally commits if
			// this was set and rolls back otherwise.
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e("Err", ex.getMessage());
		} finally {
			// db is still null when getWritableDatabase threw, so there is no transaction to end.
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return id;
	}

	/**
	 * データ更新処理
	 * 
	 * @param tableName
	 * @param valueList
	 * @param id
	 * @return boolean
	 */
	public boolean update(String tableName, ContentValues valueList, String id) {
		SQLiteDatabase db = null;
		// count stays 0 when an exception occurs, so a failure and an unmatched _id both return
		// false.
		Integer count = 0;
		try {
			db = mHelper.getWritableDatabase();
			db.beginTransaction();
			// The row is matched by its _id column, and id is bound as an argument rather than
			// placed in the SQL text.
			count = db.update(tableName, valueList, "_id=?", new String[] { id });
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e("Err", ex.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
		return count > 0;
	}

	/**
	 * データ削除処理
	 * 
	 * @param tableName
	 * @param id
	 * @return
	 */
	public boolean delete(String tableName, String id) {
		SQLiteDatabase db = null;
		Integer count = 0;
		try {
			db = mHelper.getWritableDatabase();
			db.beginTransaction();
			count = db.delete(tableName, "_id=?", new String[] { id });
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e("Err", ex.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		// Returns true when at least one row with that _id was removed.
		return count > 0;
	}

	/**
	 * 履歴データ登録処理
	 * 
	 * @param valueList
	 * @return boolean
	 */
	public boolean historyTableInsert(ContentValues valueList) {
		SQLiteDatabase db = null;
		Long id = null;
		try {
			db = mHelper.getWritableDatabase();
			db.beginTransaction();
			id = db.insert("t_history", null, valueList);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e("Err", ex.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		// A null id means an exception was thrown, and a negative id is the -1 that insert returns
		// on failure; either case gives false.
		if (id == null || id < 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 履歴データ更新処理
	 * 
	 * @param valueList
	 * @param tableType
	 * @param tableId
	 * @return boolean
	 */
	public boolean historyTableUpdate(ContentValues valueList, String tableType, String tableId) {
		SQLiteDatabase db = null;
		int count = 0;
		try {
			db = mHelper.getWritableDatabase();
			db.beginTransaction();
			// Updates every history row for the given type and id pair, and returns true if at
			// least one row matched.
			count = db.update(
					"t_history",
					valueList,
					"TABLE_TYPE=? and TABLE_ID=?", new String[] { tableType, tableId });
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e("Err", ex.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
		return count > 0;
	}

	/**
	 * 履歴テーブルの削除処理
	 * 
	 * @param id
	 * @param tableType
	 * @return boolean
	 */
	public boolean historyTableDelete(String id, String tableType) {
		SQLiteDatabase db = null;
		int count = 0;
		try {
			db = mHelper.getWritableDatabase();
			db.beginTransaction();
			// Arguments are bound in placeholder order, so tableType comes before id here even
			// though the method takes id first.
			count = db.delete(
					"t_history",
					"TABLE_TYPE=? and TABLE_ID=?", new String[] { tableType, id });
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e("Err", ex.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return count > 0;
	}

	/**
	 * クエリーを実行します。
	 * 
	 * @param table
	 * @param column
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @return
	 */
	protected Cursor query(String table, String[] column, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		// The database is left open because the returned cursor reads from it; the caller closes
		// the cursor.
		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor c = db.query(table, column, selection, selectionArgs, groupBy,
				having, orderBy);
		return c;
	}

	/**
	 * Works like the overload above, and also takes limit as a string such as "1" to cap the
	 * number of rows.
	 */
	protected Cursor query(String table, String[] column, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor c = db.query(table, column, selection, selectionArgs, groupBy,
				having, orderBy, limit);
		return c;
	}

	/**
	 * When distinct is true, duplicate result rows are dropped.
	 */
	protected Cursor query(boolean distinct, String table, String[] column,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor c = db.query(distinct, table, column, selection, selectionArgs,
				groupBy, having, orderBy, limit);
		return c;
	}
}
