/*
 * Shows an entry screen for one health-condition memo with a date and time, which can be typed or
 * dictated by speech. Without an "id" extra it starts on the current date and time and inserts a
 * new row. With an id it loads that row, replaces the date button by a fixed label, and offers
 * update and delete instead of register. Every insert, update or delete on table "t_condition" is
 * followed by the matching history-table call with kind 5. A successful register or update returns
 * the chosen date to the caller as the "date" extra.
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
import java.util.Date;

import jp.co.mirifen.systems.healthcare.dao.HealthSymptomsDao;
import jp.co.mirifen.systems.healthcare.util.DateUtil;

/**
 * 体調管理入力画面
 *
 * 要求事項:なし
 * 特記事項:なし
 */
public class HealthSymptomsEditActivity extends BaseEditActivity implements View.OnClickListener {

	/**
	 * Lets onActivityResult recognise the speech recognizer's reply among other activity results.
	 */
	private static final int REQUEST_AUDIO_INPUT = 1;

	/* Buttonオブジェクト */
	private Button mBtnTime;
	/* EditTextオブジェクト */
	private EditText mTxtContent;
	/* Daoクラスインスタンス */
	private HealthSymptomsDao mHealthSymptomsDao;
	/* データID(更新処理の場合使用) */
	private String mId;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_symptoms_edit);
		setTitle(R.string.heal_input_title);
		/* 登録ボタン */
		Button btnRegist = (Button) findViewById(R.id.btnRegist);
		btnRegist.setOnClickListener(this);
		/* 更新ボタン */
		Button btnUpdate = (Button) findViewById(R.id.btnUpdate);
		btnUpdate.setOnClickListener(this);
		/* 削除ボタン */
		Button btnDelete = (Button) findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(this);
		/* キャンセルボタン */
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		/* 音声入力ボタン */
		Button btnAudio = (Button) findViewById(R.id.btnAdioInput);
		btnAudio.setOnClickListener(this);
		/* 日付ボタン */
		mBtnDate = (Button) findViewById(R.id.btnDate);
		mBtnDate.setOnClickListener(this);
		/* 時刻ボタン */
		mBtnTime = (Button) findViewById(R.id.btnTime);
		mBtnTime.setOnClickListener(this);
		/* 内容EditText */
		mTxtContent = (EditText) findViewById(R.id.txtContent);
		/* インスタンス生成 */
		mHealthSymptomsDao = getDao(HealthSymptomsDao.class);
		/* 現在日付・時刻を初期値として設定する */
		setTimeText();
		/* データIDの取得 */
		mId = getIntent().getStringExtra("id");
		// A null id means a new entry, so the current date and time set just above remain the
		// defaults.
		if (mId != null) {
			/* データIDが指定されている場合、更新処理として画面を設定 */
			setData();
			setButtonVisible();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View v) {
		// Register and update run only after validate passes. Delete asks for confirmation instead
		// of validating.
		switch (v.getId()) {
		case R.id.btnDate:
			/* 日付選択ボタン */
			selectDate();
			break;
		case R.id.btnTime:
			/* 時刻選択ボタン */
			selectTime();
			break;
		case R.id.btnRegist:
			/* 登録ボタン */
			if (validate()) {
				regist();
			}
			break;
		case R.id.btnUpdate:
			/* 更新ボタン */
			if (validate()) {
				update();
			}
			break;
		case R.id.btnDelete:
			/* 削除ボタン */
			delete();
			break;
		case R.id.btnCancel:
			/* キャンセルボタン */
			finish();
			break;
		case R.id.btnAdioInput:
			/* 音声入力ボタン */
			showAudioInputDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 各ボタンの表示状態を設定する。
	 */
	private void setButtonVisible() {
		/* 登録ボタン */
		Button btnRegist = (Button) findViewById(R.id.btnRegist);
		// In edit mode register is hidden so the existing record cannot be inserted again, and
		// update and delete take its place.
		btnRegist.setVisibility(View.GONE);
		/* 削除ボタン */
		Button btnDelete = (Button) findViewById(R.id.btnDelete);
		btnDelete.setVisibility(View.VISIBLE);
		/* 更新ボタン */
		Button btnUpdate = (Button) findViewById(R.id.btnUpdate);
		btnUpdate.setVisibility(View.VISIBLE);
	}

	/**
	 * 音声入力ダイアログの表示を行う。
	 */
	private void showAudioInputDialog() {
		// When no activity can handle the speech intent, the ActivityNotFoundException is caught
		// and the button does nothing visible.
		try {
			Intent audioIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            audioIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            audioIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speak));
            startActivityForResult(audioIntent, REQUEST_AUDIO_INPUT);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled recognitions and other request codes leave the memo unchanged and only reach
		// super.
		if (requestCode == REQUEST_AUDIO_INPUT && resultCode == RESULT_OK) {
			String resultsString = "";
			ArrayList<String> candidates = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// The candidates are guesses for one utterance, best first, so only the first is used.
			if (candidates.size() > 0) {
				resultsString = candidates.get(0);
			}
			String text = mTxtContent.getText().toString();
			// A line break is added only when the memo already has text. For example, "headache"
			// followed by a spoken "fever" becomes "headache\nfever".
			if (text != null && text.length() > 0) {
				text += "\n";
			}
			text += resultsString;
			mTxtContent.setText(text);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void setData() {
		// When no row matches mId, moveToFirst fails and every field keeps the defaults set in
		// onCreate. The cursor is closed in both cases.
		Cursor cursor = mHealthSymptomsDao.getById(mId);
		if (cursor.moveToFirst()) {
			/* 内容 */
			mTxtContent.setText(cursor.getString(cursor.getColumnIndex("MEMO_CONDITION")));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd(E)");
			/* 対象日 */
			long date = cursor.getLong(cursor.getColumnIndex("TARGET_DT"));
			/* 時刻 */
			long time = cursor.getLong(cursor.getColumnIndex("TARGET_TM"));
			// TARGET_TM is added to TARGET_DT, so the time column works as an offset from the
			// stored date. For example, midnight plus 34,200,000 ms shows as 09:30.
			mCalendar.setTime(new Date(date));
			mTimeCalendar.setTime(new Date(date + time));
			/* 日付ラベル */
			((TextView)findViewById(R.id.lblDate)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.lblDate)).setText(DateUtil.getDateString(
					HealthSymptomsEditActivity.this, new Date(date)));
			// The date is fixed when editing. Only the label is shown, so mCalendar keeps the
			// loaded date.
			mBtnDate.setVisibility(View.GONE);
			/* 時刻ボタン */
			sdf.applyPattern("HH:mm");
			mBtnTime.setText(sdf.format(date + time));
		}
		cursor.close();
	}

	/**
	 * TABLEに登録・更新する内容を作成する
	 * @return 登録する内容
	 */
	private ContentValues setEditData() {
		// The same values serve both insert and update. regist also reads TARGET_DT and TARGET_TM
		// back from them for the history row.
		ContentValues valueList = new ContentValues();
		/* 内容 */
		valueList.put("MEMO_CONDITION", mTxtContent.getText().toString());
		/* 対象日 */
		valueList.put("TARGET_DT", mCalendar.getTimeInMillis());
		/* 時刻 */
		valueList.put("TARGET_TM", DateUtil.getTime(mTimeCalendar.getTimeInMillis()));
		return valueList;
	}

	/**
	 * チェックを行う
	 * @return チェック結果
	 */
	private boolean validate() {
		/* チェック対象項目と項目名を設定する */
		String[] checkValueList = {
				mTxtContent.getText().toString(),
		};
		// Each label is paired by index with the value above, so both arrays must keep the same
		// order and length.
		int[] labelList = {
				R.string.health_symptoms,
		};
		return validate(checkValueList, labelList);
	}

	/**
	 * 登録ボタン押下後に呼ばれる処理
	 */
	private void regist() {
		ContentValues valueList = setEditData();
		boolean isSuccess = false;
		// A null id is treated as a failed insert. Otherwise the new row id links the history
		// entry to this record.
		Long id = mHealthSymptomsDao.insert("t_condition", valueList);
		if (id != null) {
			if (mHealthSymptomsDao.historyTableInsert(
					getHistoryDataList(5, id, valueList.getAsLong("TARGET_DT"), valueList.getAsLong("TARGET_TM")))) {
				// finish is reached only when both writes succeed. Otherwise the screen stays open
				// and shows the failure dialog.
				isSuccess = true;
				showToast(R.string.regist_comp);
				setResult(RESULT_OK, getIntent().putExtra("date", mCalendar.getTimeInMillis()));
				finish();
			}
		}
		/* 登録に失敗した場合の処理 */
		if (!isSuccess) {
			showFailDialog(getString(R.string.regist_fail));
		}
	}

	/**
	 * 更新ボタン押下後に呼ばれる処理
	 */
	private void update() {
		ContentValues valueList = setEditData();
		// The history update runs only when the main update succeeded. Its result then decides
		// between toast and failure dialog.
		boolean isSuccess = mHealthSymptomsDao.update("t_condition", valueList, mId);
		if (isSuccess) {
			isSuccess = mHealthSymptomsDao.historyTableUpdate(
					getHistoryUpdateDataList(mCalendar.getTimeInMillis(), mTimeCalendar.getTimeInMillis()),
					String.valueOf(5), mId);
			if (isSuccess) {
				showToast(R.string.regist_comp);
				setResult(RESULT_OK, getIntent().putExtra("date", mCalendar.getTimeInMillis()));
				finish();
			}
		}
		/* 更新に失敗した場合の処理 */
		if (!isSuccess) {
			showFailDialog(getString(R.string.regist_fail));
		}
	}

	/**
	 * 削除ボタン押下後に呼ばれる処理
	 */
	private void delete() {
		/* 削除確認ダイアログを表示 */
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.delete_conf);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the result of the main table delete decides between toast and failure
				// dialog. No result is set before finish, so the list screen receives null data.
				if (mHealthSymptomsDao.delete("t_condition", mId)) {
					mHealthSymptomsDao.historyTableDelete(mId, String.valueOf(5));
					showToast(R.string.delete_comp);
					finish();
				/* 削除失敗 */
				} else {
					showFailDialog(getString(R.string.delete_fail));
				}
			}
		});
		// A null listener means Cancel just dismisses the dialog and deletes nothing.
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}
}
