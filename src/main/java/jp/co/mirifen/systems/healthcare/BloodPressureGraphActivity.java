/*
 * Graph screen plotting high and low blood pressure over a period ending at the selected date. An
 * anonymous ChartView sets its x range from mCalendar and the term length, then queries the DAO
 * for rows in that range sorted by date and time. The list and back buttons finish with a result
 * the list screen reads: "date" and "kind" to resync its own state, or "BACK" to close it as well.
 */
package jp.co.mirifen.systems.healthcare;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.co.mirifen.systems.healthcare.dao.BloodPressureDao;
import jp.co.mirifen.systems.healthcare.draw.ChartView;

/**
 * 血圧グラフ画面
 *
 */
public class BloodPressureGraphActivity
		extends BaseGraphActivity
		implements View.OnClickListener {
	
	/** 血圧DAO */
	private BloodPressureDao mDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.blood_pressure_graph);
		
		setTitle(R.string.bld_pres_graph_title);

		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		mBtnDate = (Button) findViewById(R.id.btnDate);
		mBtnDate.setOnClickListener(this);
		mBtnList = (Button) findViewById(R.id.btnList);
		mBtnList.setOnClickListener(this);

		mDao = getDao(BloodPressureDao.class);
		
		ViewGroup vg = (ViewGroup) findViewById(R.id.llyGraph);
		ChartView cv = new ChartView(this, "TARGET_DT", "TARGET_TM") {
			@Override
			protected void setDrawParameter() {
				kindCode = getSearchKindCode();
				setColNameY("BLD_PRESS_HIGH", "BLD_PRESS_LOW");
				
				// The range ends at the selected date and reaches back by the term; if the term
				// came to 7 days, minX would be 604,800,000 ms before maxX.
				maxX = mCalendar.getTimeInMillis();
				minX = maxX - getTermMinusMSec();
			}

			@Override
			protected Cursor getData() {
				// Uses the minX and maxX last set by setDrawParameter, with the current kind code.
				Cursor c = mDao.query(minX, maxX, getSearchKindCode(), null, "TARGET_DT asc,TARGET_TM asc");
				
				return c;
			}
		};
		vg.addView(cv, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		init(	R.array.list_blood_pressure_item_name,
				R.array.list_blood_pressure_item_value,
				R.array.graph_blood_pressure_term,
				R.array.graph_blood_pressure_term_value);
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		
		switch (v.getId()) {
		case R.id.btnDate:
			selectDate();
			break;
		case R.id.btnList:
			data.putExtra("date", mCalendar.getTimeInMillis());
			// "kind" is this spinner's position; the list screen adds one to it when restoring its
			// own spinner.
			data.putExtra("kind", mKindSpinner.getSelectedItemPosition());

			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.btnBack:
			// "BACK" makes the list screen finish too, passing its date up to its own caller.
			data.putExtra("BACK", true);

			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	
}
