/*
 * Draws a chart of insulin amounts over a date range that ends at the selected date, and passes
 * the user's choices back to the list screen. A ChartView subclass reads the range and kind from
 * this activity's state and queries the DAO for rows sorted by date and time. The list button
 * returns the date and selected kind; the back button returns a BACK flag, which the list screen
 * treats as a request to close as well.
 */
package jp.co.mirifen.systems.healthcare;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.co.mirifen.systems.healthcare.dao.InsulinDao;
import jp.co.mirifen.systems.healthcare.draw.ChartView;

public class InsulinGraphActivity extends BaseGraphActivity implements View.OnClickListener{

	private InsulinDao mDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insulin_graph_activity);
        setTitle(R.string.insl_graph_title);
        
        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
		mBtnDate = (Button) findViewById(R.id.btnDate);
		mBtnDate.setOnClickListener(this);
        mBtnList = (Button) findViewById(R.id.btnList);
        mBtnList.setOnClickListener(this);
        
        mDao = getDao(InsulinDao.class);

		ViewGroup vg = (ViewGroup) findViewById(R.id.llyGraph);
		vg.addView(new ChartView(this, "TARGET_DT", "TARGET_TM"){

			@Override
			protected void setDrawParameter() {
				kindCode = getSearchKindCode();
				setColNameY("INSULIN_AMOUNT");
				isMinZero = true;
				maxX = mCalendar.getTimeInMillis();
				// The window ends at the selected date and reaches back by the chosen term length
				// in milliseconds.
				minX = maxX - getTermMinusMSec();
			}

			@Override
			protected Cursor getData() {
				// The kind spinner index is passed as text for the filter, and rows come back
				// oldest first.
				Cursor c = mDao.query(minX, maxX, null, String.valueOf(getSelectedKindIndex()), "TARGET_DT asc,TARGET_TM asc");
				return c;
			}}, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		init(
			R.array.insuline_time,
			R.array.insuline_time_value,
			R.array.graph_insulin_term,
			R.array.graph_insulin_term_value
			);
    }
    
	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		switch(v.getId()) {
		case R.id.btnDate:
			// 日付選択ボタン
			selectDate();
			break;
		case R.id.btnList:
			// リスト表示ボタン
			data.putExtra("date", mCalendar.getTimeInMillis());
			// The list screen adds one to this index because position 0 of its own kind spinner
			// means no filter.
			data.putExtra("kind", mKindSpinner.getSelectedItemPosition());
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.btnBack:
			// 戻るボタン
			data.putExtra("BACK", true);
			setResult(RESULT_OK, data);
			finish();
			break;
		}		
	}
}
