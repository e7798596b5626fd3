/*
 * Builds the recent-activity history by left-joining each t_history entry to the record table that
 * its TABLE_TYPE points at. It returns the newest entries first, up to a count the caller gives.
 */
package jp.co.mirifen.systems.healthcare.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.mirifen.systems.healthcare.db.DBCreate;

public class HistoryDao extends BaseDao {

	/**
	 * Holds the same helper that is passed to the superclass constructor.
	 */
	private DBCreate mHelper;

	public HistoryDao(DBCreate helper) {
		super(helper);
		mHelper = helper;
	}

	public Cursor getHistory(int limit) {
		SQLiteDatabase db = mHelper.getReadableDatabase();
		// TABLE_TYPE picks the joined table: 0 temperature, 1 blood pressure, 2 glucose, 3 body, 4
		// chemical, 5 condition, 6 doctor, 7 meal, 8 insulin. Body rows join only when LENGTH or
		// WEIGHT is positive; otherwise their columns come back null, and select * returns the
		// columns of every joined table side by side.
		Cursor c = db
				.rawQuery(
						"select * from t_history "
								+ "left join t_blood_pressure on t_history.TABLE_ID=t_blood_pressure._id and t_history.TABLE_TYPE=1 "
								+ "left join t_glucose on t_history.TABLE_ID=t_glucose._id and t_history.TABLE_TYPE=2 "
								+ "left join t_body b on t_history.TABLE_ID=b._id and t_history.TABLE_TYPE=3"
								+ " and (b.LENGTH > 0 or b.WEIGHT > 0) "
								+ "left join t_temperature t on t_history.TABLE_ID=t._id and t_history.TABLE_TYPE=0 "
								+ "left join t_chemical che on t_history.TABLE_ID=che._id and t_history.TABLE_TYPE=4 "
								+ "left join t_condition con on t_history.TABLE_ID=con._id and t_history.TABLE_TYPE=5 "
								+ "left join t_doctor doc on t_history.TABLE_ID=doc._id and t_history.TABLE_TYPE=6 "
								+ "left join t_insulin ins on t_history.TABLE_ID=ins._id and t_history.TABLE_TYPE=8 "
								+ "left join t_meal mea on t_history.TABLE_ID=mea._id and t_history.TABLE_TYPE=7 "
								+ "order by DATE desc,TIME desc limit " + limit,
						null);
		return c;
	}
}
