/*
 * Hosts a ChartView that plots TEMPERATURE against TARGET_DT plus TARGET_TM, for records of the
 * selected kind within a term ending at the selected date. The kind and term lists come from
 * gender-specific arrays passed to init. The list button returns the date and the spinner position
 * to the caller, and the back button returns a BACK flag so the caller can close as well.
 */
package jp.co.mirifen.systems.healthcare;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.co.mirifen.systems.healthcare.dao.TemperatureDao;
import jp.co.mirifen.systems.healthcare.draw.ChartView;
import jp.co.mirifen.systems.healthcare.util.PreferenceUtil;

/**
 * 体温グラフ画面アクティビティ
 */
public class TemperatureGraphActivity extends BaseGraphActivity implements View.OnClickListener {
	
	private TemperatureDao mDao;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temperature_graph);
		
        setTitle(R.string.temp_graph_title);

		Button button = (Button)findViewById(R.id.btnBack);
		button.setOnClickListener(this);

        mBtnDate = (Button)findViewById(R.id.btnDate);
        mBtnDate.setOnClickListener(this);

        mBtnList = (Button)findViewById(R.id.btnList);
        mBtnList.setOnClickListener(this);
        
        mDao = getDao(TemperatureDao.class);
        
        ViewGroup vg = (ViewGroup) findViewById(R.id.llyGraph);
        vg.addView(new ChartView(this, "TARGET_DT", "TARGET_TM") {
        	@Override
        	protected void setDrawParameter() {
        		kindCode = getSearchKindCode();
        		setColNameY("TEMPERATURE");
        		maxX = mCalendar.getTimeInMillis();
				// The window ends at the selected date and reaches back by the chosen term. If
				// getTermMinusMSec returns 604,800,000 (seven days), minX lies seven days before
				// maxX.
				minX = maxX - getTermMinusMSec(); 
        	}
        	@Override
        	protected Cursor getData() {
        		// Rows are ordered by date and then time, so the points come in chronological
        		// order.
        		Cursor c = mDao.query(minX, maxX, getSearchKindCode(), "TARGET_DT asc,TARGET_TM asc");
        		return c;
        	}
      	  }
        ,
      	ViewGroup.LayoutParams.MATCH_PARENT,
      	ViewGroup.LayoutParams.MATCH_PARENT
        );
        
		int sex = PreferenceUtil.getIntPreferenceValue(this, "key.gendar.pref", 1);
		if (sex == 1) {
			init(R.array.list_temperature_item_name_male, R.array.list_temperature_item_value_male,
					R.array.graph_temperature_term, R.array.graph_temperature_term_value);
		} else {
			init(R.array.list_temperature_item_name_female, R.array.list_temperature_item_value_female,
					R.array.graph_temperature_term, R.array.graph_temperature_term_value);
		}
		
	}
	
	@Override
	public void onClick(final View v) {
		Intent data = new Intent();
		switch (v.getId()) {
			case R.id.btnDate :
				selectDate();
				break;
				
			case R.id.btnList :
				data.putExtra("date", mCalendar.getTimeInMillis());
				// The raw spinner position is returned, and the list screen selects the position
				// one after it.
				data.putExtra("kind", mKindSpinner.getSelectedItemPosition());
				setResult(RESULT_OK, data);
				finish();
				break;
				
			case R.id.btnBack :
				data.putExtra("BACK", true);
				setResult(RESULT_OK, data);
				finish();
				break;
				
			default :
				break;
		}
	}
}
