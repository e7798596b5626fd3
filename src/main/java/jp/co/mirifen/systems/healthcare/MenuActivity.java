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
			Intent intent = getIntentHasTime(TemperatureListActivity.class);
			startActivityForResult(intent, CALL_ACTIVITY);
			break;
		case R.id.btnMeal:
			Intent intent2 = getIntentHasTime(MealListActivity.class);
			startActivityForResult(intent2, CALL_ACTIVITY);
			break;
		case R.id.btnBloodPressure:
			Intent intent3 = getIntentHasTime(BloodPressureListActivity.class);
			startActivityForResult(intent3, CALL_ACTIVITY);
			break;
		case R.id.btnBloodGlucoseLevel:
			Intent intent4 = getIntentHasTime(BloodGlucoseLevelListActivity.class);
			startActivityForResult(intent4, CALL_ACTIVITY);
			break;
		case R.id.btnInsulin:
			Intent intent5 = getIntentHasTime(InsulinListActivity.class);
			startActivityForResult(intent5, CALL_ACTIVITY);
			break;
		case R.id.btnBodyMeasurement:
			Intent intent6 = getIntentHasTime(BodyMeasurementListActivity.class);
			startActivityForResult(intent6, CALL_ACTIVITY);
			break;
		case R.id.btnHealthSymptoms:
			Intent intent7 = getIntentHasTime(HealthSymptomsListActivity.class);
			startActivityForResult(intent7, CALL_ACTIVITY);
			break;
		case R.id.btnBiochemicalExamination:
			Intent intent8 = getIntentHasTime(BiochemicalExaminationListActivity.class);
			startActivityForResult(intent8, CALL_ACTIVITY);
			break;
		case R.id.btnDoctorMemo:
			Intent intent9 = getIntentHasTime(DoctorMemoListActivity.class);
			startActivityForResult(intent9, CALL_ACTIVITY);
			break;
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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
