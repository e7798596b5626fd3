/*
 * Adds, changes or deletes one temperature reading in t_temperature together with its history
 * rows. Without an "id" extra the screen starts blank for registering. With one, setData loads the
 * row and fixes the date, and update and delete replace register. Register and update both build
 * their values in setEditData after validate passes. On success they return RESULT_OK with the
 * record's date so the caller can move to it; failures show a dialog and keep the screen open.
 * Delete asks for confirmation first.
 */
package jp.co.mirifen.systems.healthcare;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.mirifen.systems.healthcare.dao.TemperatureDao;
import jp.co.mirifen.systems.healthcare.util.DateUtil;
import jp.co.mirifen.systems.healthcare.util.PreferenceUtil;

/**
 * 体温編集画面アクティビティ
 */
public class TemperatureEditActivity extends BaseEditActivity implements View.OnClickListener {
	/**
	 * Row id from the "id" extra. Null means a new record; any other value switches the screen to
	 * edit mode.
	 */
	private String mId;
	
	private EditText mTxtTemperature;
	private CheckBox mChkBasal;
	private TemperatureDao mTemperatureDao;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temperature_edit);
        setTitle(R.string.temp_input_title);
        
        Button button = (Button)findViewById(R.id.btnRegist);
        button.setOnClickListener(this);

        button = (Button)findViewById(R.id.btnUpdate);
        button.setOnClickListener(this);

        button = (Button)findViewById(R.id.btnDelete);
        button.setOnClickListener(this);

        button = (Button)findViewById(R.id.btnCancel);
        button.setOnClickListener(this);

        mBtnDate = (Button)findViewById(R.id.btnDate);
        mBtnDate.setOnClickListener(this);

        mBtnTime = (Button)findViewById(R.id.btnTime);
        mBtnTime.setOnClickListener(this);

        mTxtTemperature = (EditText)findViewById(R.id.txtTemperature);
        mChkBasal = (CheckBox)findViewById(R.id.chkBasicTemperature);
        
        mTemperatureDao = getDao(TemperatureDao.class);
        
        // 男性の場合は基礎体温チェックボックスを非表示
        if (1 == PreferenceUtil.getIntPreferenceValue(this, "key.gendar.pref", 1)) {
        	findViewById(R.id.chkBasicTemperature).setVisibility(View.GONE);
        }
        
        mId = getIntent().getStringExtra("id");
        if (mId != null) {
        	setData();
        	setButtonVisible();
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRegist :
				if (validate()) {
					regist();
				}
            	break;
            	
            case R.id.btnUpdate :
				if (validate()) {
					update();
				}
            	break;
            case R.id.btnDelete :
				delete();
            	break;
            case R.id.btnCancel :
                finish();
                break;

            case R.id.btnDate :
                selectDate();
                break;
                
            case R.id.btnTime :
            	selectTime();
            	break;

            default :
                break;
        }
    }
    
    /**
     * 登録、更新、削除ボタンの表示制御
     */
    private void setButtonVisible() {
    	((Button)findViewById(R.id.btnRegist)).setVisibility(View.GONE);
    	
		Button button = (Button)findViewById(R.id.btnUpdate);
		button.setVisibility(View.VISIBLE);
         
         button = (Button)findViewById(R.id.btnDelete);
         button.setVisibility(View.VISIBLE);
    }
    
    /**
     * データ設定
     */
    @Override
    protected void setData() {
    	Cursor cursor = mTemperatureDao.getById(mId);
  	
    	if (cursor.moveToFirst()) {
    		String temperature = cursor.getString(cursor.getColumnIndex("TEMPERATURE"));

        	// A basal row may have TEMPERATURE null and its reading in BASAL_BODY_TEMPERATURE. In
        	// that case the basal box is checked and that value is shown.
        	if (temperature == null) {
        		temperature = cursor.getString(cursor.getColumnIndex("BASAL_BODY_TEMPERATURE"));
        		mChkBasal.setChecked(true);
        	}
        	mTxtTemperature.setText(temperature);

        	((Button)findViewById(R.id.btnCancel)).setVisibility(View.GONE);

        	// 体温データから取得した日付、時刻を設定
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            long date = cursor.getLong(cursor.getColumnIndex("TARGET_DT"));
            long time = cursor.getLong(cursor.getColumnIndex("TARGET_TM"));
        	mCalendar.setTime(new Date(date));
        	// TARGET_TM is an offset added to TARGET_DT. For example, with TARGET_DT at a local
        	// midnight and TARGET_TM of 30,600,000 ms, the time calendar lands on 08:30 that day
        	// and the time button shows "08:30".
        	mTimeCalendar.setTime(new Date(date + time));

        	((TextView)findViewById(R.id.lblDate)).setVisibility(View.VISIBLE);
        	((TextView)findViewById(R.id.lblDate)).setText(DateUtil.getDateString(this, new Date(date)));
        	// In edit mode the date cannot be changed, because the date button is replaced by a
        	// read-only label.
        	mBtnDate.setVisibility(View.GONE);
        	
        	sdf.applyPattern("HH:mm");
        	mBtnTime.setText(sdf.format(date + time));
        	
        	// 基礎体温チェックボックスを設定
        	if (1 == cursor.getInt(cursor.getColumnIndex("TEMPERATURE_TYPE"))) {
        		((CheckBox)findViewById(R.id.chkBasicTemperature)).setChecked(true);
        	}
    	}
    	// The cursor is closed whether or not a row was found. With no row, the fields stay empty.
    	cursor.close();
    }
    
    /**
     * バリデーションチェック
     * @return			true:入力に問題なし	false:入力に問題あり
     */
    private boolean validate() {
    	String[] checkValueList = {mTxtTemperature.getText().toString()};
    	int[] labelList = {R.string.temperature};
    	// The inherited check pairs each value with the label at the same index, so both arrays
    	// must keep the same length.
    	return validate(checkValueList, labelList);
    }
    
    /**
     * 登録、更新データを設定
     * @return			登録、更新データ
     */
    private ContentValues setEditData() {
        // Builds the values shared by regist and update. TARGET_TM holds what DateUtil.getTime
        // derives from the time calendar, and setData later adds it back onto TARGET_DT.
        ContentValues valueList = new ContentValues();

        // 基礎体温チェックボックスチェック状態を設定
        if (mChkBasal.isChecked()) {
        	// Type 1 marks a basal reading and type 2 a normal one. The entered text always goes
        	// into TEMPERATURE, whatever the type.
        	valueList.put("TEMPERATURE_TYPE", Integer.valueOf(1));
        } else {
            valueList.put("TEMPERATURE_TYPE", Integer.valueOf(2));
        }
        
        // 登録する体温
        valueList.put("TEMPERATURE", mTxtTemperature.getText().toString());
        // 現在の体温データの日付
        valueList.put("TARGET_DT", mCalendar.getTimeInMillis());
        // 現在の体温データの時刻
        valueList.put("TARGET_TM", DateUtil.getTime(mTimeCalendar.getTimeInMillis()));
        
        return valueList;
    }

    /**
     * 体温データを登録
     */
    private void regist() {
    	boolean isSuccess = false;
    	ContentValues valueList = setEditData();

    	Long id = mTemperatureDao.insert("t_temperature", valueList);
    	// Success needs both a non-null new id and a history insert built from the same date and
    	// time values. Otherwise the fail dialog is shown and the screen stays open.
    	if (id != null && mTemperatureDao.historyTableInsert(getHistoryDataList(0, id, valueList.getAsLong("TARGET_DT"), valueList.getAsLong("TARGET_TM")))) {
    		isSuccess = true;
        	showToast(R.string.regist_comp);
            // The "date" extra lets the caller move its list to the day just saved.
            setResult(RESULT_OK, getIntent().putExtra("date", mCalendar.getTimeInMillis()));
            finish();
    	}
        
        if (!isSuccess) {
        	showFailDialog(getString(R.string.regist_fail));
        }
    }
    
    /**
     * 体温データを更新
     */
    private void update() {
    	ContentValues valueList = setEditData();
		boolean isSuccess = mTemperatureDao.update("t_temperature", valueList, mId);
		
		// Because && short-circuits, the history update runs only when the row update succeeded.
		// It is keyed by mId with the same 0 code used at insert.
		if (isSuccess &&
    			mTemperatureDao.historyTableUpdate(getHistoryUpdateDataList(mCalendar.getTimeInMillis(), mTimeCalendar.getTimeInMillis())
    					, String.valueOf(0), mId)) {
    		showToast(R.string.regist_comp);
            setResult(RESULT_OK, getIntent().putExtra("date", mCalendar.getTimeInMillis()));
            finish();
		} else {
			showFailDialog(getString(R.string.regist_fail));
		}
    }

    /**
     * 体温データを削除
     */
    private void delete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setTitle(R.string.app_name);  
        builder.setMessage(R.string.delete_conf);  
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {   
        	@Override  
            public void onClick(DialogInterface dialog, int which) {  
        		// History rows are removed only after the main row delete succeeds, and their
        		// result is not checked. Finishing here sets no result, so the caller receives no
        		// date extra.
        		if (mTemperatureDao.delete("t_temperature", mId)) {
        			mTemperatureDao.historyTableDelete(mId, String.valueOf(0));
        			showToast(R.string.delete_comp);
        			finish();
        		} else {
        			showFailDialog(getString(R.string.delete_fail));
        		}
        	}  
        });  
        // A null listener just dismisses the dialog and leaves the record unchanged.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
}
