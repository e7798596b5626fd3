/*
 * Main menu that shows the shared date on mBtnDate and opens one list screen per kind of health
 * record. Each list is started through getIntentHasTime, so it opens on the current date. All
 * lists use the same request code, and onActivityResult adopts any positive "date" extra a list
 * returns, so a date changed inside a list carries back to the menu. The screen is locked to
 * portrait.
 */
package jp.co.mirifen.systems.healthcare;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.Date;

import jp.co.mirifen.systems.healthcare.util.DateUtil;

/**
 * メニュー画面クラス
 */
public class MenuActivity extends BaseActivity implements View.OnClickListener {
	/** 画面遷移用No(共通) */
	private final int CALL_ACTIVITY = 0;

	/** {@inheritDoc} */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);
        setTitle(R.string.menu_title);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mBtnDate = (Button) findViewById(R.id.btnDate);
        mBtnDate.setOnClickListener(this);

        Button btnTemperature = (Button) this.findViewById(R.id.btnTemperature);
        btnTemperature.setOnClickListener(this);
        Button btnMeal = (Button) this.findViewById(R.id.btnMeal);
        btnMeal.setOnClickListener(this);
        Button btnBloodPressure = (Button) this.findViewById(R.id.btnBloodPressure);
        btnBloodPressure.setOnClickListener(this);
        Button btnHealthSymptoms = (Button) this.findViewById(R.id.btnHealthSymptoms);
        btnHealthSymptoms.setOnClickListener(this);
        Button btnBloodGlucoseLevel = (Button) this.findViewById(R.id.btnBloodGlucoseLevel);
        btnBloodGlucoseLevel.setOnClickListener(this);
        Button btnDoctorMemo = (Button) this.findViewById(R.id.btnDoctorMemo);
        btnDoctorMemo.setOnClickListener(this);
        Button btnBodyMeasurement = (Button) this.findViewById(R.id.btnBodyMeasurement);
        btnBodyMeasurement.setOnClickListener(this);
        Button btnBiochemicalExamination = (Button) this.findViewById(R.id.btnBiochemicalExamination);
        btnBiochemicalExamination.setOnClickListener(this);
        Button btnBack = (Button) this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        Button btnInsulin = (Button) this.findViewById(R.id.btnInsulin);
        btnInsulin.setOnClickListener(this);

        // Sets the initial date label; later date changes are shown through setDateText.
        mBtnDate.setText(DateUtil.getDateString(this, mCalendar.getTime()));
    }

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDate:
			selectDate();
			break;
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnTemperature:
			// Each case starts the matching list screen with the current date attached by
			// getIntentHasTime.
			startActivityForResult(getIntentHasTime(TemperatureListActivity.class), CALL_ACTIVITY);
			break;
		case R.id.btnMeal:
			startActivityForResult(getIntentHasTime(MealListActivity.class), CALL_ACTIVITY);
			break;
		case R.id.btnBloodPressure:
			startActivityForResult(getIntentHasTime(BloodPressureListActivity.class), CALL_ACTIVITY);
			break;
		case R.id.btnBloodGlucoseLevel:
			startActivityForResult(getIntentHasTime(BloodGlucoseLevelListActivity.class), CALL_ACTIVITY);
			break;
		case R.id.btnInsulin:
			startActivityForResult(getIntentHasTime(InsulinListActivity.class), CALL_ACTIVITY);
			break;
		case R.id.btnBodyMeasurement:
			startActivityForResult(getIntentHasTime(BodyMeasurementListActivity.class), CALL_ACTIVITY);
			break;
		case R.id.btnHealthSymptoms:
			startActivityForResult(getIntentHasTime(HealthSymptomsListActivity.class), CALL_ACTIVITY);
			break;
		case R.id.btnBiochemicalExamination:
			startActivityForResult(getIntentHasTime(BiochemicalExaminationListActivity.class), CALL_ACTIVITY);
			break;
		case R.id.btnDoctorMemo:
			startActivityForResult(getIntentHasTime(DoctorMemoListActivity.class), CALL_ACTIVITY);
			break;
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Null data or a date of 0 leaves the menu date unchanged; e.g. a list closed without
		// setResult returns null data.
		if (data != null) {
			long date = data.getLongExtra("date", 0);
			if (date > 0) {
				mCalendar.setTime(new Date(date));
				setDateText();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
