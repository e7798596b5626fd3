/*
 * Edits a single blood glucose reading. onCreate wires the buttons, gets the DAO, fills the period
 * spinner and shows the current date and time. If the launching Intent carries an "id" extra, it
 * loads that row and switches to update mode. Register, update and delete write to the "t_glucose"
 * table and then to a history table with kind 2. On success they finish, and register and update
 * return the chosen date as a "date" extra. The date and the time of day are held in two
 * calendars, mCalendar and mTimeCalendar, which setEditData turns into the TARGET_DT and TARGET_TM
 * columns.
 */
package jp.co.mirifen.systems.healthcare;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.co.mirifen.systems.healthcare.dao.BloodGlucoseDao;
import jp.co.mirifen.systems.healthcare.util.DateUtil;

/**
 * 血中グルコースレベル編集画面
 *
 */
public class BloodGlucoseLevelEditActivity extends BaseEditActivity implements View.OnClickListener {
	
	private EditText mTxtGlucose;
	private Button mBtnTime;
	private Spinner mSpnPeriod;
	private BloodGlucoseDao mBloodGlucoseDao;
	/**
	 * Row id from the "id" extra; null means a new reading, otherwise it is the key used by
	 * setData, update and delete.
	 */
	private String mId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blood_glucose_level_edit);
		setTitle(R.string.bld_gluc_input_title);

		// イベント設定
		Button btnRegist = (Button)findViewById(R.id.btnRegist);
		btnRegist.setOnClickListener(this);
		Button btnDelete = (Button)findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(this);
		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		Button btnUpdate = (Button) findViewById(R.id.btnUpdate);
		btnUpdate.setOnClickListener(this);
		mBtnTime = (Button)findViewById(R.id.btnTime);
		mBtnTime.setOnClickListener(this);
		mBtnDate = (Button)findViewById(R.id.btnDate);
		mBtnDate.setOnClickListener(this);

		// 各コンポーネントの取得
		mTxtGlucose = (EditText)findViewById(R.id.txtBloodGlucose);
		mSpnPeriod = (Spinner)findViewById(R.id.spnPeriod);

		// DAOの取得
		mBloodGlucoseDao = getDao(BloodGlucoseDao.class);

		// 初期化
		init();

		// 日付・時刻テキストの設定
		setTimeText();
		setDateText();
		
		//IDの取得
		Intent intent = getIntent();
		// The id is read after the current date and time are shown, so in update mode setData
		// overwrites those defaults with the stored values.
		mId = intent.getStringExtra("id");
		
		//IDが取得できていた場合は更新画面とする
		if(mId != null){
			setData();
			setButtonVisible();
		}
	}

	/**
	 * イベントハンドラ
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnTime:

			// 時間選択ダイアログ
			selectTime();
			break;
		case R.id.btnDate:

			// 日付選択ダイアログ
			selectDate();
			break;
		case R.id.btnCancel:

			// 終了
			finish();
			break;
		case R.id.btnRegist:
			
			// Register and update run only when the field check passes; delete skips validation
			// and asks for confirmation instead.
			if(validate()){
                // 血糖値レベルの登録
				regist();				
			}
			break;
		case R.id.btnUpdate:

			if(validate()){
                // 血糖値レベルの更新
				update();				
			}
			break;
		case R.id.btnDelete:

			// 血糖値レベルの削除
			delete();
			break;
		}
	}

	/**
	 * 初期化
	 */
	private void init() {
		// Spinner positions from blood_glucose_edit_array are what get stored as GLUCOSE_DIVISION,
		// so this array's order must match the stored values.
		Spinner spiner = (Spinner)findViewById(R.id.spnPeriod);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.blood_glucose_edit_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spiner.setAdapter(adapter);

		// 現在の日時を取得
		mTimeCalendar = Calendar.getInstance();
	}

	/**
	 * 表示するボタンを設定する。
	 */
	private void setButtonVisible() {
		// 登録ボタンを非表示にする
		Button btnRegist = (Button) findViewById(R.id.btnRegist);
		btnRegist.setVisibility(android.view.View.GONE);
		// 削除ボタン、更新ボタンを表示する
		Button btnDelete = (Button) findViewById(R.id.btnDelete);
		btnDelete.setVisibility(android.view.View.VISIBLE);
		Button btnUpdate = (Button) findViewById(R.id.btnUpdate);
		btnUpdate.setVisibility(android.view.View.VISIBLE);
	}
	
	/**
	 * データを取得して画面に表示する。
	 */
	@Override
	protected void setData() {
		// If the cursor is empty, nothing on screen changes. TARGET_DT and TARGET_TM are added
		// together to get the full instant; for example, a TARGET_TM of 28,800,000 ms places the
		// reading eight hours after TARGET_DT.
		long date = 0;
		long time = 0;
		Cursor c = mBloodGlucoseDao.getById(mId);
		try{
			if(c.moveToFirst()){
				String glucose = c.getString(c.getColumnIndex("GLUCOSE_LV"));
				int division = c.getInt(c.getColumnIndex("GLUCOSE_DIVISION"));
				// 値を表示
				mTxtGlucose.setText(glucose);
				// The stored division is used directly as the spinner position, which is the
				// reverse of what setEditData stores.
				mSpnPeriod.setSelection(division);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
				date = c.getLong(c.getColumnIndex("TARGET_DT"));
				time = c.getLong(c.getColumnIndex("TARGET_TM"));
				// カレンダを設定
				mCalendar.setTime(new Date(date));
				mTimeCalendar.setTime(new Date(date + time));
				// 日付を設定
				((TextView)findViewById(R.id.lblDate)).setVisibility(android.view.View.VISIBLE);
				((TextView)findViewById(R.id.lblDate)).setText(DateUtil.getDateString(this, new Date(date)));
				// In update mode the date is shown as a label and its button is hidden, so only
				// the time and values can change.
				mBtnDate.setVisibility(android.view.View.GONE);
				// 時間を設定
				sdf.applyPattern("HH:mm");
				mBtnTime.setText(sdf.format(date + time));
			}
		}finally{
			// The cursor is closed in finally so it is released even if a column read throws.
			c.close();
		}
	}

	/**
	 * 項目をまとめる。
	 */
	private ContentValues setEditData(){
		ContentValues valueList = new ContentValues();
		// 各項目を設定
		valueList.put("GLUCOSE_LV", mTxtGlucose.getText().toString());
		valueList.put("GLUCOSE_DIVISION", mSpnPeriod.getSelectedItemPosition());
		// The keys match the columns read back in setData; TARGET_DT is the raw millis of
		// mCalendar.
		valueList.put("TARGET_DT", mCalendar.getTimeInMillis());
		valueList.put("TARGET_TM", DateUtil.getTime(mTimeCalendar.getTimeInMillis()));
		
		return valueList;
	}
	
	/**
	 * チェック。
	 */
	private boolean validate(){
		// The value and label arrays are parallel: each value is checked and reported under the
		// label resource at the same index.
		String[] checkValueList = {mTxtGlucose.getText().toString()};
		int[]    labelList = {R.string.blood_glucose_level};

		return validate(checkValueList, labelList);
	}

	/**
	 * 登録。
	 */
	private void regist(){
		
		ContentValues valueList = setEditData();
		boolean isSuccess = false;
		// A null id means the insert failed. Because of && short-circuiting, the history row is
		// written only after a successful insert, using the same TARGET_DT and TARGET_TM values as
		// the row.
		Long id = mBloodGlucoseDao.insert("t_glucose", valueList);
		// 登録できた場合、データ編集ができたことを表示し、Activityを終了させる
		if(id != null && mBloodGlucoseDao.historyTableInsert(getHistoryDataList(2, id, valueList.getAsLong("TARGET_DT"), valueList.getAsLong("TARGET_TM")))){
			isSuccess = true;
			showToast(R.string.regist_comp);
			// 呼び出し元に日付を返す
			setResult(RESULT_OK, getIntent().putExtra("date", mCalendar.getTimeInMillis()));
			finish();
		}
		
		// Reached when either the insert or the history insert failed.
		if(isSuccess == false){
			// 登録できなかった場合はエラーを表示
			showFailDialog(getString(R.string.regist_fail));
		}
	}
	
	/**
	 * 更新。
	 */
	private void update(){

		ContentValues valueList = setEditData();
		boolean isSuccess = false;
		// The history table is updated only after t_glucose updates, keyed by kind "2" and mId,
		// with the raw millis of both calendars.
		if(mBloodGlucoseDao.update("t_glucose", valueList, mId) &&
		   mBloodGlucoseDao.historyTableUpdate(getHistoryUpdateDataList(mCalendar.getTimeInMillis(), mTimeCalendar.getTimeInMillis()),
				   							   String.valueOf(2),mId)){
			isSuccess = true;
			showToast(R.string.regist_comp);
			// 呼び出し元に日付を返す
			setResult(RESULT_OK, getIntent().putExtra("date", mCalendar.getTimeInMillis()));
			finish();
		}
		
		if(isSuccess == false){
			// 編集ができなかった場合はエラーを表示
			showFailDialog(getString(R.string.update_fail));
		}
	}
	
	/**
	 * 削除。
	 */
	private void delete() {

		// 確認ダイアログを表示
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.delete_conf);
		// OKボタン
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
			
			public void onClick(DialogInterface dialog, int which) {
				
				// 指定されたIDの血糖値を削除
				if(mBloodGlucoseDao.delete("t_glucose", mId)) {
					// The history delete's result is not checked; completion is shown whenever the
					// glucose row was deleted.
					mBloodGlucoseDao.historyTableDelete(mId, String.valueOf(2));
					// 削除が成功した場合は削除完了を表示し、画面を終了させる
					showToast(R.string.delete_comp);
					// No setResult here, so the caller receives no data Intent after a delete.
					finish();
				} else {
					// 削除が失敗した場合はエラーを表示
					showFailDialog(getString(R.string.delete_fail));
				}
			}
		});
		// キャンセルボタン
		builder.setNegativeButton(R.string.cancel, null);
		// ダイアログ表示
		builder.show();
	}

	
	
}
