/*
 * Lists glucose readings up to the selected date, optionally filtered by measurement period, and
 * opens the edit and graph screens. setData queries the DAO into mCursor and binds it through an
 * inner CursorAdapter. The cursor is closed on pause or before opening the editor. It is requeried
 * on resume if closed, and whenever a launched screen returns. A result from the graph screen
 * either forwards straight to this screen's caller (BACK flag) or supplies a date and spinner
 * position to adopt before reloading.
 */
package jp.co.mirifen.systems.healthcare;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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

import jp.co.mirifen.systems.healthcare.dao.BloodGlucoseDao;

public class BloodGlucoseLevelListActivity extends BaseListActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * 血糖値DAO
	 */
	private BloodGlucoseDao mDao;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blood_glucose_level_list);
		setTitle(R.string.bld_gluc_list_title);

		// イベント設定
		Button btnInput = (Button)findViewById(R.id.btnInput);
		btnInput.setOnClickListener(this);
		Button btnGraph = (Button)findViewById(R.id.btnGraph);
		btnGraph.setOnClickListener(this);
		Button btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		mBtnDate = (Button)findViewById(R.id.btnDate);
		mBtnDate.setOnClickListener(this);
		
		// 一覧にイベント設定
		((ListView)findViewById(R.id.list)).setOnItemClickListener(this);
		
		// 初期化
		init();
		setData();
	}
	
	/**
	 * 画面を非表示にするときに実行
	 */
	@Override
	protected void onPause() {
		// Closing here pairs with onResume, which reloads only when the cursor is found closed.
		if(mCursor != null && !mCursor.isClosed()) {
			// 画面を非表示にするときにカーソルを閉じる
			mCursor.close();
		}
		super.onPause();
	}

	/**
	 * 画面を再表示するときに実行
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// 画面を再表示するときにデータを再設定
		if(mCursor != null && mCursor.isClosed()) {
			// The first resume after onCreate finds the cursor open and does not query a second
			// time.
			setData();
		}
	}

	/**
	 * 行をクリックしたときに処理
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		
		// カーソルを閉じる
		mCursor.close();
		// 血糖値編集画面に遷移
		String id = ((TextView)view.findViewById(R.id.id)).getText().toString();
		// The row id comes from a TextView filled from "_id" in bindView; passing it makes the
		// edit screen open in update mode.
		Intent intent = new Intent(this, BloodGlucoseLevelEditActivity.class);
		intent.putExtra("id", id);
		startActivityForResult(intent, CALL_EDIT);
	}
	/**
	 * 血糖値一覧のイベントハンドラ
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnDate:			
			//日付選択ダイアログ
			selectDate();
			break;
		case R.id.btnBack:

			// 終了(呼び出し元に日付を返す)
			setResult(RESULT_OK,getIntent().putExtra("date", mCalendar.getTimeInMillis()));
			// Returns the current date so the caller can keep the same day selected.
			finish();
			break;
		case R.id.btnInput:

			// 血糖値編集画面とintent生成
			Intent intentEdit = getIntentHasTime(BloodGlucoseLevelEditActivity.class);
			// 入力ボタン：Activity遷移		
			startActivityForResult(intentEdit, CALL_EDIT);
			break;
		case R.id.btnGraph:

			// 血糖値推移グラフ画面とintent生成
			Intent intentGraph = getIntentHasTime(BloodGlucoseLevelGraphActivity.class);
			// グラフボタン：Activity遷移
			startActivityForResult(intentGraph, CALL_GRAPH);
			break;
		}
	}
	
	/**
	 * Must run before setData, which reads both the kind spinner and the DAO.
	 */
	private void init(){
		
		//種別の設定 
		init(R.array.blood_glucose_array
				    ,R.array.blood_glucose_array_value);
		
		mDao = getDao(BloodGlucoseDao.class);
		
	}
	
	@Override
	protected void setData() {
		// ListView取得
		ListView list = (ListView)findViewById(R.id.list);
		
		// 種別が全て以外の場合、絞込を行う
		if(mKindSpinner.getSelectedItemPosition() > 0){
			// Position 0 means all periods; other positions map to GLUCOSE_DIVISION minus one, so
			// position 3 gives division 2.
			int division = mKindSpinner.getSelectedItemPosition() - 1;
			// 選択された種別及び指定された日付以前のデータを取得
			mCursor = mDao.queryUpToDate(mCalendar.getTimeInMillis(), division);
		}else{
			// 指定された日付以前のデータを取得
			mCursor = mDao.queryUpToDate(mCalendar.getTimeInMillis(), -1);
		}
		// Moves to the first row before the cursor is handed to the adapter.
		mCursor.moveToFirst();
		// ListViewにCursorを設定
		BloodBlucoseListAdapter adapter = new BloodBlucoseListAdapter(this, mCursor);
		list.setAdapter(adapter);
	}
	
	@Override
	protected void setListData() {
		// Reloads through setData with the current date and kind selection.
		setData();
	}
	
	/**
	 * 血糖値一覧データ
	 */
	private class BloodBlucoseListAdapter extends CursorAdapter {
		
		/**
		 * Viewのインフレータ
		 */
		private LayoutInflater inflater;
		
		/**
		 * Formats the combined date and time shown on each row.
		 */
		private SimpleDateFormat sdf;
		
		/**
		 * コンストラクタ
		 */
		public BloodBlucoseListAdapter(Context context, Cursor c) {
			super(context, c);
			inflater = LayoutInflater.from(context);
			sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		}
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			
			// ID
			((TextView)view.findViewById(R.id.id))
				.setText(cursor.getString(cursor.getColumnIndex("_id")));
			
			// 測定値
			String value = cursor.getString(cursor.getColumnIndex("GLUCOSE_LV"));
			((TextView)view.findViewById(R.id.txtGlucoseLevel))
				.setText(value+"mg/dl");
			
			// 測定時期
			String[] array = getResources().getStringArray(R.array.blood_glucose_edit_array);
			// The stored division indexes the same array the edit screen's spinner uses, so both
			// views name periods alike.
			int index = cursor.getInt(cursor.getColumnIndex("GLUCOSE_DIVISION"));
			((TextView)view.findViewById(R.id.lblKind))
				.setText(array[index]);
			// 日付と時刻
			long date = cursor.getLong(cursor.getColumnIndex("TARGET_DT"));
			// Adding TARGET_TM to TARGET_DT gives the full measurement instant to format.
			date += cursor.getLong(cursor.getColumnIndex("TARGET_TM"));
			((TextView)view.findViewById(R.id.dateTime))
				.setText(sdf.format(date));
		
		}
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflated without a parent; bindView fills the row afterwards.
			return inflater.inflate(R.layout.blood_glucose_level_list_item, null);
		}
	}
	/**
	 * リターンがある場合の処理
	 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A null Intent, such as after a delete or the back key, skips straight to reloading the
    	// list.
    	if (data != null) {
    		//「戻る」
    		if (data.getBooleanExtra("BACK", false) == true) {
    			// BACK from the graph screen closes this list too, passing the date up.
    			setResult(RESULT_OK,getIntent().putExtra("date", mCalendar.getTimeInMillis()));
    			finish();
    			return;
    		}
    		//日付・種別の設定
    		//日付
    		long date = data.getLongExtra("date", 0);
    		// 0 is the default when no "date" extra was returned, so the current date is kept.
    		if(date > 0){
    			//日付に設定
    			mCalendar.setTime(new Date(date));
    			setDateText();
    		}
    		int kind = data.getIntExtra("kind", -1);
    		// -1 is the default when no "kind" extra was returned; the edit screen sends none, so
    		// the spinner stays as it was.
    		if(kind >= 0){
    			//種別に設定
    			mKindSpinner.setSelection(kind);
    		}
    	}
    	// Always reloads, since the cursor was closed before the editor opened and data may have
    	// changed.
    	setData();
        super.onActivityResult(requestCode, resultCode, data);
    }

}
