/*
 * Screen that creates, edits or deletes one blood pressure reading: high and low pressure, pulse,
 * a measurement-time category from a spinner, and a date and time. onCreate wires the buttons, and
 * when the intent carries an "id" extra it loads that row with setData and swaps the register
 * button for update and delete. Register and update first pass validate, then build column values
 * with setEditData and write both t_blood_pressure and a history row through the DAO. On success
 * they return the selected date to the caller with RESULT_OK. The inherited mCalendar holds the
 * date and mTimeCalendar the time, and both feed setEditData.
 */
package jp.co.mirifen.systems.healthcare;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.mirifen.systems.healthcare.dao.BloodPressureDao;
import jp.co.mirifen.systems.healthcare.util.DateUtil;

/**
 * 血圧登録・編集画面
 */
public class BloodPressureEditActivity
		extends BaseEditActivity
		implements View.OnClickListener {
	/** 血圧測定時間スピナー */
	private Spinner mBloodPressureTime;
	/** 最高血圧テキスト */
	private EditText mTxtBldPressHigh;
	/** 最低血圧テキスト */
	private EditText mTxtBldPressLow;
	/** 脈拍テキスト */
	private EditText mTxtPulse;

	/** ID */
	private String mId;


	/**
	 * 血圧DAO
	 */
	private BloodPressureDao mBloodPresssureDao;

	/**
	 * 測定時刻ボタン
	 */
	private Button mBtnTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.blood_pressure_edit);

		setTitle(R.string.bld_pres_input_title);

		Button btnRegist = (Button) findViewById(R.id.btnRegist);
		btnRegist.setOnClickListener(this);
		Button btnDelete = (Button) findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(this);
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		Button btnUpdate = (Button) findViewById(R.id.btnUpdate);
		btnUpdate.setOnClickListener(this);

		mBtnDate = (Button) findViewById(R.id.btnDate);
		mBtnDate.setOnClickListener(this);
		mBtnTime = (Button) findViewById(R.id.btnTime);
		mBtnTime.setOnClickListener(this);

		mTxtBldPressHigh = (EditText) findViewById(R.id.txtBldPressHigh);
		mTxtBldPressLow = (EditText) findViewById(R.id.txtBldPressLow);
		mTxtPulse = (EditText) findViewById(R.id.txtPulse);

		mBloodPresssureDao = getDao(BloodPressureDao.class);

		// mTimeCalendar starts at the current moment; setData may overwrite it later from the
		// stored row.
		mTimeCalendar = Calendar.getInstance();

		setTimeText();

		// init must run before setData, because setData calls setSelection on the spinner that
		// init assigns.
		init();
		mId = getIntent().getStringExtra("id");

		// Only a record passed in by id is loaded and switched to update/delete buttons; without
		// it the form stays a new entry.
		if (mId != null) {
			setData();
			setButtonVisible();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDate:
			selectDate();
			break;

		case R.id.btnCancel:
			finish();
			break;

		case R.id.btnTime:
			selectTime();
			break;

		case R.id.btnRegist:
			// Register and update are both gated by validate; delete asks for confirmation
			// instead.
			if (validate()) {
				regist();
			}
			break;

		case R.id.btnUpdate:
			if (validate()) {
				update();
			}
			break;

		case R.id.btnDelete:
			delete();
			break;

		default:
			break;
		}
	}

	
	/**
	 * 初期化
	 */
	private void init() {
		mBloodPressureTime = (Spinner) findViewById(R.id.spnBloodPressureTime);
		ArrayAdapter<CharSequence> adapter =
			ArrayAdapter.createFromResource(
				this,
				R.array.list_blood_pressure_item_name,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(
			android.R.layout.simple_spinner_dropdown_item);
		mBloodPressureTime.setAdapter(adapter);
	}

	/**
	 * ボタン表示設定
	 */
	private void setButtonVisible() {
		Button btnRegist = (Button) findViewById(R.id.btnRegist);
		btnRegist.setVisibility(View.GONE);
		Button btnUpdate = (Button) findViewById(R.id.btnUpdate);
		btnUpdate.setVisibility(View.VISIBLE);
		Button btnDelete = (Button) findViewById(R.id.btnDelete);
		btnDelete.setVisibility(View.VISIBLE);
	}

	/**
	 * データ設定
	 */
	@Override
	protected void setData() {
		Cursor cursor = mBloodPresssureDao.getById(mId);
		if(cursor.moveToFirst()) {
			mTxtBldPressLow.setText(
				cursor.getString(
					cursor.getColumnIndex("BLD_PRESS_LOW")));
			mTxtBldPressHigh.setText(
				cursor.getString(
					cursor.getColumnIndex("BLD_PRESS_HIGH")));
			mTxtPulse.setText(
				cursor.getString(
					cursor.getColumnIndex("BLD_PULSE")));
			
			// BLD_TIME stores the spinner position written by setEditData, so it is restored
			// directly as the selection index.
			mBloodPressureTime.setSelection(
					cursor.getInt(
						cursor.getColumnIndex("BLD_TIME")));
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd(E)");
			long date = cursor.getLong(cursor.getColumnIndex("TARGET_DT"));
			long time = cursor.getLong(cursor.getColumnIndex("TARGET_TM"));
			
			// TARGET_TM is an offset added to TARGET_DT, so mTimeCalendar gets the sum; a time of
			// 30,600,000 ms lands 8 h 30 min after the date value.
			mCalendar.setTime(new Date(date));
			mTimeCalendar.setTime(new Date(date + time));

			((TextView) findViewById(R.id.lblDate)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.lblDate)).setText(
				DateUtil.getDateString(
					this,
					new Date(date)));
			// An existing record keeps its date: the date button is hidden and the date is shown
			// in a label instead.
			mBtnDate.setVisibility(View.GONE);
			sdf.applyPattern("HH:mm");
			mBtnTime.setText(
				sdf.format(date + time));
		}
		// The cursor is closed whether or not a row was found.
		cursor.close();
	}

	/**
	 * データ設定
	 * @return カラム別データ
	 */
	private ContentValues setEditData() {
		ContentValues valueList = new ContentValues();
		
		String bldHigh = mTxtBldPressHigh.getText().toString();
		String bldLow = mTxtBldPressLow.getText().toString(); 
		String pulse = mTxtPulse.getText().toString();
		
		// Blank fields are stored as NULL, not empty strings; the list screen hides the pulse when
		// BLD_PULSE is NULL.
		valueList.put("BLD_PRESS_LOW", ! bldLow.equals("") ? bldLow : null);
		valueList.put("BLD_PRESS_HIGH", ! bldHigh.equals("") ? bldHigh : null);
		valueList.put("BLD_PULSE", ! pulse.equals("") ? pulse : null);
		// The spinner position is stored as-is, matching the index that setData and the list
		// adapter read back.
		valueList.put("BLD_TIME", mBloodPressureTime.getSelectedItemPosition() );
		valueList.put("TARGET_DT", mCalendar.getTimeInMillis());
		valueList.put("TARGET_TM",
			DateUtil.getTime(mTimeCalendar.getTimeInMillis()));

		return valueList;
	}

	/**
	 * 入力値チェック
	 * @return チェック結果（true：エラー無し／false；エラー有り）
	 */
	private boolean validate() {
		// The value array and the label array pair up by index: low, high, pulse.
		final String[] checkValueList = {
			mTxtBldPressLow.getText().toString(),
			mTxtBldPressHigh.getText().toString(),
			mTxtPulse.getText().toString()
		};
		final int[] labelIdList = {
			R.string.bld_press_low,
			R.string.bld_press_high,
			R.string.pulse
		};
		return validate(checkValueList, labelIdList);
	}

	/**
	 * 入力値チェック
	 * @param checkList 入力値一覧を格納した配列
	 * @param labelList ラベルIDの一覧を格納した配列
	 * @return チェック結果（true：エラー無し／false；エラー有り）
	 */
	@Override
	public boolean validate(String[] checkList, int[] labelList) {
		// 最高血圧および最低血圧の必須チェック
		if ("".equals(mTxtBldPressLow.getText().toString())
			|| "".equals(mTxtBldPressHigh.getText().toString())) {

			// Low and high pressure are required and pulse may be blank; either required field
			// empty shows noInput and stops before the number check.
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.noInput);
			builder.setPositiveButton(R.string.ok, null);
			builder.create().show();

			return false;
		}
		// Each non-blank value must parse as a Float: "120" and "82.5" pass, while "12a" throws
		// and shows inputNumber. A blank pulse is skipped.
		for (String check : checkList) {
			try{
				if(! "".equals(check)) {
					Float.valueOf(check);
				}
			}catch (Exception e) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.app_name);
				builder.setMessage(R.string.inputNumber);
				builder.setPositiveButton(R.string.ok, null);
				builder.create().show();

				return false;
			}
		}
		return true;
	}


	/**
	 * 登録
	 */
	private void regist() {
		boolean isSuccess = false;
		
		ContentValues valueList = setEditData();
		
		// Success needs both a new id from the main insert and a true result from the history
		// insert built with kind 1, the new id and the stored date and time; otherwise the failure
		// dialog shows and the screen stays open.
		Long id = mBloodPresssureDao.insert("t_blood_pressure", valueList);
		if( id != null &&
				mBloodPresssureDao.historyTableInsert(
					getHistoryDataList(
						1,
						id,
						valueList.getAsLong("TARGET_DT"),
						valueList.getAsLong("TARGET_TM")))) {
			isSuccess = true;
			
			showToast(R.string.regist_comp);

			// The date goes back to the caller; the list screen reads "date" in onActivityResult
			// to move to the saved record's day.
			setResult(RESULT_OK, getIntent().putExtra("date", mCalendar.getTimeInMillis()));
			finish();
		}

		if (!isSuccess) {
			showFailDialog(getString(R.string.regist_fail));
		}
	}

	/**
	 * 更新
	 */
	private void update() {
		ContentValues valueList = setEditData();

		// The history row is updated by kind "1" and mId with the current date and time; both
		// writes must succeed before the screen closes.
		boolean isSuccess = mBloodPresssureDao.update("t_blood_pressure", valueList, mId);
		if (isSuccess &&
				mBloodPresssureDao.historyTableUpdate(
					getHistoryUpdateDataList(
						mCalendar.getTimeInMillis(),
						mTimeCalendar.getTimeInMillis()),
					String.valueOf(1),
					mId)) {
			showToast(R.string.regist_comp);

			setResult(RESULT_OK, getIntent().putExtra("date", mCalendar.getTimeInMillis()));
			finish();
		} else {
			showFailDialog(getString(R.string.regist_fail));
		}
	}

	/**
	 * 削除
	 */
	private void delete() {
		// Shows a confirmation dialog; the delete itself runs only in the OK listener below.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.delete_conf);
		builder.setPositiveButton(
			R.string.ok,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Runs only after the user confirms. Deletes the row in t_blood_pressure, then its
					// history row.
					if (mBloodPresssureDao.delete("t_blood_pressure", mId)) {
						mBloodPresssureDao.historyTableDelete(mId, String.valueOf(1));
						showToast(R.string.delete_comp);

						// No result is set here, so the list screen gets null data and only
						// reloads with setData.
						finish();
					} else {
						showFailDialog(getString(R.string.delete_fail));
					}
				}
			});
		builder.setNegativeButton(R.string.cancel, null);

		builder.show();
	}
}
