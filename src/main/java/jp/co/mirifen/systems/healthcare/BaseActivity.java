/*
 * Holds the date and time state that every screen of the app shares, and the helpers built on it.
 * onCreate fills mCalendar with the day passed in the "date" extra, or with today at midnight, and
 * fills mTimeCalendar with only the current hour and minute. getIntentHasTime passes that day on
 * to the next screen. selectDate lets the user change the day and then calls the setListData hook,
 * which subclasses override to reload what they show. getDao fetches data-access objects from the
 * application object.
 */
package jp.co.mirifen.systems.healthcare;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;

import jp.co.mirifen.systems.healthcare.dao.BaseDao;
import jp.co.mirifen.systems.healthcare.util.DateUtil;

public class BaseActivity extends Activity {

	/** カレンダー　*/
	public Calendar mCalendar;
	/** カレンダー時刻取得用 */
	protected Calendar mTimeCalendar;

	/** 年月日時刻取得用ボタン */
	public Button mBtnDate;
	public Resources mResouces;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCalendar = Calendar.getInstance();

		mTimeCalendar = Calendar.getInstance();
		// clear() resets every field, so after the next two lines this calendar holds only hour
		// and minute on the epoch day; at 14:35 it reads 14:35 with no real date.
		mTimeCalendar.clear();
		mTimeCalendar.set(Calendar.HOUR_OF_DAY, mCalendar.get(Calendar.HOUR_OF_DAY));
		mTimeCalendar.set(Calendar.MINUTE, mCalendar.get(Calendar.MINUTE));

		// -1 marks a missing extra, because getLongExtra returns the default when the key is
		// absent.
		long date = getIntent().getLongExtra("date",  -1);
		if (date != -1) {
			mCalendar.setTimeInMillis(date);
		} else {
			// With no extra, the day starts at 00:00:00.000 today, so the stored value stands for
			// the whole day.
			mCalendar.set(Calendar.HOUR_OF_DAY, 0);
			mCalendar.set(Calendar.MINUTE, 0);
			mCalendar.set(Calendar.SECOND, 0);
			mCalendar.set(Calendar.MILLISECOND, 0);
		}

		mResouces = this.getApplicationContext().getResources();

	}

	/**
	 * Puts the selected day into the "date" extra, which the target's BaseActivity.onCreate reads
	 * back.
	 */
	public Intent getIntentHasTime(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("date", mCalendar.getTimeInMillis());
		return intent;
	}


	@SuppressWarnings("unchecked")
	public <T extends BaseDao> T getDao(Class<T> daoClass) {
		HealthCareApplication app =  (HealthCareApplication)getApplication();
		return app.getDao(daoClass);
	}

	protected void setData() {
	}

	protected void setListData() {
	}

	protected void setDateText() {
		mBtnDate.setText(DateUtil.getDateString(this, mCalendar.getTime()));
	}

	public void selectDate() {
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// clear() drops hour, minute and second, so the picked day is stored at midnight,
				// the same form as the default day.
				mCalendar.clear();
				mCalendar.set(Calendar.YEAR, year);
				mCalendar.set(Calendar.MONTH, monthOfYear);
				mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				mBtnDate.setText(DateUtil.getDateString(BaseActivity.this, mCalendar.getTime()));

				// Reloads the data for the new day through the subclass's setListData.
				setListData();

			}
		}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
}
