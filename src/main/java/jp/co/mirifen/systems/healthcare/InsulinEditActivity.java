/*
 * Lets the user enter one insulin record or, when started with an "id" extra, view, change or
 * delete an existing one. onCreate wires the buttons and fills the spinners. In edit mode, setData
 * then loads the row into the spinners, the date label and the time button, and setButtonVisible
 * swaps the register button for update and delete. On saving, setEditData turns the spinner and
 * calendar state back into column values. regist or update writes them to t_insulin and then to
 * the history table under kind 8, and the activity returns the date and finishes only when both
 * writes succeed.
 */
package jp.co.mirifen.systems.healthcare;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.mirifen.systems.healthcare.dao.InsulinDao;
import jp.co.mirifen.systems.healthcare.util.DateUtil;
import jp.co.mirifen.systems.healthcare.util.HealthUtil;

public class InsulinEditActivity extends BaseEditActivity implements View.OnClickListener {
	
	/** インスリンデータ取得クラス */
	private InsulinDao mDao;
	/** データID */
	private String mId;
	/** 時間帯スピナー */
	private Spinner mSpnTime;
	/** インスリンスピナー */
	private Spinner mSpnInsuline;
	/** 注入量スピナー*/
	private Spinner mSpnInsulineAmount;
	/**
	 * Shows the chosen time; in edit mode setData sets its text to the record's time as HH:mm.
	 */
	private Button mBtnTime;

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insulin_edit_activity);
        setTitle(R.string.insl_input_title);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
		// In edit mode setData runs later and overwrites the time button's text with the stored
		// time.
		setTimeText();
        // Must run before setData, because setSelection needs the adapters that init attaches to
        // the spinners.
        init();
		mDao = getDao(InsulinDao.class);
		
		Intent myIntent = getIntent();
		// A null id means a new record; any other value turns on edit mode and is the key used to
		// load, update and delete the row.
		mId = myIntent.getStringExtra("id");
		
		if(mId != null){
			setData();
			setButtonVisible();
		}
	}

	/**
	 * 画面を初期化する
	 */
	private void init() {
		mSpnTime = (Spinner) findViewById(R.id.spnInsulinTime);
		mSpnInsuline = (Spinner) findViewById(R.id.spnInsuline);
		mSpnInsulineAmount = (Spinner) findViewById(R.id.spnAmount);
		// The spinners take their items from string arrays, and setData and setEditData map stored
		// values through the same arrays, so array order must match the stored codes and
		// positions.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.insuline_time, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpnTime.setAdapter(adapter);
		adapter = ArrayAdapter.createFromResource(this, R.array.insuline_type_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpnInsuline.setAdapter(adapter);
		adapter = ArrayAdapter.createFromResource(this, R.array.insuline_amount_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpnInsulineAmount.setAdapter(adapter);
	}

	/**
	 * ボタンを表示状態にする
	 */
	private void setButtonVisible() {
		// 登録ボタンを非表示にする
		Button btnRegist = (Button)findViewById(R.id.btnRegist);
		btnRegist.setVisibility(View.GONE);
		// 編集・削除ボタンを表示する
		Button btnDelete = (Button)findViewById(R.id.btnDelete);
		btnDelete.setVisibility(View.VISIBLE);
		Button btnUpdate = (Button)findViewById(R.id.btnUpdate);
		btnUpdate.setVisibility(View.VISIBLE);

    }
	
	/**
	 * 主に編集モード時に自動的に画面に表示されるデータをセット
	 */
	@Override
	protected void setData() {
		Cursor cursor = mDao.getById(mId);
		
		// If no row has this id, the screen keeps its defaults but update and delete are still
		// shown.
		if(cursor.moveToFirst()){
			// Type is stored as a code and amount as a number, so both are turned into spinner
			// positions by matching text; the time slot is stored as the position itself.
			int insulinType = cursor.getInt(cursor.getColumnIndex("INSULIN_TYPE"));
			int insulinAmount = cursor.getInt(cursor.getColumnIndex("INSULIN_AMOUNT"));
			((Spinner)findViewById(R.id.spnInsuline)).setSelection(getInsulinNameIdx(HealthUtil.getInsulinName(insulinType)));
			((Spinner)findViewById(R.id.spnAmount)).setSelection(getInsulinAmountIdx(insulinAmount));
			((Spinner)findViewById(R.id.spnInsulinTime)).setSelection(cursor.getInt(cursor.getColumnIndex("INSULIN_TIME")));
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd(E)");
			
			long targetDt = cursor.getLong(cursor.getColumnIndex("TARGET_DT"));
			long targetTm = cursor.getLong(cursor.getColumnIndex("TARGET_TM"));
			// mCalendar gets only the date part, while mTimeCalendar gets date plus time offset;
			// for example, a TARGET_TM of 5,400,000 ms puts the time 1 h 30 min after the
			// TARGET_DT instant.
			mCalendar.setTime(new Date(targetDt));
			mTimeCalendar.setTime(new Date(targetDt + targetTm));
			((TextView)findViewById(R.id.lblDate)).setVisibility(View.VISIBLE); 
			((TextView)findViewById(R.id.lblDate)).setText(DateUtil.getDateString(this, new Date(targetDt))); 
			// Once a record exists its date is fixed, so it is shown as a label and the date
			// button is hidden.
			mBtnDate.setVisibility(View.GONE);
			
			sdf.applyPattern("HH:mm");
			mBtnTime.setText(sdf.format(targetDt + targetTm));
		}
		// The cursor is only needed for this one read, so it is closed whether or not a row was
		// found.
		cursor.close();
	}
	
	/**
	 * Finds the amount's position by comparing its decimal text with each entry, so an amount of
	 * 12 matches only an entry that reads exactly 12; returns null when no entry matches.
	 */
	private Integer getInsulinAmountIdx(int insulinAmount){
		String amount = String.valueOf(insulinAmount);
		String[] strArray = getResources().getStringArray(R.array.insuline_amount_array);
		int idx = 0;
		for(String str : strArray) {
			if(str.equals(amount)){
				return idx;
			}
			idx++;
		}
		return null;
	}

	/**
	 * Returns the position of the entry equal to the name from HealthUtil.getInsulinName, or null
	 * when none matches, so names there must be spelled as in the type array.
	 */
	private Integer getInsulinNameIdx(String insulineName){
		int idx = 0;
		String[] strArray = getResources().getStringArray(R.array.insuline_type_array);
		for(String str : strArray) {
			if(str.equals(insulineName)){
				return idx;
			}
			idx++;
		}
		return null;
	}

	/**
	 * データ編集用変数の値をセットする
	 * @return
	 */
	private ContentValues setEditData() {
		ContentValues valueList = new ContentValues();
		// Reverses setData: the shown name becomes the stored code, the amount text is parsed as
		// an integer, and the time slot is saved as its spinner position.
		valueList.put("INSULIN_TYPE", HealthUtil.getInsulinCode(mSpnInsuline.getSelectedItem().toString()));
		valueList.put("INSULIN_AMOUNT", Integer.valueOf(mSpnInsulineAmount.getSelectedItem().toString()));
		valueList.put("INSULIN_TIME", mSpnTime.getSelectedItemPosition());
		// TARGET_TM is derived by DateUtil.getTime from the time calendar, and setData rebuilds
		// the moment as TARGET_DT plus TARGET_TM.
		valueList.put("TARGET_DT", mCalendar.getTimeInMillis());
		valueList.put("TARGET_TM", DateUtil.getTime(mTimeCalendar.getTimeInMillis()));
		return valueList;
	}

    /**
     * インスリン情報をデータベースに登録する
     */
    private void regist() {
    	ContentValues valueList = setEditData();
    	boolean isSuccess = false;
    	// A null id means the insert failed, and the history write is skipped.
    	Long id = mDao.insert("t_insulin", valueList);
    	// The history row is tagged with kind 8, keyed to the new id, and carries the same date
    	// and time values written to t_insulin.
    	if(id != null){
    		// 履歴テーブルにデータを登録する
    		if(mDao.historyTableInsert(getHistoryDataList(8
    				, id
    				, valueList.getAsLong("TARGET_DT")
    				, valueList.getAsLong("TARGET_TM")))){
    			isSuccess = true;
        		showToast(R.string.regist_comp);
                // The caller gets the record's date in the "date" extra, just as after update.
                setResult(RESULT_OK, getIntent().putExtra("date", mCalendar.getTimeInMillis()));
                finish();
    		}
    	}
    	// The dialog appears when either the insert or the history insert fails; in the second
    	// case the t_insulin row has already been written.
    	if(!isSuccess) {
    		showFailDialog(getString(R.string.regist_fail));
    	}
    }

    /**
     * インスリン情報をデータベースに更新する
     */
    private void update() {
    	ContentValues valueList = setEditData();
    	boolean isSuccess = mDao.update("t_insulin", valueList, mId);
    	// The history row is matched by kind 8 and mId and is only touched after the main update
    	// returns true.
    	if(isSuccess){
    		// 履歴テーブルの対象データを更新する
    		isSuccess = mDao.historyTableUpdate(getHistoryUpdateDataList(mCalendar.getTimeInMillis(),
    				mTimeCalendar.getTimeInMillis()),
    				String.valueOf(8), 
    				mId);
    		if(isSuccess){
    			showToast(R.string.regist_comp);
    			setResult(RESULT_OK, getIntent().putExtra("date", mCalendar.getTimeInMillis()));
    			finish();
    		}
    	}
    	if(!isSuccess) {
    		showFailDialog(getString(R.string.regist_fail));
    	}
    }

    /**
     * インスリン情報をデータベースから削除する
     */
    private void delete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.delete_conf);
        
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
		    	// The history delete runs only after the t_insulin delete succeeds, and its result
		    	// is not checked; the screen then finishes without setting a result.
		    	if(mDao.delete("t_insulin", mId)){
		    		mDao.historyTableDelete(mId, String.valueOf(8));
		    		showToast(R.string.delete_comp);
		    		finish();
		    	}
		    	else {
		    		showFailDialog(getString(R.string.delete_fail));
		    	}
			}
        });
        // A null listener means cancel just dismisses the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnDate:
			// 日付選択ボタン
			selectDate();
			break;
		case R.id.btnCancel:
			// キャンセルボタン
			finish();
			break;
		case R.id.btnTime:
			// 時刻選択ボタン
			selectTime();
			break;
		case R.id.btnRegist:
			// 登録ボタン
			regist();
			break;
		case R.id.btnUpdate:
			// 更新ボタン
			update();
			break;
		case R.id.btnDelete:
			// 削除ボタン
			delete();
			break;
		}
	}
	
}
