/*
 * Opens the SQLite database healthcare.db at schema version 1 and, when the file is first created,
 * builds the record tables, the history table t_history and the day table t_send. It then adds
 * three triggers to each blog-posted table, and these keep t_send in step with every change.
 * Inserts and updates make sure the record's TARGET_DT has a t_send row and set its DIRTY_FLAG to
 * 1. Deletes only flag a row that already exists. t_chemical and t_history get no triggers, so
 * changes to them never mark a day.
 */
package jp.co.mirifen.systems.healthcare.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DBの作成を行うクラス
 *
 * Dates and times are stored as INTEGER and measurements as NUMERIC, since every query binds its
 * arguments as strings. A record added, changed or deleted in a table that is posted to the blog
 * marks its day in t_send as to be sent (DIRTY_FLAG 1), keeping the day's blog post id.
 */
public class DBCreate extends SQLiteOpenHelper {

	/** DB名 */
	private static final String DB_NAME = "healthcare.db";
	/** DBバージョン */
	private static final int DB_VERSION = 1;

	/** 日時の列 */
	private static final String TARGET = ", TARGET_DT INTEGER NOT NULL, TARGET_TM INTEGER NOT NULL)";

	/** テーブル作成SQL */
	private static final String[] CREATE_TABLES = {
		"CREATE TABLE t_temperature (_id INTEGER PRIMARY KEY AUTOINCREMENT, TEMPERATURE NUMERIC,"
			+ " TEMPERATURE_TYPE INTEGER, BASAL_BODY_TEMPERATURE NUMERIC" + TARGET,
		"CREATE TABLE t_blood_pressure (_id INTEGER PRIMARY KEY AUTOINCREMENT, BLD_PRESS_HIGH NUMERIC,"
			+ " BLD_PRESS_LOW NUMERIC, BLD_PULSE NUMERIC, BLD_TIME INTEGER" + TARGET,
		"CREATE TABLE t_glucose (_id INTEGER PRIMARY KEY AUTOINCREMENT, GLUCOSE_LV NUMERIC,"
			+ " GLUCOSE_DIVISION INTEGER" + TARGET,
		"CREATE TABLE t_body (_id INTEGER PRIMARY KEY AUTOINCREMENT, LENGTH NUMERIC, WEIGHT NUMERIC,"
			+ " BODY_FAT_PER NUMERIC, BMI NUMERIC, ROHRER NUMERIC, KAUP NUMERIC" + TARGET,
		"CREATE TABLE t_chemical (_id INTEGER PRIMARY KEY AUTOINCREMENT, SUGAR_QT INTEGER,"
			+ " ALBUMINURIA_QT INTEGER, RED_BLD_CELL NUMERIC, HB NUMERIC, HEMATOCRIT NUMERIC,"
			+ " WHITE_BLD_CELL NUMERIC, FASTING_GLUCOSE NUMERIC, HBA NUMERIC, CREACHIN NUMERIC,"
			+ " URIC_ACID NUMERIC, CHOLESTEROL NUMERIC, NEUTRAL_FAT NUMERIC, HDL NUMERIC, LDL NUMERIC,"
			+ " GOT NUMERIC, GPT NUMERIC, RGT NUMERIC" + TARGET,
		"CREATE TABLE t_condition (_id INTEGER PRIMARY KEY AUTOINCREMENT, MEMO_CONDITION TEXT" + TARGET,
		"CREATE TABLE t_doctor (_id INTEGER PRIMARY KEY AUTOINCREMENT, MEMO_DOCTOR TEXT" + TARGET,
		"CREATE TABLE t_insulin (_id INTEGER PRIMARY KEY AUTOINCREMENT, INSULIN_TYPE INTEGER,"
			+ " INSULIN_AMOUNT INTEGER, INSULIN_TIME INTEGER" + TARGET,
		"CREATE TABLE t_meal (_id INTEGER PRIMARY KEY AUTOINCREMENT, MEAL_KIND INTEGER,"
			+ " MEAL_DETAIL TEXT, CALOROE TEXT, PICTURE TEXT" + TARGET,
		"CREATE TABLE t_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, TABLE_TYPE INTEGER NOT NULL,"
			+ " TABLE_ID INTEGER NOT NULL, DATE INTEGER NOT NULL, TIME INTEGER NOT NULL)",
		"CREATE TABLE t_send (_id INTEGER PRIMARY KEY AUTOINCREMENT, TARGET_DT INTEGER NOT NULL UNIQUE,"
			+ " DIRTY_FLAG INTEGER NOT NULL DEFAULT 1, DOC_ID INTEGER NOT NULL DEFAULT 0)",
	};

	/** ブログに送信するテーブル(検査結果は送信しない) */
	private static final String[] SEND_TABLES = {
		"t_temperature", "t_blood_pressure", "t_glucose", "t_body",
		"t_meal", "t_insulin", "t_condition", "t_doctor",
	};

	/**
	 * The null cursor factory gives default cursors. SQLiteOpenHelper opens the file lazily, so
	 * onCreate runs on the first getWritableDatabase or getReadableDatabase call, not here.
	 */
	public DBCreate(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every table is created before any trigger, because CREATE TRIGGER ... ON needs its table
		// to exist already.
		for (String sql : CREATE_TABLES) {
			db.execSQL(sql);
		}
		// Trigger names are the table name plus a suffix. They stay unique because each entry in
		// SEND_TABLES is different.
		for (String table : SEND_TABLES) {
			// INSERT OR IGNORE relies on the UNIQUE TARGET_DT. The first record of a day creates
			// the row with DIRTY_FLAG 1 and DOC_ID 0, and later inserts are ignored. The UPDATE
			// then flags the row again: a day already posted with DIRTY_FLAG 0 and DOC_ID 5
			// becomes DIRTY_FLAG 1 and keeps DOC_ID 5.
			db.execSQL("CREATE TRIGGER " + table + "_insert AFTER INSERT ON " + table + " BEGIN"
					+ " INSERT OR IGNORE INTO t_send (TARGET_DT) VALUES (NEW.TARGET_DT);"
					+ " UPDATE t_send SET DIRTY_FLAG = 1 WHERE TARGET_DT = NEW.TARGET_DT; END");
			// Both dates are flagged, so moving a record from day A to day B marks both days. Only
			// the new day's row is created, so the old day is flagged only if it already has a
			// row.
			db.execSQL("CREATE TRIGGER " + table + "_update AFTER UPDATE ON " + table + " BEGIN"
					+ " INSERT OR IGNORE INTO t_send (TARGET_DT) VALUES (NEW.TARGET_DT);"
					+ " UPDATE t_send SET DIRTY_FLAG = 1 WHERE TARGET_DT IN (OLD.TARGET_DT, NEW.TARGET_DT); END");
			// A delete creates no row, so deleting from a day that has no t_send row changes
			// nothing.
			db.execSQL("CREATE TRIGGER " + table + "_delete AFTER DELETE ON " + table + " BEGIN"
					+ " UPDATE t_send SET DIRTY_FLAG = 1 WHERE TARGET_DT = OLD.TARGET_DT; END");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
