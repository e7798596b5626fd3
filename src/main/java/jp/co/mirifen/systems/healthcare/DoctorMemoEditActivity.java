/*
 * Creates, edits or deletes one doctor memo row in t_doctor that has a date and a time. Without an
 * "id" extra the screen adds a new memo. With one, setData loads the row, the date button is
 * replaced by a label, and the buttons switch to update and delete. Register and update first
 * validate that the memo text is filled in. They then write t_doctor and a history entry of kind 6
 * through DoctorDao, and on success they return the chosen date to the caller. mCalendar,
 * mTimeCalendar and mBtnDate are not declared here, so they come from BaseEditActivity. The voice
 * button starts speech recognition and appends the best match to the memo text.
 */
package jp.co.mirifen.systems.healthcare;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.co.mirifen.systems.healthcare.dao.DoctorDao;
import jp.co.mirifen.systems.healthcare.util.DateUtil;

public class DoctorMemoEditActivity extends BaseEditActivity
    implements View.OnClickListener {

    private EditText mTxtMemo;
    /**
     * Request code that lets onActivityResult pick out the answer from the speech recognizer.
     */
    private static final int REQUEST_AUDIO_INPUT = 1;
    private DoctorDao mDoctorDao;
    private Button mBtnTime;
    /**
     * A null value means a new memo is being created; otherwise it is the _id of the row being
     * edited.
     */
    private String mId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.doctor_memo_edit);
        setTitle(R.string.doct_input_title);

        Button btn = (Button)findViewById(R.id.btnRegist);
        btn.setOnClickListener(this);

        btn = (Button)findViewById(R.id.btnDelete);
        btn.setOnClickListener(this);

        btn = (Button)findViewById(R.id.btnCancel);
        btn.setOnClickListener(this);

        btn = (Button)findViewById(R.id.btnAdioInput);
        btn.setOnClickListener(this);

        btn = (Button)findViewById(R.id.btnUpdate);
        btn.setOnClickListener(this);

        // ボタン取得
        mBtnDate = (Button) findViewById(R.id.btnDate);
        mBtnTime = (Button) findViewById(R.id.btnTime);
        mBtnDate.setOnClickListener(this);
        mBtnTime.setOnClickListener(this);

        // 時間設定、初期設定
        mTimeCalendar = Calendar.getInstance();
        // The time shows the current time for a new memo. In edit mode setData overwrites it with
        // the stored value.
        setTimeText();

        mTxtMemo = (EditText)findViewById(R.id.txtContent);

        mDoctorDao = getDao(DoctorDao.class);

        // intentからIDを取得
        Intent intent = getIntent();
        mId = intent.getStringExtra("id");

        // Only edit mode loads a row and swaps the visible buttons.
        if(mId != null) {
            // 初期設定
            setData();

            // ボタンの表示非表示を変更する
            setButtonVisible();
        }
    }

    public void onClick(View view) {
        switch(view.getId()) {
        // Nothing is written unless validation passes.
        case R.id.btnRegist:
            if (validate()) {
                regist();
            }
            break;
        case R.id.btnDelete:
            // This only opens a confirmation dialog; the row is removed in its OK handler.
            delete();
            break;
        case R.id.btnCancel:
            finish();
            break;
        case R.id.btnUpdate:
            if (validate()) {
                update();
            }
            break;
        case R.id.btnAdioInput:
            showAudioInputDialog();
            break;
        case R.id.btnDate:
            selectDate();
            break;
        case R.id.btnTime:
            selectTime();
            break;

        default:
            break;
        }
    }

    /**
     *ボタンの表示非表示を設定
     */
    private void setButtonVisible() {
        // In edit mode the register button is hidden so that an existing memo cannot be inserted
        // again as a new row.
        Button btn = (Button)findViewById(R.id.btnRegist);
        btn.setVisibility(View.GONE);

        // 修正・削除のボタンは表示する
        btn = (Button)findViewById(R.id.btnDelete);
        btn.setVisibility(View.VISIBLE);
        btn = (Button)findViewById(R.id.btnUpdate);
        btn.setVisibility(View.VISIBLE);
    }


    /**
     * The recognizer runs as a separate activity, and its result arrives in onActivityResult.
     */
    private void showAudioInputDialog() {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speak));

            // An ActivityNotFoundException here means the device has no speech recognizer; the
            // button then does nothing.
            startActivityForResult(intent, REQUEST_AUDIO_INPUT);
        } catch (ActivityNotFoundException e) {
            // 音声認識が利用できない場合は何もしない
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Answers from other requests, and recognizer runs that were cancelled, leave the memo
        // untouched.
        if(requestCode == REQUEST_AUDIO_INPUT && resultCode == RESULT_OK) {
            String resultsString = "";
            ArrayList< String > results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The results are guesses for one utterance, best first, so only the first is used.
            if (results.size() > 0) {
                resultsString = results.get(0);
            }
            String txt = mTxtMemo.getText().toString();
            // Appended results go on a new line: existing "A" plus result "B" gives "A\nB", while
            // an empty memo becomes just "B".
            if(txt != null && txt.length() > 0) {
                txt += "\n";
            }

            txt += resultsString;

            mTxtMemo.setText(txt);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /* (非 Javadoc)
     * @see jp.co.mirifen.systems.healthcare.BaseEditActivity#setData()
     */
    @Override
    protected void setData() {
        // Looks up the row by mId. If no row matches, the fields keep their defaults and the
        // cursor is still closed.
        Cursor cursor = mDoctorDao.getById(mId);

        if(cursor.moveToFirst()) {
            mTxtMemo.setText(cursor.getString(
                cursor.getColumnIndex("MEMO_DOCTOR")));

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            long date = cursor.getLong(cursor.getColumnIndex("TARGET_DT"));
            // The code treats TARGET_TM as an offset that is added to TARGET_DT to get the moment
            // shown on the time button.
            long time = cursor.getLong(cursor.getColumnIndex("TARGET_TM"));

            // 日付と時間を設定
            mCalendar.setTime(new Date(date));
            mTimeCalendar.setTime(new Date(date+time));

            ((TextView)findViewById(R.id.lblDate)).setText(
                DateUtil.getDateString(this, new Date(date)));
            ((TextView)findViewById(R.id.lblDate)).setVisibility(View.VISIBLE);
            // The date is shown as a fixed label in edit mode, so only the time can be changed.
            mBtnDate.setVisibility(View.GONE);

            sdf.applyPattern("HH:mm");
            // Formats the combined date plus offset as hours and minutes.
            mBtnTime.setText(sdf.format(date+time));
        }

        cursor.close();
    }

    /**
     * 画面のデータを設定
     *
     * @return
     */
    private ContentValues setEditData() {
        // Builds the row to store. The time column holds DateUtil.getTime of the time calendar
        // rather than its raw milliseconds.
        ContentValues valueList = new ContentValues();
        valueList.put("MEMO_DOCTOR", mTxtMemo.getText().toString());
        valueList.put("TARGET_DT", mCalendar.getTimeInMillis());
        valueList.put("TARGET_TM", DateUtil.getTime(mTimeCalendar.getTimeInMillis()));

        return valueList;
    }

    /**
     * 入力チェック
     *
     * @return
     */
    private boolean validate() {
        // 入力値を取得する
        String[] checkValueList = {
            mTxtMemo.getText().toString()
        };

        // 文字列IDのテーブルを設定
        int[] labelList = {
            R.string.doctor_memo
        };

        // The value and label arrays are matched by position, one label for each checked value.
        return validate(checkValueList, labelList);
    }

    /**
     * 新規登録
     */
    private void regist() {
        // 画面のデータを設定
        ContentValues valueList = setEditData();

        // 登録処理
        boolean isSuccess = false;
        // A null id is taken as a failed insert. The history insert runs only after the t_doctor
        // insert returns an id, and it uses kind 6 with the same date and time values.
        Long id = mDoctorDao.insert("t_doctor", valueList);
        if(id != null) {
            if(mDoctorDao.historyTableInsert(
                        getHistoryDataList(6, id,
                            valueList.getAsLong("TARGET_DT"),
                            valueList.getAsLong("TARGET_TM")))) {
                isSuccess = true;
            }
        }
        // RESULT_OK is set only when both inserts succeed. The date is returned so that the list
        // can jump to the memo's date.
        if(isSuccess) {
            showToast(R.string.regist_comp);
            // 1つ前のActivityに値を返す
            setResult(RESULT_OK,
                getIntent().putExtra("date", mCalendar.getTimeInMillis()));
            finish();
        }else {
            // 失敗ダイアログ表示
            showFailDialog(getString(R.string.regist_fail));
        }
    }

    /**
     * 修正
     */
    private void update() {
        // 画面のデータを設定
        ContentValues valueList = setEditData();

        // The history row is updated only if the t_doctor update succeeds. It receives the raw
        // calendar milliseconds, not the values built by setEditData.
        boolean isSuccess = mDoctorDao.update("t_doctor", valueList, mId);

        if(isSuccess) {
            isSuccess = mDoctorDao.historyTableUpdate(getHistoryUpdateDataList(
                    mCalendar.getTimeInMillis(), mTimeCalendar.getTimeInMillis()),
                    String.valueOf(6), mId);
            if(isSuccess) {
                showToast(R.string.regist_comp);
                // 1つ前のActivityに値を返す
                setResult(RESULT_OK,
                    getIntent().putExtra("date", mCalendar.getTimeInMillis()));
                finish();
            }
        }

        // A single failure dialog covers a failure in either step.
        if(!isSuccess){
            // 失敗ダイアログ表示
            showFailDialog(getString(R.string.regist_fail));
        }
    }

    /**
     * 削除
     */
    private void delete() {
        // 確認ダイアログを表示
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage(R.string.delete_conf);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Runs only after the user confirms. The history entries for this id and kind 6
                // are removed after the t_doctor row is deleted.
                if(mDoctorDao.delete("t_doctor", mId)) {
                    mDoctorDao.historyTableDelete(mId, String.valueOf(6));
                    showToast(R.string.delete_comp);
                    // No result is set, so the caller gets RESULT_CANCELED with no data.
                    finish();
                }else {
                    // 失敗ダイアログ表示
                    showFailDialog(getString(R.string.delete_fail));

                }
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);

        dialog.show();
    }
}
