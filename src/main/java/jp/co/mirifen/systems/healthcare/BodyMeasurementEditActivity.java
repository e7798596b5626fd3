/*
 * Registers, edits or deletes a single body measurement record and its history entry. onCreate
 * wires every button to onClick and starts the time at the current moment. When the starting
 * intent carries an "id" extra, setData loads that row, the date is frozen, and the register
 * button is swapped for update and delete. Register and update first run validate, then
 * setEditData turns the form into column values with one computed body index. The DAO then writes
 * the main table "t_body" followed by the history table, and on success the chosen date is
 * returned as the "date" extra and the screen closes.
 */
package jp.co.mirifen.systems.healthcare;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.mirifen.systems.healthcare.dao.BodyMeasurementDao;
import jp.co.mirifen.systems.healthcare.util.DateUtil;
import jp.co.mirifen.systems.healthcare.util.HealthUtil;

/**
 * 身体測定登録・編集
 */
public class BodyMeasurementEditActivity extends BaseEditActivity implements View.OnClickListener {
    /**
     * Obtained through the inherited getDao in onCreate; every read, insert, update and delete of
     * this screen goes through it.
     */
    private BodyMeasurementDao mBodyMeasurementDao;

    // EditText
    private EditText mTxtLength;
    private EditText mTxtWeight;
    private EditText mTxtBodyFatPer;
    /**
     * Filled from the stored BMI column when editing but never read back; setEditData recomputes
     * the index from height and weight instead.
     */
    private EditText mTxtBmi;

    // Button
    private Button mBtnTime;

    // Parameter
    private String mId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 親
        super.onCreate(savedInstanceState);

        setContentView(R.layout.body_measurement_edit);

        // ActivityTitle
        setTitle(R.string.body_input_title);

        // データ設定
        Button btnRegist = (Button)findViewById(R.id.btnRegist);
        btnRegist.setOnClickListener(this);
        Button btnUpdate = (Button)findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(this);
        Button btnDelete = (Button)findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(this);
        Button btnCancel = (Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        mBtnDate = (Button)findViewById(R.id.btnDate);
        mBtnDate.setOnClickListener(this);
        mBtnTime = (Button)findViewById(R.id.btnTime);
        mBtnTime.setOnClickListener(this);

        // The date half lives in the inherited mCalendar, while this calendar carries the time of
        // day; it starts at now for a new entry and setData overwrites it when editing.
        mTimeCalendar = Calendar.getInstance();
        setTimeText();

        // EditText
        mTxtLength = (EditText)findViewById(R.id.txtHeight);
        mTxtWeight = (EditText)findViewById(R.id.txtWeight);
        mTxtBodyFatPer = (EditText)findViewById(R.id.txtBodyFatPer);
        mTxtBmi = (EditText)findViewById(R.id.txtBMI);

        mBodyMeasurementDao = getDao(BodyMeasurementDao.class);

        // Present only when opened from a list row; null means a new record, so the screen stays
        // in register mode with the date button usable.
        mId = getIntent().getStringExtra("id");
        if(mId != null) {
            setData();
            setButtonVisible();
        }
    }

    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.btnDate: // 日付
            selectDate();
            break;
        case R.id.btnTime: // 時刻
            selectTime();
            break;
        case R.id.btnRegist: // 登録
            // Validation covers only height, weight and body fat; a failing check leaves the
            // screen open with nothing written.
            if(validate())
                regist();
            break;
        case R.id.btnUpdate: // 更新
            if(validate())
                update();
            break;
        case R.id.btnDelete: // 削除
            // Delete skips validation and asks for confirmation first.
            delete();
            break;
        case R.id.btnCancel: // キャンセル
            finish();
            break;
        default:
            break;
        }

    }

    /**
     * ボタンの表示設定
     */
    private void setButtonVisible() {
        // Edit mode: with register hidden, update and delete are the only actions left, so a
        // loaded record cannot be inserted a second time from this screen.
        Button btnRegist = (Button)findViewById(R.id.btnRegist);
        btnRegist.setVisibility(View.GONE);
        Button btnDelete = (Button)findViewById(R.id.btnDelete);
        btnDelete.setVisibility(View.VISIBLE);
        Button btnUpdate = (Button)findViewById(R.id.btnUpdate);
        btnUpdate.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setData() {

        // If no row matches mId, moveToFirst fails and the form stays as onCreate set it, but the
        // cursor is still closed below.
        Cursor cursor = mBodyMeasurementDao.getById(mId);
        if (cursor.moveToFirst()) {
            // データ設定
            mTxtLength.setText( cursor.getString(cursor.getColumnIndex("LENGTH")));
            mTxtWeight.setText( cursor.getString(cursor.getColumnIndex("WEIGHT")));
            mTxtBodyFatPer.setText(cursor.getString(cursor.getColumnIndex("BODY_FAT_PER")));
            mTxtBmi.setText(cursor.getString(cursor.getColumnIndex("BMI")));

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            long date = cursor.getLong(cursor.getColumnIndex("TARGET_DT"));
            long time = cursor.getLong(cursor.getColumnIndex("TARGET_TM"));

            // カレンダ設定
            mCalendar.setTime(new Date(date));
            // The stored time value is added to the stored date to rebuild the full timestamp for
            // the time calendar, while the date calendar takes the date value alone.
            mTimeCalendar.setTime(new Date(date + time));

            ((TextView) findViewById(R.id.lblDate)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.lblDate)).setText(DateUtil.getDateString(this,new Date(date)));
            // When editing, the date shows as a fixed label and its button is hidden, so only the
            // time of an existing record can be changed.
            mBtnDate.setVisibility(View.GONE);
            sdf.applyPattern("HH:mm");
            // DateFormat.format(Object) accepts the Long sum directly, treating it as epoch
            // milliseconds.
            mBtnTime.setText(sdf.format(date + time));
        }
        cursor.close();
    }

    private ContentValues setEditData() {
        // 編集内容を取得
        String length = mTxtLength.getText().toString();
        String weight = mTxtWeight.getText().toString();
        String bodyFat = mTxtBodyFatPer.getText().toString();

        // Empty fields become null so the columns are stored as NULL rather than empty text; the
        // index checks below rely on this.
        if("".equals(length)){
            length = null;
        }
        if("".equals(weight)){
            weight = null;
        }
        if("".equals(bodyFat)){
            bodyFat = null;
        }

        ContentValues valueList = new ContentValues();
        valueList.put("LENGTH", length);
        valueList.put("WEIGHT", weight);
        valueList.put("BODY_FAT_PER", bodyFat);

        // Only the index chosen in settings is stored, and the other two are put as NULL. If
        // height or weight is empty, all three are put as NULL, so an edit clears an old index.
        valueList.put("BMI", (String)null);
        valueList.put("ROHRER", (String)null);
        valueList.put("KAUP", (String)null);
        // Kaup is checked first, so it wins if both settings report true; weight is multiplied by
        // 1000 before the call, e.g. 12.5 becomes 12500.0, while height passes unchanged.
        if(HealthUtil.isKaup(this)){
            if(length != null && length.length() > 0 && weight != null && weight.length() > 0){
                valueList.put("KAUP", HealthUtil.getKaup(Double.valueOf(length),Double.valueOf(weight) * 1000));
                valueList.put("ROHRER", (String)null);
                valueList.put("BMI", (String)null);
            }
        }else if(HealthUtil.isRohrer(this)){
            if(length != null && length.length() > 0 && weight != null && weight.length() > 0){
                // Rohrer gets height and weight exactly as typed.
                valueList.put("ROHRER", HealthUtil.getRohrer(Double.valueOf(length),Double.valueOf(weight)));
                valueList.put("KAUP", (String)null);
                valueList.put("BMI", (String)null);
            }
        }else{
            if(length != null && length.length() > 0 && weight != null && weight.length() > 0){
                // Used when neither Kaup nor Rohrer is selected: height is divided by 100 first,
                // e.g. 170 becomes 1.7, and weight passes unchanged.
                valueList.put("BMI", HealthUtil.getBMI(Double.valueOf(length) / 100,Double.valueOf(weight)));
                valueList.put("ROHRER", (String)null);
                valueList.put("KAUP", (String)null);
            }
        }
        // TARGET_DT is the raw milliseconds of the date calendar, TARGET_TM is what
        // DateUtil.getTime derives from the time calendar, and setData adds the two back together.
        valueList.put("TARGET_DT", mCalendar.getTimeInMillis());
        valueList.put("TARGET_TM", DateUtil.getTime(mTimeCalendar.getTimeInMillis()));
        return valueList;
    }

    /**
     * 入力チェック
     * @return
     */
    private boolean validate() {

        // The value and label arrays are matched by index, so a new field must be added to both at
        // the same position.
        String[] checkValueList = {
            mTxtLength.getText().toString(),
            mTxtWeight.getText().toString(),
            mTxtBodyFatPer.getText().toString()
        };
        int[] resNameIdList = {
            R.string.height,
            R.string.weight,
            R.string.body_fat_per
        };

        return validate(checkValueList, resNameIdList);
    }

    /**
     * 登録処理
     */
    private void regist() {

        ContentValues valueList = setEditData();
        boolean isSuccess = false;

        // A null id is taken as failure, and the history row is written only once the new row id
        // exists.
        Long id = mBodyMeasurementDao.insert("t_body", valueList);

        if (id != null) {
            // The same code 3 goes to historyTableUpdate and historyTableDelete; keep the three
            // calls in step.
            if(mBodyMeasurementDao.historyTableInsert(getHistoryDataList(3, id,
                                                valueList.getAsLong("TARGET_DT"),
                                                valueList.getAsLong("TARGET_TM")))){
                isSuccess = true;
            }
        }

        // 登録完了
        if (isSuccess) {
            showToast(R.string.regist_comp);
            // The list screen reads this "date" extra in onActivityResult and moves its own date
            // to it.
            setResult(RESULT_OK, getIntent().putExtra("date", mCalendar.getTimeInMillis()));
            finish();
        }

        // 登録失敗
        if (!isSuccess) {
            showFailDialog(getString(R.string.regist_fail));
        }
    }

    /**
     * 更新処理
     */
    private void update() {
        boolean isSuccess = false;

        ContentValues valueList = setEditData();

        // The history table is updated only when the main update succeeds. If either update
        // fails, the failure dialog is shown and the screen stays open.
        isSuccess = mBodyMeasurementDao.update("t_body", valueList, mId);
        if (isSuccess) {
            // The history row gets the raw milliseconds of both calendars, unlike t_body, whose
            // TARGET_TM goes through DateUtil.getTime.
            isSuccess = mBodyMeasurementDao.historyTableUpdate(getHistoryUpdateDataList(mCalendar.getTimeInMillis(), mTimeCalendar.getTimeInMillis()),
                                        String.valueOf(3), mId);
            if(isSuccess){
                // 登録完了
                showToast(R.string.regist_comp);
                setResult(RESULT_OK, getIntent().putExtra("date", mCalendar.getTimeInMillis()));
                finish();
            }
        }

        // 登録失敗
        if (!isSuccess) {
            showFailDialog(getString(R.string.regist_fail));
        }
    }

    /**
     * 削除処理
     */
    private void delete() {
        // 削除確認ダイアログ
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.delete_conf);
        // Runs only after the user confirms; the negative button has no listener and just closes
        // the dialog.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mBodyMeasurementDao.delete("t_body", mId)) {
                    // The success toast and finish follow only the t_body delete result. No result
                    // is set, but the list still reloads because its onActivityResult calls
                    // setData whatever comes back.
                    mBodyMeasurementDao.historyTableDelete(mId, String.valueOf(3));
                    showToast(R.string.delete_comp);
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
