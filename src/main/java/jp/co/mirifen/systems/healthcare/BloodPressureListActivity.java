/*
 * List of readings up to the selected date for a chosen category, shown through a CursorAdapter.
 * Tapping a row opens the edit screen with that row's _id; the input and graph buttons open
 * sub-screens for a result. onActivityResult applies any returned date and kind, then reloads.
 * mCursor is closed in onPause and requeried in onResume when it is found closed, and each reload
 * closes the previous cursor first.
 */
package jp.co.mirifen.systems.healthcare;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.mirifen.systems.healthcare.dao.BloodPressureDao;

/**
 * 血圧一覧画面
 *
 */
public class BloodPressureListActivity
		extends BaseListActivity
		implements View.OnClickListener,
				   AdapterView.OnItemClickListener {
	
	/** 血圧リスト */
	private ListView mBloodPressureList;
	
	/** 血圧DAO */
	private BloodPressureDao mDao;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.blood_pressure_list);
		
		setTitle(R.string.bld_pres_list_title);

		Button btnInput = (Button) findViewById(R.id.btnInput);
		btnInput.setOnClickListener(this);
		Button btnGraph = (Button) findViewById(R.id.btnGraph);
		btnGraph.setOnClickListener(this);
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		mBtnDate = (Button) findViewById(R.id.btnDate);
		mBtnDate.setOnClickListener(this);
		ListView lv = (ListView) findViewById(R.id.list);
		lv.setOnItemClickListener(this);		
		
		mDao = getDao(BloodPressureDao.class);

		init();
		setData();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;

		switch (v.getId()) {
		case R.id.btnDate:
			selectDate();
			break;
		case R.id.btnBack:
			
			setResult(RESULT_OK, this.getIntent().putExtra("date", mCalendar.getTimeInMillis()));
			finish();
			break;
		case R.id.btnInput:
			// CALL_EDIT and CALL_GRAPH are handled the same way in onActivityResult.
			intent = getIntentHasTime(BloodPressureEditActivity.class);
			startActivityForResult(intent, CALL_EDIT);
			break;
		case R.id.btnGraph:
			intent = getIntentHasTime(BloodPressureGraphActivity.class);
			startActivityForResult(intent, CALL_GRAPH);
			break;
		default:
			break;
		}
	}

	/**
	 * 初期化
	 */
	private void init() {
		// Fills the inherited category spinner from the name and value arrays.
		init(R.array.blood_pressure_array, R.array.blood_pressure_array_value);

		mBloodPressureList = (ListView) findViewById(R.id.list);
		mBloodPressureList.setBackgroundDrawable(new PaintDrawable(Color.WHITE));
		mBloodPressureList.setSelected(true);
	}

	@Override
	protected void setListData() {
		final ListView list = (ListView) findViewById(R.id.list);

		if (mCursor != null && ! mCursor.isClosed()) {
			mCursor.close();
		}

		// Rows up to the selected date for the selected category.
		mCursor = mDao.queryUpToDate(
			mCalendar.getTimeInMillis(),
			getSearchKindCode());
		mCursor.moveToFirst();

		// アダプタ作成
		final BloodPressureListAdapter adapter = new BloodPressureListAdapter(this, mCursor);
		list.setAdapter(adapter);
	}

	/**
	 * データ設定
	 */
	@Override
	protected void setData() {
		// The previous cursor is closed before it is replaced, as in setListData.
		if (mCursor != null && ! mCursor.isClosed()) {
			mCursor.close();
		}

		// カーソル取得
		mCursor = mDao.queryUpToDate(
			mCalendar.getTimeInMillis(),
			getSearchKindCode());

		// アダプタ作成
		final BloodPressureListAdapter adapter = new BloodPressureListAdapter(this, mCursor);

		// mBloodPressureList is set in init, so init must run before the first setData in
		// onCreate.
		mBloodPressureList.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// The graph screen's back button closes this screen too, passing the current date up.
			if (data.getBooleanExtra("BACK", false)) {
				setResult(RESULT_OK, this.getIntent().putExtra("date", mCalendar.getTimeInMillis()));
				finish();
				
				return;
			}
			
			// 0 is the default for a missing extra, so only a positive date moves mCalendar.
			long date = data.getLongExtra("date", 0);
			if (date > 0) {
				mCalendar.setTime(new Date(date));
				setDateText();
			}

			final int kind = data.getIntExtra("kind", -1);
			if (kind >= 0) {
				// The graph screen returns its own spinner position; this spinner is offset by
				// one, so position 0 there selects 1 here.
				mKindSpinner.setSelection(kind + 1);
			}
		}

		// Runs for every return, including null data from a delete or cancel, so the list always
		// reflects the database.
		setData();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		if (mCursor != null && ! mCursor.isClosed()) {
			mCursor.close();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		// A cursor still open, as on the first resume after onCreate, is kept; only one closed by
		// onPause is requeried.
		if (mCursor != null && mCursor.isClosed()) {
			setData();
		}

		super.onResume();
	}

	/* （非 Javadoc）
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		final Intent intent = new Intent(this, BloodPressureEditActivity.class);

		// The record id is read from the row's id text, which bindView fills from the _id column.
		final String id =
			((TextView)view.findViewById(R.id.id)).getText().toString();

		intent.putExtra("id", id);
		startActivityForResult(intent, CALL_EDIT);
	}

	/**
	 * B.P.アダプタークラス
	 *
	 */
	private class BloodPressureListAdapter extends CursorAdapter {
		/** レイアウトインフレータ */
		private LayoutInflater inflater;
		/** 日付フォーマット */
		private SimpleDateFormat sdf;

		/**
		 * コンストラクタ
		 * @param context コンテキスト
		 * @param c カーソル
		 */
		@SuppressWarnings("deprecation")
		public BloodPressureListAdapter(Context context, Cursor c) {
			super(context, c);
			inflater = LayoutInflater.from(context);
			// Shows the date and time to the minute; bindView formats the date value plus the time
			// offset.
			sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// 値の取得
			String bldLow = cursor.getString(
				cursor.getColumnIndex("BLD_PRESS_LOW"));
			String bldHigh = cursor.getString(
				cursor.getColumnIndex("BLD_PRESS_HIGH"));
			String pulse = cursor.getString(
				cursor.getColumnIndex("BLD_PULSE"));
			// BLD_TIME is the index into the same name array used by the edit screen's spinner.
			int bldTime = cursor.getInt(
				cursor.getColumnIndex("BLD_TIME"));
			long dateTimeD = cursor.getLong(
				cursor.getColumnIndex("TARGET_DT"));
			long dateTimeT = cursor.getLong(
				cursor.getColumnIndex("TARGET_TM"));

			// 血圧IDをセット
			((TextView) view.findViewById(R.id.id))
				.setText(cursor.getString(cursor.getColumnIndex("_id")));
			// 測定日時をセット
			((TextView) view.findViewById(R.id.dateTime))
				.setText(sdf.format(dateTimeD + dateTimeT));
			// 血圧測定時間区分をセット
			((TextView) view.findViewById(R.id.type))
				.setText(getResources().getStringArray(
					R.array.list_blood_pressure_item_name)[bldTime]);
			// 血圧・脈拍をセット
			((TextView) view.findViewById(R.id.blood_pressure))
				.setText(bldHigh + "-" + bldLow);
			// A NULL pulse comes from a blank input at save time, so both the label and the value
			// are hidden; a reused row shows them again for a pulse.
			if (pulse != null) {
				((TextView) view.findViewById(R.id.lblPulse)).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.pulse)).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.pulse))
					.setText(pulse);
			} else {
				((TextView) view.findViewById(R.id.lblPulse)).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.pulse)).setVisibility(View.GONE);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Every row uses blood_pressure_list_item; bindView fills it for the current cursor
			// row.
			return inflater.inflate(R.layout.blood_pressure_list_item, null);
		}
	}
}
