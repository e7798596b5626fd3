/*
 * Edits one biochemical examination record made of two urine spinners, fifteen numeric text
 * fields, a date and a time. onCreate wires the views, and when the launching intent carries an
 * "id" it loads that row with setData and switches to edit mode. Register and update both run
 * validate first. setEditData then turns the screen into ContentValues for the t_chemical table,
 * and each write is followed by a history-table write under kind 4. Delete asks for confirmation
 * before removing the row and its history. A successful register or update returns RESULT_OK with
 * the record's date in a "date" extra and closes the screen.
 */
package jp.co.mirifen.systems.healthcare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.co.mirifen.systems.healthcare.dao.BiochemicalExaminationDao;
import jp.co.mirifen.systems.healthcare.util.DateUtil;
import jp.co.mirifen.systems.healthcare.util.HealthUtil;

/**
 * 生化学検査画面アクティビティ
 */
public class BiochemicalExaminationEditActivity extends BaseEditActivity implements View.OnClickListener {

    /** 時刻ボタン */
    private Button mBtnTime;

    /** 尿糖定性Spinner */
    private Spinner mSpnSugarQt;
    /** 尿蛋白定性Spinner */
    private Spinner mSpnAlbuminuriaQt;
    /** 赤血球数EditText */
    private EditText mTxtRedBldCell;
    /** Hb EditText */
    private EditText mTxtHb;
    /** Hematocrit EditText */
    private EditText mTxtHematocrit;
    /** 白血球数EditText */
    private EditText mTxtWhiteBldCell;
    /** 空腹時血糖EditText */
    private EditText mTxtFastingGlucose;
    /** HbA1cEditText */
    private EditText mTxtHba;
    /** クレアチニンEditText */
    private EditText mTxtCreachin;
    /** 尿酸EditText */
    private EditText mTxtAcidQt;
    /** 総コレステロールEditText */
    private EditText mTxtCholesterol;
    /** 中性脂肪EditText */
    private EditText mTxtNeutralFat;
    /** HDLEditText */
    private EditText mTxtHdl;
    /** LDLEditText */
    private EditText mTxtLdl;
    /** GOTEditText */
    private EditText mTxtGot;
    /** GPTEditText */
    private EditText mTxtGpt;
    /** RGTEditText */
    private EditText mTxtRgt;


    /** DAO */
    private BiochemicalExaminationDao mBiochemicalExaminationDao;

    /** データId */
    private String mId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById below, which would otherwise return
        // null and fail at the first setOnClickListener call.
        setContentView(R.layout.biochemical_examination_edit);

        setTitle(R.string.chem_input_title);

        // ソフトキーボードを非表示にする
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // 登録、削除、更新ボタンのリスナを登録する
        Button btnRegist = (Button)this.findViewById(R.id.btnRegist);
        // All four action buttons share this activity as listener and onClick dispatches by view
        // id, so button visibility (see setButtonVisible) decides which actions the user can
        // reach.
        btnRegist.setOnClickListener(this);
        Button btnDelete = (Button)this.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(this);
        Button btnUpdate = (Button)this.findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(this);
        Button btnCancel = (Button)this.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        // 日付ボタンのリスナを登録する
        mBtnDate = (Button)this.findViewById(R.id.btnDate);
        mBtnDate.setOnClickListener(this);
        // 時刻ボタンのリスナを登録する
        mBtnTime = (Button)this.findViewById(R.id.btnTime);
        mBtnTime.setOnClickListener(this);

        // 画面項目の取得
        mSpnSugarQt = (Spinner)this.findViewById(R.id.spnSugarQt);
        mSpnAlbuminuriaQt = (Spinner)this.findViewById(R.id.spnAlbuminuriaQt);
        mTxtRedBldCell = (EditText)this.findViewById(R.id.txtRedCellCount);
        mTxtHb = (EditText)this.findViewById(R.id.txtHb);
        mTxtHematocrit = (EditText)this.findViewById(R.id.txtHematocrit);
        mTxtWhiteBldCell = (EditText)this.findViewById(R.id.txtWhiteCellCount);
        mTxtFastingGlucose = (EditText)this.findViewById(R.id.txtFastingGlucose);
        mTxtHba = (EditText)this.findViewById(R.id.txtHba);
        mTxtCreachin = (EditText)this.findViewById(R.id.txtCreachin);
        mTxtAcidQt = (EditText)this.findViewById(R.id.txtAcidQt);
        mTxtCholesterol = (EditText)this.findViewById(R.id.txtCholestetol);
        mTxtNeutralFat = (EditText)this.findViewById(R.id.txtNeutralFat);
        mTxtHdl = (EditText)this.findViewById(R.id.txtHDL);
        mTxtLdl = (EditText)this.findViewById(R.id.txtLDL);
        mTxtGot = (EditText)this.findViewById(R.id.txtGot);
        mTxtGpt = (EditText)this.findViewById(R.id.txtGpt);
        mTxtRgt = (EditText)this.findViewById(R.id.txtRGT);

        // ArrayAdapater作成
        ArrayAdapter<CharSequence> sugarAdapter = ArrayAdapter.createFromResource(
                this , R.array.biochemical_examination_sugar_protein_array,
                android.R.layout.simple_spinner_item);
        // Each spinner gets its own adapter, but both read the same string array. Spinner
        // positions therefore match the indexes getSpinnerIndex finds when it searches that array.
        ArrayAdapter<CharSequence> albumAdapter = ArrayAdapter.createFromResource(
                this , R.array.biochemical_examination_sugar_protein_array,
                android.R.layout.simple_spinner_item);

        // Adapterセット
        mSpnSugarQt.setAdapter(sugarAdapter);
        mSpnAlbuminuriaQt.setAdapter(albumAdapter);

        sugarAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        albumAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // DAO取得
        mBiochemicalExaminationDao = getDao(BiochemicalExaminationDao.class);

        // ボタンへセット
        setTimeText();
        // These inherited helpers fill the date and time buttons before any record is loaded; in
        // edit mode setData later overwrites the time text and hides the date button.
        setDateText();

        // 現在時刻で時刻カレンダを初期化する
        mTimeCalendar = Calendar.getInstance();

        //遷移元画面からIdを取得する
        mId = getIntent().getStringExtra("id");
        // 更新の場合
        if(mId != null) {
            // setData needs the DAO and mTimeCalendar assigned above, because it queries through
            // the DAO and calls setTime on the calendar.
            setData();
            // ボタンの配置変更
            setButtonVisible();
        }
    }

    /**
     * ボタン押下時の処理
     *  登録、削除、更新、キャンセル、日付設定、時間設定を行う
     * @param view View
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        // 登録
        case R.id.btnRegist:
            // Nothing is written unless validate returns true; on false the screen stays open with
            // the entered values.
            if(validate()) {
                regist();
            }
            break;
            // 削除
        case R.id.btnDelete:
            // No input check here: delete acts only on mId, the id the screen was opened with.
            delete();
            break;
            // 更新
        case R.id.btnUpdate:
            if(validate()) {
                update();
            }
            break;
            // キャンセル、または戻る
        case R.id.btnCancel:
            this.finish();
            break;
            // 日付設定
        case R.id.btnDate:
            selectDate();
            break;
            // 時刻設定
        case R.id.btnTime:
            selectTime();
            break;
        default:
            break;
        }
    }

    /**
     * 登録ボタンの表示を解除し、削除、更新ボタンを表示する。
     */
    private void setButtonVisible() {
        // 登録
        Button btnRegist = (Button)this.findViewById(R.id.btnRegist);
        // Hiding register stops a loaded record from being inserted again as a new row. Hiding
        // cancel as well leaves delete and update as the only action buttons.
        btnRegist.setVisibility(View.GONE);

        // 削除
        Button btnDelete = (Button)this.findViewById(R.id.btnDelete);
        btnDelete.setVisibility(View.VISIBLE);

        // 更新
        Button btnUpdate = (Button)this.findViewById(R.id.btnUpdate);
        btnUpdate.setVisibility(View.VISIBLE);

        // キャンセル
        Button btnCancel = (Button)this.findViewById(R.id.btnCancel);
        btnCancel.setVisibility(View.GONE);
    }

    /**
     * Adapter内の選択肢から選択状態とする位置を取得する。
     * @param code コード値
     * @return Adapterのposition
     */
    private int getSpinnerIndex(int code) {
        int ret = 0;
        // The stored code is turned into its display name and searched for in the adapters' array,
        // counting entries until the match; a name that is third in the array gives 2. A code
        // whose name is absent falls through to 0, selecting the first entry.
        String name = HealthUtil.getSugarOrProteinName(code);
        String[] array = this.getResources().getStringArray(
                R.array.biochemical_examination_sugar_protein_array);
        for(String s : array) {
            if (s.equals(name)) {
                return ret;
            }
            ret++;
        }

        return 0;
    }

    /*
     * (非 Javadoc)
     * 各項目の入力値をセットする
     * @see jp.co.mirifen.systems.healthcare.BaseEditActivity#setData()
     */
    @Override
    protected void setData() {
        // Only the first row is used. If the id finds nothing, every field keeps its default, and
        // the cursor is still closed below.
        Cursor cursor = mBiochemicalExaminationDao.getById(mId);
        if(cursor.moveToFirst()) {
            // 各項目になっている所に適宜セットする
            mSpnSugarQt.setSelection(getSpinnerIndex(cursor.getInt(
                    cursor.getColumnIndex("SUGAR_QT"))));
            // Spinner columns hold codes, not positions, so they go through getSpinnerIndex. Text
            // columns use getString, and a NULL column shows as an empty field.
            mSpnAlbuminuriaQt.setSelection(getSpinnerIndex(cursor.getInt(
                    cursor.getColumnIndex("ALBUMINURIA_QT"))));
            mTxtRedBldCell.setText(cursor.getString(
                    cursor.getColumnIndex("RED_BLD_CELL")));
            mTxtHb.setText(cursor.getString(
                    cursor.getColumnIndex("HB")));
            mTxtWhiteBldCell.setText(cursor.getString(
                    cursor.getColumnIndex("WHITE_BLD_CELL")));
            mTxtFastingGlucose.setText(cursor.getString(
                    cursor.getColumnIndex("FASTING_GLUCOSE")));
            mTxtHba.setText(cursor.getString(
                    cursor.getColumnIndex("HBA")));
            mTxtCreachin.setText(cursor.getString(
                    cursor.getColumnIndex("CREACHIN")));
            mTxtAcidQt.setText(cursor.getString(
                    cursor.getColumnIndex("URIC_ACID")));
            mTxtCholesterol.setText(cursor.getString(
                    cursor.getColumnIndex("CHOLESTEROL")));
            mTxtHdl.setText(cursor.getString(
                    cursor.getColumnIndex("HDL")));
            mTxtLdl.setText(cursor.getString(
                    cursor.getColumnIndex("LDL")));
            mTxtGot.setText(cursor.getString(
                    cursor.getColumnIndex("GOT")));
            mTxtGpt.setText(cursor.getString(
                    cursor.getColumnIndex("GPT")));
            mTxtRgt.setText(cursor.getString(
                    cursor.getColumnIndex("RGT")));
            mTxtHematocrit.setText(cursor.getString(
                    cursor.getColumnIndex("HEMATOCRIT")));
            mTxtNeutralFat.setText(cursor.getString(
                    cursor.getColumnIndex("NEUTRAL_FAT")));


            // フォーマット
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            // 日付の取得
            long date = cursor.getLong(cursor.getColumnIndex("TARGET_DT"));
            // 時刻の取得
            long time = cursor.getLong(cursor.getColumnIndex("TARGET_TM"));
            // カレンダにセット
            mCalendar.setTime(new Date(date));
            // The day's milliseconds and the TARGET_TM value are added together to get the full
            // time. mCalendar gets the day alone and mTimeCalendar gets the sum. For example, a
            // local-midnight day plus 34,200,000 ms formats as 09:30.
            mTimeCalendar.setTime(new Date(date + time));
            // 日付ラベルを表示して日付ボタンを非表示にする
            ((TextView)this.findViewById(R.id.lblDate)).setVisibility(View.VISIBLE);
            ((TextView)this.findViewById(R.id.lblDate)).setText(DateUtil.getDateString(this, new Date(date)));
            // In edit mode the date button is replaced by a read-only label, so an existing
            // record's date cannot be changed here; only the time stays editable.
            mBtnDate.setVisibility(View.GONE);

            // 時刻ボタンのテキストを更新
            sdf.applyPattern("HH:mm");
            // sdf is reused with the time pattern; DateFormat.format accepts the Long sum as epoch
            // milliseconds.
            mBtnTime.setText(sdf.format(date + time));
        }
        // カーソルクローズ
        cursor.close();
    }

    /**
     * 設定値を保持する
     * @return 設定値
     */
    private ContentValues setEditData() {
        // Shared by regist and update, so both write the same column set.
        ContentValues valueList = new ContentValues();

        // 尿糖定性
        Integer sugarQt = HealthUtil.getSugarOrProteinCode(mSpnSugarQt.getSelectedItem().toString());
        // 蛋白定性
        Integer albuminuriaQt = HealthUtil.getSugarOrProteinCode(mSpnAlbuminuriaQt.getSelectedItem().toString());

        // Spinner code 100 is written as NULL instead of a number; validate applies the same
        // 100-to-null mapping.
        if(sugarQt == 100) {
            sugarQt = null;
        }
        if(albuminuriaQt == 100) {
            albuminuriaQt = null;
        }

        // 赤血球数
        String redBldCell = mTxtRedBldCell.getText().toString();
        // Hb
        String hb = mTxtHb.getText().toString();
        // Hematocrit
        String hematocrit = mTxtHematocrit.getText().toString();
        // 白血球数
        String whiteBldCell = mTxtWhiteBldCell.getText().toString();
        // 空腹時血糖
        String fastingGlucose = mTxtFastingGlucose.getText().toString();
        // HbA1C
        String hba1c = mTxtHba.getText().toString();
        // クレアチニン
        String creachinin = mTxtCreachin.getText().toString();
        // 尿酸
        String acidQt = mTxtAcidQt.getText().toString();
        // コレステロール
        String cholesterol = mTxtCholesterol.getText().toString();
        // 中性脂肪
        String neutralFat = mTxtNeutralFat.getText().toString();
        // HDL
        String hdl = mTxtHdl.getText().toString();
        // LDL
        String ldl = mTxtLdl.getText().toString();
        // GOT
        String got = mTxtGot.getText().toString();
        // GPT
        String gpt = mTxtGpt.getText().toString();
        // RGT
        String rgt = mTxtRgt.getText().toString();

        // 取得した入力値を挿入する
        valueList.put("SUGAR_QT", sugarQt);
        valueList.put("ALBUMINURIA_QT", albuminuriaQt);
        // An empty field is put as null rather than "", so the column is written as SQL NULL. On
        // update this also clears a value stored earlier.
        valueList.put("RED_BLD_CELL",
                redBldCell.equals("") == true ? null : redBldCell);
        valueList.put("HB",
                hb.equals("") == true ? null : hb);
        valueList.put("HEMATOCRIT",
                hematocrit.equals("") == true ? null : hematocrit);
        valueList.put("WHITE_BLD_CELL",
                whiteBldCell.equals("") == true ? null : whiteBldCell);
        valueList.put("FASTING_GLUCOSE",
                fastingGlucose.equals("") == true ? null : fastingGlucose);
        valueList.put("HBA",
                hba1c.equals("") == true ? null : hba1c);
        valueList.put("CREACHIN",
                creachinin.equals("") == true ? null : creachinin);
        valueList.put("URIC_ACID",
                acidQt.equals("") == true ? null : acidQt);
        valueList.put("CHOLESTEROL",
                cholesterol.equals("") == true ? null : cholesterol);
        valueList.put("NEUTRAL_FAT",
                neutralFat.equals("") == true ? null : neutralFat);
        valueList.put("HDL",
                hdl.equals("") == true ? null : hdl);
        valueList.put("LDL",
                ldl.equals("") == true ? null : ldl);
        valueList.put("GOT",
                got.equals("") == true ? null : got);
        valueList.put("GPT",
                gpt.equals("") == true ? null : gpt);
        valueList.put("RGT",
                rgt.equals("") == true ? null : rgt);
        // TARGET_DT comes from the date calendar, and TARGET_TM from DateUtil.getTime applied to
        // the time calendar. setData adds the two back together on reload, so they must stay
        // consistent.
        valueList.put("TARGET_DT", mCalendar.getTimeInMillis());
        valueList.put("TARGET_TM",
                DateUtil.getTime(mTimeCalendar.getTimeInMillis()));

        return valueList;
    }

    /**
     * 入力値のバリデーション
     * @return バリデーション結果
     */
    private boolean validate() {
        // スピナの情報を取得する
        Integer sugarQt = HealthUtil.getSugarOrProteinCode(mSpnSugarQt.getSelectedItem().toString());
        // The value array and the label array passed to the inherited validate are parallel, 17
        // entries each: value i is checked under label i. A new field must go into both at the
        // same position. The spinners pass null for code 100 and the code as text otherwise.
        Integer albuminuriaQt = HealthUtil.getSugarOrProteinCode(mSpnAlbuminuriaQt.getSelectedItem().toString());
        String[] checkValueList = new String[]{
                (sugarQt == 100)
                ? null : sugarQt.toString(),
                        (albuminuriaQt == 100)
                        ? null : albuminuriaQt.toString(),
                                mTxtRedBldCell.getText().toString(),
                                mTxtHb.getText().toString(),
                                mTxtHematocrit.getText().toString(),
                                mTxtWhiteBldCell.getText().toString(),
                                mTxtFastingGlucose.getText().toString(),
                                mTxtHba.getText().toString(),
                                mTxtCreachin.getText().toString(),
                                mTxtAcidQt.getText().toString(),
                                mTxtCholesterol.getText().toString(),
                                mTxtNeutralFat.getText().toString(),
                                mTxtHdl.getText().toString(),
                                mTxtLdl.getText().toString(),
                                mTxtGot.getText().toString(),
                                mTxtGpt.getText().toString(),
                                mTxtRgt.getText().toString()
        };

        // 入力値チェック
        return validate(checkValueList, new int[]{
                R.string.sugar_qt,
                R.string.albuminuria_qt,
                R.string.red_cell_count,
                R.string.hb,
                R.string.hematocrit,
                R.string.white_cell_count,
                R.string.fasting_glucose,
                R.string.hba, R.string.creatinine,
                R.string.acid_qt,
                R.string.cholesterol,
                R.string.neutral_fat,
                R.string.hdl,
                R.string.ldl,
                R.string.got,
                R.string.gpt,
                R.string.rgt
        });
    }

    /**
     * 登録処理
     */
    private void regist() {
        boolean isSuccess = false;
        // 入力値格納
        ContentValues valueList = setEditData();

        // A null id is treated as failure, and then no history row is written.
        Long id = mBiochemicalExaminationDao.insert("t_chemical", valueList);
        boolean isHistoryInsert = false;

        // 履歴を登録
        if(id != null) {
            // The history row carries kind 4, the new row id, and the same TARGET_DT and TARGET_TM
            // read back from valueList, so it matches the stored row.
            isHistoryInsert = mBiochemicalExaminationDao.historyTableInsert(getHistoryDataList(
                    4,
                            id,
                            valueList.getAsLong("TARGET_DT"),
                            valueList.getAsLong("TARGET_TM")));
            if(isHistoryInsert) {

                isSuccess = true;
                // Success path: a toast, then RESULT_OK with the record's date in the "date" extra
                // of the launching intent, then finish.
                showToast(R.string.regist_comp);

                // 戻り値の設定
                this.setResult(Activity.RESULT_OK, this.getIntent().putExtra("date", mCalendar.getTimeInMillis()));

                this.finish();
            }
        }

        // 登録失敗時のエラーメッセージ表示
        if (!isSuccess) {
            // Reached when the insert gave null or the history insert returned false. In the
            // second case the t_chemical row has already been written.
            showFailDialog(getString(R.string.regist_fail));
        }
    }

    /**
     * 更新処理
     */
    private void update() {
        boolean isSuccess = false;
        // 入力値格納
        ContentValues valueList = setEditData();

        // The record is updated by mId, and the history table is touched only after this update
        // reports success.
        isSuccess = mBiochemicalExaminationDao.update("t_chemical", valueList, this.mId);
        boolean isHistoryUpdate = false;

        if(isSuccess) {
            // The history update gets the raw milliseconds of both calendars, the kind 4 as a
            // string, and mId.
            isHistoryUpdate = mBiochemicalExaminationDao.historyTableUpdate(getHistoryUpdateDataList(
                    mCalendar.getTimeInMillis(), mTimeCalendar.getTimeInMillis()),
                    String.valueOf(4), this.mId);

            if(isHistoryUpdate) {
                showToast(R.string.regist_comp);

                // 戻り値の設定
                this.setResult(Activity.RESULT_OK, this.getIntent().putExtra("date", mCalendar.getTimeInMillis()));

                this.finish();
            }
        }
        // Shown when either the main update or the history update fails.
        if (!isSuccess || !isHistoryUpdate) {
            showFailDialog(getString(R.string.regist_fail));
        }
    }

    /**
     * 削除処理
     */
    private void delete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.delete_conf);
        // Only the positive button deletes; the negative button has a null listener and just
        // dismisses the dialog.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 削除処理
                boolean isSuccess = mBiochemicalExaminationDao.delete("t_chemical", mId);
                if (isSuccess) {
                    // The history delete's result is not checked: the toast and finish depend on
                    // the main delete alone. Unlike regist and update, no result is set for the
                    // caller.
                    mBiochemicalExaminationDao.historyTableDelete(mId, String.valueOf(4));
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
