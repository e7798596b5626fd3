/*
 * Screen for entering a new meal record or editing an existing one, chosen by whether the
 * launching intent carries an "id" extra. With an id, setData loads that row through MealDao into
 * the text fields, kind spinner, date and time calendars and photo, and swaps the register button
 * for update and delete. The photo button gives CameraPrintActivity a temporary picture path; when
 * a save runs and that temp file exists, HealthUtil.savePicture stores it and the returned path
 * goes into the PICTURE column. Register and update each write the meal row, then a history row of
 * kind 7, and hand the chosen date back to the caller in the "date" extra.
 */
package jp.co.mirifen.systems.healthcare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.mirifen.systems.healthcare.dao.MealDao;
import jp.co.mirifen.systems.healthcare.util.DateUtil;
import jp.co.mirifen.systems.healthcare.util.HealthUtil;

/**
 * 食事編集クラス
 */
public class MealEditActivity extends BaseEditActivity implements View.OnClickListener {
	/** 画面遷移用No(カメラ) */
	private static final int REQUEST_CAMERA = 1;
	/** ダイアログ用No(音声入力) */
	private static final int REQUEST_AUDIO_INPUT = 2;

	/** 食事内容 */
	private EditText mTxtContent;
	/** 糖質量 */
	private EditText mTxtSugarAmount;
	/** 区分 */
	private Spinner mSpnMealKind;
	/** 編集対象のID */
	private String mId;
	/** DAO */
	private MealDao mMealDao;

	/** 時間選択ボタン */
	private Button mBtnTime;

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meal_edit);
		setTitle(R.string.meal_input_title);

		Button btnRegist = (Button) this.findViewById(R.id.btnRegist);
		btnRegist.setOnClickListener(this);
		Button btnDelete = (Button) this.findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(this);
		Button btnCancel = (Button) this.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		Button btnPicture = (Button) this.findViewById(R.id.btnPicture);
		btnPicture.setOnClickListener(this);
		Button btnUpdate = (Button) this.findViewById(R.id.btnUpdate);
		btnUpdate.setOnClickListener(this);

		// mBtnDate, mCalendar and mTimeCalendar are not declared in this class; setData hides
		// mBtnDate when an existing record is shown.
		mBtnDate = (Button) findViewById(R.id.btnDate);
		mBtnDate.setOnClickListener(this);
		mBtnTime = (Button) this.findViewById(R.id.btnTime);
		mBtnTime.setOnClickListener(this);

		Button btnAudioInput = (Button) this.findViewById(R.id.btnAudioInput);
		btnAudioInput.setOnClickListener(this);

		mTxtContent = (EditText) findViewById(R.id.txtMenu);
		mTxtSugarAmount = (EditText) findViewById(R.id.txtSugarMass);

		mSpnMealKind = (Spinner) findViewById(R.id.spnKind);

		mMealDao = getDao(MealDao.class);

		// A photo left by a meal screen that was closed without saving is not this meal's.
		if (savedInstanceState == null) {
			new File(HealthUtil.getTempPicPath()).delete();
		}

		// init must run before setData, because setData selects a spinner position and that needs
		// the adapter installed by init.
		init();
		// MealListActivity.onItemClick puts the record id here; null means a new entry, and the
		// buttons stay as the layout defines them.
		mId = this.getIntent().getStringExtra("id");

		if (mId != null) {
			setData();
			setButtonVisible();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDate:
			selectDate();
			break;
		case R.id.btnTime:
			selectTime();
			break;
		case R.id.btnRegist:
			// Register and update run only if validate accepts both text fields; delete and cancel
			// need no check.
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
		case R.id.btnCancel:
			finish();
			break;
		case R.id.btnAudioInput:
			showAudioInputDialog();
			break;
		case R.id.btnPicture:
			// The camera screen is told where to write, and onActivityResult reads the image back
			// from that same temp path rather than from the returned intent.
			Intent intent = new Intent();
			intent.setClass(this, CameraPrintActivity.class);
			intent.putExtra("tempPath", HealthUtil.getTempPicPath());
			startActivityForResult(intent, REQUEST_CAMERA);
			break;
		default:
			break;
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 画像を取得して表示する
		if (requestCode == REQUEST_CAMERA && resultCode != RESULT_CANCELED) {
			ImageView view = (ImageView) findViewById(R.id.imgPicture);
			// An identity scale, so createBitmap with this matrix yields an unscaled copy of the
			// decoded image.
			Matrix m = new Matrix();
			m.setScale(1, 1);
			Bitmap bmp = BitmapFactory.decodeFile(HealthUtil.getTempPicPath());
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, false);
			view.setImageBitmap(bmp);
		// 音声入力時
		} else if (requestCode == REQUEST_AUDIO_INPUT && resultCode == RESULT_OK) {
			// The results are guesses for one utterance, best first, so only the first is used.
			String resultsString = "";
			ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (results.size() > 0) {
				resultsString = results.get(0);
			}
			// テキストをセット
			String text = mTxtContent.getText().toString();
			// Dictated text is appended on a new line when the field already has text, so repeated
			// dictation accumulates; e.g. "rice" followed by "miso soup" becomes "rice\nmiso
			// soup".
			if (text != null && text.length() > 0) {
				text += "\n";
			}
			text += resultsString;
			mTxtContent.setText(text);
		}

		// Passed on for every request code, including ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 編集ボタンを表示する */
	private void setButtonVisible() {
		// Switches the buttons from create mode to edit mode: register is hidden, and update and
		// delete are shown.
		Button btnRegist = (Button) findViewById(R.id.btnRegist);
		btnRegist.setVisibility(View.GONE);
		Button btnDelete = (Button) findViewById(R.id.btnDelete);
		btnDelete.setVisibility(View.VISIBLE);
		Button btnUpdate = (Button) findViewById(R.id.btnUpdate);
		btnUpdate.setVisibility(View.VISIBLE);

	}

	/** {@inheritDoc} */
	@Override
	protected void setData() {
		// Reads the row for mId; if none matches, moveToFirst is false, the form keeps its
		// defaults, and the cursor is still closed below.
		Cursor cursor = mMealDao.getById(mId);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd(E)");
		if (cursor.moveToFirst()) {
			mTxtContent.setText(cursor.getString(cursor.getColumnIndex("MEAL_DETAIL")));
			mTxtSugarAmount.setText(cursor.getString(cursor.getColumnIndex("CALOROE")));

			// MEAL_KIND is stored 1-based while spinner positions start at 0, e.g. kind 2 selects
			// position 1, the second entry of meal_edit_array.
			mSpnMealKind.setSelection(cursor.getInt(cursor.getColumnIndex("MEAL_KIND")) - 1);

			// Date and time are stored in separate millisecond columns; their sum is the meal's
			// full instant, which seeds mTimeCalendar and the time button text.
			long date = cursor.getLong(cursor.getColumnIndex("TARGET_DT"));
			long time = cursor.getLong(cursor.getColumnIndex("TARGET_TM"));

			mCalendar.setTime(new Date(date));
			mTimeCalendar.setTime(new Date(date + time));

			((TextView) findViewById(R.id.lblDate)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.lblDate)).setText(DateUtil.getDateString(this, new Date(date)));
			setTimeText();
			// For an existing record the date is shown as a label and its button is removed, so
			// only the time can be changed here.
			mBtnDate.setVisibility(View.GONE);

			// The same formatter is reused with a time-only pattern.
			sdf.applyPattern("HH:mm");
			mBtnTime.setText(sdf.format(date + time));

			// A path that can't be decoded gives a null bitmap, and the image view is then left
			// untouched.
			Bitmap bmp = BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndex("PICTURE")));
			if (bmp != null) {
				Matrix m = new Matrix();
				m.setScale(1, 1);
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, false);
				ImageView imgPic = (ImageView) findViewById(R.id.imgPicture);
				imgPic.setImageBitmap(bmp);
			}
		}
		cursor.close();
	}

	/**
	 * データをセット
	 * @return 値
	 */
	private ContentValues setEditData() {
		// Builds the row from the form; empty text is stored as NULL rather than an empty string,
		// and MealListAdapter relies on that to hide the amount row.
		String detail = mTxtContent.getText().toString();
		String calorie = mTxtSugarAmount.getText().toString();

		ContentValues valueList = new ContentValues();
		valueList.put("MEAL_DETAIL", (detail.equals("") ? null : detail));
		valueList.put("CALOROE", (calorie.equals("") ? null : calorie));
		// The spinner's label is mapped back to the stored kind code.
		valueList.put("MEAL_KIND", HealthUtil.getMealKindCode(mSpnMealKind.getSelectedItem().toString()));
		valueList.put("TARGET_DT", mCalendar.getTimeInMillis());
		// TARGET_TM holds only what DateUtil.getTime derives from mTimeCalendar, so that date and
		// time can be summed again when read back.
		valueList.put("TARGET_TM", DateUtil.getTime(mTimeCalendar.getTimeInMillis()));

		return valueList;
	}

	/** 初期化 */
	private void init() {
		// Fills the kind spinner from meal_edit_array, the same array MealListAdapter indexes with
		// MEAL_KIND - 1.
		Spinner spiner = (Spinner) this.findViewById(R.id.spnKind);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.meal_edit_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spiner.setAdapter(adapter);
	}

	/**
	 * バリデートを行う
	 * @return 判定結果
	 */
	private boolean validate() {
		// Values and label resources are paired by index for the inherited validate(String[],
		// int[]), so both arrays must keep the same order.
		String[] checkValueList = new String[] {
				mTxtContent.getText().toString(),
				mTxtSugarAmount.getText().toString()
		};

		return validate(checkValueList, new int[] {
				R.string.meal_content,
				R.string.sugar_mass
		});
	}

	/** 登録 */
	private void regist() {
		String savedPath = "";
		ContentValues valueList = setEditData();

		boolean isSuccess = false;
		// The temp file exists only if something was written there after onCreate deleted it on a
		// fresh start.
		File pictureSaveFile = new File(HealthUtil.getTempPicPath());
		if (pictureSaveFile.exists()) {
			// The picture is saved under the meal's full instant (TARGET_DT + TARGET_TM) and its
			// kind code.
			long date = valueList.getAsLong("TARGET_DT") + valueList.getAsLong("TARGET_TM");
			savedPath = HealthUtil.savePicture(date, valueList.getAsInteger("MEAL_KIND"));
			valueList.put("PICTURE", savedPath);
		}

		Long id = 0L;
		if (mId == null) {
			id = mMealDao.insert("t_meal", valueList);
		} else {
			mMealDao.update("t_meal", valueList, mId);
		}
		// 履歴種別 7 = 食事
		if (id != null && mMealDao.historyTableInsert(getHistoryDataList(7,
				id, valueList.getAsLong("TARGET_DT"), valueList.getAsLong("TARGET_TM")))) {
			isSuccess = true;
			showToast(R.string.regist_comp);
			// The saved date goes back to the caller so the list can move to that day.
			setResult(Activity.RESULT_OK, getIntent().putExtra("date", mCalendar.getTimeInMillis()));
			finish();
		}

		// Reached when the insert returned null or the history write failed; the screen stays
		// open.
		if (!isSuccess) {
			showFailDialog(this.getString(R.string.regist_fail));
		}
	}

	/** 編集 */
	private void update() {
		String savedPath = "";
		ContentValues valueList = setEditData();

		File pictureSaveFile = new File(HealthUtil.getTempPicPath());
		if (pictureSaveFile.exists()) {
			long date = valueList.getAsLong("TARGET_DT") + valueList.getAsLong("TARGET_TM");
			savedPath = HealthUtil.savePicture(date, valueList.getAsInteger("MEAL_KIND"));
			valueList.put("PICTURE", savedPath);
		}

		// The history row is rewritten only after the meal row update succeeds; either failure
		// shows the same dialog and keeps the screen open.
		boolean isSuccess = mMealDao.update("t_meal", valueList, mId);
		if (isSuccess && mMealDao.historyTableUpdate(getHistoryUpdateDataList(
				mCalendar.getTimeInMillis(), mTimeCalendar.getTimeInMillis()),
				String.valueOf(7), mId)) {
			showToast(R.string.regist_comp);
			setResult(Activity.RESULT_OK, getIntent().putExtra("date", mCalendar.getTimeInMillis()));
			finish();
		} else {
			showFailDialog(this.getString(R.string.regist_fail));
		}
	}

	/** 削除 */
	private void delete() {
		// Deletion waits for confirmation; only the OK listener deletes, removing the meal row
		// first and then its history rows for this id and kind 7.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.delete_conf);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean isSuccess = mMealDao.delete("t_meal", mId);
				if (isSuccess) {
					mMealDao.historyTableDelete(mId, String.valueOf(7));
					showToast(R.string.delete_comp);
					// Finishing without setResult returns no data, so MealListActivity keeps its
					// date and only reloads its list.
					finish();
				} else {
					showFailDialog(MealEditActivity.this.getString(R.string.delete_fail));
				}
			}

		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	/** 音声入力ダイアログを表示する */
	private void showAudioInputDialog() {
		try {
			// Launches the platform speech recognizer in free-form mode; the recognized text
			// arrives in onActivityResult under REQUEST_AUDIO_INPUT.
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speak));
			startActivityForResult(intent, REQUEST_AUDIO_INPUT);
		} catch (ActivityNotFoundException e) {
			// 音声認識が使えない端末では何もしない
	    }
	}

}
