/*
 * Base for the input screens. It locks the screen to portrait and keeps the soft keyboard visible.
 * setContentView inflates the subclass layout, shows the selected day on btnDate and the time from
 * mTimeCalendar on btnTime. selectTime updates that time and redraws it. The getHistory* methods
 * build ContentValues rows keyed TABLE_TYPE, TABLE_ID, DATE and TIME for history records.
 * validate, showToast, showFailDialog and showQuestionDialog wrap the alerts and messages these
 * screens share.
 */
package jp.co.mirifen.systems.healthcare;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.co.mirifen.systems.healthcare.util.DateUtil;

public class BaseEditActivity extends BaseActivity{

	protected Button mBtnTime;
	/** 削除振り分け用 */
	private boolean mIsDelete = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}



	@Override
	public void setContentView(int layoutResID) {
		// The layout is inflated by hand so its buttons can be filled in before the view is
		// attached.
		ViewGroup vgContentBase = (ViewGroup)getLayoutInflater().inflate(layoutResID, null);
		Button btnDate = (Button)vgContentBase.findViewById(R.id.btnDate);
		btnDate.setText(DateUtil.getDateString(this,  mCalendar.getTime()));

		super.setContentView(vgContentBase);
		// mBtnTime must be set before setTimeText, which writes into it.
		mBtnTime = (Button)vgContentBase.findViewById(R.id.btnTime);
		setTimeText();

	}

	@Override
	public void setDateText() {
		// The pattern has no explicit locale, so the weekday in (E) follows the device's default
		// locale.
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyy年MM月dd日(E)");
		mBtnDate.setText(sdf.format(mCalendar.getTimeInMillis()));
	}

	/**
	 * 基本データ用レコードセット作成
	 * タイプとIDをセットしてAddValueする
	 * @param tableType
	 * @param tableId
	 */
	public ContentValues getHistoryDataList(int tableType, long tableId, long datLong) {
		// The same milliseconds value goes into both DATE and TIME.
		ContentValues valueList = new ContentValues();
		valueList.put("TABLE_TYPE", tableType);
		valueList.put("TABLE_ID", tableId);
		valueList.put("DATE", datLong);
		valueList.put("TIME", datLong);
		return valueList;
	}

	/**
	 * タイム付データ用
	 * @param tableType
	 * @param tableId
	 */
	public ContentValues getHistoryDataList(int tableType, long tableId, long datLong, long timeLong) {
		// Takes the date and the time from separate values, such as mCalendar for the day and
		// mTimeCalendar for the time.
		ContentValues valueList = new ContentValues();
		valueList.put("TABLE_TYPE", tableType);
		valueList.put("TABLE_ID", tableId);
		valueList.put("DATE", datLong);
		valueList.put("TIME", timeLong);
		return valueList;
	}

	public ContentValues getHistoryUpdateDataList(long datLong) {
		ContentValues valueList = new ContentValues();
		// Converts the stored value through DateUtil instead of writing the raw milliseconds that
		// getHistoryDataList writes.
		valueList.put("DATE", DateUtil.getDate(datLong));
		valueList.put("TIME", DateUtil.getTime(datLong));
		return valueList;
	}

	public ContentValues getHistoryUpdateDataList(long datLong, long timeLong) {
		ContentValues valueList = new ContentValues();
		valueList.put("DATE", DateUtil.getDate(datLong));
		valueList.put("TIME", DateUtil.getTime(timeLong));
		return valueList;
	}

	/**
	 * Passes as soon as any entry is non-null and non-empty. If all entries are empty, or the
	 * array has no entries, it shows the noInput alert and returns false.
	 */
	public boolean validate(String[] checkList, int[] labelList) {
		for (String s : checkList) {
			if (s != null && s.length() > 0) {
				return true;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.noInput);
		builder.setPositiveButton(R.string.ok, null);
		builder.create().show();
		return false;
	}

	public void showToast(int resourceId) {
		Toast toast = Toast.makeText(this, resourceId, Toast.LENGTH_LONG);
		toast.show();
	}

	public void showFailDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, null);
		builder.show();
	}

	public boolean showQuestionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.delete_conf);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Runs only when the user taps OK, after the dialog has been shown.
				mIsDelete = true;
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
		return mIsDelete;
	}

	protected void selectTime() {
		// Opens in 24-hour mode at the time currently held in mTimeCalendar.
		TimePickerDialog dialog =
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(TimePicker view, int hour, int minute) {
					// Only hour and minute change; the date fields of mTimeCalendar stay as
					// onCreate cleared them.
					mTimeCalendar.set(Calendar.HOUR_OF_DAY, hour);
					mTimeCalendar.set(Calendar.MINUTE, minute);

					setTimeText();
				}
		}, mTimeCalendar.get(Calendar.HOUR_OF_DAY), mTimeCalendar.get(Calendar.MINUTE), true);

		dialog.show();
	}

	protected void setTimeText() {
		SimpleDateFormat sdf = new SimpleDateFormat ("HH:mm");
		mBtnTime.setText(sdf.format(mTimeCalendar.getTime()));
	}
}
